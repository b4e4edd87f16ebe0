// Stand-in for Cloud Firestore's Query (firebase-firestore is not served here): orderBy and limit
// over one collection of the in-memory store, read once (get) or followed (addSnapshotListener).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class Query {

    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore firestore;

    final String collection;

    private final List<String> orderFields;

    private final List<Direction> orderDirections;

    private final long limit;

    Query(FirebaseFirestore firestore, String collection) {
        this(firestore, collection, new ArrayList<>(), new ArrayList<>(), -1);
    }

    private Query(FirebaseFirestore firestore, String collection, List<String> orderFields, List<Direction> orderDirections, long limit) {
        this.firestore = firestore;
        this.collection = collection;
        this.orderFields = orderFields;
        this.orderDirections = orderDirections;
        this.limit = limit;
    }

    public Query orderBy(String field, Direction direction) {
        List<String> fields = new ArrayList<>(orderFields);
        List<Direction> directions = new ArrayList<>(orderDirections);
        fields.add(field);
        directions.add(direction);
        return new Query(firestore, collection, fields, directions, limit);
    }

    public Query limit(long limit) {
        return new Query(firestore, collection, orderFields, orderDirections, limit);
    }

    public Task<QuerySnapshot> get() {
        TaskCompletionSource<QuerySnapshot> source = new TaskCompletionSource<>();
        source.setResult(run());
        return source.getTask();
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Registration registration = new Registration(collection, null, () -> listener.onEvent(run(), null));
        firestore.register(registration);
        return () -> firestore.unregister(registration);
    }

    /** As in Firestore, a document that lacks an ordered field is left out. */
    private QuerySnapshot run() {
        List<JsonObject> docs = new ArrayList<>();
        for (JsonObject doc : firestore.list(collection)) {
            boolean hasFields = true;
            for (String field : orderFields) {
                hasFields &= doc.has(field) && !doc.get(field).isJsonNull();
            }
            if (hasFields) {
                docs.add(doc);
            }
        }
        docs.sort((a, b) -> {
            for (int i = 0; i < orderFields.size(); i++) {
                int order = compare(a.get(orderFields.get(i)), b.get(orderFields.get(i)));
                if (order != 0) {
                    return orderDirections.get(i) == Direction.DESCENDING ? -order : order;
                }
            }
            return 0;
        });
        List<DocumentSnapshot> snapshots = new ArrayList<>();
        for (JsonObject doc : docs) {
            if (limit >= 0 && snapshots.size() >= limit) {
                break;
            }
            snapshots.add(new DocumentSnapshot(doc));
        }
        return new QuerySnapshot(snapshots, new SnapshotMetadata(false));
    }

    private static int compare(JsonElement a, JsonElement b) {
        if (a.isJsonPrimitive() && b.isJsonPrimitive()) {
            JsonPrimitive pa = a.getAsJsonPrimitive();
            JsonPrimitive pb = b.getAsJsonPrimitive();
            if (pa.isNumber() && pb.isNumber()) {
                return Double.compare(pa.getAsDouble(), pb.getAsDouble());
            }
        }
        return a.toString().compareTo(b.toString());
    }

    /** A listener on one collection (a query or one of its documents), run on each change. */
    static final class Registration {

        private final String collection;

        private final String documentId;

        private final Runnable delivery;

        /** documentId is null for a query, which hears of every change in its collection. */
        Registration(String collection, String documentId, Runnable delivery) {
            this.collection = collection;
            this.documentId = documentId;
            this.delivery = delivery;
        }

        boolean follows(String collection, String id) {
            return this.collection.equals(collection) && (documentId == null || documentId.equals(id));
        }

        void deliver() {
            delivery.run();
        }
    }
}
