/*
 * Drives SidePageActivity under Robolectric, with PostRecordingWebView as its WebView shadow. Each
 * test starts the activity from an Intent carrying url, opt, title and filter extras. It then
 * checks what the page loads or posts, the JavaScriptInterface registered as "Android", the
 * WebViewClient hooks, dialogs, downloads and the result sent back to the caller. setUp saves site
 * 1001 and caches an FCM token so that expected addresses and bodies can be rebuilt with AppUtils'
 * own methods. tearDown stops the local image server and Glide, and native graphics mode lets the
 * image test read real pixels.
 */
package com.mellavik.riroschool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.firebase.FirebaseApp;
import com.mellavik.riroschool.upload.JavaScriptInterface;
import com.mellavik.riroschool.views.activity.MainActivity;
import com.mellavik.riroschool.views.activity.SidePageActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import app.prefs.AppUtils;
import app.prefs.SessionPrefs;
import model.Cookie;

/** Issue 10, jobs 1-4: SidePageActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SidePageTest {
    private Application app;
    /**
     * Set only by the image test; tearDown stops it when present.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Creates the CookieSyncManager singleton up front, since its getInstance throws until
        // createInstance has run.
        CookieSyncManager.createInstance(app);
        FirebaseApp.initializeApp(app); // FirebaseInitProvider's work at process start on a device
        Cookie cookie = new Cookie();
        cookie.siteId = "1001";
        // A saved cookie with site 1001 gives relative URLs a site subdomain to resolve against.
        SessionPrefs.saveCookie(app, cookie);
        AppUtils.getFcmToken(app); // a returning user's token, kept as earlier screens do
        // Lets anything posted during setup run before a test starts the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        // Glide keeps a process-wide instance, so it is torn down to keep one test's loads and
        // caches out of the next.
        Glide.tearDown();
    }

    /**
     * setup() takes the activity through create, start and resume. Idling afterwards runs anything
     * the activity posted during start-up, such as its first load or post.
     */
    static SidePageActivity start(String url, int opt, String title, String filter) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SidePageActivity.class)
                .putExtra("url", url).putExtra("opt", opt).putExtra("title", title).putExtra("filter", filter);
        SidePageActivity a = Robolectric.buildActivity(SidePageActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static WebView web(Activity a) {
        return a.findViewById(R.id.sidePageWebView);
    }

    static JavaScriptInterface bridge(Activity a) {
        // Gets the object the activity registered with addJavascriptInterface under the name
        // Android, so tests call the page-facing methods directly.
        return (JavaScriptInterface) shadowOf(web(a)).getJavascriptInterface("Android");
    }

    @Test
    public void relativeUrlPostsSiteParamsWithTitleAndBackCloses() {
        SidePageActivity a = start("mobile/notice.php", 0, "Notice", null);
        // Shadow.extract returns a PostRecordingWebView because the @Config shadow takes the place
        // of ShadowWebView for WebView.
        PostRecordingWebView w = Shadow.extract(web(a));
        // A relative url is resolved with getBaseUrl and sent through postUrl instead of loadUrl.
        // The body is the same one buildPostParamsForSite makes when given no link.
        assertEquals(AppUtils.getBaseUrl(a, "mobile/notice.php"), w.postedUrl);
        assertTrue(w.postedUrl.endsWith("/mobile/notice.php"));
        assertEquals(new String(AppUtils.buildPostParamsForSite(a, false, "")), w.postedBody);
        assertEquals("Notice", ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());

        Toolbar toolbar = a.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, which includes the navigation button,
        // since it has no id to look up here.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        assertTrue(a.isFinishing());
        // Closing the page sets the in-from-left and out-to-right transition pair.
        assertEquals(R.anim.in_activity_from_left, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.out_activity_to_right, shadowOf(a).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void imageUrlShowsThroughGlideAndRotates() throws Exception {
        // Serves a 40x20 solid red PNG, so the centre pixel of whatever Glide decodes must be red.
        Bitmap bmp = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        // A one-element array lets the handler lambda record the User-Agent it received.
        String[] agent = new String[1];
        // Port 0 lets the system choose a free port, which getAddress reads back when the url is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            agent[0] = ex.getRequestHeaders().getFirst("User-Agent");
            ex.getResponseHeaders().add("Content-Type", "image/png");
            // The declared length is the exact PNG size, so the client reads one whole image.
            ex.sendResponseHeaders(200, png.size());
            try (OutputStream o = ex.getResponseBody()) { o.write(png.toByteArray()); }
        });
        server.start();

        SidePageActivity a = start("http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png", 0, "", null);
        PhotoView photo = a.findViewById(R.id.imgView);
        // Glide decodes off the main thread. The loop polls up to 200 times at 50 ms, about 10 s
        // in all, and idles the main looper each time so the result can reach the view.
        for (int i = 0; i < 200 && photo.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, photo.getVisibility());
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // The okhttp/ User-Agent shows the image was fetched through OkHttp rather than the
        // platform's HTTP client.
        assertTrue(agent[0], agent[0].startsWith("okhttp/"));

        // After one press, MSCALE_X (scale times cos) is 0 and MSKEW_X (minus scale times sin) is
        // below 0, which is true only for a +90 degree turn.
        float[] m = new float[9];
        a.findViewById(R.id.rotation).performClick();
        photo.getImageMatrix().getValues(m);
        assertEquals(0f, m[Matrix.MSCALE_X], 1e-4f);
        assertTrue(m[Matrix.MSKEW_X] < 0);
    }

    @Test
    public void downloadButtonConfirmEnqueuesFile() {
        String url = "https://files.example/docs/plan.hwp";
        // opt 2 makes the download button visible.
        SidePageActivity a = start(url, 2, "", null);
        View button = a.findViewById(R.id.download);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager dm = (DownloadManager) a.getSystemService(Activity.DOWNLOAD_SERVICE);
        // Confirming the dialog queues exactly one DownloadManager request, and the .hwp name
        // gives the application/x-hwp MIME type.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(url, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        assertEquals("application/x-hwp", shadowOf(shadowOf(dm).getRequest(0)).getMimeType());
        a = start("mobile/file.php?no=3", 2, "", null); // a path the page resolves against the base address
        a.findViewById(R.id.download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dm = (DownloadManager) a.getSystemService(Activity.DOWNLOAD_SERVICE);
        // The newest request, at index count minus 1, is checked because the first request of this
        // test is still counted. It must hold the address resolved against the base.
        assertEquals(AppUtils.getBaseUrl(a, "mobile/file.php?no=3"), shadowOf(shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1)).getUri().toString());
    }

    @Test
    public void bridgeBadgeAndGoUrlAnswerTheCaller() {
        SidePageActivity a = start("https://school.example/page", 0, "", null);
        // setBadge splits "3/10" at the slash and returns result type 107 with newCount 3 and
        // totalCount 10, as RESULT_OK.
        bridge(a).setBadge("3/10");
        Intent data = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(107, data.getIntExtra("type", 0));
        assertEquals(3, data.getIntExtra("newCount", 0));
        assertEquals(10, data.getIntExtra("totalCount", 0));

        // goURL hands the path back unchanged under type 101 and closes the page.
        bridge(a).goURL("/mobile/board.php");
        data = shadowOf(a).getResultIntent();
        assertEquals(101, data.getIntExtra("type", 0));
        assertEquals("/mobile/board.php", data.getStringExtra("url"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void urlRules() {
        // Started with no url extra, the activity shows the toast below and closes at once.
        SidePageActivity a = Robolectric.buildActivity(SidePageActivity.class).setup().get();
        assertEquals("해당 파일이나 경로가 존재하지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        a = start("https://school.example/list.php", 0, "", null);
        assertEquals("https://school.example/list.php", shadowOf(web(a)).getLastLoadedUrl());
        // The rotate button stays hidden for a page that is not an image.
        assertEquals(View.GONE, a.findViewById(R.id.rotation).getVisibility());
        assertFalse(a.isFinishing());
        // A url ending in .pdf closes the page, while a .pdf named only in the query keeps it open
        // and is loaded unchanged.
        assertTrue(start("https://school.example/a.pdf", 0, "", null).isFinishing());
        a = start("https://school.example/viewer.html?file=a.pdf", 0, "", null);
        assertFalse(a.isFinishing());
        assertEquals("https://school.example/viewer.html?file=a.pdf", shadowOf(web(a)).getLastLoadedUrl());
    }

    @Test
    public void optOneOpensLinksOutsideFilterInBrowser() {
        // With opt 1 and filter school.example, links on that host stay in the WebView (false) and
        // others go to an ACTION_VIEW intent (true).
        SidePageActivity a = start("https://school.example/", 1, "", "school.example");
        WebViewClient client = shadowOf(web(a)).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web(a), "https://school.example/next"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web(a), "https://other.example/x"));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://other.example/x", view.getDataString());

        // With opt 0 the filter is not applied, so even the outside link stays in the WebView.
        a = start("https://school.example/", 0, "", "school.example");
        assertFalse(shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), "https://other.example/x"));
    }

    @Test
    public void goLinkModes() {
        SidePageActivity a = start("https://school.example/", 0, "", null);
        // Mode 1 loads in this WebView; the load is posted, so the looper is idled before the
        // check.
        bridge(a).goLink("https://school.example/in", 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://school.example/in", shadowOf(web(a)).getLastLoadedUrl());
        // Mode 2 hands the link to another app and keeps this page open.
        bridge(a).goLink("https://other.example/out", 2, 0);
        assertEquals("https://other.example/out", shadowOf(a).getNextStartedActivity().getDataString());
        assertFalse(a.isFinishing());
        // Mode 0 with a third argument of 1 returns the path to the caller as type 117 and closes
        // the page.
        bridge(a).goLink("/mobile/x.php", 0, 1);
        assertEquals(117, shadowOf(a).getResultIntent().getIntExtra("type", 0));
        assertEquals("/mobile/x.php", shadowOf(a).getResultIntent().getStringExtra("url"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void alertsAndConfirmsAnswerThePage() {
        SidePageActivity a = start("https://school.example/", 0, "", null);
        // alert shows a cancelable dialog whose message is the given text.
        bridge(a).alert("hello");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("hello", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertTrue(shadowOf(d).isCancelable());
        // alertFix shows a dialog that cannot be cancelled, and the earlier alert is no longer
        // showing.
        bridge(a).alertFix("fixed");
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        assertFalse(d.isShowing());

        // The page learns the answer through confirmReturn(true) or confirmReturn(false),
        // evaluated in the WebView once the click has been handled.
        bridge(a).confirm("sure?");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("confirmReturn(true);", shadowOf(web(a)).getLastEvaluatedJavascript());
        // confirmFix is the variant that cannot be cancelled; pressing its negative button sends
        // false.
        bridge(a).confirmFix("sure?");
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(d).isCancelable());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("confirmReturn(false);", shadowOf(web(a)).getLastEvaluatedJavascript());
    }

    @Test
    public void titleMenuZoomAndOrientation() {
        SidePageActivity a = start("https://school.example/", 0, "", null);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web(a).getSettings().getMixedContentMode()); // no plain-http parts on a secure page
        bridge(a).setTitle("Board");
        assertEquals("Board", ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
        // A false first argument hides both the top bar and the divider above the WebView, and
        // true brings the bar back.
        bridge(a).menuVisible(false, false, false);
        assertEquals(View.GONE, a.findViewById(R.id.topBarLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.webViewTopDivider).getVisibility());
        bridge(a).menuVisible(true, false, false);
        assertEquals(View.VISIBLE, a.findViewById(R.id.topBarLayout).getVisibility());

        // "N" turns built-in zoom off but leaves the display controls flag on. "Y" turns zoom on
        // and hides the on-screen buttons. Both are posted, so the looper is idled before each
        // check.
        bridge(a).setZoom("N");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(web(a).getSettings().getBuiltInZoomControls());
        assertTrue(web(a).getSettings().getDisplayZoomControls());
        bridge(a).setZoom("Y");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web(a).getSettings().getBuiltInZoomControls());
        assertFalse(web(a).getSettings().getDisplayZoomControls());

        // "W" forces landscape, "Y" frees rotation and "N" forces portrait.
        bridge(a).setScreenOrientation("W");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        bridge(a).setScreenOrientation("Y");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
        bridge(a).setScreenOrientation("N");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
    }

    @Test
    public void valuesCookiesAndFcmCode() {
        SidePageActivity a = start("https://school.example/", 0, "", null);
        // Values round-trip through the bridge, and an unset key reads as the string "default".
        bridge(a).setValue("k", "v");
        assertEquals("v", bridge(a).getValue("k"));
        assertEquals("default", bridge(a).getValue("unset"));

        // The five-argument setCookie fills siteId, userId, memberKey and session. The
        // seven-argument form puts its fourth argument in linkedMemberKey and its sixth in
        // session.
        bridge(a).setCookie("key1", "val1", "user1", "pw", 0);
        Cookie c = SessionPrefs.getCookie(a);
        assertEquals("key1 val1 user1 pw", c.siteId + " " + c.userId + " " + c.memberKey + " " + c.session);
        bridge(a).setCookie("key2", "val2", "user2", "2030-01-01", 1, "extra", 0);
        c = SessionPrefs.getCookie(a);
        assertEquals("key2 val2 user2 2030-01-01 extra", c.siteId + " " + c.userId + " " + c.memberKey + " " + c.linkedMemberKey + " " + c.session);

        // getFCMCode answers by loading a javascript: URL that calls setFCMCode with the cached
        // token. The load is posted to the main thread.
        bridge(a).getFCMCode();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:setFCMCode('" + AppUtils.getFcmToken(a) + "')", shadowOf(web(a)).getLastLoadedUrl());
    }

    @Test
    public void callMaintenanceFinishAndLoadErrors() {
        SidePageActivity a = start("https://school.example/", 0, "", null);
        // call opens the dialer with ACTION_DIAL, which needs no call permission.
        bridge(a).call("0101234");
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0101234", dial.getDataString());
        SmartBeaconActivityTest.dialer();
        // A tel: link is taken over by the client (true) and started as its own intent.
        assertTrue(shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), "tel:0105678")); // a phone link needs no permission
        assertEquals("tel:0105678", shadowOf(a).getNextStartedActivity().getDataString());
        // serverMaintenance restarts MainActivity with isServerMaintenance set and closes this
        // page.
        bridge(a).serverMaintenance();
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isServerMaintenance", false));
        assertTrue(a.isFinishing());

        a = start("https://school.example/", 0, "", null);
        bridge(a).activityFinish();
        assertTrue(a.isFinishing());

        a = start("https://school.example/", 0, "", null);
        WebViewClient client = shadowOf(web(a)).getWebViewClient();
        // This error code leaves the page open, while a host lookup failure closes it with result
        // code 3000.
        client.onReceivedError(web(a), -16, "unsafe", "https://school.example/");
        assertFalse(a.isFinishing());
        client.onReceivedError(web(a), WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://school.example/");
        assertEquals(3000, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
