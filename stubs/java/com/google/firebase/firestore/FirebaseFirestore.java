// Stand-in for Cloud Firestore's client (com.google.firebase:firebase-firestore, not served here).
// Documents live in memory, seeded from stubs/resources/firebase/firestore.json; writes and
// snapshot listeners work on that store, listeners are told on the main thread of every change.
// Media URLs in the data may start with "{media}", which reads as the system property
// "stubs.media.base" (the local media server; default http://127.0.0.1:8080).
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, (com.google.gson.JsonSerializer<Date>) (d, t, c) -> new JsonPrimitive(d.getTime()))
            .registerTypeAdapter(Date.class, (com.google.gson.JsonDeserializer<Date>) (j, t, c) -> new Date(j.getAsLong()))
            .create();

    private static FirebaseFirestore instance;

    private final Map<String, Map<String, JsonObject>> collections = new LinkedHashMap<>();

    private final List<Query.Registration> registrations = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    private FirebaseFirestore() {
        try (InputStream in = FirebaseFirestore.class.getResourceAsStream("/firebase/firestore.json")) {
            if (in == null) {
                return;
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> collection : root.entrySet()) {
                for (Map.Entry<String, JsonElement> doc : collection.getValue().getAsJsonObject().entrySet()) {
                    documents(collection.getKey()).put(doc.getKey(), doc.getValue().getAsJsonObject());
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read the Firestore seed data", e);
        }
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    synchronized Map<String, JsonObject> documents(String collection) {
        Map<String, JsonObject> docs = collections.get(collection);
        if (docs == null) {
            docs = new LinkedHashMap<>();
            collections.put(collection, docs);
        }
        return docs;
    }

    synchronized JsonObject read(String collection, String id) {
        JsonObject doc = documents(collection).get(id);
        return doc == null ? null : doc.deepCopy();
    }

    synchronized List<JsonObject> list(String collection) {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject doc : documents(collection).values()) {
            copies.add(doc.deepCopy());
        }
        return copies;
    }

    /** Writes a document (merging into the stored one when asked) and tells the listeners. */
    void write(String collection, String id, JsonObject data, boolean merge) {
        List<Query.Registration> toTell;
        synchronized (this) {
            JsonObject old = documents(collection).get(id);
            if (merge && old != null) {
                mergeInto(old, data);
            } else {
                documents(collection).put(id, data.deepCopy());
            }
            toTell = new ArrayList<>(registrations);
        }
        for (Query.Registration registration : toTell) {
            if (registration.follows(collection, id)) {
                dispatch(registration);
            }
        }
    }

    private static void mergeInto(JsonObject target, JsonObject fields) {
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            JsonElement old = target.get(field.getKey());
            if (old != null && old.isJsonObject() && field.getValue().isJsonObject()) {
                mergeInto(old.getAsJsonObject(), field.getValue().getAsJsonObject());
            } else {
                target.add(field.getKey(), field.getValue().deepCopy());
            }
        }
    }

    void register(Query.Registration registration) {
        synchronized (this) {
            registrations.add(registration);
        }
        dispatch(registration);
    }

    synchronized void unregister(Query.Registration registration) {
        registrations.remove(registration);
    }

    private void dispatch(Query.Registration registration) {
        mainHandler.post(registration::deliver);
    }

    static String resolveMedia(String json) {
        return json.replace("{media}", System.getProperty("stubs.media.base", "http://127.0.0.1:8080"));
    }
}
