// Stand-in for Cloud Firestore's DocumentSnapshot (firebase-firestore is not served here): one
// document of the in-memory store, mapped to the app's model classes with Gson.
package com.google.firebase.firestore;

import com.google.gson.JsonObject;

public class DocumentSnapshot {

    private final JsonObject data;

    DocumentSnapshot(JsonObject data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public <T> T toObject(Class<T> valueType) {
        if (data == null) {
            return null;
        }
        return FirebaseFirestore.GSON.fromJson(FirebaseFirestore.resolveMedia(data.toString()), valueType);
    }
}
