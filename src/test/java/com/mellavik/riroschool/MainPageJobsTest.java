/*
 * Tests MainActivity's page handling one behaviour at a time. Each test calls the WebViewClient,
 * WebChromeClient, download listener or views the activity installs, then reads the outcome
 * through Robolectric shadows and the POST recorded by PostRecordingWebView. setUp stores a login
 * for site 1001, fetches the FCM token once and points external storage and FileProvider at fresh
 * roots. Each test then builds the activity through open(). Tests that switch logins store several
 * cookies and send new intents through the ActivityController. Expected URLs and bodies come from
 * AppUtils, so they follow whichever login is current when the assertion runs.
 */
package com.mellavik.riroschool;

import static android.Manifest.permission.*;
import static app.prefs.AppUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.net.*;
import android.os.*;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.webkit.*;
import android.widget.*;

import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.provider.FirebaseInitProvider;
import com.mellavik.riroschool.upload.JavaScriptInterface;
import com.mellavik.riroschool.views.activity.*;
import com.mellavik.riroschool.views.dialog.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import app.databinding.layouts.ActivityMainBinding;
import app.prefs.SessionPrefs;
import model.Cookie;

/** Issue 8: MainActivity's page handling, a test per job, driven through the clients and views the activity installs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class MainPageJobsTest {
    /**
     * SITE and PORTAL end in a slash so relative paths such as LOGIN and MSG can be appended
     * directly.
     */
    static final String SITE = "https://1001.campus-main.example/", PORTAL = "https://portal2.academy.example/",
            LOGIN = "mobile/login.php", MSG = "mobile/message.php";
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> ctl;
    MainActivity main;
    ActivityMainBinding b;
    WebView web;
    PostRecordingWebView rec;
    WebViewClient client;

    /**
     * The member key is built from the user, so cookie("1001", "u1", "s1") carries memberKey
     * "mu1".
     */
    static Cookie cookie(String site, String user, String session) {
        Cookie c = new Cookie();
        c.siteId = site; c.userId = user; c.memberKey = "m" + user; c.session = session;
        return c;
    }

    @Before
    public void setUp() throws Exception {
        CookieSyncManager.createInstance(app); // on a device the WebView provider allows getInstance()
        Robolectric.setupContentProvider(FirebaseInitProvider.class); // run at process start on a device
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS, READ_PHONE_STATE, READ_PHONE_NUMBERS, CAMERA);
        SessionPrefs.saveCookie(app, cookie("1001", "u1", "s1"));
        // Lets startActivity go through for intents nothing resolves. otherLinksAreRouted switches
        // the check back on to test missing apps.
        shadowOf(app).checkActivities(false);
        getFcmToken(app); // one token per install, as on a device (the process-wide cache outlives a test here)
        idle();
        // on a device the public directories lie under external storage, fixed for the process
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        // FileProvider keeps its path roots in a private static cache. Clearing it makes them
        // recomputed against the storage directory set just above rather than one left from an
        // earlier test.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * A launch intent with INTENT_MY_INFO set to true.
     */
    Intent launch() { return new Intent(app, MainActivity.class).putExtra("INTENT_MY_INFO", true); }

    /**
     * setup() runs create, start and resume. The binding, the recording shadow and the installed
     * client are then taken from the WebView for direct calls.
     */
    void open(Intent i) {
        ctl = Robolectric.buildActivity(MainActivity.class, i).setup();
        main = ctl.get();
        web = main.findViewById(R.id.webView);
        b = DataBindingUtil.findBinding(web);
        rec = Shadow.extract(web);
        client = shadowOf(web).getWebViewClient();
        idle();
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    /**
     * True means the activity handled the URL itself, and false leaves the WebView to load it.
     */
    boolean go(String url) { return client.shouldOverrideUrlLoading(web, url); }
    String loaded() { return shadowOf(web).getLastLoadedUrl(); }
    Intent next() { return shadowOf(main).getNextStartedActivity(); }
    static String text(Dialog d) { return ((TextView) d.findViewById(android.R.id.message)).getText().toString(); }
    static int res(ImageView v) { return shadowOf(v.getDrawable()).getCreatedFromResId(); }
    void post(String url, byte[] body) { assertEquals(url, rec.postedUrl); assertEquals(new String(body), rec.postedBody); }
    /**
     * Expects a post to the given path on the current site with that site's body, the open flag
     * chosen by the caller.
     */
    void post(String path, boolean open) { post(getBaseUrl(main, path), buildPostParamsForSite(main, open, "")); }
    /**
     * A message page is posted with the tab as its extra parameters and the open flag false.
     */
    void message(String tab) { post(getBaseUrl(main, MSG), buildPostParams(main, false, "", tab)); }
    static void gone(View v) { assertEquals(View.GONE, v.getVisibility()); }
    static void shown(View v) { assertEquals(View.VISIBLE, v.getVisibility()); }
    static Dialog dlg() { return ShadowDialog.getLatestDialog(); }
    static String toast() { return ShadowToast.getTextOfLatestToast(); }
    void at(String url) { web.loadUrl(url); }
    void tap(View v, String url) { v.performClick(); idle(); assertEquals(url, loaded()); }
    /**
     * The first NoNetworkDialog among every dialog shown in this test; get() throws if none was
     * shown.
     */
    static Dialog noNet() { return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof NoNetworkDialog).findFirst().get(); }
    static void click(Dialog d) { ((androidx.appcompat.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick(); idle(); }

    /**
     * Registers a resolve entry so the package manager resolves the intent to an activity named
     * pkg + ".Main".
     */
    static void handler(Intent i, String pkg) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.name = (ri.activityInfo.packageName = pkg) + ".Main";
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(i, ri);
    }

    void online(boolean up) {
        // Up gives a connected Wi-Fi network; down clears the active network entirely.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * The newest request handed to the DownloadManager, found by index as count minus one.
     */
    DownloadManager.Request lastDownload() {
        ShadowDownloadManager d = shadowOf(app.getSystemService(DownloadManager.class));
        return d.getRequest(d.getRequestCount() - 1);
    }

    @Test // Job 1: login POST once the permission chain is through; overlay with the SLOW message
    public void startPostsLoginAfterPermissionsAndChecksSpeed() throws Exception {
        ShadowTrafficStats.setTotalRxBytes(5000); // a device counts bytes; none arrive during the check
        // With these permissions denied, startup asks in two rounds, 110 then 140, and posts
        // nothing until both are answered.
        shadowOf(app).denyPermissions(READ_PHONE_STATE, READ_PHONE_NUMBERS, CAMERA);
        open(launch());
        assertNull(rec.postedUrl);
        for (int code : new int[]{110, 140}) {
            ShadowActivity.PermissionsRequest r = shadowOf(main).getLastRequestedPermission();
            assertEquals(code, r.requestCode);
            shadowOf(app).grantPermissions(r.requestedPermissions);
            // Grants what each round asked for and replies with a zero-filled array, which reports
            // every permission as granted.
            main.onRequestPermissionsResult(code, r.requestedPermissions, new int[r.requestedPermissions.length]);
        }
        post(LOGIN, true);
        Fragment overlay = main.getSupportFragmentManager().findFragmentByTag("loading_overlay");
        // Real time passes before the looper runs. The check then sees the byte count still at
        // 5000 and shows the slow-connection message.
        Thread.sleep(1500);
        idle();
        assertEquals("인터넷이 느리거나 네트워크 연결이 원활하지 않아\n접속이 지연될 수 있습니다.",
                ((TextView) overlay.getView().findViewById(R.id.loading_message)).getText().toString());
    }

    @Test // Job 2
    public void toAppCommandsAreHandled() {
        open(launch());
        // Commands are joined by &@& and each name is split from its argument by &!&. The scheme
        // matches in any case, and one URL can carry several commands.
        assertTrue(go("toApp:SetBadge&!&150/7&@&landScape&!&N&@&progressBar&!&Y"));
        // A count of 150 is shown as 99 on the badge. landScape N locks portrait and progressBar Y
        // shows a spinner dialog.
        assertEquals("99", b.badgeNotification.getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        Dialog spinner = dlg();
        assertTrue(spinner.isShowing());
        // progressBar N hides the spinner and landScape Y frees the orientation. link starts a
        // view intent, and showImage starts SidePageActivity with an image_url extra.
        assertTrue(go("toapp:progressBar&!&N&@&landScape&!&Y&@&link&!&https://news.example/a&@&showImage&!&https://img.example/p.png"));
        assertFalse(spinner.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
        Intent side = next(); // the latest start first
        assertEquals(SidePageActivity.class.getName(), side.getComponent().getClassName());
        assertEquals("https://img.example/p.png", side.getStringExtra("image_url"));
        assertEquals("https://news.example/a", next().getDataString());
        assertTrue(go("toapp:MovePage&!&" + SITE + "board.php"));
        assertEquals(SITE + "board.php", loaded());
        // ChangeMain loads that site's home.php and saves the site under SAVE_KEY_MAIN_PAGE in the
        // default preferences.
        assertTrue(go("toapp:ChangeMain&!&https://2002.campus-main.example"));
        assertEquals("https://2002.campus-main.example/home.php", loaded());
        assertEquals("https://2002.campus-main.example", android.preference.PreferenceManager.getDefaultSharedPreferences(main).getString("SAVE_KEY_MAIN_PAGE", ""));
        // fileDownload takes a folder URL and a percent-encoded name. The name is decoded for the
        // confirm dialog and becomes the download's title once confirmed.
        assertTrue(go("toapp:fileDownload&!&" + SITE + "files&!&%EA%B0%80%20b.pdf"));
        idle();
        assertEquals("가 b.pdf\n\n파일을 다운로드 하시겠습니까?", text(dlg()));
        click(dlg());
        assertEquals("가 b.pdf", shadowOf(lastDownload()).getTitle().toString());
    }

    @Test // Job 3
    public void otherLinksAreRouted() {
        open(launch());
        handler(new Intent(Intent.ACTION_CALL, Uri.parse("tel:")), "dialer");
        // tel: asks for CALL_PHONE first, and the dial intent is started only after the grant
        // comes back.
        assertTrue(go("tel:0212345678"));
        ShadowActivity.PermissionsRequest r = shadowOf(main).getLastRequestedPermission();
        assertEquals(CALL_PHONE, r.requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_DIAL, next().getAction());
        main.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[1]);
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
        // With no SMS app registered the user gets a toast; geo: links are opened with a view
        // intent.
        assertTrue(go("sms:01012345678"));
        assertEquals("SMS 서비스를 이용할 수 없는 단말 입니다.", toast());
        assertTrue(go("geo:37.5,127.0"));
        assertEquals("geo:37.5,127.0", next().getDataString());
        // app_menu=show is removed and the rest is loaded, leaving menu.php? with its question
        // mark.
        assertFalse(go(SITE + "menu.php?app_menu=show"));
        assertEquals(SITE + "menu.php?", loaded());
        // Site pages, portal pages and this first page return false, so the WebView keeps them.
        assertFalse(go(SITE + "board.php")); // the WebView goes on to a portal page itself, once
        assertFalse(go(PORTAL + "news/1"));
        assertFalse(go("https://app.one.example/")); // a first page that the back button knows
        assertEquals(SITE + "menu.php?", loaded());
        // Pages off the site and portal open in the browser, and their app_menu parameter is kept.
        assertTrue(go("https://news.example/a")); // a page off the portal opens in the browser
        assertTrue(go("https://news.example/b?app_menu=show"));
        assertEquals("https://news.example/b?app_menu=show", next().getDataString());
        assertEquals("https://news.example/a", next().getDataString());
        assertEquals(SITE + "menu.php?", loaded());
        shadowOf(app).checkActivities(true);
        String market = "market://details?id=com.vendor.app";
        handler(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), "store");
        // With activity checks on and no mail app registered, mailto: gives a toast.
        assertTrue(go("mailto:a@b.example"));
        assertEquals("이메일 앱을 찾을 수 없습니다.", toast());
        assertTrue(go("intent://open#Intent;scheme=vendorapp;package=com.vendor.app;end"));
        assertEquals(market, next().getDataString());
        assertTrue(go("https://play.google.com/store/apps/details?id=com.vendor.app"));
        assertEquals(market, next().getDataString());
    }

    @Test // Job 4
    public void pageEventsUpdateTheScreen() {
        // The notification extras wait until home.php finishes; then the message tab is posted and
        // noti_id is removed, so the same notification is not replayed.
        open(launch().putExtra("noti_id", "u1").putExtra("noti_siteId", "1001").putExtra("push_link", "tab=02"));
        // Each finished page switches which tab image is shown or selected: portal pages select
        // the profile and show the school image, site pages the home image.
        client.onPageFinished(web, PORTAL + "member/info");
        gone(b.homeImage);
        shown(b.schoolImage);
        assertEquals(R.drawable.img_main_my_select, res(b.profileImage));
        client.onPageFinished(web, SITE + "board.php");
        shown(b.homeImage);
        assertEquals(R.drawable.img_schoolhome_selected, res(b.homeImage));
        client.onPageFinished(web, SITE + LOGIN);
        assertEquals(R.drawable.img_schoolhome_default, res(b.homeImage));
        client.onPageFinished(web, SITE + "my_page.php");
        assertEquals(R.drawable.img_main_my_select, res(b.profileImage));
        // Finishing user.php injects the FCM token into the page's phoneid_fcm field.
        client.onPageFinished(web, SITE + "user.php");
        assertEquals("javascript:var element = document.getElementById(\"phoneid_fcm\").value = '" + getFcmToken(main) + "'", loaded());
        client.onPageFinished(web, SITE + "home.php");
        message("tab=02");
        assertFalse(main.getIntent().hasExtra("noti_id"));
        online(false);
        // A load error while offline swaps in the replace layout and shows the no-network dialog.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", SITE + "board.php");
        shown(b.replaceLayout);
        assertTrue(noNet().isShowing());
        online(true);
        // After the dialog's back image is tapped, the replace button reloads the page once and
        // shows the loading dialog.
        noNet().findViewById(R.id.img_back).performClick();
        b.replaceButton.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertTrue(LoadingDialogManager.loadingDialog.isShowing());
    }

    @Test // Job 5: bottom tabs and header, wired by android:onClick in the layout
    public void tabsAndHeaderAct() {
        open(launch());
        at(SITE + "board.php");
        // The home tab posts the site's base URL with body(false). On a site page the portal tab
        // calls the page's change_pop handler.
        b.homeTab.performClick();
        post("", false);
        tap(b.portalLayout, "javascript:app_bottom_btn('change_pop')");
        at(SITE + "board.php");
        tap(b.myPageTab, SITE + "my_page.php");
        // On a portal page My Page opens the portal's member page, and the portal tab posts
        // home.php.
        at(PORTAL + "news/1");
        tap(b.myPageTab, PORTAL + "member");
        b.portalLayout.performClick();
        post("home.php", false);
        // With no history the back tab asks the page to go back; with history, the WebView goes
        // back itself.
        tap(b.prevTab, "javascript:backWebApp()");
        at(SITE + "sms/list");
        shadowOf(web).setCanGoBack(true);
        b.prevTab.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        tap(b.nextTab, "javascript:goWebApp()");
        tap(b.refreshTab, "javascript:window.location.reload()");
        // The page started here is what closing the message view returns to.
        client.onPageStarted(web, SITE + "notice.php", null);
        // The message button posts tab=01 and swaps itself for the close button until that is
        // tapped.
        b.messageLayout.performClick();
        message("tab=01");
        shown(b.messageCloseLayout);
        tap(b.messageCloseLayout, SITE + "notice.php");
        shown(b.messageLayout);
        b.toolbarTitle.performClick();
        post("home.php", false);
        tap(b.topLogoLayout, "javascript:showMenu()");
        at(SITE + "board.php");
        // Six home taps inside the 1 s window open the data and cache reset dialog.
        for (int i = 0; i < 6; i++) b.homeTab.performClick(); // the first tap opens the 1 s window
        assertEquals("데이터/캐시 초기화를 진행하시겠습니까?", text(dlg()));
        // With a null session the home tab posts the login page with body(true).
        SessionPrefs.saveCookie(app, cookie("1001", "u1", null));
        b.homeTab.performClick();
        post(LOGIN, true);
    }

    @Test // Job 6
    public void backKeyFollowsThePage() {
        open(launch());
        // A page with history goes back in the WebView, and board.php hands back to the page
        // script.
        at(SITE + "sms/list");
        shadowOf(web).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        at(SITE + "board.php");
        main.onBackPressed();
        assertEquals("javascript:backWebApp()", loaded());
        // On home.php the first press only shows a toast, and the second finishes the activity.
        at(SITE + "home.php");
        main.onBackPressed();
        assertEquals("뒤로가기 버튼을 한번 더 누르시면 앱이 종료됩니다.", toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test // Job 7
    public void deepLinksOpenOrSwitchOrLogIn() {
        SessionPrefs.saveCookie(app, cookie("2002", "u2", "s2"));
        SessionPrefs.saveCookie(app, cookie("1001", "u1", "s1"));
        // A deep link to the current login's site is posted directly with that site's body.
        open(launch().putExtra("deepLink", SITE + "board.php?no=5"));
        post(SITE + "board.php?no=5", buildPostParamsForSite(main, false, ""));
        String other = "https://2002.campus-main.example/notice.php";
        // A link to another stored site switches the current login to it, then posts that site's
        // login with the link passed as the body's third argument.
        ctl.newIntent(new Intent().putExtra("deepLink", other));
        assertEquals("2002", SessionPrefs.getCookie(app).siteId);
        post("https://2002.campus-main.example/" + LOGIN, buildPostParamsForSite(main, true, other));
        // A site with no stored login posts the current site's login page with site_id set to the
        // link's site.
        ctl.newIntent(new Intent().putExtra("deepLink", "https://3003.campus-main.example/x.php"));
        assertEquals("https://2002.campus-main.example/" + LOGIN + "?site_id=3003", rec.postedUrl);
    }

    @Test // Job 8
    public void newIntentsReloadRefreshAndOpenMessages() {
        SessionPrefs.saveCookie(app, cookie("2002", "u2", "s2"));
        SessionPrefs.saveCookie(app, cookie("1001", "u1", "s1"));
        open(launch());
        // The maintenance extra reloads the page once.
        ctl.newIntent(new Intent().putExtra("isServerMaintenance", true));
        assertEquals(1, shadowOf(web).getReloadInvocations());
        SessionPrefs.setTotalBadge(app, 4);
        SessionPrefs.setCurrentBadge(app, 3);
        // A push count update redraws the badge from the current count, 3.
        ctl.newIntent(new Intent().putExtra("isPushCountUpdate", true));
        assertEquals("3", b.badgeNotification.getText().toString());
        // A notification for the current login posts its message tab straight away.
        ctl.newIntent(new Intent().putExtra("noti_id", "u1").putExtra("noti_siteId", "1001").putExtra("push_link", "tab=03"));
        message("tab=03");
        // A notification for another stored login switches to it and posts its login. The message
        // tab follows once that site's home.php finishes.
        ctl.newIntent(new Intent().putExtra("noti_id", "u2").putExtra("noti_siteId", "2002").putExtra("push_link", "tab=02"));
        assertEquals("2002", SessionPrefs.getCookie(app).siteId);
        post(LOGIN, true);
        client.onPageFinished(web, "https://2002.campus-main.example/home.php");
        message("tab=02");
    }

    @Test // Issue 14: the logins a page stores are found, and a notification switches to its own
    public void pageLoginsAreStoredAndANotificationSwitchesToItsLogin() {
        // Removes the current login and the login list, including the one setUp saved; commit
        // writes synchronously, so the activity sees the empty store at once.
        app.getSharedPreferences("stickyPref", 0).edit().remove("COOKIE").remove("COOKIES").commit(); // a fresh install
        open(launch());
        JavaScriptInterface js = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android");
        // The seven-argument setCookie stores a login that findCookie can then find by site and
        // user.
        js.setCookie("saebyeol", "lee02", "mk2", "lk2", 0, "s2", 0);
        assertEquals("s2", SessionPrefs.findCookie(app, "saebyeol", "lee02").session);
        js.setCookie("hanbit", "kim01", "mk1", "s1", 0);
        // After the same login is sent again, the store still holds two logins and lee02 is the
        // current one.
        js.setCookie("saebyeol", "lee02", "mk2", "lk2", 1, "s2", 0);
        assertEquals(2, SessionPrefs.getCookies(app).size());
        assertEquals("lee02", SessionPrefs.getCookie(app).userId);
        // A notification for a stored login makes it current with its own member key and session,
        // then posts the login page.
        ctl.newIntent(new Intent().putExtra("noti_siteId", "hanbit").putExtra("noti_id", "kim01"));
        Cookie current = SessionPrefs.getCookie(app);
        assertEquals("kim01 mk1 s1", current.userId + " " + current.memberKey + " " + current.session);
        post(LOGIN, true);
        // A second user stored for the same site does not change which login the notification
        // picks.
        js.setSiteInfo("hanbit", "park03", "Hanbit"); // a login of the same site, stored without keys
        ctl.newIntent(new Intent().putExtra("noti_siteId", "hanbit").putExtra("noti_id", "kim01"));
        assertEquals("kim01", SessionPrefs.getCookie(app).userId);
        // A login stored with empty keys and session cannot be switched to, so kim01 stays
        // current.
        js.setCookie("hanbit", "choi04", "", "", 0, "", 0); // stored with no keys and no session: no login to switch to
        ctl.newIntent(new Intent().putExtra("noti_siteId", "hanbit").putExtra("noti_id", "choi04"));
        assertEquals("kim01", SessionPrefs.getCookie(app).userId);
    }

    @Test // Issue 22: with no user in the current login, a page's login becomes current; an id-less one is then ignored
    public void pageLoginBecomesCurrentUntilAUserIsSignedIn() {
        app.getSharedPreferences("stickyPref", 0).edit().remove("COOKIE").remove("COOKIES").commit(); // a fresh install
        open(launch());
        JavaScriptInterface js = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android");
        // While no user is signed in, a login without a user id becomes current.
        js.setCookie("saebyeol", "", "mk2", "lk2", 0, "s2", 0);
        assertEquals("mk2", SessionPrefs.getCookie(app).memberKey);
        js.setCookie("hanbit", "kim01", "mk1", "lk1", 0, "s1", 0);
        assertEquals("kim01", SessionPrefs.getCookie(app).userId);
        // Once a user is signed in, an id-less login is not added, leaving two stored.
        js.setCookie("hanbit", "", "mk3", "lk3", 0, "s3", 0);
        assertEquals(2, SessionPrefs.getCookies(app).size());
        assertNull(SessionPrefs.findCookie(app, "saebyeol", "")); // an empty id matches no login
    }

    @Test // Job 9
    public void maintenanceOverlayHoldsUntilItEnds() throws Exception {
        open(launch());
        ((JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android")).serverMaintenance();
        // The overlay needs 300 ms on the looper clock before its page is loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Fragment overlay = main.getSupportFragmentManager().findFragmentByTag("loading_overlay");
        WebView page = overlay.getView().findViewById(R.id.maintenance_webView);
        String url = getBaseUrl(main, "");
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // Cleared so the later check proves the still-in-maintenance answer posted nothing.
        rec.postedUrl = null;
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        // The script run on the finished page answers "true", which keeps the overlay in place.
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        idle();
        assertTrue(overlay.isAdded());
        assertNull(rec.postedUrl);
        // The SwipeRefreshLayout listener is private, so it is read by reflection to trigger a
        // pull-to-refresh, which reloads the page.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(overlay.getView().findViewById(R.id.swipe_refresh_layout))).onRefresh();
        assertEquals(1, shadowOf(page).getReloadInvocations());
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        // An answer of "false" removes the overlay and posts the login page.
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        idle();
        assertFalse(overlay.isAdded());
        post(LOGIN, true);
    }

    @Test // Job 10
    public void networkLossShowsAndHidesDialog() {
        open(launch());
        online(false);
        // A connectivity broadcast while offline shows the checking spinner and the no-network
        // dialog together.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        ProgressDialog spinner = (ProgressDialog) dlg();
        assertEquals("네트워크 확인 중..", shadowOf(spinner).getMessage().toString());
        Dialog dialog = noNet();
        assertTrue(dialog.isShowing() && spinner.isShowing());
        // Once the network is back, the same broadcast dismisses both.
        online(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(dialog.isShowing() || spinner.isShowing());
    }

    @Test // Job 11
    public void uploadsGoThroughTheChooser() {
        open(launch());
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs(); // present on a device
        // A camera app is registered so the chooser offers an image capture intent first.
        handler(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "camera");
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Starts at 0 so that a callback with null can be told apart from no callback at all.
        Object[] got = {0};
        ValueCallback<Uri[]> back = v -> got[0] = v;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        // A content URI from the media store is passed to the page's callback as a one-element
        // array.
        assertTrue(chrome.onShowFileChooser(web, back, params));
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, (Uri[]) got[0]);
        // A document URI from another provider is refused: the callback gets null and a dialog
        // explains why.
        chrome.onShowFileChooser(web, back, params);
        chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.google.android.apps.docs.storage/document/a:1")));
        idle();
        assertNull(got[0]);
        assertEquals("지원하지 않는 업로드 방식입니다.", text(dlg()));
    }

    @Test // Job 12
    public void downloadsAreEnqueuedAndReported() {
        open(launch());
        String file = SITE + "files/plan.hwp";
        CookieManager.getInstance().setCookie(SITE, "PHPSESSID=abc");
        // A .hwp file is given the application/x-hwp type, and the request carries the WebView
        // cookie for the file URL.
        shadowOf(web).getDownloadListener().onDownloadStart(file, "UA", "attachment; filename=plan.hwp", "application/octet-stream", 10);
        DownloadManager.Request r = lastDownload();
        assertEquals("application/x-hwp", shadowOf(r).getMimeType().toString());
        Pair<String, String> login = Pair.create("Cookie", CookieManager.getInstance().getCookie(file));
        assertTrue(shadowOf(r).getRequestHeaders().contains(login));
        // A download confirmed through the toApp dialog carries the same Cookie header.
        go("toapp:fileDownload&!&" + SITE + "files&!&plan.pdf");
        idle();
        click(dlg());
        r = lastDownload();
        assertTrue(shadowOf(r).getRequestHeaders().contains(login)); // a confirmed download carries the login too
        int[] status = {DownloadManager.STATUS_SUCCESSFUL, DownloadManager.STATUS_PAUSED, DownloadManager.STATUS_FAILED};
        String[] toast = {"다운로드를 완료하였습니다.", "다운로드가 중단되었습니다.", "다운로드가 취소되었습니다."};
        // Each status reported through the completion broadcast gives its own toast. showedToast
        // searches every toast shown, not only the latest.
        for (int i = 0; i < 3; i++) {
            shadowOf(r).setStatus(status[i]);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(r).getId()));
            idle();
            assertTrue(toast[i], ShadowToast.showedToast(toast[i]));
        }
    }

    @Test // Issue 20: remote WebView debugging only in a debuggable build; a secure page takes no plain-http parts
    public void debuggingOnlyInADebuggableBuildAndNoMixedContent() {
        open(launch());
        // Secure pages never load plain-http parts. WebView debugging, as recorded by the shadow,
        // is off unless the app is flagged debuggable and the activity is built again.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertEquals(Boolean.FALSE, PostRecordingWebView.debugging);
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        open(launch());
        assertEquals(Boolean.TRUE, PostRecordingWebView.debugging);
    }

    @Test // Job 13
    public void studentCardCaptureIsWarned() {
        open(launch());
        // Only the student card page watches for new images.
        at(SITE + "mobile/student_card.php?ssid=AA");
        ContentResolver resolver = main.getContentResolver();
        ContentValues capture = new ContentValues();
        capture.put(MediaStore.Images.Media.DISPLAY_NAME, "Screenshot_20240101.png");
        capture.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // An image named like a screenshot is inserted, and every registered observer is told
        // about that insert.
        Uri shot = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, capture);
        for (ContentObserver o : shadowOf(resolver).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
            o.dispatchChange(false, List.of(shot), ContentResolver.NOTIFY_INSERT | 1 << 15); // the media store adds the hidden NOTIFY_NO_DELAY
        idle();
        assertEquals("모바일학생증을 위변조하여 발생한 모든 사고에 대한 책임은 본인에게 있습니다.", toast());
    }
}
