// Stand-in for Cloud Firestore's SetOptions (firebase-firestore is not served here): merge() makes
// DocumentReference.set keep the stored fields that the new data does not name.
package com.google.firebase.firestore;

public final class SetOptions {

    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    public static SetOptions merge() {
        return MERGE;
    }

    boolean isMerge() {
        return this == MERGE;
    }
}
