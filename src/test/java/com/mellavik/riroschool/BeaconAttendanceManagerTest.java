/*
 * Drives BeaconAttendanceManagerActivity under Robolectric and checks it through three things: the
 * bridge the page calls, the scanner radio and the JavaScript the activity sends back to its
 * WebView. Each test first sets up the device with device(...) and opens the activity. It then
 * passes the bridge a JSON config built by config(...), feeds advertisements built by
 * ibeacon(...), and reads the active scans and the recorded JavaScript. Helpers such as radio,
 * web, bridge, advertise and idle come from the static import of SmartBeaconActivityTest, whose
 * Web shadow replaces the WebView. Bridge calls and timers post work to the main looper, so
 * several tests idle it or sleep before asserting.
 */
package com.mellavik.riroschool;

import static android.Manifest.permission.*;
import static com.mellavik.riroschool.SmartBeaconActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mellavik.riroschool.sample.viewController.activity.BeaconAttendanceManagerActivity;
import com.mellavik.riroschool.upload.JavaScriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.*;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.prefs.AppUtils;
import app.prefs.SessionPrefs;
import model.Cookie;

/** BeaconAttendanceManagerActivity's jobs: opening POST and refresh, iBeacon attendance, scan throttling, bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmartBeaconActivityTest.Web.class)
public class BeaconAttendanceManagerTest {

    /**
     * Builds an advertisement payload as hex text: a fixed prefix, then major and minor as four
     * uppercase hex digits each, then a closing byte. For example, ibeacon(9325, 42) ends in
     * 246D002AC5, because 9325 is 0x246D and 42 is 0x2A.
     */
    static String ibeacon(int major, int minor) {
        return "1AFF4C000215" + "E2C56DB5DFFB48D2B060D0F5A71096E0" + String.format("%04X%04XC5", major, minor);
    }

    /**
     * Builds the JSON the page would pass to setJsonBeaconData, with uid fixed to u7 and uuids
     * pasted in as the array body, so callers quote each id themselves. For example, config(1, 1,
     * 5, 0, K42) gives {"total":1,"type":1,"time":5,"uid":"u7","gather":0,"uuid":["09325-00042"]}.
     */
    static String config(int total, int type, int time, int gather, String uuids) {
        return "{\"total\":" + total + ",\"type\":" + type + ",\"time\":" + time + ",\"uid\":\"u7\",\"gather\":" + gather
                + ",\"uuid\":[" + uuids + "]}";
    }

    /**
     * The exact answers the activity sends, compared as whole strings, spacing included. K42 is
     * the id of major 9325 and minor 42, written as two zero-padded five-digit numbers and already
     * quoted for the uuid array.
     */
    static final String NO = "javascript:getBeaconDeviceId('u7',false )", YES = "javascript:getBeaconDeviceId('u7',true)",
            K42 = "\"09325-00042\"";

    /**
     * setup() takes the activity through create, start and resume, so the page load has already
     * been issued when a test gets it.
     */
    static BeaconAttendanceManagerActivity open() {
        return Robolectric.buildActivity(BeaconAttendanceManagerActivity.class).setup().get();
    }

    @Test
    public void opensWithPostAndRefreshStopsTheSearchAndReloads() {
        device(ALL);
        // The controller is kept so the test can pause and resume the same activity later.
        ActivityController<BeaconAttendanceManagerActivity> ac = Robolectric.buildActivity(BeaconAttendanceManagerActivity.class).setup();
        BeaconAttendanceManagerActivity a = ac.get();
        // The opening load must be a POST to the attendance page, carrying the body AppUtils
        // builds for the site.
        assertEquals(AppUtils.getBaseUrl(a, "mobile/beacon_attend.php"), web(a).postedUrl);
        assertEquals(new String(AppUtils.buildPostParamsForSite(a, false, "")), web(a).postedBody);
        assertEquals("javascript:beacon_reload()", lastJs(a));
        // One configured beacon starts exactly one scan, which the refresh button must then stop.
        bridge(a).setJsonBeaconData(config(1, 1, 5, 0, K42));
        assertEquals(1, radio().getActiveScans().size());
        a.findViewById(R.id.refreshButton).performClick();
        assertTrue(radio().getActiveScans().isEmpty());
        assertEquals("javascript:beacon_reload()", lastJs(a));
        // Cleared first, so the next assertion proves that resume sent beacon_reload again rather
        // than finding the earlier call.
        web(a).js.clear();
        ac.pause().resume();
        assertEquals("javascript:beacon_reload()", lastJs(a));
    }

    @Test
    public void attendanceMatchAnswersTrueAndPostsBeaconInfo() throws Exception {
        device(ALL);
        // Copy-on-write because the proxy selector is called from the thread that sends the POST
        // while the test thread reads the list.
        List<URI> posted = new CopyOnWriteArrayList<>();
        ProxySelector was = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() { // the portal's host is not reachable here: record where the POST goes
            public List<Proxy> select(URI uri) {
                posted.add(uri);
                // Points every connection at a local port, so the POST is seen by select but never
                // reaches the portal's host.
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            BeaconAttendanceManagerActivity a = open();
            bridge(a).setJsonBeaconData(config(1, 1, 5, 1, K42));
            assertEquals(1, radio().getActiveScans().size());
            // Minor 41 does not match the configured 09325-00042, so no true answer may be sent
            // yet.
            advertise(ibeacon(9325, 41));
            assertFalse(web(a).js.contains(YES));
            advertise(ibeacon(9325, 42));
            assertTrue(web(a).js.contains(YES));
            // A match both answers the page with true and ends the scan.
            assertTrue(radio().getActiveScans().isEmpty());
            // The POST runs off the test thread, so the test polls up to 100 times at 50 ms, five
            // seconds in all, for select to be called.
            for (int i = 0; i < 100 && posted.isEmpty(); i++) Thread.sleep(50);
            assertEquals("https://1001.campus-main.example/ajax.php?action=beacon_info", posted.get(0).toString());
        } finally {
            // Restored in finally so later tests in the same JVM use the default selector again.
            ProxySelector.setDefault(was);
        }
    }

    @Test
    public void noBeaconsDiscoveryModeAllOfTypeTwoAndTheTimer() throws Exception {
        device(ALL);
        BeaconAttendanceManagerActivity a = open();
        // With total 0 the activity answers false at once and never starts a scan.
        bridge(a).setJsonBeaconData(config(0, 1, 5, 0, ""));
        assertEquals(NO, lastJs(a));
        assertTrue(radio().getActiveScans().isEmpty());
        // mode 0: every beacon goes to the page; major or minor 0 is ignored
        bridge(a).setJsonBeaconData(config(1, 1, 5, 0, K42));
        bridge(a).startBeaconMonitoring(5);
        advertise(ibeacon(1, 2));
        assertEquals("javascript:onBeaconDiscovered('00001-00002')", lastJs(a));
        advertise(ibeacon(0, 5));
        advertise(ibeacon(7, 0));
        // The last discovery is still 00001-00002, which shows that both beacons with a zero major
        // or minor were dropped.
        assertEquals("javascript:onBeaconDiscovered('00001-00002')", lastJs(a));
        // type 2: true only once every configured beacon was seen
        bridge(a).setJsonBeaconData(config(2, 2, 5, 0, "\"09325-00001\",\"09325-00002\""));
        advertise(ibeacon(9325, 1));
        // Only one of the two configured beacons has been seen, so type 2 must not answer yet.
        assertFalse(web(a).js.contains(YES));
        advertise(ibeacon(9325, 2));
        assertTrue(web(a).js.contains(YES));
        // the timer ends a scan that matched nothing (another major is not attendance) with false
        bridge(a).setJsonBeaconData(config(1, 1, 1, 0, K42));
        // Same minor but major 9326, so this advertisement does not count.
        advertise(ibeacon(9326, 42));
        // A real sleep rather than a looper advance: the timer for time 1 is expected to fire
        // within 1400 ms, and idle() then runs the answer it posted to the main looper.
        Thread.sleep(1400);
        idle();
        assertEquals(NO, lastJs(a));
        assertTrue(radio().getActiveScans().isEmpty());
    }

    @Test
    @Config(instrumentedPackages = "app.prefs") // so its clock is the looper's, which the test moves on
    public void aSixthScanWithin30SecondsIsRefused() {
        device(ALL);
        BeaconAttendanceManagerActivity a = open();
        for (int i = 1; i <= 5; i++) {
            bridge(a).setJsonBeaconData(config(1, 1, 5, 0, K42));
            // No scan is stopped between calls, so each accepted config adds one and the count
            // climbs from 1 to 5.
            assertEquals(i, radio().getActiveScans().size());
        }
        bridge(a).setJsonBeaconData(config(1, 1, 5, 0, K42));
        // The sixth request inside the window starts nothing, shows the throttle toast and answers
        // the page with false.
        assertEquals(5, radio().getActiveScans().size());
        assertEquals("비콘 탐색 시도가 잦습니다. 잠시 후 다시 시도해주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(NO, lastJs(a));
        ShadowToast.reset();
        bridge(a).startBeaconMonitoring(-1); // a stop is not refused
        assertNull(ShadowToast.getLatestToast());
        assertTrue(radio().getActiveScans().isEmpty());
        // Moving the looper clock 30 seconds on, which the instrumented prefs clock follows, lets
        // the window lapse so the next config scans again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        bridge(a).setJsonBeaconData(config(1, 1, 5, 0, K42));
        assertEquals(1, radio().getActiveScans().size());
        // Stops the scan this test left running.
        a.findViewById(R.id.refreshButton).performClick();
    }

    @Test // Issue 15: the calls that answer the page at once, made on the bridge's thread
    public void bridgeThreadCallsReachThePage() throws Exception {
        device(ALL);
        BeaconAttendanceManagerActivity a = open();
        // Cleared so the list holds only what the three calls below produce.
        web(a).js.clear();
        Thread page = new Thread(() -> {
            bridge(a).setJsonBeaconData(config(0, 1, 5, 0, ""));
            // Text that is not JSON is also answered with false rather than dropped.
            bridge(a).setJsonBeaconData("not json");
            bridge(a).goLink("https://x.example/3", 1, 0);
        });
        page.start();
        // Joined before idling so all three calls have posted their work; idle then runs it on the
        // main thread in order.
        page.join();
        idle();
        // goLink with 1 as its second argument sends the URL itself to the WebView, so it lands in
        // the same list after the two false answers.
        assertEquals(List.of(NO, NO, "https://x.example/3"), web(a).js);
    }

    @Test // Issue 21 (finds 16, 23, 26): first use asks for what is missing and stays; Bluetooth off at open still scans later
    public void firstUseAsksAndStaysThenScans() {
        // Location is granted but not the rest of ALL, and Bluetooth is switched off before the
        // activity opens.
        device(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, FOREGROUND_SERVICE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BeaconAttendanceManagerActivity a = open();
        bridge(a).setJsonBeaconData(config(1, 1, 5, 0, K42));
        // The missing permissions are requested with code 160, and the activity stays open instead
        // of finishing.
        assertEquals(160, shadowOf(a).getLastRequestedPermission().requestCode);
        assertFalse(a.isFinishing());
        shadowOf(a.getApplication()).grantPermissions(ALL);
        bridge(a).setJsonBeaconData(config(1, 1, 5, 0, K42));
        // With every permission granted, the next config asks for Bluetooth to be turned on.
        bluetoothAsked(a);
        assertFalse(a.isFinishing());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        bridge(a).setJsonBeaconData(config(1, 1, 5, 0, K42));
        // Turning Bluetooth on after the activity opened is enough for the next config to scan.
        assertEquals(1, radio().getActiveScans().size());
    }

    @Test // Issue 21 (finds 17, 32): Android 11 asks for location, and the scan timer's stop works without BLUETOOTH_SCAN
    public void onAndroid11LocationIsAskedAndTheScanStops() {
        // No permissions are granted at all, and the body below runs as SDK 30.
        device();
        BeaconAttendanceManagerActivity a = open();
        onSdk(30, () -> {
            bridge(a).setJsonBeaconData(config(1, 1, 5, 0, K42));
            // On SDK 30 the request uses code 150, and no scan starts until it is answered.
            assertEquals(150, shadowOf(a).getLastRequestedPermission().requestCode);
            assertTrue(radio().getActiveScans().isEmpty());
            // Fine and coarse location alone are enough to scan on SDK 30.
            shadowOf(a.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
            bridge(a).setJsonBeaconData(config(1, 1, 5, 0, K42));
            assertEquals(1, radio().getActiveScans().size());
            a.findViewById(R.id.refreshButton).performClick();
            // The refresh stop succeeds here although BLUETOOTH_SCAN was never granted.
            assertTrue(radio().getActiveScans().isEmpty());
        });
    }

    @Test // Issue 21 (finds 4, 9, 27, 33)
    public void pageLinksDownloadsAndMixedContent() {
        device(ALL);
        BeaconAttendanceManagerActivity a = open();
        WebView w = a.findViewById(R.id.webView);
        // The page may never load http content inside https.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, w.getSettings().getMixedContentMode());
        // A download from the page is handed to DownloadManager with the same URL.
        shadowOf(w).getDownloadListener().onDownloadStart("https://x.example/f.pdf", "ua", "attachment; filename=f.pdf", "application/pdf", 3);
        ShadowDownloadManager d = shadowOf(a.getSystemService(DownloadManager.class));
        assertEquals("https://x.example/f.pdf", shadowOf(d.getRequest(d.getRequestCount() - 1)).getUri().toString());
        WebViewClient client = shadowOf(w).getWebViewClient();
        dialer();
        // A tel: link is consumed by the client and opens the dialer with the number, instead of
        // loading in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(w, "tel:0101234"));
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:0101234", dial.getAction() + " " + dial.getDataString());
        // From here on, a started intent with no matching activity fails. The intent link below
        // therefore checks that the client still claims the URL when nothing can handle it.
        shadowOf(a.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(w, "intent://x#Intent;scheme=nothing;end"));
    }

    @Test
    public void bridgeColumn() {
        // None of the bridge methods below need any permission.
        device();
        BeaconAttendanceManagerActivity a = open();
        JavaScriptInterface b = bridge(a);
        b.alertFix("hi");
        assertEquals("hi", click(DialogInterface.BUTTON_POSITIVE));
        b.confirm("ok?");
        click(DialogInterface.BUTTON_NEGATIVE);
        // A negative answer to confirm reaches the page as confirmReturn(false).
        assertEquals("confirmReturn(false);", web(a).getLastEvaluatedJavascript());
        b.setTitle("T");
        assertEquals("T", ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
        b.setAttendanceButtonVisible(true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.sampleCodeText).getVisibility());
        b.menuVisible(false, true, true);
        assertEquals(View.GONE, a.findViewById(R.id.webViewTopDivider).getVisibility());
        b.setValue("k", "v");
        assertEquals("v", b.getValue("k"));
        b.setCookie("d", "n", "v", "/p", 0);
        Cookie c = SessionPrefs.getCookie(a);
        // setCookie's first four strings land in siteId, userId, memberKey and session, in that
        // order.
        assertEquals("d n v /p", c.siteId + " " + c.userId + " " + c.memberKey + " " + c.session);
        b.setBadge("3/7");
        // setBadge ends the activity with code 107, no data and the badge text, as read back by
        // result(a).
        assertEquals("107 null 3/7", result(a));
        b.goLink("https://x.example/1", 1, 0);
        // goLink with 1 keeps the activity open and loads the URL in its WebView.
        assertEquals("https://x.example/1", lastJs(a));
        b.goLink("https://x.example/2", 0, 0);
        // goLink with 0 instead finishes with code 117 and hands the URL back.
        assertEquals("117 https://x.example/2 0/0", result(a));
        b.goURL("https://x.example/u");
        assertEquals("101 https://x.example/u 0/0", result(a));
        // goURL also finishes the activity, so a fresh one is opened for each remaining call.
        assertTrue(a.isFinishing());
        a = open();
        bridge(a).serverMaintenance();
        maintenance(a);
        a = open();
        bridge(a).activityFinish();
        assertTrue(a.isFinishing());
    }
}
