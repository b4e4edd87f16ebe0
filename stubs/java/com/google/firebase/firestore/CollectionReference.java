// Stand-in for Cloud Firestore's CollectionReference (firebase-firestore is not served here): a
// collection of the in-memory store, queried as a whole or opened one document at a time.
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(firestore, collection, id);
    }
}
