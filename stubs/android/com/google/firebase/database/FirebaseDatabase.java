// Stand-in for Firebase Realtime Database (its maker's service is not reachable here): the tree is
// the JSON data file that the system property "firebase.database.file" names.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /**
     * The value at the path, read from the file on every call: an object as a Map, an array as a
     * List, null when the file or the node is missing.
     */
    Object read(String path) {
        String file = System.getProperty("firebase.database.file");
        if (file == null) {
            return null;
        }
        try {
            Object node = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            for (String key : path.split("/")) {
                if (!(node instanceof JSONObject) || !((JSONObject) node).has(key)) {
                    return null;
                }
                node = ((JSONObject) node).get(key);
            }
            return toValue(node);
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static Object toValue(Object node) throws JSONException {
        if (node instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) node).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toValue(((JSONObject) node).get(key)));
            }
            return map;
        }
        if (node instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                list.add(toValue(((JSONArray) node).get(i)));
            }
            return list;
        }
        return node == JSONObject.NULL ? null : node;
    }
}
