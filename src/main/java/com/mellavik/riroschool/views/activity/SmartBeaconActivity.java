/*
 * Hosts a WebView page that asks, through the "Android" JavaScript bridge, for a BLE scan looking
 * for one beacon address or a list of them. Results go back through page functions such as
 * setSmartBeacon, searching_device_beacon, count_device_beacon and smart_attend_set. A request is
 * parsed into shared scan fields and permissions and Bluetooth are checked. Then a foreground
 * service (API 34+), a timeout Timer and the scanner start, and searchState becomes 1. Each
 * advertisement is reduced to a colon-separated uppercase address for onBeaconMatch, which sends a
 * success once every target is seen. Otherwise ScanTimeoutTask fires, sendFinalResult reports
 * failure with any partial list, and stopSearch stops everything and clears the fields.
 */
package com.mellavik.riroschool.views.activity;

import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

import android.Manifest;
import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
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
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import bridge.JsBridgeListener;

import com.mellavik.riroschool.R;
import com.mellavik.riroschool.service.BeaconForegroundService;
import com.mellavik.riroschool.service.NetworkChangeReceiver;
import com.mellavik.riroschool.upload.JavaScriptInterface;

import app.databinding.layouts.ActivitySmartBeaconBinding;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import model.Cookie;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.AppUtils;
import app.prefs.NetworkUtil;
import app.prefs.SessionPrefs;
import app.prefs.WebConstants;

public class SmartBeaconActivity extends RiroActivity {

    /**
     * Data-binding holder for the layout; it is package-private so the reload and loading-bar
     * runnables can reach binding.webView.
     */
    ActivitySmartBeaconBinding binding;

    //region Variables
    private String url;

    private int launchOption = 0;

    /**
     * Created on the first start and kept, so stopBeaconService stops the same intent that
     * startBeaconService started; it stays null below API 34.
     */
    private Intent serviceIntent = null;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * The pending timeout of the current scan; stopSearch runs it directly to end a scan early.
     */
    private TimerTask scanTimeoutTask;
    private NetworkChangeReceiver networkReceiver;

    /**
     * Request codes are final fields with constant initializers, which makes them constant
     * expressions usable as case labels in onRequestPermissionsResult. The location code covers
     * the fine, coarse and foreground-service location requests alike.
     */
    private final int locationRequestCode = 150;
    private final int bluetoothRequestCode = 160;

    private final int cameraRequestCode = 140;
    /**
     * The one dialog slot shared by every alert, confirm and permission dialog; each builder
     * dismisses the dialog on screen first, so at most one is shown.
     */
    private AlertDialog alertDialog;
    private boolean resultPending = false;

    /**
     * Number of addresses the current request must find: 1 for a single-address request, otherwise
     * the count of non-blank entries in the list. Zero means no scan may start.
     */
    private int targetCount = 0;
    /**
     * Uppercased address of a single-address request; it is compared exactly with the
     * colon-separated form that onMacDetected builds.
     */
    private String targetMac;
    /**
     * Uppercased non-blank addresses of a list request, matched with contains against detected
     * addresses, so entries only match when written in the same colon-separated form.
     */
    private ArrayList macList;
    /**
     * Addresses of a list request seen so far, in detection order and without repeats;
     * buildResultArray keeps this order for the found part of its result.
     */
    private ArrayList foundMacs;

    /**
     * Scan length in seconds from the request's "time" key; package-private because
     * ScanTimeoutTask zeroes it. stopSearch treats a positive value as a sign that a timeout is
     * still armed.
     */
    int scanTimeSeconds = 0;
    /**
     * 1 for a single-address request from getSmartBeacon, 2 for a list request from
     * sendSmartBeaconData, 0 when idle; it picks which page function receives results.
     */
    private int requestType = 0;
    /**
     * Reporting style of a list request. 1 sends searching_device_beacon progress with each found
     * uuid and ends with 'end'. Other values get count_device_beacon updates and smart_attend_set
     * on timeout, and on success only 2 gets smart_attend_set.
     */
    private int countType = 0;
    /**
     * Counts every detection while targetCount is positive, repeats included; foundAtMatch copies
     * it whenever a new list address is found.
     */
    private int beaconMatchCount = 0;
    /**
     * 0 while idle and 1 from the scanner start in startBleScan until stopSearch;
     * parseSmartBeaconData and startBleScan refuse a new request while it is 1.
     */
    private int searchState = 0;
    /**
     * Taken only together with countType; both keys must be present in the request for either to
     * be read.
     */
    private int maxCount = 0;
    /**
     * Created lazily by startBleScan and kept for later scans; package-private so ScanTimeoutTask
     * can stop it with scanCallback.
     */
    BluetoothLeScanner bleScanner;
    /**
     * Turns each advertisement into a candidate address for onMacDetected, with the mode chosen by
     * scannerVersion. Batched results are fed one by one through onScanResult. A scan failure is
     * only logged, so that scan then ends when its timeout fires.
     */
    final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            for (ScanResult res : results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, res);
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
            // Advertisements without a parsed record carry nothing to match.
            final ScanRecord record = result.getScanRecord();

            if (record == null) {
                return;
            }

            // Check for iBeacon Manufacturer Data
            if (scannerVersion.equals("11")) {
                // In version "11" mode each advertised service UUID is uppercased, and
                // onMacDetected keeps its last 12 characters, which is the final hyphen-free group
                // of the standard UUID text.
                List<ParcelUuid> serviceUuids = record.getServiceUuids();

                if (serviceUuids != null) {
                    for (ParcelUuid uuid : serviceUuids) {
                        String serviceUuid = uuid.getUuid().toString().toUpperCase();
                        Log.i("BLE", "scanning -- iBeacon found:" + serviceUuid);
                        onMacDetected(serviceUuid);
                    }
                } else {
                    // Without service UUIDs the manufacturer data is only decoded and logged; it
                    // never reaches onMacDetected, so this path never produces a match.
                    byte[] manufacturerData = record.getManufacturerSpecificData(0x4C); // Apple Manufacturer ID

                    // 23 bytes are needed because bytes 2 to 17 hold the identifier, bytes 18 to
                    // 21 the two 16-bit values and byte 22 the power value.
                    if (manufacturerData != null && manufacturerData.length >= 23) {
                        // Extract iBeacon identifiers
                        byte[] uuidBytes = Arrays.copyOfRange(manufacturerData, 2, 18); // Extract 16-byte UUID
                        // Both values are big-endian 16-bit numbers: bytes 0x01 and 0x02 give (1
                        // << 8) | 2 = 258. The & 0xFF stops negative bytes from sign-extending.
                        int major = ((manufacturerData[18] & 0xFF) << 8) | (manufacturerData[19] & 0xFF);
                        int minor = ((manufacturerData[20] & 0xFF) << 8) | (manufacturerData[21] & 0xFF);
                        int txPower = manufacturerData[22]; // Signed TX power

                        Log.d("iBeacon", "UUID: " + bytesToHex(uuidBytes) + ", Major: " + major + ", Minor: " + minor + ", TxPower: " + txPower);
                    }
                }
            } else {
                // Every other scanner version reads each service-data entry as uppercase hex and
                // takes its last six bytes as the address, under one of two layouts.
                Map<ParcelUuid, byte[]> serviceDataMap = record.getServiceData();

                if (serviceDataMap != null) {
                    for (ParcelUuid uuid : serviceDataMap.keySet()) {
                        String serviceUuid = uuid.getUuid().toString().toLowerCase();
                        byte[] serviceData = record.getServiceData(uuid);
                        // bytesToHex writes every byte as two uppercase digits, so hexData has
                        // twice as many characters as there are bytes, and endsWith("FF") tests
                        // exactly whether the last byte is 0xFF.
                        String hexData = bytesToHex(serviceData);

                        // Entries shorter than 11 bytes are skipped. Lengths 12 to 14, an 11-byte
                        // entry ending in 0xFF and longer entries not ending in 0xFF reach the
                        // logging branch and yield no address.
                        if (serviceData.length < 11) {
                            continue;
                        }

                        // Extract the MAC address from the service data
                        String macAddress = "";
                        if (serviceData.length == 11 && !hexData.endsWith("FF")) {
                            // An 11-byte entry is 22 hex characters; skipping the first 10 leaves
                            // the last 12, which are the final six bytes in their sent order.
                            macAddress = hexData.substring(10);
                            Log.i("BLE", "Extracted MAC Address (pattern 1): " + macAddress);
                        }
                        // The last 6 bytes hold the MAC address in reverse byte order
                        else if (serviceData.length >= 15 && hexData.endsWith("FF")) {
                            String relevantData = hexData.substring(hexData.length() - 12);
                            String[] pairs = new String[6];

                            for (int i = 0, p = 0; i < 12; i += 2, p++) {
                                pairs[p] = relevantData.substring(i, i + 2);
                            }

                            // The six pairs are reversed: relevantData "A1B2C3D4E5FF" gives
                            // "FFE5D4C3B2A1". The trailing 0xFF byte that selected this layout is
                            // one of the six bytes taken.
                            macAddress = pairs[5] + pairs[4] + pairs[3] + pairs[2] + pairs[1] + pairs[0];
                            Log.i("BLE", "Extracted MAC Address (pattern 2): " + macAddress);
                        }
                        else {
                            Log.i("BLE", "Service UUID2: " + serviceUuid);
                        }

                        // An empty address means neither layout applied, so nothing is reported.
                        if (!macAddress.isEmpty()) {
                            onMacDetected(macAddress.toUpperCase());
                        }

                        Log.i("BLE", "-------- End of service data --------");
                    }
                }
            }
        }
    };

    private JSONArray macIdArray;
    private int foundAtMatch = 0;


    /**
     * Number of progress calls sent for countType 1; it is increased inside the posted runnable,
     * so it counts in UI-thread post order.
     */
    private int searchingCount = 0;
    /**
     * uuid of the list entry whose mac matched the latest find, or empty when no entry matched.
     */
    private String currentUuid = "";
    /**
     * Set once a success result is queued; it blocks any second success and makes sendFinalResult
     * send nothing, until resetState clears it.
     */
    private boolean resultSent = false;

    /**
     * Shared with ScanTimeoutTask. startScanTimeout replaces it for each scan because a cancelled
     * Timer cannot schedule again, and onPause and onDestroy cancel it.
     */
    Timer timer = new Timer();
    /**
     * The default "01" selects service-data mode; a request's "scannerVer" can change it, and
     * resetState restores the default.
     */
    private String scannerVersion = "01";
    //endregion

    //region Stage Management
    private void startBeaconService() {
        // Only on API 34 and above is the scan tied to a foreground service; below that nothing
        // starts. checkBluetoothAndPermissions asks for the foreground-service location permission
        // on the same versions only.
        if (VERSION.SDK_INT >= VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (serviceIntent == null) {
                serviceIntent = new Intent(this, BeaconForegroundService.class);
            }
            startForegroundService(serviceIntent);
        }
    }
    private void stopBeaconService() {
        // A service is stopped only if startBeaconService created the intent; a null intent means
        // nothing was started.
        if (VERSION.SDK_INT >= VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (serviceIntent != null) {
                stopService(serviceIntent);
            }
        }
    }

    /**
     * Clears every per-request field to its idle value so the next request starts fresh.
     * searchState, macList, macIdArray and bleScanner are not touched here; stopSearch and
     * startBleScan manage searchState.
     */
    private void resetState() {
        foundMacs = null;
        resultSent = false;
        requestType = 0;
        targetMac = null;
        scanTimeSeconds = 0;
        searchingCount = 0;
        countType = 0;
        beaconMatchCount = 0;
        foundAtMatch = 0;
        maxCount = 0;
        targetCount = 0;
        currentUuid = "";
        scannerVersion = "01";
        resultPending = false;
    }

    /**
     * Ends a running scan. It does nothing while searchState is 0, so the repeated calls from
     * finish, onPause, onDestroy and the posted result runnables have no effect after the first.
     */
    private void stopSearch() {
        Log.i("BLE", "stopSearch");
        if (searchState == 0) {
        } else {
            // Cleared first so that the stopSearch call at the end of a posted result runnable
            // returns at once instead of stopping twice.
            searchState = 0;
            if (scanTimeSeconds > 0 && timer != null && scanTimeoutTask != null) {
                // With a timeout armed, the task is run directly. Called on the UI thread,
                // runOnUiThread runs onScanTimeout at once, so the scanner is stopped and
                // sendFinalResult is invoked before resetState below clears the fields.
                scanTimeoutTask.run();
            } else {
                // Reached when ScanTimeoutTask already zeroed scanTimeSeconds or no timeout
                // exists; the scanner is then stopped here directly.
                if (bleScanner != null) {
                    if (VERSION.SDK_INT < VERSION_CODES.S || ContextCompat.checkSelfPermission(this, permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                        bleScanner.stopScan(scanCallback);
                        Log.i("BLE", "Stopped scanning");
                    } else {
                        showError("Error : \ube14\ub8e8\ud22c\uc2a4 \uc5f0\uacb0\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
                        return;
                    }
                }
            }
            // The service stops and the fields reset only after one of the two stop paths has run.
            stopBeaconService();
            resetState();
        }
    }
    //endregion

    //region JS Interface
    private void setupWebView(@NonNull WebView webView) {

        // The bridge object is exposed to page scripts as "Android"; the listener below routes
        // each page call to this activity.
        JavaScriptInterface jsi = new JavaScriptInterface();
        jsi.setActivityCallback(new JsBridgeListener() {

            @Override
            public void openFileChoose(int value) {

            }

            @Override
            public void showAlert(String message) {
                // The isFinishing guards keep page calls that arrive while the activity closes
                // from opening dialogs or setting results.
                if (isFinishing()) return;
                // The dialog is built on the UI thread whatever thread the bridge call arrives on.
                runOnUiThread(() -> showAlertDialog(message));
            }

            private void showAlertDialog(String message) {
                // Any dialog already on screen is replaced, so a new alert never stacks over an
                // older one.
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

                alertDialog = new AlertDialog.Builder(SmartBeaconActivity.this, R.style.CustomAlertDialog)
                        .setMessage(message)
                        .setPositiveButton("\ud655\uc778", (dialog, which) -> {
                        })
                        .create();

                alertDialog.show();
            }

            @Override
            public void showAlertFix(String message) {
                if (isFinishing()) return;
                runOnUiThread(() -> showAlertNotCancelable(message));
            }

            // Same as showAlertDialog, except that back presses and outside taps cannot dismiss
            // it.
            private void showAlertNotCancelable(String message) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

                alertDialog = new AlertDialog.Builder(SmartBeaconActivity.this, R.style.CustomAlertDialog)
                        .setMessage(message)
                        .setPositiveButton("\ud655\uc778", (dialog, which) -> {
                        })
                        .setCancelable(false)
                        .create();

                alertDialog.show();
            }

            @Override
            public void changeIconForUserType(String text) {

            }

            @Override
            public void setBadge(int newCount, int totalCount) {
                if (isFinishing()) return;
                Intent intent = new Intent();
                // Stores newCount as the total badge and hands both counts to the caller as a type
                // 107 result; the activity stays open.
                SessionPrefs.setTotalBadge(SmartBeaconActivity.this, newCount);
                intent.putExtra("type", 107);
                intent.putExtra("newCount", newCount);
                intent.putExtra("totalCount", totalCount);

                setResult(RESULT_OK, intent);
            }

            @Override
            public void showConfirm(String message) {
                if (isFinishing()) return;
                runOnUiThread(() -> showConfirmDialog(message));
            }

            private void showConfirmDialog(String message) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

                alertDialog = new AlertDialog.Builder(SmartBeaconActivity.this, R.style.CustomAlertDialog)
                        .setMessage(message)
                        .setPositiveButton("\ud655\uc778", (dialog, which) -> onConfirmYes(dialog, which))
                        .setNegativeButton("\ucde8\uc18c", (dialog, which) -> onConfirmNo(dialog, which))
                        .create();

                alertDialog.show();
            }

            private void onConfirmYes(DialogInterface dialog, int which) {
                // Answers the page's pending confirm through its confirmReturn function; the
                // dialog and button arguments are not needed.
                binding.webView.evaluateJavascript("confirmReturn(true);", null);
            }

            private void onConfirmNo(DialogInterface dialog, int which) {
                binding.webView.evaluateJavascript("confirmReturn(false);", null);
            }

            @Override
            public void showConfirmFix(String message) {
                if (isFinishing()) return;
                runOnUiThread(() -> showConfirmNotCancelable(message));
            }

            private void showConfirmNotCancelable(String message) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

                alertDialog = new AlertDialog.Builder(SmartBeaconActivity.this, R.style.CustomAlertDialog)
                        .setMessage(message)
                        .setPositiveButton("\ud655\uc778", (dialog, which) -> onConfirmYesNotCancelable(dialog, which))
                        .setNegativeButton("\ucde8\uc18c", (dialog, which) -> onConfirmNoNotCancelable(dialog, which))
                        .setCancelable(false)
                        .create();

                alertDialog.show();
            }

            private void onConfirmYesNotCancelable(DialogInterface dialog, int which) {
                binding.webView.evaluateJavascript("confirmReturn(true);", null);
            }

            private void onConfirmNoNotCancelable(DialogInterface dialog, int which) {
                binding.webView.evaluateJavascript("confirmReturn(false);", null);
            }

            @Override
            public void topMenuVisible(int first, int second) {

            }

            @Override
            public void startSidePage(String text, int value, String first, String second) {

            }

            @Override
            public void getSmartBeacon(String jsonParam) {
                try {
                    // Single-address request, requestType 1. parseSmartBeaconData reports its own
                    // JSON errors, so this catch handles other runtime failures by sending the
                    // page an empty false result.
                    parseSmartBeaconData(jsonParam, 1);
                } catch (Exception e) {
                    binding.webView.post(new Runnable() {
                        @Override
                        public void run() {
                            binding.webView.loadUrl("javascript:setSmartBeacon('" + buildEmptyResult() + "')");
                        }
                    });
                }
            }

            @Override
            public void sendSmartBeaconData(String jsonParam) {
                try {
                    // List request, requestType 2; failures are answered the same way as in
                    // getSmartBeacon.
                    parseSmartBeaconData(jsonParam, 2);
                } catch (Exception e) {
                    binding.webView.post(new Runnable() {
                        @Override
                        public void run() {
                            binding.webView.loadUrl("javascript:setSmartBeacon('" + buildEmptyResult() + "')");
                        }
                    });
                }
            }

            @Override
            public void showPasswordInputDialog(int count) {

            }

            @Override
            public void endLoading() {

            }

            @Override
            public void logout() {

            }

            @Override
            public void goURL(String url) {
                if (isFinishing()) return;
                Intent intent = new Intent();
                intent.putExtra("type", 101);
                intent.putExtra("url", url);
                // Type 101 asks the caller to open url; finish also stops any running scan.
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void stopSmartBeaconScan() {
                runOnUiThread(() -> stopSearch()); // with the scan callbacks, on the UI thread
            }

            @Override
            public void setTitle(String text) {
                if (isFinishing()) return;
                runOnUiThread(() -> setTitleText(text));
            }

            private void setTitleText(String text) {
                binding.toolbarTitle.setText(text);
            }

            @Override
            public void moveToPortal() {

            }

            @Override
            public void startQRScan() {
                // When the camera is denied, the scanner opens from onRequestPermissionsResult
                // once it is granted; otherwise it opens now with request code 0.
                if (ContextCompat.checkSelfPermission(SmartBeaconActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(SmartBeaconActivity.this, new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
                } else {
                    Intent intent = new Intent(SmartBeaconActivity.this, CustomScannerActivity.class);
                    startActivityForResult(intent, 0);
                }
            }

            @Override
            public void finishActivity() {
                if (isFinishing()) return;
                finish();
            }

            @Override
            public void setValue(String key, String value) {
                if (isFinishing()) return;
                // Stored by key in SessionPrefs; getValue reads the same store and returns an
                // empty string while finishing.
                SessionPrefs.saveString(getBaseContext(), key, value);
            }

            @Override
            public void setCookie(String siteId, String userId, String memberKey, String session, int option) {
                if (isFinishing()) return;
                Cookie cookie = new Cookie();
                cookie.siteId = siteId;
                cookie.userId = userId;
                cookie.memberKey = memberKey;
                cookie.session = session;
                // The first overload saves a fresh cookie built from the four strings; option is
                // not stored.
                SessionPrefs.saveCookie(SmartBeaconActivity.this, cookie);
            }

            @Override
            public void setCookie(String siteId, String userId, String memberKey, String linkedMemberKey, int selectById, String session, int allowMulti) {
                if (isFinishing()) return;
                Cookie cookie = new Cookie();
                cookie.siteId = siteId;
                cookie.userId = userId;
                cookie.memberKey = memberKey;
                cookie.linkedMemberKey = linkedMemberKey;
                cookie.session = session;
                // Unlike the first overload, this updates the stored cookie using selectById and
                // the linked member key; allowMulti is not stored.
                SessionPrefs.updateCookie(SmartBeaconActivity.this, cookie, selectById);
            }

            @Override
            public String getValue(String key) {
                if (isFinishing()) return "";
                return SessionPrefs.getStringByKey(getBaseContext(), key);
            }

            @Override
            public void getFcmCode() {
                String fcm = AppUtils.getFcmToken(SmartBeaconActivity.this);
                // The token is read on the calling thread and handed to the page's setFCMCode on
                // the WebView's thread, placed between single quotes.
                binding.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        binding.webView.loadUrl("javascript:setFCMCode('" + fcm + "')");
                    }
                });
            }

            @Override
            public void performAction(String text) {

            }

            @Override
            public void goLink(String url, int resNum, int beforePopSize) {
                if (isFinishing()) return;
                // resNum 1 loads url in this WebView. 2 opens it with an outside ACTION_VIEW
                // handler and ignores a missing handler. Any other value returns it to the caller
                // as a type 117 result.
                switch (resNum) {
                    case 1:
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(url);
                            }
                        });
                        break;
                    case 2:
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {

                        }
                        break;
                    default:
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("type", 117);
                        resultIntent.putExtra("url", url);
                        setResult(RESULT_OK, resultIntent);
                        break;
                }

                // A beforePopSize of 1 also closes this screen after the link is handled.
                if (beforePopSize == 1) {
                    finish();
                }
            }

            @Override
            public void setAdvertiseMode(String text, int value) {

            }

            @Override
            public void setInAppUpdateMode(boolean enabled) {

            }

            @Override
            public void startBeaconMonitoring(int value) {

            }

            @Override
            public void setZoom(String enabled) {
                if (isFinishing()) return;
                // Only exactly "Y" enables pinch zoom without on-screen buttons; any other value,
                // lowercase included, turns built-in zoom off.
                if (enabled.equals("Y")) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.getSettings().setBuiltInZoomControls(true);
                            webView.getSettings().setDisplayZoomControls(false);
                        }
                    });
                } else {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.getSettings().setBuiltInZoomControls(false);
                            webView.getSettings().setDisplayZoomControls(true);
                        }
                    });
                }
            }

            @Override
            public String getScreenSize() {
                if (isFinishing()) return "0:0";
                // The result is "width:height" in pixels of the default display, for example
                // "1080:2340"; it is "0:0" while finishing.
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;

                return width + ":" + height;
            }

            @Override
            public void setIntro(String desc, int a, int b, int c) {

            }

            @Override
            public void showReviewDialog(long timestamp) {

            }

            @Override
            public void setScreenOrientation(String orientation) {
                if (isFinishing()) return;
                // "Y" lets the sensor decide, "W" forces landscape, and anything else forces
                // portrait.
                if (orientation.equals("Y")) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                } else if (orientation.equals("W")) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            @Override
            public void setMenuVisible(boolean visible, boolean isWeb, boolean hideSpinner) {
                if (isFinishing()) return;
                runOnUiThread(() -> setLayoutVisible(visible));
            }

            private void setLayoutVisible(boolean visible) {
                // The spacer is shown and hidden together with the top bar.
                if (visible) {
                    binding.topBarLayout.setVisibility(View.VISIBLE);
                    binding.spacer.setVisibility(View.VISIBLE);
                } else {
                    binding.topBarLayout.setVisibility(View.GONE);
                    binding.spacer.setVisibility(View.GONE);
                }
            }

            @Override
            public void serverMaintenance() {
                // Sends the user to MainActivity flagged with isServerMaintenance and closes this
                // screen.
                Intent intent = new Intent(SmartBeaconActivity.this, MainActivity.class);
                intent.putExtra("isServerMaintenance", true);
                startActivity(intent);
                finish();
            }

            @Override
            public void clearAppData() {
                AppUtils.resetApp(SmartBeaconActivity.this);
            }

            @Override
            public void startSnackbar(String data1, String data2) {

            }

            @Override
            public void setSiteInfo(String data1, String data2, String data3) {

            }

            @Override
            public void showDevDialog() {

            }

            @Override
            public void smartBeaconSettings() {

            }

            @Override
            public void callPhone(String telNumber) {
                if (isFinishing()) return;
                // Opens the dialer with the number filled in; the user places the call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNumber));
                startActivity(callIntent);
            }

            @Override
            public String getPhoneNumber() {
                return "";
            }

            @Override
            public void smartBeaconScan(String url, int r) {

            }

            @Override
            public void setJsonBeaconData(String url) {

            }

            @Override
            public void setAttendanceButtonVisible(boolean val) {

            }

            @Override
            public void setBottomMenuVisible(int r, int g, int b, int centerX, int centerY, int size) {

            }

            @Override
            public void smartBeaconScan(String message) {

            }

            @Override
            public void startLoading(int status) {

            }

            @Override
            public void startAttendancePage() {

            }
        });

        WebSettings webSettings = webView.getSettings();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // Mixed content is refused, while third-party cookies are accepted for this WebView.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);

        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Pages are always fetched from the network. Text zoom is fixed at 100 percent so the
        // system font size does not rescale the page.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setTextZoom(100);

        // Registered before initView makes the first load, so the page can reach "Android" from
        // its first script.
        webView.addJavascriptInterface(jsi, "Android");

        webView.setWebViewClient(new WebViewClient() {

            @Override

            public void onPageFinished(WebView view, String url) {
                // Writes cookies to persistent storage after each page so the session survives a
                // restart.
                CookieManager.getInstance().flush();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                WebConstants.doNothing("script", "m_webView onPageStarted : " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                if (isFinishing()) return;
                // Each listed code ends the screen with result code 3000 for the caller; unlisted
                // codes leave the page as it is.
                switch (errorCode) {
                    case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                    case WebViewClient.ERROR_FILE_NOT_FOUND:
                    case WebViewClient.ERROR_FILE:
                    case WebViewClient.ERROR_BAD_URL:
                    case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                    case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                    case WebViewClient.ERROR_REDIRECT_LOOP:
                    case WebViewClient.ERROR_TIMEOUT:
                    case WebViewClient.ERROR_IO:
                    case WebViewClient.ERROR_CONNECT:
                    case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                    case WebViewClient.ERROR_AUTHENTICATION:
                    case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                    case WebViewClient.ERROR_HOST_LOOKUP:
                    case WebViewClient.ERROR_UNKNOWN:
                        setResult(3000);
                        finish();
                        break;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handling cancels the load on certificate errors.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebConstants.doNothing("script", "m_webView shouldOverrideUrlLoading 1: " + url);

                Intent intent;

                try {
                    // Every URL is parsed first, and one that cannot be parsed is handed back to
                    // the WebView to load.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    return false;
                }

                try {
                    if (url.endsWith(WebConstants.homePath)) {
                        WebConstants.doNothing("PATH_HOME", "m_webView " + "All the cookies in a string:" + CookieManager.getInstance().getCookie(url));
                    }
                    // An intent: URL starts an outside activity restricted to browsable targets,
                    // with component and selector cleared so the URL cannot name a specific class.
                    // When nothing handles it, the store page for its package opens instead. The
                    // URL itself never loads in the WebView.
                    if (url.startsWith("intent")) {
                        try {
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            if (intent != null) {
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                startActivity(intent);
                            }
                        } catch (URISyntaxException e) {
                        } catch (ActivityNotFoundException activityNotFoundException) {
                            try {
                                String pacName = intent.getPackage();

                                if (pacName != null && !pacName.equals("")) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pacName)));
                                }
                            } catch (ActivityNotFoundException error) {
                                error.printStackTrace();
                                return false;
                            }

                        }
                        return true;

                    }

                    // Store links in web or market form are rewritten to a market: URL with the
                    // same id; a link without an id is consumed without opening anything.
                    if (url.startsWith("https://play.google.com/store/apps/details?id=") || url.startsWith("market://details?id=")) {
                        Uri uri = Uri.parse(url);
                        String pacName = uri.getQueryParameter("id");

                        if (pacName != null && !pacName.equals("")) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pacName)));
                        }
                        return true;
                    }
                } catch (ActivityNotFoundException error) {
                    error.printStackTrace();
                    return false;
                }

                // URLs ending in menuShowParam load in the WebView. This check comes before
                // toAppPrefix, so such a URL loads even if it also contains that prefix.
                if (url.endsWith(WebConstants.menuShowParam)) {
                    return false;
                }

                // A URL containing toAppPrefix after lowercasing is consumed without loading.
                if (url.toLowerCase().contains(WebConstants.toAppPrefix)) {
                    return true;
                }

                if (url.startsWith(WebConstants.smsScheme)) {
                    // SMS and phone links open the matching app only when MainActivity reports
                    // that the device can use it; otherwise a toast is shown. Either way the link
                    // is consumed.
                    if (MainActivity.canSendSms(getApplicationContext())) {
                        Uri uri = Uri.parse(url);
                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                        startActivity(sendIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), "SMS \uc11c\ube44\uc2a4\ub97c \uc774\uc6a9\ud560 \uc218 \uc5c6\ub294 \ub2e8\ub9d0 \uc785\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }
                if (url.startsWith(WebConstants.telScheme)) {
                    if (MainActivity.canPlaceCall(getApplicationContext())) {
                        Uri uri = Uri.parse(url);
                        startActivity(new Intent(Intent.ACTION_DIAL, uri)); // the dialer needs no CALL_PHONE permission
                    } else {
                        Toast.makeText(getApplicationContext(), "\uc804\ud654 \uc11c\ube44\uc2a4\ub97c \uc774\uc6a9\ud560 \uc218 \uc5c6\ub294 \ub2e8\ub9d0 \uc785\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }
                if (url.startsWith(WebConstants.mailtoScheme)) {
                    Uri uri = Uri.parse(url);
                    // A missing mail app shows a toast instead of failing.
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);

                    try {
                        startActivity(sendIntent);
                    } catch (Exception e) {
                        Toast.makeText(SmartBeaconActivity.this, "\uc774\uba54\uc77c \uc571\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // Any remaining non-http scheme is dropped, so only http and https reach the
                // default handling.
                if (!url.startsWith("http")) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return true;
            }
        });
    }
    //endregion

    //region Initialization
    private void initView() {

        // Layout, toolbar and WebView must exist before setupWebView and the first load below.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_smart_beacon);
        binding.setActivity(this);

        setSupportActionBar(binding.toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);

        // The toolbar's up arrow leaves through onBackClicked with the left-to-right animation.
        binding.toolbar.setNavigationOnClickListener(this::onBackClicked);

        setupWebView(binding.webView);
        // The first page is requested with POST, using the url extra from onCreate and site
        // parameters from AppUtils.
        binding.webView.postUrl(AppUtils.getBaseUrl(this, url), AppUtils.buildPostParamsForSite(this, false, ""));

        networkReceiver = new NetworkChangeReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                String status = NetworkUtil.getNetworkStatus(context);
                // Any status other than the Wi-Fi or mobile text counts as offline. A toast is
                // shown and the screen closes, which also stops a scan through finish.
                if (!status.equals(NetworkUtil.wifiStatusText) && !status.equals(NetworkUtil.mobileStatusText)) {
                    showError("\uc778\ud130\ub137\uc744 \ud655\uc778\ud574 \uc8fc\uc138\uc694");
                    finish();
                }

            }
        };

        // Unregistering a receiver that is not registered throws; the empty catch absorbs that
        // before the new receiver is registered.
        try{
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {

        }
        try{
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, intentFilter);
        } catch (Exception e) {

        }
    }
    //endregion


    //region Private Methods

    private String bytesToHex(byte[] bytes) {
        // Writes two uppercase hex digits per byte. %02X prints a negative byte as its unsigned
        // value, so byte -1 gives "FF", and the bytes 0x0A, -1 give "0AFF".
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            result.append(String.format("%02X", b));
        }
        return result.toString();
    }

    /**
     * Checks one requirement at a time and stops at the first one missing. The order is the
     * default adapter, fine location, coarse location, foreground-service location on API 34+, the
     * three nearby-device permissions on API 31+, then Bluetooth being on. Each missing permission
     * triggers a request and a false return. Granting it does not restart the scan, so the page
     * must send its request again.
     */
    private boolean checkBluetoothAndPermissions() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (bluetoothAdapter == null) {
            Toast.makeText(this, "\ube14\ub8e8\ud22c\uc2a4 \uc5f0\uacb0\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (VERSION.SDK_INT >= VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{permission.ACCESS_FINE_LOCATION}, locationRequestCode);
                return false;
            }

            if (ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
                return false;
            }


            if (VERSION.SDK_INT >= VERSION_CODES.UPSIDE_DOWN_CAKE) {
                if(ContextCompat.checkSelfPermission(this, permission.FOREGROUND_SERVICE_LOCATION) == PackageManager.PERMISSION_DENIED){
                    ActivityCompat.requestPermissions(this, new String[]{permission.FOREGROUND_SERVICE_LOCATION}, this.locationRequestCode);
                    return false;
                }
            }
        }

        // Bluetooth permissions (Android 12 and above)
        if (VERSION.SDK_INT >= VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_DENIED ||
                    ContextCompat.checkSelfPermission(this, permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_DENIED ||
                    ContextCompat.checkSelfPermission(this, permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{permission.BLUETOOTH_SCAN, permission.BLUETOOTH_ADVERTISE, permission.BLUETOOTH_CONNECT},
                        bluetoothRequestCode);
                return false;
            }
        }

        // Bluetooth must be enabled
        if (!bluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1002); // on 12+ needs BLUETOOTH_CONNECT, checked above
            // The scan is refused for now; declining the prompt reloads the page through
            // onActivityResult with request code 1002.
            return false;
        }

        return true;
    }

    /**
     * Puts found entries first, in detection order, each copied whole from macIdArray, then one
     * {uuid, mac:""} object per entry not found. For entries A, B, C and foundMacs [C, A], the
     * result is C, A, then B's uuid with an empty mac. A found address listed twice is copied
     * twice, and blank-mac entries always land in the missing part.
     */
    private JSONArray buildResultArray() {
        JSONArray result = new JSONArray();
        JSONObject missing = null;
        try {
            if (this.foundMacs != null && this.foundMacs.size() > 0) {
                for (Object obj : this.foundMacs) {
                    for (int i = 0; i < this.macIdArray.length(); i++) {
                        JSONObject mac_idObj = new JSONObject(this.macIdArray.get(i).toString());
                        if (obj.toString().equalsIgnoreCase(mac_idObj.getString("mac"))) {
                            result.put(mac_idObj);
                        }
                    }
                }
            }
            for (int i = 0; i < this.macIdArray.length(); i++) {
                JSONObject mac_idObj = new JSONObject(this.macIdArray.get(i).toString());
                if (!this.foundMacs.contains(mac_idObj.getString("mac").toUpperCase())) {
                    missing = new JSONObject();
                    try {
                        missing.put("uuid", mac_idObj.getString("uuid"));
                        missing.put("mac", "");
                        result.put(missing);
                    } catch (Exception e2) {
                        showError("Error : \uace0\uac1d\uc13c\ud130\uc5d0 \ubb38\uc758\ud574 \uc8fc\uc138\uc694. (5)");
                    }
                }
            }
        } catch (Exception e3) {
            showError("Error : \uace0\uac1d\uc13c\ud130\uc5d0 \ubb38\uc758\ud574 \uc8fc\uc138\uc694. (4)");
        }
        return result;
    }


    private void parseSmartBeaconData(String data, int type) {
        if (this.searchState != 0) { // a scan is running: keep its state
            showError("Error : \uace0\uac1d\uc13c\ud130\uc5d0 \ubb38\uc758\ud574 \uc8fc\uc138\uc694. (3)");
            return;
        }
        // Fields are cleared before parsing, so a failed parse leaves targetCount at 0 and the
        // check below refuses to scan.
        this.resetState();
        this.requestType = type;
        try {
            JSONObject object = new JSONObject(data);
            // "time" is required; without it the JSON error path runs and scanTimeSeconds stays 0.
            this.scanTimeSeconds = object.getInt("time");
            if (object.has("countType") && object.has("maxCount")) {
                this.countType = object.getInt("countType");
                this.maxCount = object.getInt("maxCount");
            }

            if(object.has("scannerVer")){
                this.scannerVersion = object.getString("scannerVer");
                Log.i("BLE", "scannerVer : " + scannerVersion);
            }

            // List requests carry "mac_id" as an array of objects with "mac" and "uuid". Entries
            // with a blank mac stay in macIdArray for the result but are not counted, so three
            // entries with one blank mac give targetCount 2.
            if (this.requestType == 2) {
                this.macIdArray = new JSONArray();
                this.macList = new ArrayList();
                this.foundMacs = new ArrayList();
                this.macIdArray = object.getJSONArray("mac_id");
                for (int i = 0; i < this.macIdArray.length(); i++) {
                    JSONObject mac_idObj = new JSONObject(this.macIdArray.get(i).toString());
                    if (!(mac_idObj.getString("mac") == null || mac_idObj.getString("mac").trim().isEmpty())) {
                        this.macList.add(mac_idObj.getString("mac").toUpperCase());
                    }
                }
                this.targetCount = this.macList.size();
                Log.d("test - jdoe", "getSmartBeaconData macList : " + this.macList);
            } else if (this.requestType == 1) {
                // Single requests carry "mac_id" as one address string.
                this.targetMac = object.getString("mac_id").toUpperCase();
                this.targetCount = 1;
                Log.d("test - jdoe", "getSmartBeaconData mac_id : " + this.targetMac);
            }
        } catch (JSONException e) {
            showError("Error : \uace0\uac1d\uc13c\ud130\uc5d0 \ubb38\uc758\ud574 \uc8fc\uc138\uc694. (2)");
        }
        if (this.scanTimeSeconds <= 0 || this.targetCount <= 0) { // a running scan was refused above
            showError("Error : \uace0\uac1d\uc13c\ud130\uc5d0 \ubb38\uc758\ud574 \uc8fc\uc138\uc694. (3)");
            return;
        }
        startBleScan();
    }

    /**
     * Detections count only while a request is loaded. A single request succeeds on the first
     * exact match with targetMac. A list request records each listed address once and succeeds
     * when the number found reaches targetCount. resultSent stops later detections from sending a
     * second success.
     */
    private void onBeaconMatch(String beaconId, int rssi) {
        Log.i("BLE", "handleBeaconMatch : " + beaconId);
        try {
            if (this.targetCount > 0) {
                beaconMatchCount++;

                if (this.requestType == 1) {
                    if (this.targetMac.equals(beaconId) && !resultSent) {
                        JSONObject data = new JSONObject();
                        resultSent = true;
                        data.put("result", true);
                        data.put("mac_id", beaconId);
                        // The value stored under "battery" is the rssi argument, which
                        // onMacDetected always passes as 0.
                        data.put("battery", rssi);
                        binding.webView.post(new Runnable() {
                            @Override
                            public void run() {
                                binding.webView.loadUrl("javascript:setSmartBeacon('" + data + "')");
                                // Runs after the page call, so the result reaches the page before
                                // the scan and its timeout are stopped.
                                stopSearch();
                            }
                        });
                    }
                } else if (this.requestType == 2 && this.macList != null && !resultSent && this.macList.contains(beaconId) && !this.foundMacs.contains(beaconId)) {
                    this.foundMacs.add(beaconId);
                    foundAtMatch = beaconMatchCount;
                    binding.webView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress is counted and reported inside the posted runnable, so
                            // foundMacs.size() is read when the runnable runs, not when the
                            // address was found.
                            searchingCount++;
                            if (countType == 1) {
                                currentUuid = "";
                                for (int i = 0; i < macIdArray.length(); i++) {
                                    try {
                                        JSONObject mac_idObj = new JSONObject(macIdArray.get(i).toString());
                                        if (mac_idObj.getString("mac").equalsIgnoreCase(beaconId)) {
                                            currentUuid = mac_idObj.getString("uuid");
                                            break;
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                binding.webView.loadUrl("javascript:searching_device_beacon('" + String.valueOf(searchingCount) + "', '" + currentUuid + "', '" + beaconId + "')");
                            } else if (foundMacs != null) {
                                binding.webView.loadUrl("javascript:count_device_beacon('" + String.valueOf(foundMacs.size()) + "')");
                            }
                        }
                    });

                    // Success comes when the number of distinct found addresses equals
                    // targetCount.
                    if (this.foundMacs != null && this.targetCount == this.foundMacs.size()) {
                        JSONObject data = new JSONObject();
                        resultSent = true;
                        data.put("result", true);
                        data.put("mac_id", buildResultArray());

                        binding.webView.post(new Runnable() {
                            @Override
                            public void run() {
                                // countType 2 receives the full result and countType 1 only the
                                // end marker; other count types get no page call before
                                // stopSearch.
                                if (countType == 2) {
                                    binding.webView.loadUrl("javascript:smart_attend_set('" + String.valueOf(data) + "')");
                                } else if (countType == 1) {
                                    binding.webView.loadUrl("javascript:searching_device_beacon('end', '', '')");
                                }
                                stopSearch();
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region Private Methods (Update dialog show)

    private void onBackClicked(View view) {
        // The animation is set before finish, and finish sets it again after stopping the scan.
        this.overridePendingTransition(R.anim.in_activity_from_left, R.anim.out_activity_to_right);
        finish();
    }

    private void showNearbyDevicesPermissionDialog() {
        // When the cancel button is clicked, the webView must be reloaded.
        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }

        // Back presses and outside taps cannot dismiss this dialog; the positive button opens this
        // app's settings page, where the permission can be granted by hand.
        alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                .setMessage("\uadfc\ucc98 \uae30\uae30 \uad8c\ud55c\uc774 \ud544\uc694\ud569\ub2c8\ub2e4.")
                .setPositiveButton("\ud655\uc778", (dialog, which) -> openNearbyDevicesSettings(dialog, which))
                .setNegativeButton("\ucde8\uc18c", (dialog, which) -> onNearbyDialogCancel(dialog, which))
                .setCancelable(false)
                .create();

        alertDialog.show();
    }

    private void openNearbyDevicesSettings(DialogInterface dialog, int which) {
        // Opens this app's details page in system settings as a new task.
        Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void onNearbyDialogCancel(DialogInterface dialog, int which) {
        // Posting runs the reload on the WebView's thread.
        binding.webView.post(new ReloadAfterNearbyCancelRunnable(this));
    }

    private void showBluetoothEnableDialog() {
        // When the cancel button is clicked, the webView must be reloaded.
        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }

        alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                .setMessage("\ube14\ub8e8\ud22c\uc2a4\ub97c \ucf1c\uc8fc\uc138\uc694.")
                .setPositiveButton("\ud655\uc778", (dialog, which) -> dismissDialog(dialog, which))
                .setNegativeButton("\ucde8\uc18c", (dialog, which) -> onBluetoothDialogCancel(dialog, which))
                .setCancelable(false)
                .create();

        alertDialog.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
    }

    private void onBluetoothDialogCancel(DialogInterface dialog, int which) {
        binding.webView.post(new ReloadAfterBluetoothCancelRunnable(this));
    }

    private void showLocationPermissionDialog() {
        // When the cancel button is clicked, the webView must be reloaded.
        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }

        alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                .setMessage("\uc704\uce58 \uad8c\ud55c\uc774 \ud544\uc694\ud569\ub2c8\ub2e4.")
                .setPositiveButton("\ud655\uc778", (dialog, which) -> openLocationSettings(dialog, which))
                .setNegativeButton("\ucde8\uc18c", (dialog, which) -> onLocationDialogCancel(dialog, which))
                .setCancelable(false)
                .create();

        alertDialog.show();
    }

    private void openLocationSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void onLocationDialogCancel(DialogInterface dialog, int which) {
        binding.webView.post(new ReloadAfterLocationCancelRunnable(this));
    }

    private void showCameraPermissionDialog() {
        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }

        alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                .setMessage("\uce74\uba54\ub77c \uad8c\ud55c\uc774 \ud544\uc694\ud569\ub2c8\ub2e4.")
                .setPositiveButton("\ud655\uc778", (dialog, which) -> openCameraSettings(dialog, which))
                .setNegativeButton("\ucde8\uc18c", (dialog, which) -> dismissCameraDialog(dialog, which))
                .setCancelable(false)
                .create();

        alertDialog.show();
    }

    private static void dismissCameraDialog(DialogInterface dialog, int which) {
    }

    private void openCameraSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Static, so a new toast from any instance cancels the one still showing.
     */
    public static Toast currentToast;

    private void showToast(String message){
        if(currentToast != null){
            // Each new message cancels the previous toast, so rapid errors replace one another
            // instead of queueing.
            currentToast.cancel();
        }

        currentToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        currentToast.show();
    }

    private void startScanTimeout(int scanTimeSeconds) {
        // The page shows its loading bar as the scan starts.
        binding.webView.post(new ShowLoadingBarRunnable(this));

        // The previous Timer is cancelled and replaced because a cancelled Timer rejects new
        // tasks, and onPause cancels the shared one.
        timer.cancel();
        timer = new Timer();
        scanTimeoutTask = new ScanTimeoutTask(this);
        // The delay is the requested seconds plus 100 ms, so 10 seconds give 10100 ms.
        timer.schedule(this.scanTimeoutTask, (scanTimeSeconds * 1000) + 100);
    }
    //endregion


    //region Scan Methods

    private void onMacDetected(String serviceUuid) {
        if (!serviceUuid.isEmpty()) {
            // Keeps the last 12 characters, puts a colon after each pair, then drops the trailing
            // colon: "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF". Both callers pass at least 12
            // characters, a 36-character UUID or a 12-character address.
            String macAddr = serviceUuid.substring(serviceUuid.length() - 12);
            onBeaconMatch(macAddr.replaceAll("(.{2})", "$1:").replaceAll(":$", ""), 0);
        }
    }

    /**
     * Called when the timeout fires. Unless a success was already queued, it reports failure with
     * the partial list, or with an empty mac_id when nothing was found.
     */
    final void sendFinalResult() {
        try {
            if (!resultSent) {
                JSONObject data = new JSONObject();
                data.put("result", false);
                if (this.foundMacs != null && this.foundMacs.size() > 0) {
                    data.put("mac_id", buildResultArray());
                } else {
                    data.put("mac_id", "");
                }


                binding.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // requestType and countType are read when this runs on the WebView's
                        // thread. Single requests get setSmartBeacon; list requests get the end
                        // marker for countType 1 and smart_attend_set otherwise.
                        if (requestType == 1) {
                            binding.webView.loadUrl("javascript:setSmartBeacon('" + data + "')");
                        } else if (requestType == 2) {
                            if (countType == 1) {
                                binding.webView.loadUrl("javascript:searching_device_beacon('end', '', '')");
                            } else {
                                binding.webView.loadUrl("javascript:smart_attend_set('" + data + "')");
                            }
                        }
                        // Calling stopSearch after the page call ends the scan and clears the
                        // request fields.
                        stopSearch();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * "result" false with an empty mac_id is the answer to a request that could not be handled.
     */
    private JSONObject buildEmptyResult() {
        JSONObject result = new JSONObject();
        try {
            result.put("result", false);
            result.put("mac_id", "");
        } catch (Exception e) {
            showError("Error : \uace0\uac1d\uc13c\ud130\uc5d0 \ubb38\uc758\ud574 \uc8fc\uc138\uc694. (1)");
        }
        return result;
    }

    final void showError(String message) {
        // Errors may be reported from any thread; the toast is always shown from the UI thread.
        runOnUiThread(() -> showToast(message));
    }

    @SuppressLint("MissingPermission")
    private void startBleScan() {
        // The scanner is fetched once and reused. A disabled adapter is switched on directly when
        // scan permission allows, before the permission checks below run.
        if (this.bleScanner == null) {
            if (bluetoothAdapter == null) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                if (VERSION.SDK_INT < VERSION_CODES.S || ContextCompat.checkSelfPermission(this, permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                    bluetoothAdapter.enable();
                    Log.i("BLE", "bluetoothAdapter enable");
                } else {
                    showError("Error : \ube14\ub8e8\ud22c\uc2a4 \uc5f0\uacb0\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
                    return;
                }
            }
            this.bleScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        // When any check fails, the page receives permissionDenied('') instead of a result.
        if (this.checkBluetoothAndPermissions()) {
            if (VERSION.SDK_INT < VERSION_CODES.S || ContextCompat.checkSelfPermission(this, permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                List<ScanFilter> filters = new ArrayList();
                // One empty filter matches every advertisement, so all filtering happens in
                // scanCallback.
                filters.add(new ScanFilter.Builder().build());
                ScanSettings settings = null;
                if (VERSION.SDK_INT >= VERSION_CODES.O) {
                    // Asks for low latency, every supported PHY, immediate reports, and extended
                    // as well as legacy advertisements; below API 26 no settings object is built.
                    settings = new ScanSettings.Builder()
                            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                            .setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED)
                            .setReportDelay(0)
                            .setLegacy(false)
                            .build();
                }
                // Checked again after the permission work, so a missing time, no targets or a scan
                // already running never starts the scanner.
                if (this.scanTimeSeconds <= 0 || this.targetCount <= 0 || this.searchState != 0) {
                    showError("Error : \uace0\uac1d\uc13c\ud130\uc5d0 \ubb38\uc758\ud574 \uc8fc\uc138\uc694. (P)");
                    return;
                }
                // The service starts first, then the timeout, then the scanner, and searchState is
                // set last, so stopSearch sees the scan as running only once every part exists.
                startBeaconService();
                startScanTimeoutOnUi(this.scanTimeSeconds);
                this.bleScanner.startScan(filters, settings, this.scanCallback);
                this.searchState = 1;
                return;
            }
            this.binding.webView.post(new Runnable() {
                @Override
                public void run() {
                    binding.webView.loadUrl("javascript:permissionDenied('')");
                }
            });
            return;
        }
        this.binding.webView.post(new Runnable() {
            @Override
            public void run() {
                binding.webView.loadUrl("javascript:permissionDenied('')");
            }
        });
    }

    private void startScanTimeoutOnUi(int scanTimeSeconds) {
        // Hands the timeout setup to the UI thread, where it posts to the WebView and replaces the
        // shared Timer.
        runOnUiThread(() -> startScanTimeout(scanTimeSeconds));
    }
    //endregion

    //region Android Activity Method
    @Override
    public void finish() {
        // Every exit path goes through here, so closing the screen always ends a running scan and
        // stops the service.
        super.finish();
        stopSearch();
        this.overridePendingTransition(R.anim.in_activity_from_left, R.anim.out_activity_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1002 is the enable-Bluetooth prompt from checkBluetoothAndPermissions; declining it
        // reloads the page.
        if (requestCode == 1002) {
            if (resultCode != RESULT_OK) {
                binding.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        binding.webView.loadUrl("javascript:window.location.reload(true)");
                    }
                });
            }
        } else if (resultCode == 2002) {
            // A result code of 2002, with any request code, carries a "mac" extra that is passed
            // to the page's setMacAddress.
            String result = data.getStringExtra("mac");

            binding.webView.post(new Runnable() {
                @Override
                public void run() {
                    binding.webView.loadUrl("javascript:setMacAddress('" + result + "')");
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        // The page url and the opt value are read before initView, which loads the page from url.
        url = intent.getStringExtra("url");
        launchOption = intent.getIntExtra("opt", 1);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled before stopSearch; stopSearch can still run the timeout task
        // directly, since running it does not need the Timer.
        timer.cancel();
        stopSearch();

        try{
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends any scan, so a scan never continues in the background; the page
        // must send its request again on return.
        timer.cancel();
        stopSearch();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case locationRequestCode:
                // Only the first grant result is checked, and for the nearby-device group that is
                // BLUETOOTH_SCAN. A denial shows a settings dialog; a grant does nothing here.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    runOnUiThread(this::showLocationPermissionDialog);
                }
                break;
            case 1002:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    runOnUiThread(this::showBluetoothEnableDialog);
                }

                break;
            case bluetoothRequestCode:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    runOnUiThread(this::showNearbyDevicesPermissionDialog);
                }
                break;
            case cameraRequestCode:
                // A granted camera opens the QR scanner right away, continuing startQRScan.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(SmartBeaconActivity.this, CustomScannerActivity.class);
                    startActivityForResult(intent, 0);
                } else {
                    runOnUiThread(this::showCameraPermissionDialog);
                }
                break;
        }
    }
    //endregion

}
