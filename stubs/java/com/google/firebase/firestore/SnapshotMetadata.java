// Stand-in for Cloud Firestore's SnapshotMetadata (firebase-firestore is not served here). The
// stand-in's store is the only source, so its snapshots never come from a cache.
package com.google.firebase.firestore;

public final class SnapshotMetadata {

    private final boolean fromCache;

    SnapshotMetadata(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public boolean isFromCache() {
        return fromCache;
    }
}
