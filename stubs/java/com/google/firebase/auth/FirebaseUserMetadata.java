// Stand-in for Firebase Authentication's FirebaseUserMetadata (com.google.firebase:firebase-auth,
// not served here): the parcelable sign-in times of a user (the project's
// app.auth.user.UserMetadata).
package com.google.firebase.auth;

import android.os.Parcelable;

/**
 * Declares no times here; the real one gives creation and last sign-in timestamps.
 */
public interface FirebaseUserMetadata extends Parcelable {
}
