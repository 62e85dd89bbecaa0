/*
 * Saves the launch intent's data URI string in a private preference file. With no data URI nothing
 * is written and any earlier stored link is kept. apply writes asynchronously.
 */
package setup;

import android.app.Activity;
import android.content.Context;

/**
 * First launch: keeps the link the app was opened with as the deferred link, which
 * IntroActivity uses once when PermissionDialog returns.
 */
public class FirstRunHelper {
    public static void init(Activity activity) {
        String url = activity.getIntent().getDataString();
        if (url != null) {
            activity.getSharedPreferences("deferred", Context.MODE_PRIVATE).edit().putString("deferred_url", url).apply();
        }
    }
}
