/* Stand-in for the Firebase Realtime Database client: see FirebaseDatabase. */
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** The value as the given type; a ClassCastException when it is another. */
    public <T> T getValue(Class<T> valueType) {
        // This only casts, whereas the real client converts the value to the class and throws
        // DatabaseException when it can't.
        return valueType.cast(value);
    }
}
