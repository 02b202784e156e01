// Stand-in for the Firebase Realtime Database, which can't be had here: an in-memory JSON tree
// that tells its listeners of each change. Its first tree is read from the JSON export file
// named by the system property firebase.database; one instance stands for each such file.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final String file;
    private final JsonObject root;
    final Map<ValueEventListener, Runnable> listeners = new LinkedHashMap<>();

    private FirebaseDatabase(String file) {
        this.file = file;
        if (file == null) {
            root = new JsonObject();
            return;
        }
        try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("firebase.database: " + file, e);
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        String file = System.getProperty("firebase.database");
        if (instance == null || !Objects.equals(instance.file, file)) {
            instance = new FirebaseDatabase(file);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    void changed() {
        for (Runnable listener : new ArrayList<>(listeners.values())) {
            listener.run();
        }
    }

    JsonElement find(List<String> path) {
        JsonElement node = root;
        for (String key : path) {
            if (node == null || !node.isJsonObject()) {
                return null;
            }
            node = node.getAsJsonObject().get(key);
        }
        return node;
    }
}
