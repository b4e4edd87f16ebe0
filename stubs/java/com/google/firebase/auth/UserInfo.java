// Stand-in for Firebase Authentication's UserInfo (com.google.firebase:firebase-auth, not served
// here): what a sign-in provider knows of a user.
package com.google.firebase.auth;

public interface UserInfo {

    String getUid();

    String getProviderId();
}
