// Stand-in for Firebase Authentication's MultiFactorInfo (com.google.firebase:firebase-auth, not
// served here): one second factor enrolled for a user.
package com.google.firebase.auth;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * Declares nothing here; the real class gives uid, display name, enrollment time and factor id.
 */
public abstract class MultiFactorInfo extends AbstractSafeParcelable {
}
