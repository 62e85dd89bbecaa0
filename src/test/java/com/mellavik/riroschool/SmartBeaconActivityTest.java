/*
 * Robolectric tests for SmartBeaconActivity, run with its page's WebView replaced by the Web
 * shadow so every URL and javascript: call the activity sends to the page can be read back in
 * order. Each test first builds device state with device(), then opens the screen with open(). It
 * then drives the page bridge obtained through bridge() and feeds fake BLE advertisements through
 * advertise() to every scan callback the scanner holds. It checks outcomes through lastJs(),
 * toasts, dialogs, started intents and the result intent. The helpers share the main looper, which
 * idle() drains after each step so that posted work has run before an assertion reads its effect.
 */
package com.mellavik.riroschool;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.*;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.provider.FirebaseInitProvider;
import com.mellavik.riroschool.service.BeaconForegroundService;
import com.mellavik.riroschool.upload.JavaScriptInterface;
import com.mellavik.riroschool.views.activity.CustomScannerActivity;
import com.mellavik.riroschool.views.activity.MainActivity;
import com.mellavik.riroschool.views.activity.SmartBeaconActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.prefs.AppUtils;
import app.prefs.SessionPrefs;
import model.Cookie;

/** SmartBeaconActivity's jobs: opening POST, network receiver, BLE scans, permission dialogs, QR scan, bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmartBeaconActivityTest.Web.class)
public class SmartBeaconActivityTest {

    /** Also records every loadUrl: the javascript: calls the app makes into the page; refuses one off the UI thread, as WebView does. */
    @Implements(WebView.class)
    public static class Web extends PostRecordingWebView {
        /**
         * Every URL passed to loadUrl, appended only after the thread check and the superclass
         * call succeed; tests read its tail with lastJs or js.get(size - 2) when two calls follow
         * one event.
         */
        public final List<String> js = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            // A call from any thread but the main looper fails here and is never recorded, so an
            // assertion on lastJs also shows that the activity posted its answer to the UI thread.
            if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("WebView called off the UI thread");
            super.loadUrl(url);
            js.add(url);
        }
    }

    /**
     * Every permission the scan paths ask for; device(ALL) grants them all, so a bridge call can
     * reach a running scan without any permission dialog.
     */
    static final String[] ALL = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, FOREGROUND_SERVICE_LOCATION,
            BLUETOOTH_SCAN, BLUETOOTH_ADVERTISE, BLUETOOTH_CONNECT};

    /** A signed-in user whose push token has come, Bluetooth on, the given permissions granted. */
    static void device(String... granted) {
        // Each step changes state that the app reads later, so the order matters: the session
        // cookie with siteId 1001 is saved before the token is fetched, and Bluetooth is enabled
        // last.
        Application app = RuntimeEnvironment.getApplication();
        CookieSyncManager.createInstance(app);
        Robolectric.setupContentProvider(FirebaseInitProvider.class); // as at process start
        shadowOf(app).grantPermissions(granted);
        Cookie c = new Cookie();
        c.siteId = "1001";
        SessionPrefs.saveCookie(app, c);
        AppUtils.getFcmToken(app);
        // Drains the main looper so that work queued by getFcmToken has run before any test reads
        // the token.
        idle();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** A phone app, so MainActivity.canPlaceCall holds. */
    static void dialer() {
        // Registers a handler for ACTION_CALL on a tel: URI, which the call and tel-link tests
        // need before they expect a started activity.
        MainPageJobsTest.handler(new Intent(Intent.ACTION_CALL, Uri.parse("tel:")), "dialer");
    }

    /** Runs r as on a device with the given Android version. */
    static void onSdk(int sdk, Runnable r) {
        int was = Build.VERSION.SDK_INT;
        // SDK_INT is static state shared by every test, so it is overwritten by reflection and
        // then put back in finally; an exception thrown by r cannot leave a later test on the
        // wrong version.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            r.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", was);
        }
    }

    /** The activity a started last is the system's ask to turn Bluetooth on, as request 1002. */
    static ShadowActivity.IntentForResult bluetoothAsked(Activity a) {
        ShadowActivity.IntentForResult on = shadowOf(a).getNextStartedActivityForResult();
        // Action and request code are joined into one string, so a single failure message shows
        // both; the helper gives back the intent so the caller can answer it through
        // receiveResult.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE + " 1002", on.intent.getAction() + " " + on.requestCode);
        return on;
    }

    static ShadowBluetoothLeScanner radio() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    /** An advertisement (raw AD structures in hex) as the radio reports it to each running scan. */
    static void advertise(String hex) {
        // Two hex digits make one byte. For example p1(mac) is 18 + 12 = 30 digits, so 15 bytes,
        // and its last 6 bytes are the MAC.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        // The reporting device always has address 00:11:22:33:44:55, so any MAC the app reports
        // can only come from the advertisement bytes, never from the device address.
        ScanResult r = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(b), -60, 0);
        // The same result, with callback type 1 and RSSI -60, goes to every registered callback;
        // with no scan running nothing is delivered, and the later idle() lets the app's posted
        // reply reach the WebView.
        for (ScanCallback cb : radio().getScanCallbacks()) cb.onScanResult(1, r);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Web web(Activity a) {
        return Shadow.extract(a.findViewById(R.id.webView));
    }

    static String lastJs(Activity a) {
        List<String> js = web(a).js;
        // Throws if nothing was ever loaded, so it is only used after a step known to produce a
        // call.
        return js.get(js.size() - 1);
    }

    static JavaScriptInterface bridge(Activity a) {
        // The page bridge is the object registered on the WebView under the name "Android"; tests
        // call its methods directly as the page script would.
        return (JavaScriptInterface) shadowOf((WebView) a.findViewById(R.id.webView)).getJavascriptInterface("Android");
    }

    /** Clicks button `which` of the latest dialog and gives its message. */
    static String click(int which) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is read before the click because the click may dismiss the dialog, and
        // idle() afterwards runs whatever the button posted.
        String msg = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.getButton(which).performClick();
        idle();
        return msg;
    }

    static SmartBeaconActivity open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SmartBeaconActivity.class)
                .putExtra("url", "mobile/smart_beacon.php").putExtra("opt", 1);
        SmartBeaconActivity a = Robolectric.buildActivity(SmartBeaconActivity.class, i).setup().get();
        idle();
        return a;
    }

    @Test
    public void opensWithPostAndClosesWhenTheNetworkGoes() {
        device();
        SmartBeaconActivity a = open();
        assertEquals(AppUtils.getBaseUrl(a, "mobile/smart_beacon.php"), web(a).postedUrl);
        // The opening load must be a POST to the full URL built by getBaseUrl, with the same body
        // buildPostParamsForSite produces for this session.
        assertEquals(new String(AppUtils.buildPostParamsForSite(a, false, "")), web(a).postedBody);
        // A null active network plus a connectivity broadcast must end the screen and show the
        // internet toast.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(a.isFinishing());
        assertEquals("인터넷을 확인해 주세요", ShadowToast.getTextOfLatestToast());
    }

    static String p1(String mac) { // service data: 5 bytes, then the MAC
        return "0E16AAFE0102030405" + mac;
    }

    /**
     * ONE asks for aa:bb:cc:dd:ee:01 in lowercase, with a time of 5; NONE is the exact call the
     * page gets when no beacon answers.
     */
    static final String ONE = "{\"time\":5,\"mac_id\":\"aa:bb:cc:dd:ee:01\"}", NONE = "javascript:setSmartBeacon('{\"result\":false,\"mac_id\":\"\"}')";

    static String found(String mac) {
        // The reply gives the MAC in uppercase with colons, and battery is 0 in every case these
        // tests check.
        return "javascript:setSmartBeacon('{\"result\":true,\"mac_id\":\"" + mac + "\",\"battery\":0}')";
    }

    @Test
    public void getSmartBeaconAnswersItsMacOrFalseWhenTimeRunsOut() throws Exception {
        device(ALL);
        SmartBeaconActivity a = open();
        bridge(a).getSmartBeacon(ONE);
        assertEquals(1, radio().getActiveScans().size());
        // A beacon with another MAC must not answer the request, and the scan keeps running until
        // the match below.
        advertise(p1("AABBCCDDEE02"));
        assertFalse(lastJs(a).contains("setSmartBeacon"));
        advertise(p1("AABBCCDDEE01"));
        assertEquals(found("AA:BB:CC:DD:EE:01"), lastJs(a));
        // Once the matching beacon is found and reported, the scan has been stopped, with no stop
        // call from the page.
        assertTrue(radio().getActiveScans().isEmpty());

        bridge(a).getSmartBeacon("{\"time\":1,\"mac_id\":\"aa:bb:cc:dd:ee:09\"}");
        // With a time of 1, the real-time sleep of 1.4 seconds lets the limit pass before idle()
        // drains the main looper, which delivers the false reply; the scan is already gone by
        // then.
        Thread.sleep(1400);
        idle();
        assertEquals(NONE, lastJs(a));
        assertTrue(radio().getActiveScans().isEmpty());
    }

    @Test
    public void macPatternsAndBadRequests() {
        device(ALL);
        SmartBeaconActivity a = open();
        // 15+ bytes of service data ending FF: the last 6 bytes are the MAC in reverse order
        bridge(a).getSmartBeacon("{\"time\":5,\"mac_id\":\"ff:ee:dd:cc:bb:aa\"}");
        // The payload is 19 bytes long and its last 6 are AA BB CC DD EE FF; read backwards they
        // give FF:EE:DD:CC:BB:AA, the reported MAC.
        advertise("1216AAFE000102030405060708AABBCCDDEEFF");
        assertEquals(found("FF:EE:DD:CC:BB:AA"), lastJs(a));
        // scanner "11": the MAC is the tail of an advertised 128-bit service UUID
        bridge(a).getSmartBeacon("{\"time\":5,\"mac_id\":\"aa:bb:cc:dd:ee:03\",\"scannerVer\":\"11\"}");
        // The 16-byte UUID starts 03 EE DD CC BB AA; read backwards these six give
        // AA:BB:CC:DD:EE:03.
        advertise("1107" + "03EEDDCCBBAA008000100000AAFE0000");
        assertEquals(found("AA:BB:CC:DD:EE:03"), lastJs(a));
        // 11 bytes ending FF carry no MAC
        bridge(a).getSmartBeacon("{\"time\":5,\"mac_id\":\"aa:bb:cc:dd:ee:ff\"}");
        advertise(p1("AABBCCDDEEFF"));
        assertFalse(lastJs(a).contains("setSmartBeacon"));
        // Stops the scan left running by the unanswered request, so each bad request below starts
        // from an idle scanner.
        bridge(a).stopSmartBeaconScan();

        // A request without mac_id, or text that is not JSON, gets the error toast ending in (3)
        // and starts no scan.
        for (String bad : new String[]{"{\"time\":5}", "not json"}) {
            ShadowToast.reset();
            bridge(a).getSmartBeacon(bad);
            assertEquals("Error : 고객센터에 문의해 주세요. (3)", ShadowToast.getTextOfLatestToast());
            assertTrue(radio().getActiveScans().isEmpty());
        }
        // A null request gets no toast check; after idle the page is told no beacon was found.
        bridge(a).getSmartBeacon(null);
        idle();
        assertEquals(NONE, lastJs(a));
    }

    static final String LIST = "\"mac_id\":[{\"mac\":\"AA:BB:CC:DD:EE:01\",\"uuid\":\"u1\"},{\"mac\":\"AA:BB:CC:DD:EE:02\",\"uuid\":\"u2\"}]}";

    @Test
    public void sendSmartBeaconDataReportsProgressAndTheResult() {
        device(ALL);
        SmartBeaconActivity a = open();
        List<String> js = web(a).js;
        // With countType 2 the page gets a running count for each listed beacon found, then a
        // success call that echoes the request's list once maxCount (2) is reached.
        bridge(a).sendSmartBeaconData("{\"time\":5,\"countType\":2,\"maxCount\":2," + LIST);
        advertise(p1("AABBCCDDEE01"));
        assertEquals("javascript:count_device_beacon('1')", lastJs(a));
        advertise(p1("AABBCCDDEE02"));
        // The last count and the final report come from the same advertisement, so the count is
        // the second-to-last call.
        assertEquals("javascript:count_device_beacon('2')", js.get(js.size() - 2));
        assertEquals("javascript:smart_attend_set('{\"result\":true," + LIST + "')", lastJs(a));
        assertTrue(radio().getActiveScans().isEmpty());

        bridge(a).sendSmartBeaconData("{\"time\":5,\"countType\":1,\"maxCount\":2," + LIST);
        advertise(p1("AABBCCDDEE02"));
        // With countType 1 each find reports its order, uuid and MAC in the order heard (here u2
        // before u1), and after the second find an 'end' call with empty fields follows.
        assertEquals("javascript:searching_device_beacon('1', 'u2', 'AA:BB:CC:DD:EE:02')", lastJs(a));
        advertise(p1("AABBCCDDEE01"));
        assertEquals("javascript:searching_device_beacon('2', 'u1', 'AA:BB:CC:DD:EE:01')", js.get(js.size() - 2));
        assertEquals("javascript:searching_device_beacon('end', '', '')", lastJs(a));

        // Without countType or maxCount, a scan still starts and keeps running until
        // stopSmartBeaconScan ends it.
        bridge(a).sendSmartBeaconData("{\"time\":5," + LIST);
        assertEquals(1, radio().getActiveScans().size());
        bridge(a).stopSmartBeaconScan();
        assertTrue(radio().getActiveScans().isEmpty());
    }

    @Test
    public void timeRunningOutReportsWhatWasFound() throws Exception {
        device(ALL);
        SmartBeaconActivity a = open();
        bridge(a).sendSmartBeaconData("{\"time\":1," + LIST);
        advertise(p1("AABBCCDDEE02"));
        Thread.sleep(1400);
        idle();
        // When time runs out, result is false; the found beacon keeps its MAC, and the one not
        // heard keeps its uuid with an empty MAC.
        assertEquals("javascript:smart_attend_set('{\"result\":false,\"mac_id\":[{\"mac\":\"AA:BB:CC:DD:EE:02\",\"uuid\":\"u2\"},"
                + "{\"uuid\":\"u1\",\"mac\":\"\"}]}')", lastJs(a));
    }

    static void denyAndCancel(SmartBeaconActivity a, int code, String message) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(code, r.requestCode);
        // -1 is PackageManager.PERMISSION_DENIED; the denial opens a dialog whose Cancel button
        // must make the page reload.
        a.onRequestPermissionsResult(code, r.requestedPermissions, new int[]{-1});
        assertEquals(message, click(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("javascript:window.location.reload(true)", lastJs(a));
    }

    @Test
    public void missingPermissionsOrBluetoothOffShowDialogsWhoseCancelReloads() {
        device();
        SmartBeaconActivity a = open();
        bridge(a).getSmartBeacon(ONE);
        idle();
        // Before asking for anything, the page is told through permissionDenied('') that
        // permissions are missing.
        assertEquals("javascript:permissionDenied('')", lastJs(a));
        // Location is asked first (request 150); once it is granted, nearby-devices is asked next
        // (request 160).
        denyAndCancel(a, 150, "위치 권한이 필요합니다.");
        shadowOf(a.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, FOREGROUND_SERVICE_LOCATION);
        bridge(a).getSmartBeacon(ONE);
        denyAndCancel(a, 160, "근처 기기 권한이 필요합니다.");
        shadowOf(a.getApplication()).grantPermissions(ALL);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        bridge(a).getSmartBeacon(ONE);
        // With Bluetooth off, the activity asks to enable it; cancelling that request reloads the
        // page, and no scan is left running.
        shadowOf(a).receiveResult(bluetoothAsked(a).intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("javascript:window.location.reload(true)", lastJs(a));
        assertTrue(radio().getActiveScans().isEmpty());
    }

    @Test // Issue 21 (find 18): on Android 11 a scan runs without Android 12's permissions, and stops
    public void onAndroid11AScanRunsAndStops() {
        device(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        SmartBeaconActivity a = open();
        // Under SDK 30, location permissions alone are enough for a scan to start and then stop.
        onSdk(30, () -> {
            bridge(a).getSmartBeacon(ONE);
            assertEquals(1, radio().getActiveScans().size());
            bridge(a).stopSmartBeaconScan();
            assertTrue(radio().getActiveScans().isEmpty());
        });
    }

    @Test // Issue 21 (finds 28, 29): a second request while scanning is refused; lowercase MACs are found once
    public void aBusyScanKeepsItsTargetAndLowercaseMacsMatch() {
        device(ALL);
        SmartBeaconActivity a = open();
        bridge(a).getSmartBeacon(ONE);
        // A second request while a scan runs gets the error toast and leaves the first target in
        // place, which the advertisement below still answers.
        bridge(a).getSmartBeacon("{\"time\":5,\"mac_id\":\"aa:bb:cc:dd:ee:09\"}");
        assertEquals("Error : 고객센터에 문의해 주세요. (3)", ShadowToast.getTextOfLatestToast());
        advertise(p1("AABBCCDDEE01"));
        assertEquals(found("AA:BB:CC:DD:EE:01"), lastJs(a));
        // The list is sent in lowercase; each beacon counts once, and the final report echoes the
        // lowercase list.
        bridge(a).sendSmartBeaconData("{\"time\":5,\"countType\":2,\"maxCount\":2," + LIST.toLowerCase());
        advertise(p1("AABBCCDDEE01"));
        advertise(p1("AABBCCDDEE02"));
        assertEquals("javascript:smart_attend_set('{\"result\":true," + LIST.toLowerCase() + "')", lastJs(a));
    }

    @Test // Issue 21 (find 5; find 33's fault here too)
    public void noMixedContentAndPhoneLinksDial() {
        device();
        SmartBeaconActivity a = open();
        WebView w = a.findViewById(R.id.webView);
        // The page's WebView must never load mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, w.getSettings().getMixedContentMode());
        dialer();
        // A tel: link is taken over by the client (returns true) and started as an activity with
        // the same URI.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "tel:0101234"));
        assertEquals("tel:0101234", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void foregroundServiceRunsWithItsNotificationDuringAScan() {
        device(ALL);
        SmartBeaconActivity a = open();
        bridge(a).getSmartBeacon(ONE);
        // Starting a scan also starts BeaconForegroundService; the service is built from that same
        // intent to check its foreground notification text.
        Intent started = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals(BeaconForegroundService.class.getName(), started.getComponent().getClassName());
        BeaconForegroundService s = Robolectric.buildService(BeaconForegroundService.class, started).create().get();
        assertEquals("비콘 스캔 중...", shadowOf(s).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        bridge(a).stopSmartBeaconScan();
        // Stopping the scan stops the very intent that started the service.
        assertEquals(started, shadowOf(a.getApplication()).getNextStoppedService());
    }

    @Test
    public void qrScanAsksForTheCameraAndHandsItsResultToSetMacAddress() {
        device();
        SmartBeaconActivity a = open();
        bridge(a).startQRScan();
        assertEquals(140, shadowOf(a).getLastRequestedPermission().requestCode);
        // 0 is PERMISSION_GRANTED; with CAMERA granted for request 140, the scanner activity
        // starts, and its result code 2002 with a mac extra is passed to setMacAddress.
        a.onRequestPermissionsResult(140, new String[]{CAMERA}, new int[]{0});
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CustomScannerActivity.class.getName(), r.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(r.intent, 2002, new Intent().putExtra("mac", "AA:BB:CC:DD:EE:01"));
        idle();
        assertEquals("javascript:setMacAddress('AA:BB:CC:DD:EE:01')", lastJs(a));
    }

    static void maintenance(Activity a) {
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Server maintenance opens MainActivity with isServerMaintenance set and ends this screen.
        assertTrue(main.getBooleanExtra("isServerMaintenance", false) && a.isFinishing());
    }

    static String result(Activity a) {
        Intent r = shadowOf(a).getResultIntent();
        // Formats the result intent as "type url newCount/totalCount"; missing ints read as 0 and
        // a missing url as null.
        return r.getIntExtra("type", 0) + " " + r.getStringExtra("url") + " " + r.getIntExtra("newCount", 0) + "/" + r.getIntExtra("totalCount", 0);
    }

    @Test
    public void bridgeColumn() {
        device();
        SmartBeaconActivity a = open();
        JavaScriptInterface b = bridge(a);
        b.alert("hi");
        assertEquals("hi", click(AlertDialog.BUTTON_POSITIVE));
        b.confirmFix("sure?");
        click(AlertDialog.BUTTON_POSITIVE);
        // The positive button of the confirm dialog answers the page through evaluateJavascript
        // rather than loadUrl.
        assertEquals("confirmReturn(true);", web(a).getLastEvaluatedJavascript());
        b.setTitle("T");
        assertEquals("T", ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
        b.menuVisible(false, true, true);
        assertEquals(View.GONE, a.findViewById(R.id.topBarLayout).getVisibility());
        b.setZoom("N");
        idle();
        assertFalse(((WebView) a.findViewById(R.id.webView)).getSettings().getBuiltInZoomControls());
        b.setScreenOrientation("W");
        assertEquals(0, a.getRequestedOrientation()); // landscape
        b.setValue("k", "v");
        assertEquals("v", b.getValue("k"));
        b.setCookie("n", "v", "d", "/p", 0);
        Cookie c = SessionPrefs.getCookie(a);
        // setCookie's name, value, domain and path land in siteId, userId, memberKey and session
        // in that order.
        assertEquals("n v d /p", c.siteId + " " + c.userId + " " + c.memberKey + " " + c.session);
        b.getFCMCode();
        idle();
        assertEquals("javascript:setFCMCode('" + AppUtils.getFcmToken(a) + "')", lastJs(a));
        b.call("0101234");
        assertEquals("tel:0101234", shadowOf(a).getNextStartedActivity().getDataString());
        b.setBadge("3/7");
        // "3/7" is split into newCount 3 and totalCount 7 under result type 107, with no url.
        assertEquals("107 null 3/7", result(a));
        // Link type 1 loads in this WebView, type 2 starts another activity and keeps this screen,
        // and a third argument of 1 sets result type 117 with the url and finishes.
        b.goLink("https://x.example/1", 1, 0);
        idle();
        assertEquals("https://x.example/1", lastJs(a));
        b.goLink("https://x.example/2", 2, 0);
        assertEquals("https://x.example/2", shadowOf(a).getNextStartedActivity().getDataString());
        assertFalse(a.isFinishing());
        b.goLink("https://x.example/3", 0, 1);
        assertEquals("117 https://x.example/3 0/0", result(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void goUrlMaintenanceCloseAndLoadErrorsEndTheScreen() {
        device();
        SmartBeaconActivity a = open();
        bridge(a).goURL("https://x.example/u");
        // goURL sets result type 101 with the url and finishes; each later case opens a fresh
        // screen because this one is ending.
        assertEquals("101 https://x.example/u 0/0", result(a));
        assertTrue(a.isFinishing());
        a = open();
        bridge(a).serverMaintenance();
        maintenance(a);
        a = open();
        bridge(a).activityFinish();
        assertTrue(a.isFinishing());
        a = open();
        WebView w = a.findViewById(R.id.webView);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; a load error sets result code 3000 and ends the
        // screen.
        shadowOf(w).getWebViewClient().onReceivedError(w, -2, "host lookup", "https://x.example");
        assertEquals(3000, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
