// Stand-in for Firebase Authentication's FirebaseUser (com.google.firebase:firebase-auth, not
// served here): a signed-in user. The project's app.auth.user.AuthUser is the one implementation;
// the letter-named members are the library's internal hooks, which have no public name, as the
// project calls them.
package com.google.firebase.auth;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.internal.firebase_auth_api.TokenResponse;

import java.util.List;

public abstract class FirebaseUser extends AbstractSafeParcelable implements UserInfo {

    public abstract MultiFactor getMultiFactor();

    public abstract List<? extends UserInfo> getProviderData();

    public abstract String getTenantId();

    public abstract boolean isAnonymous();

    /** Marks the user as no longer anonymous. */
    public abstract FirebaseUser T();

    /** Replaces the provider entries. */
    public abstract FirebaseUser U(List<? extends UserInfo> providerData);

    /** The tokens the user signed in with. */
    public abstract TokenResponse V();

    /** The ID token. */
    public abstract String W();

    /** The access token. */
    public abstract String X();

    /** The ids of the providers other than "firebase". */
    public abstract List<String> Y();

    public abstract void a0(TokenResponse tokens);

    /** Replaces the enrolled second factors. */
    public abstract void b0(List<MultiFactorInfo> factors);
}
