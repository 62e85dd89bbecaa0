/*
 * Hosts a web page that drives Bluetooth LE beacon detection for attendance, and passes results
 * between the page and the scanner. The page calls into the activity through a JavaScript bridge:
 * setJsonBeaconData hands a JSON config to parseBeaconConfig. That switches to attendance mode and
 * calls startBeaconMonitoring, which resets detection state and hands off to startBleScanning; the
 * bridge's own startBeaconMonitoring scans in page mode instead. Every scan result passes through
 * scanCallback, which either forwards an id to the page or lets handleDetectedBeacon match it
 * against the configured ids and post the collected records to the server. A Timer running
 * ScanStopTask ends each scan after the configured seconds, and stopSearch, finish and the
 * lifecycle callbacks can stop it sooner. Shared fields such as beaconMode, mode, uuidList,
 * attendanceSent and scanState decide which branch each of these paths takes.
 */
package com.mellavik.riroschool.sample.viewController.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelUuid;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import bridge.JsBridgeListener;
import app.databinding.layouts.ActivityBeaconAttendanceBinding;
import model.Cookie;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import app.prefs.AppUtils;
import app.prefs.NetworkUtil;
import app.prefs.SessionPrefs;
import app.prefs.WebConstants;

import com.bumptech.glide.Glide;
import com.mellavik.riroschool.R;
import com.mellavik.riroschool.service.BeaconForegroundService;
import com.mellavik.riroschool.service.NetworkChangeReceiver;
import com.mellavik.riroschool.upload.JavaScriptInterface;
import com.mellavik.riroschool.views.activity.MainActivity;
import com.mellavik.riroschool.views.activity.RiroActivity;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ScanStopTask reads and writes the package-private fields bluetoothAdapter, leScanner, binding,
 * scanCallback, scanTimer and scanState, so they must stay visible within the package.
 */
public class BeaconAttendanceManagerActivity extends RiroActivity {
    private int mode = 0;       //0: 웹페이지로 감지 결과 전달, 1: 출석 확인 모드
    /**
     * Also gates scanning: startBleScanning shows an error instead of scanning, and
     * startBeaconMonitoring reports failure, while this is 0. handleDetectedBeacon stops matching
     * once matchedUuids reaches it.
     */
    private int total = 0;      //uuid 사용기기 갯수.
    private int type = 1;       //1: 첫 감지 시 전송, 2: uuid 기기 모두 발견 시 전송
    /**
     * sendBeaconInfo posts to the server only when this equals 1.
     */
    private int gather = 0;     //1: 서버로 감지된 정보 전송함
    ActivityBeaconAttendanceBinding binding;

    /**
     * Shared by the fine, coarse and foreground-service location requests, so
     * onRequestPermissionsResult treats all three alike by re-running checkBluetoothReady.
     */
    private final int locationRequestCode = 150; // according your app
    private final int bluetoothRequestCode = 160; // according your app
    BluetoothAdapter bluetoothAdapter;
    BluetoothLeScanner leScanner;
    /**
     * In attendance mode this is compared with the beacon's major value formatted as five
     * zero-padded digits; only beacons whose major matches go on to handleDetectedBeacon.
     */
    private final String manufacturerPrefix = "09325"; //which is being used to detect target devices
    /**
     * startScanTimer replaces this Timer rather than reusing it, because a cancelled Timer accepts
     * no new tasks; ScanStopTask cancels it when it stops a scan.
     */
    Timer scanTimer = new Timer();
    /**
     * Stays set after it has run, so stopSearch's null test only tells whether any scan was ever
     * scheduled.
     */
    private TimerTask scanTimerTask;

    /**
     * Taken from the config's uid key and handed back to the page in every getBeaconDeviceId call.
     */
    private String uid = "";
    /**
     * -1 means stop: scan results are dropped and startBleScanning only stops. A value of 0 or
     * more means scan, and that value is the stop-timer length in seconds.
     */
    private int beaconMode;
    /**
     * Every distinct beacon id seen in attendance mode since the last non-stop
     * startBeaconMonitoring, whether it is configured or not.
     */
    private List detectedUuids = new ArrayList<>();
    /**
     * Configured ids already recorded under type 2; comparing its size with total decides when the
     * collected records are sent.
     */
    private List matchedUuids = new ArrayList<>();
    private JSONArray uuidArray;
    /**
     * Configured beacon ids from the config's uuid array. It is set to null on stop so that
     * handleDetectedBeacon ignores late results. Entries are matched with contains against ids in
     * the 00000-00000 form, so they must be strings in that form.
     */
    private List uuidList;
    private JSONObject responseJson;
    private Intent foregroundIntent;
    /**
     * Set once a result has gone to the page. After that, sendDeviceIdToWeb and resetScanUi no
     * longer send a false result, and stopSearch goes through the timer task.
     */
    private boolean attendanceSent;
    /**
     * Records posted to the server; startBeaconMonitoring creates a new empty array for every call
     * that is not a stop.
     */
    private JSONArray attendanceData;
    private NetworkChangeReceiver networkReceiver;
    /**
     * The single dialog the bridge shows at a time; each show method dismisses the one already
     * showing before creating a new one.
     */
    private AlertDialog alertDialog;

    /**
     * Static so that showToast can cancel the previous message first, which keeps rapid messages
     * from queuing behind each other.
     */
    public static Toast toast;

    /**
     * Must run first in onCreate because every other method uses binding. It loads the beacon page
     * with a POST of the site parameters and registers a connectivity receiver.
     */
    private void initViews() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_beacon_attendance_manager);
        binding.setActivity(this);

        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
        binding.refreshButton.setOnClickListener(this::onReloadClick);

        setupWebView(binding.webView);
        binding.webView.postUrl(AppUtils.getBaseUrl(this, "mobile/beacon_attend.php"), AppUtils.buildPostParamsForSite(this, false, ""));

        // 네트워크 리시버 등록
        networkReceiver = new NetworkChangeReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                String status = NetworkUtil.getNetworkStatus(context);
                // Wi-Fi or mobile data means nothing to do; any other status closes the screen,
                // and the overridden finish also stops the scan.
                if(status.equals(NetworkUtil.wifiStatusText) || status.equals(NetworkUtil.mobileStatusText)){

                }else{	// Network is not connect
                    BeaconAttendanceManagerActivity.this.finish();
                }
            }
        };

        // Unregistering first keeps the receiver from being registered twice; when it is not yet
        // registered the call throws, and the exception is ignored.
        try{
            unregisterReceiver(networkReceiver);
        }catch (Exception ex){

        }

        try{
            IntentFilter statusIntentFilter = new IntentFilter();
            statusIntentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, statusIntentFilter);
        }catch (Exception ex){

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Sends a false result to the page only in attendance mode and only while nothing has been
     * sent, so a page that already got true is never told false; ScanStopTask calls this whenever
     * a scan ends.
     */
    final void sendDeviceIdToWeb() {
        if ((mode == 1) && !this.attendanceSent) {
            binding.webView.loadUrl("javascript:getBeaconDeviceId('" + this.uid + "',false )");
        }

    }

    /**
     * Two upper-case hex digits per byte, with negative bytes printed as their unsigned value:
     * {0x0A, (byte) 0xFF} gives "0AFF".
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            result.append(String.format("%02X", b));
        }
        return result.toString();
    }

    /**
     * Returns true only when an adapter exists, every permission needed on this API level is
     * granted and Bluetooth is on. Each failing check starts one request and returns false at
     * once, so permissions are asked for one step at a time. onRequestPermissionsResult and
     * onActivityResult call back in to reach the next step.
     */
    private boolean checkBluetoothReady() {
        if (bluetoothAdapter == null)
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null)
        {
            Toast.makeText(this, "블루투스 연결에 실패하였습니다.", Toast.LENGTH_SHORT).show();
            return false; //Bluetooth not support
        }

        // Location permission is granted at run time from API 23 on; fine location is asked for
        // before coarse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(BeaconAttendanceManagerActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(BeaconAttendanceManagerActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);
                return false; //request location permission first
            }

            if (ContextCompat.checkSelfPermission(BeaconAttendanceManagerActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(BeaconAttendanceManagerActivity.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
                return false; //request coarse location permission
            }
        }


        // Checked from API 34 on, the level at which startForegroundScanService starts
        // BeaconForegroundService.
        if ((Build.VERSION_CODES.UPSIDE_DOWN_CAKE <= Build.VERSION.SDK_INT) && ContextCompat.checkSelfPermission(BeaconAttendanceManagerActivity.this, Manifest.permission.FOREGROUND_SERVICE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(BeaconAttendanceManagerActivity.this, new String[]{Manifest.permission.FOREGROUND_SERVICE_LOCATION}, locationRequestCode);
            return false; //request foreground service location permission
        }

        // From API 31 on these three Bluetooth permissions are run-time permissions; they are
        // requested together under bluetoothRequestCode.
        if (Build.VERSION_CODES.S <= Build.VERSION.SDK_INT)
        {
            if (ContextCompat.checkSelfPermission(BeaconAttendanceManagerActivity.this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_DENIED ||
                    ContextCompat.checkSelfPermission(BeaconAttendanceManagerActivity.this, Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_DENIED ||
                    ContextCompat.checkSelfPermission(BeaconAttendanceManagerActivity.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED)
            {
                ActivityCompat.requestPermissions(BeaconAttendanceManagerActivity.this, new String[]{
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_ADVERTISE,
                        Manifest.permission.BLUETOOTH_CONNECT
                }, bluetoothRequestCode);
                return false; //request bluetooth permissions
            }
        }

        // Asks the user to turn Bluetooth on; the answer arrives in onActivityResult under request
        // code 1002.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE); // on 12+ needs BLUETOOTH_CONNECT, checked above
            startActivityForResult(enableBtIntent, 1002);

            return false; //Bluetooth not enable
        }

        return true;
    }

    /**
     * Attendance-mode handler for one detected beacon id; it does nothing once uuidList is null or
     * matchedUuids has reached total. In type 1, or when total is 1, the first configured id seen
     * sends one record and stops the scan. In type 2 each configured id is recorded once, and all
     * records are sent when every one has been seen. Example with total 3, type 2 and ids A, B, C:
     * A is recorded, then C, and seeing B makes three matches and sends three records.
     */
    private void handleDetectedBeacon(String macAddress, String beaconId, String name, int rssi) {
        WebConstants.doNothing("Test!@!121@", beaconId);
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        // addtime uses the device's default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String addtime = simpleDateFormat.format(date);
        try {
            if (uuidList != null) {
                if (matchedUuids.size() < total) {
                    // Kept free of duplicates, but ids that are not configured are stored too;
                    // only those also in uuidList count below.
                    if (!detectedUuids.contains(beaconId)) {
                        detectedUuids.add(beaconId);
                    }

                    // Each callback walks the whole configured list, so ids detected earlier are
                    // visited again; in type 2, matchedUuids keeps them from being recorded twice.
                    for (int i = 0; i < uuidList.size(); i++) {
                        if (detectedUuids.contains(uuidList.get(i))) {
                            Log.i("BLE", "contains : " + beaconId);

                            // Immediate send: the page gets true, one record is added and posted,
                            // and the stop call nulls uuidList, so no second send follows.
                            if (total == 1 || type == 1) {
                                attendanceSent = true;
                                binding.webView.loadUrl("javascript:getBeaconDeviceId('" + this.uid + "',true)");
                                // The site id from the stored cookie starts the host name; with no
                                // cookie it is empty and the host is the value of
                                // WebConstants.getCookieDomain alone.
                                Cookie cookie = SessionPrefs.getCookie(this);
                                String domain = "";
                                if (cookie != null)
                                    domain = cookie.siteId;

                                // battery, distance, txpower and deviceid are always sent as "0";
                                // uuid holds the configured id that matched, not a scanned UUID.
                                JSONObject beaconInfo = new JSONObject();
                                beaconInfo.put("battery", String.valueOf(0));
                                beaconInfo.put("addtime", addtime);
                                beaconInfo.put("distance", String.valueOf(0));
                                beaconInfo.put("rssi", String.valueOf(rssi));
                                beaconInfo.put("txpower", String.valueOf(0));
                                beaconInfo.put("uuid",uuidList.get(i));
                                beaconInfo.put("name",String.valueOf(name));
                                beaconInfo.put("deviceid",String.valueOf(0));
                                beaconInfo.put("macaddress",String.valueOf(macAddress));

                                attendanceData.put(beaconInfo);

                                String url = "https://" + domain + WebConstants.getCookieDomain(this) + "/ajax.php?action=beacon_info";

                                Uri.Builder builder = Uri.parse(url).buildUpon();
                                url = builder.build().toString();

                                sendBeaconInfo(url, attendanceData);

                                // Passing -1 sets beaconMode to -1, so queued scan results are
                                // dropped; break then leaves the loop after the first match.
                                startBeaconMonitoring(-1);
                                break;
                            }
                            else {

                                // Type 2 collects: each configured id gets one record, carrying
                                // the RSSI, name and MAC of the detection that first matched it.
                                if (!matchedUuids.contains(uuidList.get(i))) {
                                    matchedUuids.add(uuidList.get(i));
                                    JSONObject beaconInfo = new JSONObject();

                                    beaconInfo.put("battery", String.valueOf(0));
                                    beaconInfo.put("addtime", addtime);
                                    beaconInfo.put("distance", String.valueOf(0));
                                    beaconInfo.put("rssi", String.valueOf(rssi));
                                    beaconInfo.put("txpower", String.valueOf(0));
                                    beaconInfo.put("uuid",uuidList.get(i));
                                    beaconInfo.put("name",String.valueOf(name));
                                    beaconInfo.put("deviceid",String.valueOf(0));
                                    beaconInfo.put("macaddress",String.valueOf(macAddress));

                                    attendanceData.put(beaconInfo);
                                }
                            }
                        }
                    }

                    // Only for type 2 with more than one match; a total of 1 is always handled by
                    // the immediate-send branch above.
                    if ((matchedUuids.size() > 1) && (type == 2)) {
                        // Sends every collected record at once and stops, just as the immediate
                        // branch does.
                        if (matchedUuids.size() == total) {
                            attendanceSent = true;
                            binding.webView.loadUrl("javascript:getBeaconDeviceId('" + this.uid + "',true)");
                            Cookie cookie = SessionPrefs.getCookie(this);
                            String domain = "";
                            if (cookie != null)
                                domain = cookie.siteId;

                            String url = "https://" + domain + WebConstants.getCookieDomain(this) + "/ajax.php?action=beacon_info";

                            Uri.Builder builder = Uri.parse(url).buildUpon();
                            url = builder.build().toString();

                            sendBeaconInfo(url, attendanceData);

                            startBeaconMonitoring(-1);
                        }
                    }
                }
            }
        }catch (Exception ex)
        {
            // Every exception, JSON errors included, ends here and is only passed to
            // WebConstants.doNothing.
            WebConstants.doNothing("Exception", ex.toString());
        }
    }

    /**
     * startScan and every stopScan call identify the scan by this same object, so it must not be
     * replaced while a scan is running.
     */
    final ScanCallback scanCallback = new ScanCallback()
    {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);

            // Each batched result is handled exactly like a single one; startBleScanning sets a
            // zero report delay on API 26 and above.
            for (ScanResult result : results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.e("BLE", "Scan failed with error code: " + errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            ScanRecord record = result.getScanRecord();

            if (record == null) {
                return;
            }

            // Results that arrive after a stop request are dropped.
            if (BeaconAttendanceManagerActivity.this.beaconMode == -1) {
                return;
            }

            int rssi = result.getRssi();
            BluetoothDevice device = result.getDevice();
            String deviceName = "Unknown Device";

            // device가 null이 아닐 때만 getName() 호출
            if (device != null && device.getName() != null) {
                deviceName = device.getName();
            }

            // Get the manufacturer specific data (company id 0x004C)
            byte[] manufacturerData = record.getManufacturerSpecificData(0x004C);
            // The reads below go up to index 22, so shorter data is skipped. Bytes 2 to 17 hold
            // the UUID, 18-19 the major, 20-21 the minor and 22 the transmit power.
            if (manufacturerData == null || manufacturerData.length < 23) {
                return; // 적합한 데이터가 아님
            }

            byte[] uuid = Arrays.copyOfRange(manufacturerData, 2, 18);
            String uuidHex = bytesToHex(uuid);

            // Big-endian 16-bit values built from bytes masked to unsigned: 0x01 0x02 gives 258,
            // and 0xFF 0xFF gives 65535, so five digits always suffice.
            int major = (manufacturerData[18] & 0xFF) << 8 | (manufacturerData[19] & 0xFF);
            int minor = (manufacturerData[20] & 0xFF) << 8 | (manufacturerData[21] & 0xFF);
            byte txPower = manufacturerData[22];

            // Major 또는 Minor가 0이면 제외
            if (major == 0 || minor == 0) {
                return;
            }

            // ✅ "00000-00000" 포맷으로 조합
            String beaconId = String.format(Locale.KOREA, "%05d", major) + "-" + String.format(Locale.KOREA, "%05d", minor);

            //nullcheck
            if (beaconId == null || beaconId.isEmpty()) {
                return;
            }

            // Page mode: every beacon with a nonzero major and minor goes to the page's
            // onBeaconDiscovered, with no matching against a config.
            if (BeaconAttendanceManagerActivity.this.mode == 0) {
                WebConstants.doNothing("Test!@!121@", beaconId);
                binding.webView.loadUrl("javascript:onBeaconDiscovered('" + beaconId + "')");
            }
            else {
                // Attendance mode: only beacons whose padded major equals manufacturerPrefix are
                // passed on, together with a MAC address taken from service data when one is
                // found.
                String macAddress = "";
                if (String.format(Locale.KOREA, "%05d", major).equals(manufacturerPrefix)) {
                    if (record.getServiceData() != null) {
                        // When several service-data entries qualify, the last one's MAC wins; when
                        // none does, macAddress stays empty.
                        for (ParcelUuid parcelUuid : record.getServiceData().keySet()) {
                            String parcelUudiStr = parcelUuid.getUuid().toString().toLowerCase();
                            byte[] serviceData = record.getServiceData(parcelUuid);
                            String serviceDataHex = bytesToHex(serviceData);
                            int advertisedBytesLength = (serviceData == null) ? 0 : serviceData.length;
                            String extractedMacAddress = "";

                            // Entries shorter than 11 bytes are skipped.
                            if (advertisedBytesLength < 11) {
                                continue;
                            }

                            // An 11-byte entry is 22 hex characters. From index 10 on that is the
                            // last 12 characters, bytes 5 to 10, taken as the MAC unless the hex
                            // ends in FF.
                            if (advertisedBytesLength == 11 && !serviceDataHex.endsWith("FF")){
                                extractedMacAddress = serviceDataHex.substring(10);
                                Log.i("BLE", "Extracted MAC Address (pattern 1): " + extractedMacAddress);
                            }

                            if (!extractedMacAddress.isEmpty()) {
                                macAddress = extractedMacAddress.toUpperCase();
                            }

                            Log.i("BLE", "-------- End of service data --------");
                        }
                    }
                    Log.d("iBeacon","mac : " + macAddress + ", value : " + beaconId + ", Device Name: " + deviceName + ", RSSI: " + rssi + " dBm");
                    // Called for every qualifying result, including repeats of an id already seen.
                    handleDetectedBeacon(macAddress, beaconId, deviceName, rssi);
                }
            }
        }
    };

    /**
     * The up arrow closes the screen; the overridden finish also stops the scan.
     */
    private void onNavigationClick(View view) {
        overridePendingTransition (R.anim.in_activity_from_left, R.anim.out_activity_to_right);
        finish();
    }

    /**
     * Stops any running scan, then asks the page to restart its beacon flow through beacon_reload;
     * onResume triggers this through performClick.
     */
    private void onReloadClick(View view) {
        stopSearch();

        binding.webView.loadUrl("javascript:beacon_reload()");
    }

    private void showScanIdleIcon() {
        binding.activeImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.scan_cancel_img));
    }

    /**
     * A blocking HTTP POST, so it must run off the UI thread, as sendBeaconInfo arranges. The body
     * is one form field, info, holding the URL-encoded JSON array: [{"rssi":"-60"}] becomes
     * info=%5B%7B%22rssi%22%3A%22-60%22%7D%5D. The response code is read so the request completes,
     * but it is only logged. Every failure is logged and swallowed, so callers never learn of it.
     */
    private static void postBeaconData(String urlstr, JSONArray array) {
        try {
            URL url = new URL(urlstr);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
            String dataString = array.toString();
            StringBuffer param = new StringBuffer().append("info").append("=").append(URLEncoder.encode(dataString, "UTF-8"));
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            PrintWriter writer = new PrintWriter(outputStreamWriter);
            writer.write(param.toString());
            writer.flush();
            writer.close();

            int responseCode = conn.getResponseCode();
            Log.d("test - psj", "setBeaconData : " + responseCode + "//" + urlstr + " data ->" + dataString);
        } catch (Exception e) {
            Log.d("test - psj", "setBeaconData Exception : " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void showToast(String msg) {
        if(toast!=null)toast.cancel();

        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Shown when AppUtils.isRequestAllowed refuses a new scan; it also gives the page a false
     * result.
     */
    private void showScanFailedToast() {
        Toast.makeText(this, "비콘 탐색 시도가 잦습니다. 잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
        binding.webView.loadUrl("javascript:getBeaconDeviceId('" + this.uid + "',false )");
    }

    /**
     * 1 from the moment startBleScanning starts a scan, 0 once the scanner is stopped; onPause and
     * resetScanUi use it to decide whether to restore the idle icon.
     */
    int scanState = 0;

    /**
     * Used on the stop path of startBleScanning: it restores the idle icon if a scan was running
     * and sends a false result unless one was already sent.
     */
    private void resetScanUi() {
        if (this.scanState == 1) {
            binding.activeImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.scan_cancel_img));
        }

        if (!this.attendanceSent) {
            binding.webView.loadUrl("javascript:getBeaconDeviceId('" + this.uid + "',false )");
        }
    }

    /**
     * Glide loads scan_img into activeImage while scanning; the idle icon is later set back
     * directly with setImageDrawable.
     */
    private void loadScanImage() {
        DrawableImageViewTarget imageViewTarget = new DrawableImageViewTarget(binding.activeImage);
        Glide.with(this).load(R.drawable.scan_img).into(imageViewTarget);
    }

    /**
     * Cancels any pending stop and schedules ScanStopTask after the given seconds plus 100 ms: 10
     * gives 10100 ms and 0 gives 100 ms.
     */
    private void startScanTimer(int totalZoneBeaconActiveTime) {
        this.scanTimer.cancel();
        this.scanTimer = new Timer();
        this.scanTimerTask = new ScanStopTask(this);
        this.scanTimer.schedule(this.scanTimerTask, 1000 * totalZoneBeaconActiveTime + 100);        //start stopSearch after scan time
    }

    /**
     * Hands a WebView download to the system DownloadManager, copying the WebView's cookies for
     * the URL into the request so downloads that need the session work. The file is saved under
     * public Downloads with the guessed name; the URL-decoded name is only the notification title.
     */
    private void startDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        Log.d("TestLog", "FileUrl : " + url);

        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        WebConstants.doNothing("script", "fileName : " + fileName + ", " + url);
        Uri Download_Uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);// notifies user upon download
        String cookies = CookieManager.getInstance().getCookie(url);
        String decodedFileName = fileName;
        try {
            decodedFileName = URLDecoder.decode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request.addRequestHeader("Cookie", cookies);
        request.setTitle(decodedFileName);
        request.setDescription(url);
        // The text after the last dot picks the MIME type; a name with no dot gives index 0, so
        // the whole name is looked up.
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
        request.setMimeType(myMime.getMimeTypeFromExtension(extension));

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // Creates the Downloads folder if it is missing before the request is queued.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /**
     * Reads the page's JSON config.
     * {"total":2,"type":2,"time":10,"uid":"u1","gather":1,"uuid":["00258-00007","00258-00008"]}
     * enters attendance mode, scans for 10 s and sends both records once both ids are seen. getInt
     * and getString throw on a missing key, and the exception is only logged. Keys read before the
     * failure keep their new values and later fields keep their old ones.
     */
    private void parseBeaconConfig(String configString) {
        this.attendanceSent = false;
        int time = 0;

        try {
            this.responseJson = null;
            this.uuidArray = null;
            // Replaced before parsing, so a failed parse leaves an empty or partial id list rather
            // than the previous one.
            this.uuidList = new ArrayList();
            this.responseJson = new JSONObject(configString);
            this.total = this.responseJson.getInt("total");
            this.type = this.responseJson.getInt("type");
            time = this.responseJson.getInt("time");
            this.uid = this.responseJson.getString("uid");
            this.gather = this.responseJson.getInt("gather");
            this.uuidArray = this.responseJson.getJSONArray("uuid");

            for(int i = 0; i < this.uuidArray.length(); ++i) {
                this.uuidList.add(this.uuidArray.get(i));
            }

            Log.i("BLE", "uid : " + this.uid);
            Log.i("BLE", "uuidList : " + this.uuidList);
        }
        catch (JSONException e) {
            Log.d("BLE", "Exception - " + e.toString());
        }

        // total decides the path even after a parse error; with 0 the page is given a false result
        // at once and nothing is scanned.
        if (total > 0) {
            mode = 1;
            this.startBeaconMonitoring(time);
        }
        else {
            this.runOnUiThread(() -> binding.webView.loadUrl("javascript:getBeaconDeviceId('" + this.uid + "',false )"));
        }
    }

    /**
     * Can be called from any thread, because the toast is posted to the UI thread.
     */
    final void showErrorToast(String msg) {
        this.runOnUiThread(() -> showToast(msg));
    }

    /**
     * API 34 and above only; the intent is kept so that stopForegroundScanService stops the same
     * service.
     */
    private void startForegroundScanService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (foregroundIntent == null)
                foregroundIntent = new Intent(this, BeaconForegroundService.class);
            startForegroundService(foregroundIntent);
        }
    }

    /**
     * Start and stop are both chosen from beaconMode. A stop (-1) skips the rate limit, resets the
     * UI and calls stopSearch. A start fetches the adapter and scanner if they are missing and
     * re-checks readiness. When total is above 0 it then starts the service, the animation, the
     * stop timer for beaconMode seconds and an unfiltered scan.
     */
    private void startBleScanning() {
        // AppUtils.isRequestAllowed limits how often a scan may start; a refusal shows the
        // try-later message.
        if(this.beaconMode != -1 && !AppUtils.isRequestAllowed(this)){ // a stop is no new scan
            this.runOnUiThread(() -> showScanFailedToast());
            return;
        }

        if (this.beaconMode == -1) {
            this.runOnUiThread(() -> resetScanUi());
            this.stopSearch();
            return;
        }

        Log.i("BLE", "startBleScanning " + this.beaconMode);

        if (this.beaconMode >= 0) {
            if (this.bluetoothAdapter == null || this.leScanner == null) { // none yet when Bluetooth was off or the permission missing at onCreate
                this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                if (this.bluetoothAdapter != null && !this.bluetoothAdapter.isEnabled()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                        //ToDo: error check name is bluetooth connect??
                        showErrorToast("Error : 블루투스 연결에 실패하였습니다.");
                        return;
                    }
                    // Turns Bluetooth on directly; if it is still off, checkBluetoothReady below
                    // asks the user through the system dialog.
                    this.bluetoothAdapter.enable();

                    Log.i("BLE", "bluetoothAdapter enable");
                }

                this.leScanner = this.bluetoothAdapter.getBluetoothLeScanner();
            }

            // Here any missing permission or disabled adapter closes the screen, unlike
            // startBeaconMonitoring, which waits for the user's answer while an adapter exists.
            if (!checkBluetoothReady()) {
                Toast.makeText(this, "블루투스 연결이 끊어졌습니다.", Toast.LENGTH_SHORT).show();
                this.finish();
                return;
            }

            List<ScanFilter> filters = new ArrayList<>();
            filters.add(new ScanFilter.Builder().build()); // 빈 필터로 모든 기기 수신

            ScanSettings scanSettings = null;
            // Built only on API 26 and above, where setPhy and setLegacy exist; low-latency mode
            // reports results as fast as the platform allows.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                scanSettings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED)
                        .setReportDelay(0) //0초로 바로 데이터 수신
                        .setLegacy(false) // BLE 5.0 확장 광고 수신 활성화
                        .build();
            }

            // The stop timer is scheduled before startScan, so every scan that starts has a
            // pending stop.
            if (this.total > 0) {
                startForegroundScanService();
                if (binding != null) {
                    if (binding.getRoot().getContext() != null) {
                        this.runOnUiThread(this::loadScanImage);
                    }
                }
                this.scanState = 1;
                //start stopSearch timer
                scheduleScanTimerOnUi(this.beaconMode);
                // start scan
                SessionPrefs.updateBluetoothDevices(this);
                leScanner.startScan(filters, scanSettings, scanCallback);
            } else {
                this.showErrorToast("Error : 고객센터에 문의해 주세요. (P)");
            }
        }
    }

    /**
     * Replacing the Timer runs on the UI thread, the same thread that ScanStopTask's stop work
     * runs on.
     */
    private void scheduleScanTimerOnUi(int seconds) {
        Log.i("BLE", "startBleScanningTimer");
        this.runOnUiThread(() -> startScanTimer(seconds)         //start stopSearch after scan time
        );
    }

    /**
     * Stops nothing when no service was started, because only startForegroundScanService creates
     * the intent.
     */
    final void stopForegroundScanService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (foregroundIntent != null)
                stopService(foregroundIntent);
        }
    }

    /**
     * Stops in one of two ways. When a result was sent or a scan was requested, and a stop task
     * exists, that task is run now; it posts the scanner stop, icon reset, page notice and timer
     * cancel to the UI thread. Otherwise the scanner is stopped here directly. Reload, finish,
     * onPause, onDestroy and the stop branch of startBleScanning all call this, so it must cope
     * with no scan running.
     */
    private void stopSearch() {
        Log.i("BLE", "stopSearch");

        if (((attendanceSent == true) || (beaconMode >= 0)) && (scanTimer != null) && (scanTimerTask != null)) {
            // Calling run directly leaves the scheduled run in place; ScanStopTask cancels the
            // whole Timer when it finishes, which removes it.
            scanTimerTask.run();
        }
        else {
            // With no scanner there is no scan to stop.
            if (this.leScanner != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)
                {
                    this.showErrorToast("Error : 블루투스 연결에 실패하였습니다.");
                    return;
                }

                this.scanState = 0;
                this.leScanner.stopScan(this.scanCallback);
            }
        }

        stopForegroundScanService();
    }

    /**
     * Wires the JavaScript bridge and configures the WebView: JavaScript and DOM storage on, no
     * cache, no mixed content, third-party cookies accepted and file-URL access off. Its
     * WebViewClient closes the screen on load errors and sends intent, store, sms, tel and mailto
     * links to other apps.
     */
    private void setupWebView (WebView webView) {

        JavaScriptInterface jsi = new JavaScriptInterface();

        // Most bridge methods return at once while the activity is finishing and post UI work
        // through runOnUiThread; methods with empty bodies do nothing on this screen.
        jsi.setActivityCallback(new JsBridgeListener() {
            @Override
            public void showAlertFix(String message) {
                if (BeaconAttendanceManagerActivity.this.isFinishing()) {
                    return;
                }
                BeaconAttendanceManagerActivity.this.runOnUiThread(() -> showBlockingAlert(message));
            }

            @Override
            public void showAlert(String message) {
                if (BeaconAttendanceManagerActivity.this.isFinishing()) {
                    return;
                }
                BeaconAttendanceManagerActivity.this.runOnUiThread(() -> showSimpleAlert(message));
            }

            @Override
            public void setTitle(String pageTitle) {
                if (BeaconAttendanceManagerActivity.this.isFinishing()) {
                    return;
                }
                BeaconAttendanceManagerActivity.this.runOnUiThread(() -> setStatusText(pageTitle));
            }

            @Override
            public void setAttendanceButtonVisible(boolean isIndicatorVisible) {
                if (BeaconAttendanceManagerActivity.this.isFinishing()) {
                    return;
                }
                BeaconAttendanceManagerActivity.this.runOnUiThread(() -> setIndicatorVisible(isIndicatorVisible));
            }

            @Override
            public void setMenuVisible(boolean isVisible, boolean second, boolean third) {
                if (BeaconAttendanceManagerActivity.this.isFinishing()) {
                    return;
                }
                BeaconAttendanceManagerActivity.this.runOnUiThread(() -> setButtonsVisible(isVisible));
            }

            @Override
            public void setSiteInfo(String title, String text, String url){
            }

            @Override
            public void startQRScan(){
            }

            // Returns width:height in pixels, such as "1080:2340", or "0:0" while finishing.
            @Override
            public String getScreenSize() {
                if (BeaconAttendanceManagerActivity.this.isFinishing()) {
                    return "0:0";
                }
                // SDK_INT < 30 (R) : display deprecated
                Display display = BeaconAttendanceManagerActivity.this.getWindowManager().getDefaultDisplay();

                Point point = new Point();

                @SuppressWarnings("deprecation")
                // SDK_INT < 30 (R) : Display.getSize(point) deprecated
                        int widthPixels, heightPixels;
                display.getSize(point);
                    widthPixels = point.x;
                    heightPixels = point.y;

                return widthPixels + ":" + heightPixels;
            }

            @Override
            public void endLoading() {
            }

            @Override
            public String getPhoneNumber() {
                return "";
            }

            @Override
            public String getValue(String key) {
                // Returns "" while finishing; otherwise the value stored in SessionPrefs under the
                // key.
                String ret = "";
                if (BeaconAttendanceManagerActivity.this.isFinishing()) {
                    return ret;
                } else {
                    ret = SessionPrefs.getStringByKey(BeaconAttendanceManagerActivity.this.getBaseContext(), key);
                    return ret;
                }
            }

            @Override
            public void setValue(String key, String value) {
                if (!BeaconAttendanceManagerActivity.this.isFinishing()) {
                    SessionPrefs.saveString(BeaconAttendanceManagerActivity.this.getBaseContext(), key, value);
                }
            }

            @Override
            public void getFcmCode() {
                // The token is fetched on the calling thread and handed to the page's setFCMCode
                // through webView.post.
                String fcmCode = AppUtils.getFcmToken(BeaconAttendanceManagerActivity.this);
                binding.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        binding.webView.loadUrl("javascript:setFCMCode('" + fcmCode + "')");
                    }
                });
            }

            @Override
            public void clearAppData() {
                AppUtils.resetApp(BeaconAttendanceManagerActivity.this);
            }

            @Override
            public void changeIconForUserType(String value) {
            }

            @Override
            public void setInAppUpdateMode(boolean enabled) {
            }

            @Override
            public void startAttendancePage(){}

            @Override
            public void showDevDialog(){}

            @Override
            public void serverMaintenance(){
                // Opens MainActivity with isServerMaintenance set, then closes this screen.
                Intent intent = new Intent(BeaconAttendanceManagerActivity.this, MainActivity.class);
                intent.putExtra("isServerMaintenance", true);
                BeaconAttendanceManagerActivity.this.startActivity(intent);
                BeaconAttendanceManagerActivity.this.finish();
            }

            @Override
            public void openFileChoose(int value){}

            @Override
            public void getSmartBeacon(String url){}

            @Override
            public void startSidePage(String text, int type, String title, String url){}

            @Override
            public void performAction(String url){}

            @Override
            public void sendSmartBeaconData(String text){
            }

            @Override
            public void topMenuVisible(int x, int y){}

            @Override
            public void showPasswordInputDialog(int value){}

            @Override
            public void startLoading(int value){}

            @Override
            public void setAdvertiseMode(String message, int duration){}

            @Override
            public void stopSmartBeaconScan(){}

            @Override
            public void setIntro(String text, int value1, int value2, int value3){}

            @Override
            public void startSnackbar(String key, String value){}

            // Page-driven scan: mode 0 sends each beacon to onBeaconDiscovered instead of
            // attendance matching, and value becomes beaconMode, where -1 stops. Unlike the
            // activity's startBeaconMonitoring, this does not reset detection state, and
            // startBleScanning still scans only when total is above 0.
            @Override
            public void startBeaconMonitoring(int value) {
                if (!BeaconAttendanceManagerActivity.this.isFinishing()) {
                    WebConstants.doNothing("Test!@!@!@ startBeaconMonitoring", String.valueOf(value));
                    BeaconAttendanceManagerActivity.this.beaconMode = value;
                    BeaconAttendanceManagerActivity.this.mode = 0;

                    if (!BeaconAttendanceManagerActivity.this.checkBluetoothReady()) {
                        if (BeaconAttendanceManagerActivity.this.bluetoothAdapter == null) { // otherwise the user is being asked for a permission or to turn Bluetooth on
                            Toast.makeText(BeaconAttendanceManagerActivity.this.getApplicationContext(), "블루투스 연결이 끊어졌습니다.", Toast.LENGTH_SHORT).show();
                            BeaconAttendanceManagerActivity.this.finish();
                        }
                        return;
                    }

                    BeaconAttendanceManagerActivity.this.startBleScanning();
                }

            }

            // Stores the linked member key as well and passes selectById to
            // SessionPrefs.updateCookie; the five-argument overload saves through
            // SessionPrefs.saveCookie instead.
            @Override
            public void setCookie(String siteId, String userId, String memberKey, String linkedMemberKey, int selectById, String session, int allowMulti) {
                if (!BeaconAttendanceManagerActivity.this.isFinishing()) {
                    Cookie cookie = new Cookie();
                    cookie.siteId = siteId;
                    cookie.userId = userId;
                    cookie.memberKey = memberKey;
                    cookie.linkedMemberKey = linkedMemberKey;
                    cookie.session = session;
                    SessionPrefs.updateCookie(BeaconAttendanceManagerActivity.this, cookie, selectById);
                }
            }

            @Override
            public void logout() {
            }

            @Override
            public void finishActivity() {
                if (!BeaconAttendanceManagerActivity.this.isFinishing()) {
                    BeaconAttendanceManagerActivity.this.finish();
                }
            }

            // Returns type 101 and the URL to the calling activity, then closes.
            @Override
            public void goURL(String url) {
                if (!BeaconAttendanceManagerActivity.this.isFinishing()) {
                    Intent intent = new Intent();
                    intent.putExtra("type", 101);
                    intent.putExtra("url", url);
                    BeaconAttendanceManagerActivity.this.setResult(RESULT_OK, intent);
                    BeaconAttendanceManagerActivity.this.finish();
                }
            }

            @Override
            public void setCookie(String siteId, String userId, String memberKey, String session, int option) {
                if (!BeaconAttendanceManagerActivity.this.isFinishing()) {
                    Cookie cookie = new Cookie();
                    cookie.siteId = siteId;
                    cookie.userId = userId;
                    cookie.memberKey = memberKey;
                    cookie.session = session;
                    SessionPrefs.saveCookie(BeaconAttendanceManagerActivity.this, cookie);
                }
            }

            // target 1 loads the URL in this WebView, 2 opens it in another app, ignoring any
            // failure, and any other value returns type 117 with the URL without closing.
            // closeFlag 1 then closes the screen in every case.
            @Override
            public void goLink(String url, int target, int closeFlag) {
                if (!BeaconAttendanceManagerActivity.this.isFinishing()) {
                    if (target == 1) {
                        BeaconAttendanceManagerActivity.this.runOnUiThread(() -> webView.loadUrl(url));
                    } else if (target == 2) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            BeaconAttendanceManagerActivity.this.startActivity(intent);
                        } catch (Exception e) {
                        }
                    } else {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("type", 117);
                        resultIntent.putExtra("url", url);
                        BeaconAttendanceManagerActivity.this.setResult(RESULT_OK, resultIntent);
                    }

                    if (closeFlag == 1) {
                        BeaconAttendanceManagerActivity.this.finish();
                    }
                }

            }

            @Override
            public void callPhone(String number) {
                if (!BeaconAttendanceManagerActivity.this.isFinishing()) {
                    // ACTION_DIAL only fills in the dialer; the user places the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                    BeaconAttendanceManagerActivity.this.startActivity(callIntent);
                }

            }

            @Override
            public void showReviewDialog(long value){
            }

            @Override
            public void smartBeaconScan(String value){}

            @Override
            public void moveToPortal(){}

            @Override
            public void smartBeaconScan(String url, int type){}

            // "Y" leaves the orientation to the system, "W" forces landscape and any other value
            // forces portrait.
            @Override
            public void setScreenOrientation(String orientation) {
                if (!BeaconAttendanceManagerActivity.this.isFinishing()) {
                    if (orientation.equals("Y")) {
                        BeaconAttendanceManagerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    } else if (orientation.equals("W")) {
                        BeaconAttendanceManagerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        BeaconAttendanceManagerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                }
            }

            // "Y" turns pinch zoom on with the on-screen buttons hidden, and any other value turns
            // zoom off. The settings change is posted because WebView methods must run on the UI
            // thread.
            @Override
            public void setZoom(String flag) {
                if (BeaconAttendanceManagerActivity.this.isFinishing()) {
                    return;
                }
                if (flag.equals("Y")) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Enable the builtin zoom
                            webView.getSettings().setBuiltInZoomControls(true);
                            // Hide the zoom controls for HONEYCOMB+
                            webView.getSettings().setDisplayZoomControls(false);
                        }
                    });
                } else {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Disable the builtin zoom
                            webView.getSettings().setBuiltInZoomControls(false);
                            // Show the zoom controls
                            webView.getSettings().setDisplayZoomControls(true);
                        }
                    });
                }

            }

            @Override
            public void setBottomMenuVisible(int overrideApiVendor, int overrideDevice, int overrideUuid, int overrideMajor, int overrideMinor, int overrideInterval) { }

            @Override
            public void smartBeaconSettings() { }

            // Saves newCount and sets result type 107 with both counts while the screen stays
            // open; the caller receives whichever result was set last before closing.
            @Override
            public void setBadge(int newCount, int totalCount) {
                if (!BeaconAttendanceManagerActivity.this.isFinishing()) {
                    Intent intent = new Intent();
                    SessionPrefs.setCurrentBadge(BeaconAttendanceManagerActivity.this, newCount);
                    intent.putExtra("type", 107);
                    intent.putExtra("newCount", newCount);
                    intent.putExtra("totalCount", totalCount);
                    BeaconAttendanceManagerActivity.this.setResult(RESULT_OK, intent);
                }
            }

            // Alerts and confirms share alertDialog, so whichever one is showing is dismissed
            // before this one-button message appears.
            private void showSimpleAlert(String message){
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog = new AlertDialog.Builder(BeaconAttendanceManagerActivity.this, R.style.CustomAlertDialog)
                        .setMessage(message)
                        .setPositiveButton("확인", (dialog, which) -> {
                            // Simple alert - just close
                        })
                        .create();
                alertDialog.show();
            }

            // Same as showSimpleAlert, except that back press and outside touches cannot dismiss
            // it.
            private void showBlockingAlert(String message){
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog = new AlertDialog.Builder(BeaconAttendanceManagerActivity.this, R.style.CustomAlertDialog)
                        .setMessage(message)
                        .setPositiveButton("확인", (dialog, which) -> {
                            // Blocking alert - just close
                        })
                        .setCancelable(false)
                        .create();
                alertDialog.show();
            }

            // Confirm answers go back to the page's confirmReturn; the blocking variants send the
            // same values.
            private void onConfirmOk(DialogInterface dialog, int which) {
                binding.webView.evaluateJavascript("confirmReturn(true);", null);
            }

            private void onConfirmCancel(DialogInterface dialog, int which) {
                binding.webView.evaluateJavascript("confirmReturn(false);", null);
            }

            private void onBlockingConfirmOk(DialogInterface dialog, int which) {
                binding.webView.evaluateJavascript("confirmReturn(true);", null);
            }

            private void onBlockingConfirmCancel(DialogInterface dialog, int which) {
                binding.webView.evaluateJavascript("confirmReturn(false);", null);
            }

            // OK sends confirmReturn(true) and Cancel sends confirmReturn(false); dismissing by
            // back press or an outside touch sends nothing.
            private void showConfirmDialog(String message){
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog = new AlertDialog.Builder(BeaconAttendanceManagerActivity.this, R.style.CustomAlertDialog)
                        .setMessage(message)
                        .setPositiveButton("확인", (dialog, which) -> {
                            onConfirmOk(dialog, which);
                        })
                        .setNegativeButton("취소", (dialog, which) -> {
                            onConfirmCancel(dialog, which);
                        })
                        .create();
                alertDialog.show();
            }

            // Not cancelable, so the page always receives an answer.
            private void showBlockingConfirmDialog(String message) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog = new AlertDialog.Builder(BeaconAttendanceManagerActivity.this, R.style.CustomAlertDialog)
                        .setMessage(message)
                        .setPositiveButton("확인", (dialog, which) -> {
                            onBlockingConfirmOk(dialog, which);
                        })
                        .setNegativeButton("취소", (dialog, which) -> {
                            onBlockingConfirmCancel(dialog, which);
                        })
                        .setCancelable(false)
                        .create();
                alertDialog.show();
            }

            @Override
            public void showConfirm(String message) {
                if (!BeaconAttendanceManagerActivity.this.isFinishing()) {
                    BeaconAttendanceManagerActivity.this.runOnUiThread(() -> showConfirmDialog(message));
                }
            }

            @Override
            public void showConfirmFix(String message) {
                if (!BeaconAttendanceManagerActivity.this.isFinishing()) {
                    BeaconAttendanceManagerActivity.this.runOnUiThread(() -> showBlockingConfirmDialog(message));
                }
            }

            // Entry point for attendance mode. JSON errors are caught inside parseBeaconConfig;
            // any other exception from it resets the page with an empty id and shows a
            // network-error toast.
            @Override
            public void setJsonBeaconData(String config) {
                try {
                    parseBeaconConfig(config);
                } catch (Exception e) {
                    BeaconAttendanceManagerActivity.this.runOnUiThread(() -> binding.webView.loadUrl("javascript:getBeaconDeviceId('',false )"));
                    Toast.makeText(getApplicationContext(), "네트워크 오류로 확인 후 다시 시도해 주십시요.", Toast.LENGTH_SHORT).show();
                }
            }

            private void setIndicatorVisible(boolean isIndicatorVisible){
                if(isIndicatorVisible) {
                    binding.sampleCodeText.setVisibility(View.VISIBLE);
                } else {
                    binding.sampleCodeText.setVisibility(View.GONE);
                }
            }

            private void setButtonsVisible(boolean isVisible){
                if (isVisible) {
                    binding.topBarLayout.setVisibility(View.VISIBLE);
                    binding.webViewTopDivider.setVisibility(View.VISIBLE);
                } else {
                    binding.topBarLayout.setVisibility(View.GONE);
                    binding.webViewTopDivider.setVisibility(View.GONE);
                }
            }

            private void setStatusText(String text){
                binding.toolbarTitle.setText(text);
            }
        });

        WebSettings webSettings = webView.getSettings();

        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // An https page never loads http content.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true); //This enables pinch zoom
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //reload html files. 캐쉬 설정해 놓으면서 html code는 무조건 최신으로 업데이트 하기위해서

        // The page reaches the bridge methods as window.Android.
        webView.addJavascriptInterface(jsi, "Android");

        // Pages loaded from file URLs get no access to other file URLs or origins.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // Set WebView to use hardware acceleration
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                // Writes cookies to storage after each page, so the session survives and
                // startDownload can read the cookies.
                CookieManager.getInstance().flush();

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                WebConstants.doNothing("script", "m_webView onPageStarted : " + url);

                super.onPageStarted(view, url, favicon);
            }

            // Each listed load error returns result code 3000 to the caller and closes the screen;
            // any other code is ignored.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                switch (errorCode) {
                    case WebViewClient.ERROR_AUTHENTICATION:               // 서버에서 사용자 인증 실패
                    case WebViewClient.ERROR_BAD_URL:                      // 잘못된 URL
                    case WebViewClient.ERROR_CONNECT:                      // 서버로 연결 실패
                    case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:         // SSL handshake 수행 실패
                    case WebViewClient.ERROR_FILE:                         // 일반 파일 오류
                    case WebViewClient.ERROR_FILE_NOT_FOUND:               // 파일을 찾을 수 없음
                    case WebViewClient.ERROR_HOST_LOOKUP:                  // 서버 또는 프록시 호스트 이름 조회 실패
                    case WebViewClient.ERROR_IO:                           // 서버에서 읽거나 서버로 쓰기 실패
                    case WebViewClient.ERROR_PROXY_AUTHENTICATION:         // 프록시에서 사용자 인증 실패
                    case WebViewClient.ERROR_REDIRECT_LOOP:                // 너무 많은 리디렉션
                    case WebViewClient.ERROR_TIMEOUT:                      // 연결 시간 초과
                    case WebViewClient.ERROR_TOO_MANY_REQUESTS:            // 페이지 로드중 너무 많은 요청 발생
                    case WebViewClient.ERROR_UNKNOWN:                      // 일반 오류
                    case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:      // 지원되지 않는 인증 체계
                    case WebViewClient.ERROR_UNSUPPORTED_SCHEME:           // URI가 지원되지 않는 방식
                        setResult(3000);
                        finish();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            // Returns true where the URL is handled here or dropped, and false to let the WebView
            // load it. Intent URLs start a browsable activity or open the package's store page;
            // store links open through market:. sms, tel and mailto go to the system apps, while
            // toAppPrefix URLs and other non-http schemes are swallowed.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri;
                Intent intent = null;

                WebConstants.doNothing("script", "m_webView shouldOverrideUrlLoading 1: " + url);
                try{
                    // "intent" 관련.
                    try{
                        // A string that Intent.parseUri rejects is not a URI, so the WebView is
                        // left to handle it.
                        intent = Intent.parseUri( url, Intent.URI_INTENT_SCHEME);
                    }catch (URISyntaxException e){
                        return false;	// URI가 아닌 일반 문자열일 경우 "URISyntaxException: Bad URI" 예외처리
                    }
                    if (url.endsWith(WebConstants.homePath)) {
                        WebConstants.doNothing("PATH_HOME", "m_webView All the cookies in a string:" + CookieManager.getInstance().getCookie(url));
                    }
                    if(url.startsWith("intent")){
                        try
                        {
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            if (intent != null) {
                                // The browsable category and the cleared component and selector
                                // limit the launch to activities that accept links from a browser,
                                // rather than any explicit target named in the URL.
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                BeaconAttendanceManagerActivity.this.startActivity(intent);
                            }
                        } catch (URISyntaxException ex) {

                        } catch (ActivityNotFoundException ex) {
                            // No app handles the intent: if it names a package, that package's
                            // store page is opened.
                            try{
                                String packagename = intent.getPackage();
                                if(packagename != null && !packagename.equals("")){
                                    BeaconAttendanceManagerActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("market://details?id=" + packagename)));
                                }
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                return false;
                            }
                        }

                        return true;
                    }

                    if(url.startsWith("https://play.google.com/store/apps/details?id=") || url.startsWith("market://details?id=")){
                        Uri google_url = Uri.parse(url);
                        // The id query parameter is reused to build a market: link; an empty id
                        // opens nothing, but the load is still stopped.
                        String pkgName = google_url.getQueryParameter("id");
                        if ((pkgName != null) && (!pkgName.equals("")))
                            BeaconAttendanceManagerActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
                        return true;
                    }
                }
                catch (ActivityNotFoundException ex){

                    ex.printStackTrace();
                    return false;
                }

                // URLs ending in menuShowParam load normally in the WebView.
                if(url.endsWith(WebConstants.menuShowParam) == true){
                    //menu not use
                    return false;
                }else if(url.toLowerCase().contains(WebConstants.toAppPrefix)){
                    //to app
                    return true;
                }
                else if(url.startsWith(WebConstants.smsScheme)){
                    // Some site open sms: scheme (web -> mobile)
                    // So we need to dispatch the message intent

                    if(MainActivity.canSendSms(getApplicationContext())){
                        uri = Uri.parse(url); // Url information by parsing
                        intent = new Intent(Intent.ACTION_SENDTO, uri);
                        BeaconAttendanceManagerActivity.this.startActivity(intent);
                    }
                    else{
                        Toast.makeText(getApplicationContext(), "SMS 서비스를 이용할 수 없는 단말 입니다.", Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }else if(url.startsWith(WebConstants.telScheme)){
                    // canSendSms and canPlaceCall decide whether the device offers the service; if
                    // not, a toast explains and the URL is still swallowed.
                    if(MainActivity.canPlaceCall(getApplicationContext())){
                        uri = Uri.parse(url);
                        intent = new Intent(Intent.ACTION_DIAL, uri); // the dialer needs no CALL_PHONE permission
                        BeaconAttendanceManagerActivity.this.startActivity(intent);


                    }
                    else{
                        Toast.makeText(getApplicationContext(), "전화 서비스를 이용할 수 없는 단말 입니다.", Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }else if(url.startsWith(WebConstants.mailtoScheme)){
                    // Some site open mailto: scheme (web -> mobile)
                    // So we need to dispatch the message intent

                    uri = Uri.parse(url); // Url information by parsing
                    intent = new Intent(Intent.ACTION_SENDTO, uri);
                    // With no mail app startActivity throws, and a toast is shown instead.
                    try{
                        BeaconAttendanceManagerActivity.this.startActivity(intent);
                    } catch (Exception e){
                        Toast.makeText(BeaconAttendanceManagerActivity.this, "이메일 앱을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }
                else if(url.startsWith("http") == false){
                    //external app
                    return true;
                }

                // Plain http and https URLs get the default handling, which loads them in this
                // WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // webview에서 다운로드가 필요한 url인 경우 아래 메서드가 호출됨
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {

            startDownload(url, userAgent, contentDisposition, mimeType, contentLength);
        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                return true;
            }
        });
    }


    /**
     * Posts only when the config's gather is 1, on a new thread because postBeaconData blocks on
     * the network.
     */
    public void sendBeaconInfo(String url, JSONArray data) {

        if(this.gather == 1){
            new Thread(() -> postBeaconData(url, data)).start();
        }
    }

    /**
     * Every close path runs through here, so closing from the network receiver, a load error or a
     * bridge call also stops the scan and service.
     */
    @Override
    public void finish(){
        super.finish();

        stopSearch();
        overridePendingTransition (R.anim.in_activity_from_left, R.anim.out_activity_to_right);
    }

    /**
     * Attendance-mode start or stop. time -1 nulls uuidList and sets beaconMode to -1, so
     * startBleScanning stops. A positive time becomes the scan length, and 0 keeps the previous
     * beaconMode. Every non-stop call clears detectedUuids and matchedUuids and starts a new
     * attendanceData.
     */
    public void startBeaconMonitoring(int time) {
        if (!checkBluetoothReady()) {
            if (bluetoothAdapter == null) { // otherwise the user is being asked for a permission or to turn Bluetooth on
                Toast.makeText(this, "블루투스 연결이 끊어졌습니다.", Toast.LENGTH_SHORT).show();
                this.finish();
            }
            return;
        }

        Log.i("BLE", "startBeaconMonitoring : " + time);

        // total 0 means no usable config: the page is given a false result and nothing is scanned.
        if (this.total == 0) {
            Toast.makeText(this.getApplicationContext(), "네트워크 오류로 확인 후 다시 시도해 주십시요.", Toast.LENGTH_SHORT).show();
            binding.webView.loadUrl("javascript:getBeaconDeviceId('" + this.uid + "',false )");
        }
        else if (!this.isFinishing()) {
            if (time == -1) {
                this.uuidList = null;
                this.beaconMode = -1;
            }
            else {
                if (time > 0) {
                    WebConstants.doNothing("Test!@!@!@", String.valueOf(time));
                    this.beaconMode = time;
                }

                this.detectedUuids.clear();
                this.matchedUuids.clear();
                this.attendanceData = new JSONArray();
            }

            startBleScanning();
        }
    }

    /**
     * After the user turns Bluetooth on, readiness is re-checked so that any remaining permission
     * is requested; scanning itself is not restarted here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            // 사용자가 블루투스를 켰을 때, 상태 재확인
            checkBluetoothReady();
        }
    }

    /**
     * initViews runs first because it creates binding and starts loading the page. If
     * BLUETOOTH_SCAN is missing on API 31 and above, this returns with leScanner null, and
     * startBleScanning fetches it again later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (this.bluetoothAdapter != null)
        {
            if (!this.bluetoothAdapter.isEnabled()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_DENIED) {
                    this.showErrorToast("Error : 블루투스 연결에 실패하였습니다.");
                    return;
                }
                this.bluetoothAdapter.enable();

                Log.i("BLE", "bluetoothAdapter enable");
            }
            this.leScanner = this.bluetoothAdapter.getBluetoothLeScanner();
        }
        else
        {
            // ble not support
        }
    }

    /**
     * Stops the scan, cancels the stop timer and unregisters the network receiver, ignoring the
     * exception thrown if it is not registered.
     */
    @Override
    protected void onDestroy() {
        // 리시버 해제
        super.onDestroy();
        stopSearch();
        scanTimer.cancel();
        // 네트워크 변화 리시버 해제
        try{
            unregisterReceiver(networkReceiver);
        }catch (Exception ex){

        }
    }

    /**
     * Stops scanning whenever the screen leaves the foreground and gives the page a false result
     * with an empty id; onResume then starts over through a reload.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.stopSearch();
        binding.webView.loadUrl("javascript:getBeaconDeviceId('',false )");
        if (this.scanState == 1) {
            this.runOnUiThread(this::showScanIdleIcon);
        }
    }

    /**
     * Only the first result is checked. A grant re-runs checkBluetoothReady, which asks for the
     * next missing permission or for Bluetooth to be turned on; granting fine location, for
     * example, leads straight to the coarse-location request. A denied location request does
     * nothing, and a denied Bluetooth request shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == locationRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkBluetoothReady();
            }
            return;
        }
        if (requestCode == bluetoothRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkBluetoothReady();
            } else {
                Toast.makeText(this, "블루투스 권한이 거부되었습니다.", Toast.LENGTH_SHORT).show();
            }
            return;
        }
    }

    /**
     * performClick runs onReloadClick, so any scan is stopped and the page's beacon_reload
     * restarts the flow, on first launch as well.
     */
    @Override
    protected void onResume() {
        super.onResume();
        binding.refreshButton.performClick();
    }
}
