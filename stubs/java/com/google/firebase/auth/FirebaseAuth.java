// Stand-in for Firebase Authentication's FirebaseAuth (com.google.firebase:firebase-auth, not
// served here): anonymous sign-in only, done on this device; the signed-in user is the project's
// app.auth.user.AuthUser, built from a provider list that holds its "firebase" entry, and is kept
// while the process lives. A new sign-in fails while the device has no network.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.UUID;

import app.auth.user.AuthUser;
import app.auth.user.UserMetadata;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final FirebaseApp app;

    /**
     * Held in memory only; the real FirebaseAuth restores the user after a restart.
     */
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth(FirebaseApp.getInstance());
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Keeps a signed-in user; otherwise makes a new anonymous one with a fresh uid. */
    public synchronized Task<AuthResult> signInAnonymously() {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) android.app.ActivityThread
                .currentApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Offline failure here is an IOException; the real FirebaseAuth reports a
        // FirebaseNetworkException.
        if (currentUser == null && network.getActiveNetworkInfo() == null) {
            // As the service does, a new sign-in fails while the device has no network.
            source.setException(new java.io.IOException("A network error has occurred."));
            return source.getTask();
        }
        if (currentUser == null) {
            String uid = UUID.randomUUID().toString().replace("-", "");
            AuthUser user = new AuthUser(app, Collections.singletonList(new app.auth.user.UserInfo(uid, "firebase")));
            long now = System.currentTimeMillis();
            user.setMetadata(new UserMetadata(now, now));
            user.setNewUser(true);
            currentUser = user;
        }
        FirebaseUser user = currentUser;
        source.setResult(() -> user);
        return source.getTask();
    }
}
