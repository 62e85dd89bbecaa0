/*
 * Runs the start path end to end under Robolectric. A cookie is stored and permissions are
 * granted, then IntroActivity gets one second of main-looper time and must start MainActivity and
 * finish. MainActivity is built from that same intent, and the recording WebView shadow must hold
 * a POST whose URL and body equal what the app's own helpers compute. The last step draws the
 * window to a PNG for a visual check.
 */
package com.mellavik.riroschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieSyncManager;

import org.robolectric.RuntimeEnvironment;

import com.mellavik.riroschool.views.activity.IntroActivity;
import com.mellavik.riroschool.views.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.prefs.AppUtils;
import app.prefs.SessionPrefs;
import model.Cookie;

/** The README's start: a returning user with permissions granted, from the launcher to MainActivity's login POST. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherHandsOverToMainActivityWithLoginPost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CookieSyncManager.createInstance(app); // on a device the WebView provider allows getInstance()
        // Granted up front, so any permission check made during start sees them as granted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Cookie cookie = new Cookie();
        cookie.siteId = "1001";
        cookie.userId = "student1";
        cookie.session = "s1";
        // This saved cookie is what makes the launch take the returning-user path.
        SessionPrefs.saveCookie(app, cookie);

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        System.out.println("screen: " + intro.getClass().getSimpleName());
        // Advances the main looper's clock by one second and runs tasks posted with delays up to
        // that; a handover posted with a delay would not have started under a plain idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // Building from the captured intent passes IntroActivity's extras on exactly.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("screen: " + main.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idle();
        // Shadow.extract returns the PostRecordingWebView shadow registered in @Config, which
        // records the posted URL and body.
        PostRecordingWebView web = Shadow.extract(main.findViewById(R.id.webView));
        System.out.println("POST " + web.postedUrl);
        System.out.println("body " + web.postedBody);
        // The expected values come from the same helpers, so the assertions follow the configured
        // site and token rather than fixed strings.
        assertEquals(AppUtils.getBaseUrl(main, "mobile/login.php"), web.postedUrl);
        assertEquals(new String(AppUtils.buildPostParamsForSite(main, true, "")), web.postedBody);

        View root = main.getWindow().getDecorView();
        // Native graphics mode makes draw produce real pixels; the width and height come from the
        // layout pass done by setup.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory; FileOutputStream throws if target does
        // not exist.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
