/*
 * Stand-in for the Firebase Realtime Database client, which is not served: it reads the value at a
 * reference over the database's REST interface (GET <database>/<path>.json). The database is named
 * by the system property firebase.database.url.
 */
package com.google.firebase.database;

public class FirebaseDatabase {
    public static final String URL_SETTING = "firebase.database.url";
    private final String url;

    private FirebaseDatabase(String url) {
        this.url = url;
    }

    /**
     * Builds a new instance on every call, whereas the real getInstance returns one shared
     * instance.
     */
    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase(System.getProperty(URL_SETTING));
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(url, path);
    }
}
