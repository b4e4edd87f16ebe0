// Stand-in for Cloud Firestore's ListenerRegistration (firebase-firestore is not served here).
package com.google.firebase.firestore;

public interface ListenerRegistration {

    /** The listener hears of no later change. */
    void remove();
}
