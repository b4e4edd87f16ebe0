// Stand-in for Cloud Firestore's DocumentReference (firebase-firestore is not served here): one
// document of the in-memory store, written with set and followed with a snapshot listener.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class DocumentReference {

    private final FirebaseFirestore firestore;

    private final String collection;

    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public void addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        firestore.register(new Query.Registration(collection, id,
                () -> listener.onEvent(new DocumentSnapshot(firestore.read(collection, id)), null)));
    }

    public Task<Void> set(Object data, SetOptions options) {
        firestore.write(collection, id, FirebaseFirestore.GSON.toJsonTree(data).getAsJsonObject(), options.isMerge());
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
