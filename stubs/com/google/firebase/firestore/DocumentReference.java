// Stand-in for Cloud Firestore's DocumentReference over the in-memory FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    /** Sets one field of an existing document; a FieldValue.increment adds to the stored number. */
    public Task<Void> update(String field, Object value) {
        synchronized (firestore) {
            Map<String, Object> fields = firestore.documents(collectionPath).get(id);
            if (fields == null) {
                return Tasks.forException(new IllegalStateException("No document to update: " + id));
            }
            if (value instanceof FieldValue) {
                Object stored = fields.get(field);
                // Firestore keeps a floating-point field fractional when incrementing, but this
                // stub truncates the stored number to a long first.
                long base = stored instanceof Number ? ((Number) stored).longValue() : 0;
                value = base + ((FieldValue) value).increment;
            }
            fields.put(field, value);
        }
        return Tasks.forResult(null);
    }
}
