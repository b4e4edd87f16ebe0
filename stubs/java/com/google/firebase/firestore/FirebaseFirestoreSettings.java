// Stand-in for Cloud Firestore's settings (firebase-firestore is not served here). The in-memory
// store of the FirebaseFirestore stand-in keeps everything, so the values are only held.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {

    private final long cacheSizeBytes;

    private final boolean persistenceEnabled;

    private FirebaseFirestoreSettings(Builder builder) {
        this.cacheSizeBytes = builder.cacheSizeBytes;
        this.persistenceEnabled = builder.persistenceEnabled;
    }

    public static final class Builder {

        private long cacheSizeBytes = 100L * 1024 * 1024;

        private boolean persistenceEnabled = true;

        public Builder setCacheSizeBytes(long bytes) {
            this.cacheSizeBytes = bytes;
            return this;
        }

        public Builder setPersistenceEnabled(boolean enabled) {
            this.persistenceEnabled = enabled;
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(this);
        }
    }
}
