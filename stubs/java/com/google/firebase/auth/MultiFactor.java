// Stand-in for Firebase Authentication's MultiFactor (com.google.firebase:firebase-auth, not served
// here): a user's second factors (the project's app.auth.user.UserMultiFactor).
package com.google.firebase.auth;

import java.util.List;

public abstract class MultiFactor {

    /**
     * Read only here; the real MultiFactor can also enroll and unenroll factors.
     */
    public abstract List<MultiFactorInfo> getEnrolledFactors();
}
