/*
 * Drives the bridge object that MainActivity's WebView holds, calling it the way a page does.
 * Before each test the activity is built with a stored login for site 1001, and the bridge is
 * fetched by name. Results are read through Robolectric shadows: dialogs, toasts, started
 * activities, permission requests and the Bluetooth LE advertiser. PostRecordingWebView keeps the
 * last posted URL and body next to the last loaded URL and evaluated script. Most bridge calls
 * post work to the main looper, so tests idle the looper, or move its clock forward, before
 * asserting. Expected URLs and POST bodies are rebuilt with AppUtils, so they follow the stored
 * login, dev mode and server choice.
 */
package com.mellavik.riroschool;

import static android.Manifest.permission.*;
import static android.content.pm.ActivityInfo.*;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.*;
import android.location.LocationManager;
import android.net.Uri;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.play.core.appupdate.*;
import com.google.android.play.core.review.*;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.provider.FirebaseInitProvider;
import com.mellavik.riroschool.upload.JavaScriptInterface;
import com.mellavik.riroschool.views.activity.MainActivity;
import com.mellavik.riroschool.views.dialog.LoadingOverlayFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.Duration;
import java.util.Base64;

import app.prefs.AppUtils;
import app.prefs.SessionPrefs;
import model.Cookie;

import static com.mellavik.riroschool.views.dialog.LoadingDialogManager.loadingDialog;

/** MainActivity's web bridge, called as a page calls it: through the object its WebView holds as "Android". */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class MainBridgeTest {
    /**
     * SITE is the base URL of the 1001 login stored in start(). UUID1 is a well-formed UUID for
     * the advertising tests.
     */
    static final String SITE = "https://1001.campus-main.example", UUID1 = "0000feaa-0000-1000-8000-00805f9b34fb";
    /**
     * Material snackbar view ids, looked up through the activity because the snackbar is attached
     * inside its layout.
     */
    static final int SNACK_TEXT = com.google.android.material.R.id.snackbar_text, SNACK_ACTION = com.google.android.material.R.id.snackbar_action;
    Application app;
    MainActivity main;
    WebView web;
    PostRecordingWebView sw;
    JavaScriptInterface js;

    /**
     * Order matters: the cookie sync manager, the Firebase provider and the granted permissions
     * must all exist before setup runs the activity's start. Because these permissions are granted
     * up front, setup asks for none; advertiseModeValidatesAndAsksPermissions relies on that when
     * it asserts that no request was made.
     */
    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        CookieSyncManager.createInstance(app); // on a device the WebView provider allows getInstance()
        Robolectric.setupContentProvider(FirebaseInitProvider.class); // as at process start
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS, READ_PHONE_NUMBERS,
                CAMERA);
        // The login every test starts from: site 1001 with a session. SITE, url() and body() all
        // depend on it.
        Cookie c = new Cookie();
        c.siteId = "1001";
        c.userId = "student1";
        c.session = "s1";
        SessionPrefs.saveCookie(app, c);
        // The INTENT_MY_INFO extra is present but null. setup() takes the activity through create,
        // start and resume before the looper is idled.
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("INTENT_MY_INFO", (Parcelable) null)).setup().get();
        idle();
        web = main.findViewById(R.id.webView);
        sw = Shadow.extract(web);
        // The same instance a page reaches, found under the name pages use.
        js = (JavaScriptInterface) sw.getJavascriptInterface("Android");
    }

    /**
     * Runs every task due now on the paused main looper; tasks with a delay still wait.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward, so delayed runnables such as timeouts run once their
     * time is reached.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Casts the latest dialog to the appcompat AlertDialog; a platform dialog shown last would
     * fail the cast.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling after the click lets the button's handler, and anything it posts, run before the
     * caller asserts.
     */
    static void click(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static String msg() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    int vis(int id) {
        return main.findViewById(id).getVisibility();
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The latest activity started: Robolectric hands them out newest first. */
    Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The greedy pattern removes everything up to the last dot, so
     * com.mellavik.riroschool.views.activity.SidePageActivity becomes SidePageActivity.
     */
    static String cls(Intent i) {
        return i.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    /** The system's answer to a permission request: 0 granted, -1 denied. */
    void perm(int code, int result) {
        // Calls the activity's result handler directly with one permission and one result, as the
        // system would after a request with that code.
        main.onRequestPermissionsResult(code, new String[]{"p"}, new int[]{result});
    }

    /**
     * Base URL of the stored login with the given path appended; it changes when the login, dev
     * mode or server changes.
     */
    String url(String end) {
        return AppUtils.getBaseUrl(main, end);
    }

    /**
     * POST body for the stored site. The assertions below show login pages getting body(true) and
     * other site pages body(false).
     */
    String body(boolean open) {
        return new String(AppUtils.buildPostParamsForSite(main, open, ""));
    }

    /**
     * Sets the three things beacon attendance and advertising check. The adapter is enabled or
     * disabled. The six Bluetooth and location permissions are granted or denied together. The GPS
     * and network location providers are switched on or off together.
     */
    void allowBeacons(boolean bluetooth, boolean permissions, boolean location) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
        String[] p = {BLUETOOTH_SCAN, BLUETOOTH_ADVERTISE, BLUETOOTH_CONNECT,
                ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, FOREGROUND_SERVICE_LOCATION};
        if (permissions) shadowOf(app).grantPermissions(p); else shadowOf(app).denyPermissions(p);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, location);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, location);
    }

    /**
     * Shadow of the default adapter's LE advertiser, so its request count follows advertising
     * starts and stops.
     */
    static ShadowBluetoothLeAdvertiser adv() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser());
    }

    /**
     * Depth-first search: returns the view itself if it is an EditText, otherwise the first
     * EditText among its children in order, or null. The loop condition stops at once for a view
     * that is not a ViewGroup.
     */
    static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    // Job 1
    @Test
    public void alertAndConfirmDialogsAnswerThePage() {
        // alert gives a cancelable dialog. alertFix then replaces it with one that cannot be
        // cancelled, so the first must no longer be showing.
        js.alert("a");
        idle();
        AlertDialog first = dialog();
        assertEquals("a", msg());
        assertTrue(shadowOf(first).isCancelable());
        js.alertFix("b");
        idle();
        assertFalse(first.isShowing());
        assertFalse(shadowOf(dialog()).isCancelable());
        // The page gets the confirm answer as evaluated script: the positive button sends
        // confirmReturn(true) and the negative one confirmReturn(false).
        js.confirm("c");
        idle();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("confirmReturn(true);", sw.getLastEvaluatedJavascript());
        js.confirmFix("d");
        idle();
        assertFalse(shadowOf(dialog()).isCancelable());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("confirmReturn(false);", sw.getLastEvaluatedJavascript());
    }

    // Job 2
    @Test
    public void siteInfoCookieAndLogoutKeepTheLogin() {
        // setSiteInfo makes 2002 the current login and posts that site's login page with the login
        // body.
        js.setSiteInfo("2002", "kim", "High");
        idle();
        Cookie c = SessionPrefs.getCookie(app);
        assertEquals("2002 kim High", c.siteId + " " + c.userId + " " + c.siteName);
        assertEquals("https://2002.campus-main.example/mobile/login.php", sw.postedUrl);
        assertEquals(body(true), sw.postedBody);
        // setCookie adds the member key and session to that login.
        js.setCookie("2002", "kim", "m7", "sess", 0);
        c = SessionPrefs.getCookie(app);
        assertEquals("2002 kim m7 sess", c.siteId + " " + c.userId + " " + c.memberKey + " " + c.session);
        // Logout drops only the session: site and user stay, and the kept site's login page is
        // posted.
        js.logout();
        c = SessionPrefs.getCookie(app);
        assertEquals("2002 kim null", c.siteId + " " + c.userId + " " + c.session);
        assertEquals(url("mobile/login.php"), sw.postedUrl);
    }

    @Test
    public void logoutKeepsDeviceDevModeAndServerButClearsSessionCookiesAndBadge() {
        // Logout must keep the device id, dev mode and the server choice, and clear saved strings,
        // the WebView cookies, one of the two stored logins and the badge.
        String device = AppUtils.getDeviceId(app);
        SessionPrefs.setDevMode(app, true);
        SessionPrefs.setSelectServer(app, "e리로(e-riro)");
        SessionPrefs.saveString(app, "k", "v");
        js.setCookie("1001", "student2", "m", "s2", 0); // a second stored login
        CookieManager.getInstance().setCookie(SITE, "PHPSESSID=x");
        js.setBadge("4/9");
        assertEquals(VISIBLE, vis(R.id.badge_notification_1));
        js.logout();
        assertEquals(device, AppUtils.getDeviceId(app));
        // The value saved under "k" is gone, so the lookup falls back to "default".
        assertEquals("default", SessionPrefs.getStringByKey(app, "k"));
        assertNull(CookieManager.getInstance().getCookie(SITE));
        assertEquals(1, SessionPrefs.getCookies(app).size());
        assertEquals("https://1001.campus-alt.example/mobile/login.php", sw.postedUrl); // dev mode and server kept
        assertEquals(GONE, vis(R.id.badge_notification_1));
        assertEquals(0, SessionPrefs.getTotalBadge(app));
    }

    // Job 3
    @Test
    public void valuesAndInfoReachThePage() {
        // setValue and getValue round-trip through the bridge. getFCMCode answers later, so the
        // looper is idled before the token shows up in the loaded javascript URL.
        js.setValue("color", "blue");
        assertEquals("blue", js.getValue("color"));
        js.getFCMCode();
        idle();
        assertEquals("javascript:setFCMCode('" + FirebaseMessaging.getInstance().getToken().getResult() + "')", sw.getLastLoadedUrl());
        assertEquals("", js.getPhoneNumber());
        // The screen size comes back as width:height, both positive integers with no leading zero.
        assertTrue(js.getScreenSize(), js.getScreenSize().matches("[1-9]\\d*:[1-9]\\d*"));
        assertEquals("1.0", js.getVersion());
    }

    // Job 4
    @Test
    public void screenCallsChangeTheBars() {
        js.setTitle("Notice");
        assertEquals("Notice", text(R.id.toolbar_title));
        // Hiding the menus hides the top bar, its divider and the bottom bar. Showing them again
        // brings back the top and bottom bars.
        js.menuVisible(false, false, false);
        assertEquals(GONE + " " + GONE + " " + GONE, vis(R.id.topBarLayout) + " " + vis(R.id.webViewTopDivider) + " " + vis(R.id.bottom));
        js.menuVisible(true, true, false);
        assertEquals(VISIBLE + " " + VISIBLE, vis(R.id.topBarLayout) + " " + vis(R.id.bottom));
        // The arguments go to the six buttons in the order listed below. A 0 makes a button
        // INVISIBLE (4), and both 1 and 2 make it VISIBLE (0), which gives 4 0 4 0 4 0.
        js.bottomMenuVisible(0, 1, 0, 2, 0, 1);
        String seen = "";
        for (int t : new int[]{R.id.btHome, R.id.btPrev, R.id.btNext, R.id.btRefresh, R.id.btMypage, R.id.portal}) seen += vis(t) + " ";
        assertEquals("4 0 4 0 4 0 ", seen);
        // 0 makes the side menu INVISIBLE rather than GONE, and 1 shows the message button.
        js.topMenuVisible(0, 1);
        assertEquals(INVISIBLE + " " + VISIBLE, vis(R.id.sideMenu) + " " + vis(R.id.btnMessage));
        // Y turns built-in zoom on but keeps the on-screen zoom controls hidden; N turns zoom off.
        js.setZoom("Y");
        assertTrue(web.getSettings().getBuiltInZoomControls());
        assertFalse(web.getSettings().getDisplayZoomControls());
        js.setZoom("N");
        assertFalse(web.getSettings().getBuiltInZoomControls());
        // Y leaves the orientation free, W allows either landscape, and N locks portrait.
        js.setScreenOrientation("Y");
        assertEquals(SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
        js.setScreenOrientation("W");
        assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
        js.setScreenOrientation("N");
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        // The number before the slash is shown on the badge, and the one after it is stored as the
        // total.
        js.setBadge("3/120");
        assertEquals(VISIBLE, vis(R.id.badge_notification_1));
        assertEquals("3", text(R.id.badge_notification_1));
        assertEquals(120, SessionPrefs.getTotalBadge(app));
        js.setAttendanceButtonVisible(true);
        assertEquals(VISIBLE, vis(R.id.searchBeacon));
        // With Bluetooth, permissions and location all on, the attendance button starts both the
        // attendance manager and a Bluetooth enable request.
        allowBeacons(true, true, true);
        main.findViewById(R.id.searchBeacon).performClick();
        assertEquals("BeaconAttendanceManagerActivity", cls(next()));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, next().getAction());
        js.setAttendanceButtonVisible(false);
        assertEquals(GONE, vis(R.id.searchBeacon));
    }

    @Test
    public void badgeParseErrorsGiveMinusOne() {
        // A value with no slash and one that is not numbers both fail to parse: the badge is
        // hidden and both stored counts become -1.
        js.setBadge("120");
        js.setBadge("a/b");
        assertEquals(GONE, vis(R.id.badge_notification_1));
        assertEquals(-1, SessionPrefs.getTotalBadge(app));
        assertEquals(-1, SessionPrefs.getCurrentBadge(app));
    }

    @Test
    public void beaconAttendanceNeedsBluetoothPermissionsAndLocation() {
        // Bluetooth off: a toast and nothing started.
        allowBeacons(false, true, true);
        js.smartBeaconSettings();
        assertEquals("블루투스 연결이 끊어졌습니다.", toast());
        assertNull(next());
        // Permissions missing: they are requested with code 150, and a denial answers with a
        // toast.
        allowBeacons(true, false, true);
        js.smartBeaconSettings();
        assertEquals(150, shadowOf(main).getLastRequestedPermission().requestCode);
        next(); // the permission request
        perm(150, -1);
        assertEquals("위치 권한이 필요합니다.", toast());
        // Location off: the location settings screen opens along with a toast.
        allowBeacons(true, true, false);
        js.smartBeaconSettings();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next().getAction());
        assertEquals("블루투스LE 사용을 위해 위치 권한이 필요합니다.", toast());
        allowBeacons(true, true, true);
        // Once everything is allowed, granting request 150 starts the attendance manager.
        perm(150, 0);
        assertEquals("BeaconAttendanceManagerActivity", cls(next()));
    }

    // Job 5
    @Test
    public void navigationCallsOpenTheirPages() {
        // A message page URL is split: its query becomes extra POST parameters, and the message
        // close button appears.
        js.goURL(SITE + "/mobile/message.php?tab=02");
        assertEquals(url("mobile/message.php"), sw.postedUrl);
        assertEquals(new String(AppUtils.buildPostParams(main, false, "", "tab=02")), sw.postedBody);
        assertEquals(VISIBLE, vis(R.id.btnMsgClose));
        // Other site pages are posted as given with body(false), and the login page with
        // body(true).
        js.goURL(SITE + "/board.php");
        assertEquals(SITE + "/board.php", sw.postedUrl);
        assertEquals(body(false), sw.postedBody);
        js.goURL(SITE + "/mobile/login.php");
        assertEquals(body(true), sw.postedBody);
        // The second argument picks where a link opens: 0 in this WebView, 1 in SidePageActivity,
        // 2 through ACTION_VIEW.
        js.goLink("https://a.example/0", 0, 0);
        assertEquals("https://a.example/0", sw.getLastLoadedUrl());
        js.goLink("https://a.example/1", 1, 0);
        Intent i = next();
        assertEquals("SidePageActivity", cls(i));
        assertEquals("https://a.example/1", i.getStringExtra("url"));
        js.goLink("https://a.example/2", 2, 0);
        i = next();
        assertEquals(Intent.ACTION_VIEW + " https://a.example/2", i.getAction() + " " + i.getDataString());
        // The extras come out as url, opt, filter and title, so "menu" lands in filter and "data"
        // in title.
        js.startSidePage("mobile/x.php", 3, "menu", "data");
        i = next();
        assertEquals("SidePageActivity", cls(i));
        assertEquals("mobile/x.php 3 menu data", i.getStringExtra("url") + " " + i.getIntExtra("opt", -1) + " "
                + i.getStringExtra("filter") + " " + i.getStringExtra("title"));
        // From a site page the portal is reached by posting user.php with gateway parameters
        // appended.
        js.moveToPortal();
        assertEquals(url("user.php"), sw.postedUrl);
        assertTrue(sw.postedBody.endsWith("&action=gateway&user_type=portal"));
        js.performAction("mypage");
        assertEquals(SITE + "/my_page.php", sw.getLastLoadedUrl());
        // Once a portal page is loaded, the portal call posts home.php with body(false) instead.
        web.loadUrl("https://academy.example/main");
        js.moveToPortal();
        assertTrue(sw.postedUrl.startsWith(url("home.php")));
        assertEquals(body(false), sw.postedBody);
        // With an empty session the portal call posts the login page, here with body(false).
        js.setCookie("1001", "student1", "m", "", 0);
        js.moveToPortal();
        assertEquals(url("mobile/login.php"), sw.postedUrl);
        assertEquals(body(false), sw.postedBody);
    }

    // Job 6
    @Test
    public void loadingShowsForItsSecondsOrUntilEnded() {
        // startLoading(2) keeps the dialog up for 2 s: it is still showing at 1900 ms and gone by
        // 2100 ms.
        js.startLoading(2);
        assertTrue(loadingDialog.isShowing());
        idleFor(1900);
        assertTrue(loadingDialog.isShowing());
        idleFor(200);
        assertFalse(loadingDialog.isShowing());
        // Zero seconds shows nothing, and endLoading closes the dialog before its timer runs out.
        js.startLoading(0);
        assertFalse(loadingDialog.isShowing());
        js.startLoading(5);
        js.endLoading();
        assertFalse(loadingDialog.isShowing());
    }

    // Job 7
    @Test
    public void attendanceEntriesOpenTheirScreens() {
        // The one-argument smartBeaconScan passes opt 1, while the two-argument form passes the
        // given value.
        js.smartBeaconScan("mobile/a.php", 0);
        Intent i = next();
        assertEquals("SmartBeaconActivity", cls(i));
        assertEquals("mobile/a.php 0", i.getStringExtra("url") + " " + i.getIntExtra("opt", -1));
        js.smartBeaconScan("mobile/b.php");
        i = next();
        assertEquals("mobile/b.php 1", i.getStringExtra("url") + " " + i.getIntExtra("opt", -1));
        // startAttendancePage opens SmartBeaconActivity on mobile/smart.php.
        js.startAttendancePage();
        i = next();
        assertEquals("SmartBeaconActivity", cls(i));
        assertEquals("mobile/smart.php", i.getStringExtra("url"));
        allowBeacons(true, true, true);
        js.smartBeaconSettings();
        assertEquals("BeaconAttendanceManagerActivity", cls(next()));
    }

    // Job 8
    @Test
    public void advertiseModeStartsAndStopsAdvertisingTheUuid() {
        allowBeacons(true, true, true);
        // Mode 1 stores the UUID and option, then starts one advertisement carrying the UUID as
        // its first service UUID.
        js.setAdvertiseMode(UUID1, 1);
        assertEquals(UUID1 + " 1", SessionPrefs.getUuidOption(app).get("uuid") + " " + SessionPrefs.getUuidOption(app).get("option"));
        ShadowBluetoothLeAdvertiser adv = adv();
        assertEquals(1, adv.getAdvertisementRequestCount());
        assertEquals(ParcelUuid.fromString(UUID1), adv.getLastAdvertisingData().getServiceUuids().get(0));
        // Mode 0 stops it, and the advertiser's request count drops back to 0.
        js.setAdvertiseMode(UUID1, 0);
        assertEquals(0, adv.getAdvertisementRequestCount());
    }

    @Test
    public void advertiseModeValidatesAndAsksPermissions() {
        allowBeacons(true, false, true);
        // A blank UUID and option 3 are both rejected before any permission check: the stored uuid
        // stays empty and nothing is requested.
        js.setAdvertiseMode(" ", 1);
        js.setAdvertiseMode(UUID1, 3);
        assertEquals("", SessionPrefs.getUuidOption(app).get("uuid"));
        assertNull(shadowOf(main).getLastRequestedPermission());
        // A valid call without permissions asks with code 1004. Granting that request later starts
        // the advertisement.
        js.setAdvertiseMode(UUID1, 1);
        assertEquals(1004, shadowOf(main).getLastRequestedPermission().requestCode);
        allowBeacons(true, true, true);
        perm(1004, 0);
        assertEquals(1, adv().getAdvertisementRequestCount());
        // A malformed UUID gets a toast and starts no further advertisement.
        js.setAdvertiseMode("not-a-uuid", 1);
        assertEquals("잘못된 UUID 형식입니다.", toast());
        assertEquals(1, adv().getAdvertisementRequestCount());
    }

    // Job 9
    @Test
    public void qrScanOpensTheScannerAndPostsTheStudentCard() {
        js.startQRScan();
        Intent scan = next();
        assertEquals("CustomScannerActivity", cls(scan));
        // The scanner's result, code 2002 with a "mac" extra, posts the student card page with
        // ssid set to that value and the login body.
        shadowOf(main).receiveResult(scan, 2002, new Intent().putExtra("mac", "AA:BB"));
        assertEquals(url("mobile/student_card.php?ssid=AA:BB"), sw.postedUrl);
        assertEquals(body(true), sw.postedBody);
    }

    @Test
    public void qrScanAsksForTheCameraAndSendsRefusalsToSettings() {
        // With the camera denied, startQRScan asks with code 141.
        shadowOf(app).denyPermissions(CAMERA);
        js.startQRScan();
        assertEquals(141, shadowOf(main).getLastRequestedPermission().requestCode);
        next(); // the permission request
        // A denial shows a dialog whose positive button opens this app's details in system
        // settings.
        perm(141, -1);
        idle();
        assertEquals("카메라 권한이 필요합니다.", msg());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next().getAction());
        // A later grant for 141 opens the scanner.
        perm(141, 0);
        assertEquals("CustomScannerActivity", cls(next()));
    }

    // Job 10
    @Test
    public void chosenFileReachesThePageAsBase64() throws Exception {
        // Builds the FileProvider from the manifest's entry for the authority, so getUriForFile
        // below resolves the cache file.
        Robolectric.buildContentProvider(FileProvider.class).create(app.getPackageManager()
                .resolveContentProvider("com.mellavik.riroschool.provider", PackageManager.GET_META_DATA));
        File f = new File(app.getCacheDir(), "note.txt");
        java.nio.file.Files.write(f.toPath(), "hello".getBytes());
        // The argument 2 comes back as the first argument of the script the page receives.
        js.openFileChoose(2);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = FileProvider.getUriForFile(app, "com.mellavik.riroschool.provider", f);
        // this JVM can't open the provider's file descriptor: hand its stream over instead
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(f));
        shadowOf(main).receiveResult(chooser, MainActivity.RESULT_OK, new Intent().setData(uri));
        // The file is read and sent back asynchronously, so the test polls for up to 300 × 10 ms,
        // idling the looper each time, until the completion script is loaded.
        for (int n = 0; n < 300 && !String.valueOf(sw.getLastLoadedUrl()).contains("androidFileChooseComplete"); n++) {
            Thread.sleep(10);
            idle();
        }
        // Expected script: the id passed in, a generated upload_<digits> name, the content type,
        // then the file's bytes in Base64.
        assertTrue(sw.getLastLoadedUrl(), sw.getLastLoadedUrl().matches("javascript:androidFileChooseComplete\\('2','upload_\\d+','text/plain','"
                + Base64.getEncoder().encodeToString("hello".getBytes()) + "'\\)"));
    }

    // Job 11
    @Test
    public void newIntroVersionStoresSettingsAndDownloadsTheImage() throws Exception {
        // The image is served from the loopback server so the download needs no outside network.
        HttpServer server = LocalServer.serve("/intro.png", new byte[]{1, 2, 3, 4});
        try {
            String img = "http://127.0.0.1:" + server.getAddress().getPort() + "/intro.png";
            // Arguments are url, opt, version and delay, stored as intro_url, intro_opt,
            // intro_version and intro_delay.
            js.setIntro(img, 1, 7, 3);
            assertEquals(img, SessionPrefs.getStringByKey(app, "intro_url"));
            assertEquals("7 1 3", SessionPrefs.getIntByKey(app, "intro_version") + " "
                    + SessionPrefs.getIntByKey(app, "intro_opt") + " " + SessionPrefs.getIntByKey(app, "intro_delay"));
            File saved = new File(app.getFilesDir(), "save_intro/intro.png");
            // The download runs off the test thread; this polls for up to 3 s until all 4 bytes
            // are saved under save_intro.
            for (int n = 0; n < 300 && saved.length() < 4; n++) Thread.sleep(10);
            assertEquals(4, saved.length());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void introIgnoresVersionZeroTheSameVersionAndAnEmptyUrl() {
        // Version 0 is ignored, so is the version already stored (7), and so is an empty URL even
        // when it comes with the newer version 8.
        js.setIntro("https://a.example/1.png", 1, 0, 3);
        SessionPrefs.saveIntByKey(app, "intro_version", 7);
        js.setIntro("https://a.example/2.png", 1, 7, 3);
        js.setIntro(new String(""), 1, 8, 3); // a page's string is never the interned ""
        assertEquals("default", SessionPrefs.getStringByKey(app, "intro_url"));
        assertEquals(7, SessionPrefs.getIntByKey(app, "intro_version"));
    }

    // Job 12
    @Test
    public void passwordDialogSendsThePasswordButNotAnEmptyOne() {
        // Mode 1 shows the withdrawal prompt. The typed text goes back inside double quotes with
        // its single quote untouched, next to the mode.
        js.showPasswordInputDialog(1);
        idle();
        assertTrue(msg().startsWith("회원 탈퇴를 위해"));
        edit(dialog().getWindow().getDecorView()).setText("p'w");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("passwordInputDialogResult(1, \"p'w\");", sw.getLastEvaluatedJavascript());
        js.showPasswordInputDialog(0);
        idle();
        AlertDialog shown = dialog();
        // An empty password gives a toast and sends no script, so the last script is still the
        // earlier result.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("비밀번호를 입력하지 않았습니다.", toast());
        assertEquals("passwordInputDialogResult(1, \"p'w\");", sw.getLastEvaluatedJavascript());
        // Another call while the dialog from mode 0 is still the latest creates no new dialog.
        js.showPasswordInputDialog(2);
        idle();
        assertSame(shown, dialog());
    }

    // Job 13
    @Test
    public void snackbarActionPostsTheUrlOfTheStoredSite() {
        // The action posts the URL with body(false) when its site matches the stored login.
        js.startSnackbar("New notice", SITE + "/board.php");
        idle();
        assertTrue(text(SNACK_TEXT).contains("New notice"));
        main.findViewById(SNACK_ACTION).performClick();
        assertEquals(SITE + "/board.php", sw.postedUrl);
        assertEquals(body(false), sw.postedBody);
        // Cleared so that the assertNull below can only pass if the second action posted nothing.
        sw.postedUrl = null;
        // A URL for site 2002, which has no stored login, gives a toast instead of a post.
        js.startSnackbar("Other", "https://2002.campus-main.example/board.php");
        idle();
        main.findViewById(SNACK_ACTION).performClick();
        assertEquals("로그인 정보가 없습니다.", toast());
        assertNull(sw.postedUrl);
    }

    // Job 14
    @Test
    public void reviewDialogAnswersFromTheReviewManager() {
        ReviewManager rm = ReviewManagerFactory.create(app);
        // Without further setup the request fails, and after one idle the page is told through
        // reviewDialogFailed('false').
        js.showReviewDialog(5000);
        idle();
        assertEquals("javascript:reviewDialogFailed('false')", sw.getLastLoadedUrl());
        web.loadUrl("about:blank");
        // With setNoOp(false) the review flow is launched once and nothing is loaded into the
        // page, even 6 s later.
        rm.setNoOp(false);
        js.showReviewDialog(5000);
        idleFor(6000);
        assertEquals(1, rm.getLaunchCount());
        assertEquals("about:blank", sw.getLastLoadedUrl());
        // With setNoOp(null) nothing answers, so the failure comes from the 3000 ms timeout: not
        // yet at 2900 ms, loaded by 3100 ms.
        rm.setNoOp(null);
        js.showReviewDialog(3000);
        idleFor(2900);
        assertEquals("about:blank", sw.getLastLoadedUrl());
        idleFor(200);
        assertEquals("javascript:reviewDialogFailed('false')", sw.getLastLoadedUrl());
    }

    // Job 15
    @Test
    public void inAppUpdateStartsTheFlowTheStoreOffers() {
        AppUpdateManager um = AppUpdateManagerFactory.create(app);
        // With no update available nothing is started.
        js.inAppUpdateMode(true);
        idle();
        assertNull(next());
        // Once an update is offered, passing true starts the store flow with updateType 1, and a
        // cancelled flow is started again with the same type.
        um.setUpdateAvailable(2);
        js.inAppUpdateMode(true);
        idle();
        Intent flow = next();
        assertEquals("market://details?id=" + app.getPackageName(), flow.getDataString());
        assertEquals(1, flow.getIntExtra("updateType", -1));
        shadowOf(main).receiveResult(flow, MainActivity.RESULT_CANCELED, null);
        idle();
        assertEquals(1, next().getIntExtra("updateType", -1));
        // Passing false starts the flow with updateType 0.
        js.inAppUpdateMode(false);
        idle();
        assertEquals(0, next().getIntExtra("updateType", -1));
        // At install status 11 a snackbar offers a restart, and its action moves the install
        // status to 4.
        um.setInstallStatus(11);
        idle();
        assertTrue(text(SNACK_TEXT).contains("업데이트가 다운로드되었습니다"));
        assertEquals("재시작", text(SNACK_ACTION));
        main.findViewById(SNACK_ACTION).performClick();
        assertEquals(4, um.getAppUpdateInfo().getResult().installStatus());
    }

    // Job 16
    @Test
    public void serverMaintenanceShowsTheMaintenanceOverlay() {
        // After the maintenance call the overlay is idled in, and the orientation call below must
        // remove it again.
        js.serverMaintenance();
        idle();
        js.setScreenOrientation("Y"); // closes the overlay before its maintenance page is due
        idleFor(400);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("loading_overlay"));
        // Left alone for 400 ms, the overlay stays in maintenance mode and its own WebView loads
        // the site's base URL.
        js.serverMaintenance();
        idleFor(400);
        LoadingOverlayFragment overlay = (LoadingOverlayFragment) main.getSupportFragmentManager().findFragmentByTag("loading_overlay");
        assertTrue(overlay.isVisible() && overlay.maintenanceMode);
        WebView page = overlay.getView().findViewById(R.id.maintenance_webView);
        assertEquals(VISIBLE, page.getVisibility());
        assertEquals(url(""), shadowOf(page).getLastLoadedUrl());
    }
}
