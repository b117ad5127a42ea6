// Stand-in for Cloud Firestore's DocumentSnapshot: a copy of one document of the in-memory
// FirebaseFirestore, taken when its query ran.
package com.google.firebase.firestore;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    final Map<String, Object> fields;

    DocumentSnapshot(String id, Map<String, Object> fields) {
        this.id = id;
        this.fields = new HashMap<>(fields);
    }

    public String getId() {
        return id;
    }

    /**
     * Fills a new instance through its setters, field "name" through setName; fields without a
     * setter that takes the value are skipped.
     */
    public <T> T toObject(Class<T> valueType) {
        try {
            T object = valueType.getConstructor().newInstance();
            for (Method method : valueType.getMethods()) {
                String name = method.getName();
                if (name.length() < 4 || !name.startsWith("set") || method.getParameterCount() != 1) {
                    continue;
                }
                Object value = fields.get(Character.toLowerCase(name.charAt(3)) + name.substring(4));
                if (value != null && method.getParameterTypes()[0].isInstance(value)) {
                    method.invoke(object, value);
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot map the document to " + valueType, e);
        }
    }
}
