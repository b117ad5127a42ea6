// Stand-in for Cloud Firestore's client, which no registry here serves: an in-memory database
// loaded once from a JSON file (stubs/firestore.json, or the file named by -Dfirestore.data).
package com.google.firebase.firestore;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** Collection name to document id to fields. */
    final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    private FirebaseFirestore(JSONObject data) throws JSONException {
        for (Iterator<String> names = data.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONObject documents = data.getJSONObject(name);
            Map<String, Map<String, Object>> collection = new LinkedHashMap<>();
            for (Iterator<String> ids = documents.keys(); ids.hasNext(); ) {
                String id = ids.next();
                JSONObject document = documents.getJSONObject(id);
                Map<String, Object> fields = new HashMap<>();
                for (Iterator<String> keys = document.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fields.put(key, document.get(key));
                }
                collection.put(id, fields);
            }
            collections.put(name, collection);
        }
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            try {
                String file = System.getProperty("firestore.data", "stubs/firestore.json");
                instance = new FirebaseFirestore(new JSONObject(
                        new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new IllegalStateException("Cannot load the Firestore data", e);
            }
        }
        return instance;
    }

    /**
     * This stub ignores the settings, whereas Firestore applies them and throws once the instance
     * has already been used.
     */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    Map<String, Map<String, Object>> documents(String collectionPath) {
        Map<String, Map<String, Object>> collection = collections.get(collectionPath);
        // This stub adds an empty collection on a lookup that misses, so reading a collection
        // absent from the JSON file gives no documents instead of an error.
        if (collection == null) {
            collection = new LinkedHashMap<>();
            collections.put(collectionPath, collection);
        }
        return collection;
    }
}
