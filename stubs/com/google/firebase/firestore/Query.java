// Stand-in for Cloud Firestore's Query, run against the in-memory FirebaseFirestore: equality
// filters, ordering (documents lacking an ordered field are left out, numbers compare as numbers,
// the document id breaks ties), a cursor after a document and a limit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path;
    private final Map<String, Object> equalTo = new LinkedHashMap<>();
    private final Map<String, Direction> orderBy = new LinkedHashMap<>();
    private DocumentSnapshot startAfter;
    private long limit = Long.MAX_VALUE;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(firestore, path);
        query.equalTo.putAll(equalTo);
        query.orderBy.putAll(orderBy);
        query.startAfter = startAfter;
        query.limit = limit;
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.equalTo.put(field, value);
        return query;
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderBy.put(field, direction);
        return query;
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        Query query = copy();
        query.startAfter = snapshot;
        return query;
    }

    public Query limit(long limit) {
        Query query = copy();
        // Firestore rejects a limit that is not positive; this stub accepts any value, and zero or
        // less returns no documents.
        query.limit = limit;
        return query;
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> matches = new ArrayList<>();
        synchronized (firestore) {
            for (Map.Entry<String, Map<String, Object>> document : firestore.documents(path).entrySet()) {
                DocumentSnapshot snapshot = new DocumentSnapshot(document.getKey(), document.getValue());
                if (matches(snapshot)) {
                    matches.add(snapshot);
                }
            }
        }
        Comparator<DocumentSnapshot> order = order();
        matches.sort(order);
        List<DocumentSnapshot> result = new ArrayList<>();
        for (DocumentSnapshot snapshot : matches) {
            if (result.size() < limit && (startAfter == null || order.compare(snapshot, startAfter) > 0)) {
                result.add(snapshot);
            }
        }
        // This task is already complete when returned, whereas Firestore's get completes later.
        return Tasks.forResult(new QuerySnapshot(result));
    }

    private boolean matches(DocumentSnapshot snapshot) {
        for (String field : orderBy.keySet()) {
            if (!snapshot.fields.containsKey(field)) {
                return false;
            }
        }
        for (Map.Entry<String, Object> filter : equalTo.entrySet()) {
            Object value = snapshot.fields.get(filter.getKey());
            if (value == null || compare(value, filter.getValue()) != 0) {
                return false;
            }
        }
        return true;
    }

    private Comparator<DocumentSnapshot> order() {
        return new Comparator<DocumentSnapshot>() {
            @Override
            public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                for (Map.Entry<String, Direction> field : orderBy.entrySet()) {
                    int c = Query.compare(a.fields.get(field.getKey()), b.fields.get(field.getKey()));
                    if (c != 0) {
                        return field.getValue() == Direction.DESCENDING ? -c : c;
                    }
                }
                return a.getId().compareTo(b.getId());
            }
        };
    }

    /** Numbers compare as numbers and sort before every other value, which compares as text. */
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Number || b instanceof Number) {
            // Firestore orders booleans before numbers, but here numbers come first and booleans
            // compare as the text "true" or "false".
            return a instanceof Number ? -1 : 1;
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
