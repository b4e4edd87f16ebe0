// Stand-in for Cloud Firestore's QuerySnapshot (firebase-firestore is not served here): the
// documents a query matched, in query order.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public class QuerySnapshot {

    private final List<DocumentSnapshot> documents;

    private final SnapshotMetadata metadata;

    QuerySnapshot(List<DocumentSnapshot> documents, SnapshotMetadata metadata) {
        this.documents = documents;
        this.metadata = metadata;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public <T> List<T> toObjects(Class<T> clazz) {
        List<T> objects = new ArrayList<>();
        for (DocumentSnapshot document : documents) {
            objects.add(document.toObject(clazz));
        }
        return objects;
    }
}
