// Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common, not served here):
// a named app registry with only the default app, created on first use.
package com.google.firebase;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {

    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final Map<String, FirebaseApp> APPS = new HashMap<>();

    private final String name;

    private FirebaseApp(String name) {
        this.name = name;
    }

    /**
     * Here the default app is made on first call; Firebase's getInstance() throws
     * IllegalStateException until it is initialized.
     */
    public static synchronized FirebaseApp getInstance() {
        FirebaseApp app = APPS.get(DEFAULT_APP_NAME);
        if (app == null) {
            app = new FirebaseApp(DEFAULT_APP_NAME);
            APPS.put(DEFAULT_APP_NAME, app);
        }
        return app;
    }

    public static synchronized FirebaseApp getInstance(String name) {
        if (DEFAULT_APP_NAME.equals(name)) {
            return getInstance();
        }
        FirebaseApp app = APPS.get(name);
        if (app == null) {
            throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
        }
        return app;
    }

    public String getName() {
        return name;
    }
}
