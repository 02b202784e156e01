// Stand-in for Firebase's DatabaseReference: a path into FirebaseDatabase's in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Arrays.asList(pathString.split("/")));
        return new DatabaseReference(database, childPath);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Does nothing in this stub; Firebase keeps this location synced in its local cache.
     */
    public void keepSynced(boolean keepSynced) {
    }

    public Task<Void> removeValue() {
        JsonElement parent = database.find(path.subList(0, path.size() - 1));
        if (parent != null && parent.isJsonObject()) {
            parent.getAsJsonObject().remove(getKey());
        }
        database.changed();
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        database.listeners.put(listener, new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot());
            }
        });
        // Fires at once inside this call, whereas Firebase delivers the first event later, on the
        // main thread.
        listener.onDataChange(snapshot());
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.listeners.remove(listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(snapshot());
    }

    private DataSnapshot snapshot() {
        return new DataSnapshot(this, database.find(path));
    }
}
