// Stand-in for Play in-app review's ReviewManagerFactory: one manager per application (process).
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    private static ReviewManager shared;

    public static synchronized ReviewManager create(Context context) {
        Context app = context.getApplicationContext();
        if (shared == null || shared.context != app) shared = new ReviewManager(app);
        return shared;
    }
}
