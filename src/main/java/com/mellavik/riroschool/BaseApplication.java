/*
 * Keeps the application Context in a static field assigned in onCreate, so getAppContext returns
 * null before that runs; currentActivity is only declared here.
 */
package com.mellavik.riroschool;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {
    public static Context appContext;
    public static Activity currentActivity;

    public static Context getAppContext() {
        return BaseApplication.appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BaseApplication.appContext = getApplicationContext();
    }

}
