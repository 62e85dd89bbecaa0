/*
 * Follows the app's start from IntroActivity through its permission, network and notice steps to
 * MainActivity, ExplosionActivity or a plain finish. Tests first prepare preferences, permissions
 * and connectivity, then start IntroActivity with a chosen intent and answer any permission
 * screens and dialogs. They then advance the main looper with next(...) to see which explicit
 * activity is started and with what extras. State saved in SessionPrefs and the deferred
 * preferences file drives the branches: a saved cookie marks a returning user, and a link saved on
 * first launch is handed on later.
 */
package com.mellavik.riroschool;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mellavik.riroschool.views.activity.ExplosionActivity;
import com.mellavik.riroschool.views.activity.IntroActivity;
import com.mellavik.riroschool.views.activity.MainActivity;
import com.mellavik.riroschool.views.dialog.PermissionDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.prefs.SessionPrefs;
import app.prefs.WebConstants;
import model.Cookie;

/** Issue 7: the app's start, from IntroActivity to MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IntroJobsTest {
    /**
     * The extra under which permission-request intents carry the requested names, and under which
     * the test returns them.
     */
    static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    static final String LINK = "https://campus-main.example/board.php?no=3";
    Application ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // CookieSyncManager.getInstance fails unless createInstance has run, so the instance is
        // created before any activity starts.
        CookieSyncManager.createInstance(ctx);
        // normal permissions: a device grants them at install
        shadowOf(ctx).grantPermissions(FOREGROUND_SERVICE, FOREGROUND_SERVICE_LOCATION);
    }

    /**
     * A saved cookie with site, user and session makes the start behave as for a returning user.
     * The granted flag also grants the runtime permissions the chain would ask for.
     */
    static void returningUser(Application ctx, boolean granted) {
        Cookie c = new Cookie();
        c.siteId = "1001";
        c.userId = "student1";
        c.session = "s1";
        SessionPrefs.saveCookie(ctx, c);
        if (granted) grantAll(ctx);
    }

    static void grantAll(Application ctx) {
        shadowOf(ctx).grantPermissions(POST_NOTIFICATIONS, READ_PHONE_NUMBERS, CAMERA, ACCESS_FINE_LOCATION);
    }

    static IntroActivity start(Intent i) {
        return Robolectric.buildActivity(IntroActivity.class, i).setup().get();
    }

    /** The next activity started after ms (permission requests left out). */
    static Intent next(Activity a, long ms) {
        // Runs every task due within ms of looper time before reading the started activities.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // Permission requests are implicit intents with no component, so the loop skips them. It
        // stops at the first explicit start, or gives null when none is left.
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null && i.getComponent() == null) ;
        return i;
    }

    static String title(android.app.Dialog d) {
        // Reads the title view inside an AppCompat alert dialog.
        return ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void firstLaunchAgreesOnPermissionPageThenUsesDeferredLink() throws Exception {
        grantAll(ctx);
        IntroActivity intro = start(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        assertNotNull(intro.findViewById(R.id.intro));
        // A first launch with no saved cookie opens PermissionDialog for result with code 8000
        // before anything else.
        IntentForResult ask = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(PermissionDialog.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals(8000, ask.requestCode);
        // The launch link is parked in the deferred preferences until the permission page is
        // agreed.
        assertEquals(LINK, ctx.getSharedPreferences("deferred", 0).getString("deferred_url", null));

        PermissionDialog page = Robolectric.buildActivity(PermissionDialog.class, ask.intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals("https://app" + WebConstants.getCookieDomain(page) + "/mobile/authority_popup.php", shadowOf(web).getLastLoadedUrl());
        // Back is ignored on the permission page; only agreeing closes it.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        Method agree = bridge.getClass().getMethod("agreePermission");
        agree.setAccessible(true); // the WebView reaches the package-private bridge class
        agree.invoke(bridge);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Agreeing finishes with RESULT_OK and a result extra of true.
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("result", false));

        // Handing that result back to the intro lets the start continue.
        shadowOf(intro).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        // Within 600 ms MainActivity is started with the parked link as deepLink, and the parked
        // value is removed.
        assertEquals(LINK, next(intro, 600).getStringExtra("deepLink"));
        assertFalse(ctx.getSharedPreferences("deferred", 0).contains("deferred_url"));
        // a later launch without a cookie value goes straight to the chain
        shadowOf(ctx).clearNextStartedActivities();
        IntroActivity again = start(new Intent());
        // Nothing is started at once; MainActivity follows within 600 ms.
        assertNull(next(again, 0));
        assertEquals(MainActivity.class.getName(), next(again, 600).getComponent().getClassName());
    }

    @Test
    public void chainAsksEachDeniedGroupOnceThenVpnNoticeThenMainAfterIntroDelay() {
        returningUser(ctx, false);
        // The intro is set to wait 2000 ms before MainActivity starts.
        SessionPrefs.saveIntByKey(ctx, "intro_delay", 2000);
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // The active network reports VPN transport, which brings up the network notice.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), vpn);
        IntroActivity intro = start(new Intent().putExtra("from", "launcher"));

        List<String> asked = new ArrayList<>();
        // Answers each permission request as the system would, returning the same names with every
        // result -1 (PERMISSION_DENIED), until no request is left.
        for (IntentForResult r; (r = shadowOf(intro).getNextStartedActivityForResult()) != null; ) {
            String[] names = r.intent.getStringArrayExtra(NAMES);
            asked.add(String.join(",", names).replace("android.permission.", ""));
            int[] denied = new int[names.length];
            Arrays.fill(denied, -1);
            shadowOf(intro).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra(NAMES, names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", denied));
        }
        // Each group is asked exactly once, in this order, with phone state and coarse location
        // asked together with their partners.
        assertEquals(Arrays.asList("POST_NOTIFICATIONS", "READ_PHONE_STATE,READ_PHONE_NUMBERS", "CAMERA",
                "ACCESS_FINE_LOCATION,ACCESS_COARSE_LOCATION"), asked);
        // While the notice is open nothing starts, even after 3000 ms.
        assertNull(next(intro, 3000));
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("네트워크 상태 안내", title(notice));
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delay is counted from the notice's button: nothing has started at 1900 ms, and
        // MainActivity has started by 2100 ms.
        assertNull(next(intro, 1900));
        Intent main = next(intro, 200);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity gets the account data and a deepLink extra even without a link, and keeps
        // the from extra.
        assertTrue(main.hasExtra("INTENT_MY_INFO") && main.hasExtra("deepLink"));
        assertEquals("launcher", main.getStringExtra("from"));
        assertTrue(intro.isFinishing());
    }

    @Test // Android 9 and lower: a storage answer that stays denied is not asked again
    public void deniedStorageIsNotAskedAgain() {
        returningUser(ctx, true);
        IntroActivity intro = start(new Intent());
        // A denied storage answer under request code 120 must not lead to a new permission
        // request.
        intro.onRequestPermissionsResult(120, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertNull(shadowOf(intro).getNextStartedActivityForResult());
    }

    @Test
    public void noNetworkShowsErrorWhoseButtonClosesTheApp() {
        // No active network info means the start sees no connection.
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        IntroActivity intro = start(new Intent());
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("네트워크 오류", title(error));
        // The error dialog keeps the activity open until its button is pressed.
        assertFalse(intro.isFinishing());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The close runs from the main looper, so the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void pushStartHandsNotificationIdsToMain() {
        returningUser(ctx, true);
        // A push start's id and siteId extras reach MainActivity renamed to noti_id and
        // noti_siteId, while push_link keeps its name.
        IntroActivity intro = start(new Intent().putExtra("id", "student1").putExtra("siteId", "1001")
                .putExtra("push_link", "/mobile/message.php?no=5").putExtra("pushType", "0"));
        Intent main = next(intro, 600);
        assertEquals("student1", main.getStringExtra("noti_id"));
        assertEquals("1001", main.getStringExtra("noti_siteId"));
        assertEquals("/mobile/message.php?no=5", main.getStringExtra("push_link"));
    }

    @Test
    public void pushType1OnlyClosesAndType2OpensExplosionWithWebUrl() {
        returningUser(ctx, true);
        IntroActivity one = start(new Intent().putExtra("pushType", "1"));
        // pushType 1 finishes the intro and starts nothing.
        assertTrue(one.isFinishing());
        assertNull(next(one, 600));
        String fx = "https://campus-main.example/fx.html";
        IntroActivity two = start(new Intent().putExtra("pushType", "2").putExtra("webUrl", fx));
        // pushType 2 also finishes, but opens ExplosionActivity, which loads webUrl in its
        // WebView.
        assertTrue(two.isFinishing());
        Intent open = next(two, 600);
        assertEquals(ExplosionActivity.class.getName(), open.getComponent().getClassName());
        ExplosionActivity shown = Robolectric.buildActivity(ExplosionActivity.class, open).setup().get();
        assertEquals(fx, shadowOf((WebView) shown.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void customIntroImageIsDownloadedThenShownNextStart() throws Exception {
        Bitmap img = Bitmap.createBitmap(37, 23, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] bytes = png.toByteArray();
        // Serves the PNG from a local HTTP server so the download really happens.
        HttpServer server = LocalServer.serve("/img/intro_a.png", bytes);
        try {
            // intro_opt 1 together with intro_url selects a custom intro image.
            SessionPrefs.saveIntByKey(ctx, "intro_opt", 1);
            SessionPrefs.saveString(ctx, "intro_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/img/intro_a.png");
            // The image is cached under save_intro with the file name taken from the URL.
            File cached = new File(ctx.getFilesDir(), "save_intro/intro_a.png");
            ImageView first = start(new Intent()).findViewById(R.id.intro);
            // The download runs in the background, so the test polls up to 200 times at 50 ms, ten
            // seconds in all, until the file reaches full size.
            for (int i = 0; i < 200 && cached.length() < bytes.length; i++) Thread.sleep(50);
            assertEquals(bytes.length, cached.length());
            // The first start still shows another image, not the 37-pixel-wide download.
            assertNotEquals(37, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
            ImageView second = start(new Intent()).findViewById(R.id.intro);
            // The next start shows the cached image.
            assertEquals(37, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void mainWithoutMyInfoGoesBackThroughIntroKeepingExtras() {
        returningUser(ctx, true);
        // MainActivity is opened with a deepLink but without INTENT_MY_INFO.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("deepLink", LINK)).setup().get();
        // It sends the start back through IntroActivity at once, keeping deepLink, and finishes
        // itself.
        Intent intro = next(main, 0);
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals(LINK, intro.getStringExtra("deepLink"));
        assertTrue(main.isFinishing());
        // a notification open stays in MainActivity
        MainActivity noti = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("noti_id", "student1").putExtra("noti_siteId", "1001")).setup().get();
        // With noti_id and noti_siteId present, it starts nothing and stays open.
        assertNull(next(noti, 0));
        assertFalse(noti.isFinishing());
    }
}
