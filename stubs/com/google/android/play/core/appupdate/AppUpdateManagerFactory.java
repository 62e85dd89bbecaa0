// Stand-in for Play in-app update's AppUpdateManagerFactory: one manager per application (process).
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    private static AppUpdateManager shared;

    public static synchronized AppUpdateManager create(Context context) {
        Context app = context.getApplicationContext();
        if (shared == null || shared.context != app) shared = new AppUpdateManager(app);
        return shared;
    }
}
