// Stand-in for Firebase's app registry (firebase-common): the default app of this application.
package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class FirebaseApp {
    private static FirebaseApp app;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        // Empty for another application context here; the library returns every initialized app
        // whatever the context.
        if (app == null || app.context != context.getApplicationContext()) return Collections.emptyList();
        return Collections.singletonList(app);
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (getApps(context).isEmpty()) app = new FirebaseApp(context.getApplicationContext());
        return app;
    }

    public static synchronized FirebaseApp getInstance() {
        if (app == null) throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        return app;
    }

    public Context getApplicationContext() {
        return context;
    }
}
