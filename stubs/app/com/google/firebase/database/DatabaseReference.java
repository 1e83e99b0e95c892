/* Stand-in for the Firebase Realtime Database client: see FirebaseDatabase. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DatabaseReference {
    private final String url;
    private final String path;

    DatabaseReference(String url, String path) {
        this.url = url;
        this.path = path;
    }

    /** Reads the value once and calls back on the main thread; onCancelled when it can't. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (url == null) {
            cancel(main, listener, "No database is set (" + FirebaseDatabase.URL_SETTING + ")");
            return;
        }
        // Each call sends its own REST GET and keeps no cache, whereas the real client keeps a
        // live connection and a local cache.
        Request request = new Request.Builder().url(url + (url.endsWith("/") ? "" : "/") + path + ".json").build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    Object value = new JSONTokener(response.body().string()).nextValue();
                    final DataSnapshot snapshot = new DataSnapshot(value == JSONObject.NULL ? null : value);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataChange(snapshot);
                        }
                    });
                } catch (Exception e) {
                    cancel(main, listener, e.getMessage());
                } finally {
                    response.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                cancel(main, listener, e.getMessage());
            }
        });
    }

    private static void cancel(Handler main, final ValueEventListener listener, String message) {
        final DatabaseError error = new DatabaseError(message);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onCancelled(error);
            }
        });
    }
}
