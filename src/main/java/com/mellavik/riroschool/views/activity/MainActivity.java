/*
 * Hosts the app's main WebView screen: it posts login parameters to the school site, sends in-page
 * links and "to-app" command URLs to native actions, and exposes a JsBridgeListener that page
 * scripts reach through the JavaScriptInterface registered as "Android". onCreate either forwards
 * to IntroActivity or builds the screen, asks for the first missing runtime permission, and calls
 * setupWebView once that permission chain ends; onRequestPermissionsResult carries the chain on.
 * Almost every navigation first reads the saved login Cookie from SessionPrefs, and the single
 * currentDialog field holds whichever alert is showing, so a new alert replaces the old one.
 * onActivityResult dispatches on request codes (file choosers 2 and 3, side pages 99, update flow,
 * Bluetooth 1002) and on special result codes for logout, error display and the student card.
 * While a student card page is open, a media content observer watches for new images, and the
 * bridge starts and stops BLE advertising.
 */
package com.mellavik.riroschool.views.activity;

import static app.prefs.AppUtils.buildPostParams;
import static app.prefs.AppUtils.buildPostParamsForSite;
import static app.prefs.AppUtils.getBaseUrl;
import static app.prefs.AppUtils.isAllowedHost;
import static app.prefs.WebConstants.homePath;
import static app.prefs.WebConstants.toAppPrefix;
import static app.prefs.WebConstants.toAppPrefixCamel;
import static app.prefs.WebConstants.backWebAppScript;
import static app.prefs.WebConstants.changeMainCommand;
import static app.prefs.WebConstants.changeMenuCommand;
import static app.prefs.WebConstants.doNothing;
import static app.prefs.WebConstants.fileDownloadCommand;
import static app.prefs.WebConstants.getCookieDomain;
import static app.prefs.WebConstants.goWebAppScript;
import static app.prefs.WebConstants.landScapeCommand;
import static app.prefs.WebConstants.linkCommand;
import static app.prefs.WebConstants.logError;
import static app.prefs.WebConstants.mailtoScheme;
import static app.prefs.WebConstants.menuShowParam;
import static app.prefs.WebConstants.movePageCommand;
import static app.prefs.WebConstants.myPagePath;
import static app.prefs.WebConstants.progressBarCommand;
import static app.prefs.WebConstants.separatorTwo;
import static app.prefs.WebConstants.separatorOne;
import static app.prefs.WebConstants.setBadgeCommand;
import static app.prefs.WebConstants.showImageCommand;
import static app.prefs.WebConstants.smsScheme;
import static app.prefs.WebConstants.telScheme;
import static app.prefs.WebConstants.userPath;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;

import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.mellavik.riroschool.R;
import com.mellavik.riroschool.sample.viewController.activity.BeaconAttendanceManagerActivity;
import com.mellavik.riroschool.service.NetworkChangeReceiver;
import com.mellavik.riroschool.upload.JavaScriptInterface;
import com.mellavik.riroschool.views.dialog.LoadingDialogManager;
import com.mellavik.riroschool.views.dialog.LoadingOverlayFragment;
import com.mellavik.riroschool.views.dialog.NoNetworkDialog;

import org.json.JSONObject;

import app.prefs.AppUtils;
import app.prefs.NetworkUtil;
import app.prefs.SessionPrefs;
import app.databinding.layouts.ActivityMainBinding;
import bridge.JsBridgeListener;
import model.Cookie;
import net.SpeedChecker;
import loading.LoadingDialogs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bottom-bar tab views route their clicks to onClick through the View.OnClickListener interface,
 * and data-bound buttons call btnClick; both act only through the shared binding and WebView.
 */
public class MainActivity extends RiroActivity implements View.OnClickListener {
    /**
     * Holds the most recently created or resumed activity; the media observers use it as their
     * Context for queries and for registering and unregistering themselves.
     */
    public static MainActivity instance;
    private ActivityMainBinding binding;

    /**
     * Holds the pending WebView file-chooser callback from onShowFileChooser until
     * handleFileChooserResult answers it. Each callback is answered exactly once, with URIs or
     * with null, and then cleared. If one is left unanswered the page cannot open another chooser.
     */
    private ValueCallback fileChooserCallback;
    /**
     * Lazily built by showLoadingDialog and shown or hidden by the progress-bar command in
     * handleAppScheme; it is separate from the LoadingDialogManager spinner used by startLoading.
     */
    private AlertDialog loadingDialog;

    /**
     * The one app-compat alert currently on screen. Every helper that shows an alert first
     * dismisses a showing one, so two of these alerts never stack.
     */
    private androidx.appcompat.app.AlertDialog currentDialog;

    /**
     * Camera capture target that onShowFileChooser creates in the public Pictures folder.
     * resolvePhotoUri reads it on Q and later, and handleFileChooserResult deletes it if the
     * camera left it empty.
     */
    private File photoFile;
    /**
     * On releases before Q this is set to "file:" plus the photo's absolute path, and
     * resolvePhotoUri falls back to it when the chooser returns no data string.
     */
    private String photoPath;

    /**
     * Request codes for the permission chain in onCreate and onRequestPermissionsResult. These
     * final fields are set from constants, which lets them serve as case labels in the switch.
     */
    private final int phoneRequestCode = 110;
    private final int storageRequestCode = 120;
    private final int callRequestCode = 130;
    private final int cameraRequestCode = 140;
    private final int cameraScanRequestCode = 141;
    private final int bluetoothRequestCode = 150;

    /**
     * URL of the last finished page. onPageFinished compares it with the new URL to detect leaving
     * the student card page, so it is assigned only at the end of that callback. onPause clears
     * it, and onResume and the media observers overwrite it with the WebView's current URL.
     */
    private String currentUrl = "";
    /**
     * Last page whose load started and was not message.php; the message-close button reloads it,
     * or goes to the home tab when it is empty.
     */
    private String lastUrl = "";
    private DownloadManager downloadManager;

    /**
     * Filled only from getDeviceNumber, which returns an empty string, so this stays empty.
     */
    private String phoneNumber = "";
    private SharedPreferences prefs;

    /**
     * Index of the page's upload slot from openFileChoose, starting at -1. notifyFileChosen builds
     * the element id "upfile" + index from it and passes it back to the page's completion
     * callback.
     */
    private int fileChooserIndex = -1;
    /**
     * openFileChoose sets this to false so that onResume skips its work while the bridge file
     * picker is in front. onActivityResult sets it back to true before any of its early returns.
     */
    private Boolean resumeAllowed = true;

    // 타이머 체크
    private long lastBackPressTime = 0;
    /**
     * Start of the current one-second tap window for countTapsForPopup. lastBackPressTime, just
     * above, drives the two-second double-back-to-exit check in onBackPressed.
     */
    private long lastTapTime = 0;
    /**
     * Count of quick repeat taps on the home tab; most other tab and menu actions reset it to 0,
     * so only uninterrupted home taps add up to the reset dialog.
     */
    private int tapCount = 0;
    private boolean debugMode = false;
    private boolean realTimeLogEnabled = false;

    // 인터넷 연결 상태
    private NetworkChangeReceiver networkReceiver;
    /**
     * Process-wide CookieManager set in onCreate before setupWebView, which uses it to allow
     * third-party cookies for the WebView.
     */
    public CookieManager cookieManager;
    /**
     * Created in onCreate but also lazily re-created at each use site, because several callbacks
     * may run before or after onCreate assigns it.
     */
    private NoNetworkDialog noNetworkDialog;

    /**
     * Timeout fallback posted by requestReview that tells the page the review failed;
     * onReviewTaskComplete and onDestroy remove it so it cannot fire after a real outcome.
     */
    private Runnable reviewRunnable;

    /**
     * Created in setupInAppUpdate; startAppUpdate and the result checks return early or skip work
     * while it is null.
     */
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateListener;
    /**
     * Set by the bridge's setInAppUpdateMode to whether the update was forced; a non-OK update
     * result retries only when this is true.
     */
    private boolean updateAvailable;
    private static final int REQUEST_CODE_UPDATE = 1006; //앱 업데이트

    /**
     * Posted on the WebView with a delay to hide the LoadingDialogManager spinner. Every caller
     * removes a pending copy before posting a new one, so the delay always counts from the latest
     * request.
     */
    private Runnable hideLoadingRunnable = () -> dismissLoadingDialog();
    /**
     * Set by onReceivedError and cleared at each onPageStarted. While it is true, onPageFinished
     * leaves the error layout (replaceLayout) visible instead of hiding it.
     */
    private boolean pageErrorShown = false;

    // 블루투스 어드밴스 코드
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Obtained when advertising is switched on. It is kept so that onPageFinished and
     * setAdvertiseMode option 0 can stop advertising with the same callback.
     */
    private BluetoothLeAdvertiser bleAdvertiser;
    /**
     * The tel: URI saved while CALL_PHONE is being requested; the callRequestCode result opens the
     * dialer with it.
     */
    private Uri pendingCallUri;

    /**
     * Set when onCreate or onNewIntent has just processed a deepLink extra, so the onResume that
     * follows does not process it again; every onResume clears it.
     */
    private boolean deepLinkHandled = false;

    /**
     * Set by onNewIntent when a notification switched the saved login; the next home page to
     * finish loading then opens the message page and clears it.
     */
    private boolean pendingNotificationOpen = false;

    /**
     * Created during field initialization on the thread that builds the activity, so the review
     * runnables it posts run on the main thread.
     */
    private Handler mainHandler = new Handler();

    //스피드 테스트 로딩 오버레이 프라그먼트
    private LoadingOverlayFragment loadingFragment;

    /**
     * Registered under the name "Android" in setupWebView; setActivityCallback passes it
     * webAppBridgeListener, where the page's calls end up.
     */
    JavaScriptInterface jsInterface = new JavaScriptInterface();

    /**
     * Registered only by ensureBluetoothEnabled on releases before S, and unregistered in onPause
     * inside a try because it may never have been registered. It reads the state extra but takes
     * no action on it.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            }
        }
    };

    private static void noOpAlertClick(DialogInterface d, int w) {
    }

    /**
     * Shown from handleFileChooserResult when the chosen document comes from one of the two
     * rejected cloud storage providers. The callback has already been cleared at that point, so
     * the page receives null.
     */
    private void showUnsupportedUploadDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this, R.style.CustomAlertDialog)
                .setMessage("지원하지 않는 업로드 방식입니다.")
                .setPositiveButton("확인", (d, w) -> noOpAlertClick(d, w))
                .setCancelable(false)
                .create();
        currentDialog.show();
    }

    /**
     * Click handler of the error layout's retry button. Offline, it shows the no-network dialog,
     * which keeps checking the connection. Online, it shows the spinner, schedules hiding it after
     * 3000 ms in case no page event hides it sooner, and reloads the current URL.
     */
    private void onHomeClick(View v) {
        if (NetworkUtil.getNetworkType(MainActivity.this) == NetworkUtil.NETWORK_NONE) {
            if (noNetworkDialog == null) {
                noNetworkDialog = new NoNetworkDialog(MainActivity.this);
            }
            if (!noNetworkDialog.isShowing() && !isFinishing()) {
                noNetworkDialog.show();
                noNetworkDialog.startCheck();
            }
        } else {
            // Drops any earlier hide timer so the 3-second limit starts from this click.
            binding.webView.removeCallbacks(hideLoadingRunnable);
            LoadingDialogManager.getInstance().dismissLoading();

            LoadingDialogManager.getInstance().showLoading(MainActivity.this);

            binding.webView.postDelayed(hideLoadingRunnable, 3000);
            String reloadUrl = binding.webView.getUrl();
            if (reloadUrl != null) {
                doNothing("DLog::reloadURL::", reloadUrl);
            }
            binding.webView.reload();
        }
    }

    /**
     * Same offline check as onHomeClick. When online it runs onClick with the home tab view, so
     * what happens then depends on which case of onClick that view's id matches.
     */
    private void onTopLogoClick(View v) {
        if (NetworkUtil.getNetworkType(MainActivity.this) == NetworkUtil.NETWORK_NONE) {
            if (noNetworkDialog == null) {
                noNetworkDialog = new NoNetworkDialog(MainActivity.this);
            }
            if (!noNetworkDialog.isShowing() && !isFinishing()) {
                noNetworkDialog.show();
                noNetworkDialog.startCheck();
            }
        } else {
            onClick(binding.homeTab);
        }
    }

    /**
     * DownloadListener path for links the WebView itself cannot show. It guesses a file name from
     * the URL, Content-Disposition and MIME type, decodes percent escapes, copies the WebView's
     * cookies so that downloads needing a login still succeed, and enqueues the file into the
     * public Downloads folder. Any exception is only logged, so a failed download gives the user
     * no message.
     */
    private void startFileDownload(String url, String userAgent, String disposition, String mimetype, long contentLength) {
        try {
            Log.d("TestLog", "FileUrl : " + url);

            String fileName = URLUtil.guessFileName(url, disposition, mimetype);
            doNothing("script", "fileName : " + fileName + ", " + url);

            Uri downloadUri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            // File Download Setting
            request.allowScanningByMediaScanner();
            // Keeps the system notification after completion. This path never sets downloadId, so
            // downloadCompleteReceiver shows no toast for these downloads.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            String localFileName;
            try {
                // Percent-decodes the guessed name for the title and file name, e.g.
                // "report%20v2.pdf" becomes "report v2.pdf". If decoding is not possible, the raw
                // name is used.
                localFileName = URLDecoder.decode(fileName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                localFileName = fileName;
            }

            // Cookie header for the download URL's host, taken from the WebView's cookie store,
            // because DownloadManager runs its own HTTP request.
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                request.addRequestHeader("Cookie", cookie);
            }

            request.setTitle(localFileName);
            request.setDescription("파일 다운로드 중...");
            // Use MimeTypeMap + HWP fallback
            String mimeType2 = null;
            // The MIME type comes from the URL's extension rather than from the server's mimetype
            // argument; for "hwp" and "hwpx" extensions with no system mapping it falls back to
            // application/x-hwp.
            String ext = MimeTypeMap.getFileExtensionFromUrl(url);
            if (ext != null) {
                mimeType2 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                if (mimeType2 == null && ("hwp".equalsIgnoreCase(ext) || "hwpx".equalsIgnoreCase(ext))) {
                    mimeType2 = "application/x-hwp";
                }
            }
            // When no type can be derived, the request keeps DownloadManager's default.
            if (mimeType2 != null) request.setMimeType(mimeType2);
            // 다운로드 받을 파일 경로 셋팅
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, new File(localFileName).getName()); // 디코딩된 이름도 Downloads 안에
            // Start download
            downloadManager.enqueue(request);

        } catch (Exception e) {
            doNothing("error", e.getMessage());
        }
    }

    private void onTopLogoMenuClick(View v) {
        // Opens the page menu by calling its showMenu() script, but only when a non-empty session
        // is saved and the error layout is hidden. It also resets the tap counter.
        Cookie loginCookie = SessionPrefs.getCookie(MainActivity.this);
        if (loginCookie != null && loginCookie.session != null && !loginCookie.session.isEmpty()) {
            if (binding.replaceLayout.getVisibility() != View.VISIBLE) {
                binding.webView.loadUrl("javascript:showMenu()");
                tapCount = 0;
            }
        }
    }

    private void onSearchBeaconClick(View v) {
        openBeaconAttendance();
    }

    /**
     * Static so that hideLoadingRunnable can refer to it during field initialization; it closes
     * the shared LoadingDialogManager spinner.
     */
    private static void dismissLoadingDialog() {
        LoadingDialogManager.getInstance().dismissLoading();
    }

    // 앱 강제 업데이트 재시도 성공
    private void startForcedUpdate(AppUpdateInfo info) {
        // Retries the update as forced after onActivityResult saw a non-OK result while
        // updateAvailable was set.
        startAppUpdate(info, true);
    }

    private void onForcedUpdateFailed(Exception e) {
        // When the retry cannot fetch update info, the user is sent to the store listing for this
        // package through the market: scheme.
        Log.e("devlog", "강제 업데이트 재시도 오류", e);
        Toast.makeText(MainActivity.this, "업데이트 재시도 실패. Play 스토어에서 업데이트해 주세요.", Toast.LENGTH_LONG).show();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    /**
     * Sends an uploaded file to the page in two steps. First it writes the Base64 text into the
     * input with id "upfile<index>", then it calls androidFileChooseComplete(index, name, mime,
     * base64). The name is the cache copy's name from copyUriToCache (upload_<millis>), not the
     * picked file's original name. Both scripts need the UI thread.
     */
    private void notifyFileChosen(String base64, File file, String mimeType) {
        String JS = "javascript:var element = document.getElementById(\"upfile" + fileChooserIndex + "\").value = '" + base64 + "'";
        String JS_CALL = "javascript:androidFileChooseComplete('" + fileChooserIndex + "','" + file.getName() + "','" + mimeType + "','" + base64 + "')";
        binding.webView.loadUrl(JS);
        binding.webView.loadUrl(JS_CALL);
    }

    /**
     * Runs on the single-thread executor started for request code 3. It copies the picked content
     * into the cache, reads it fully as Base64 and then posts to the UI thread, because loadUrl
     * must run there. A failure is printed and the page is never told.
     */
    private void handleChosenFile(Uri uri, String mimeType){
        try {
            File file = copyUriToCache(uri);  // Uri → File
            String base64 = readFileBase64(file);
            doNothing("script", "file : " + file + ", " + mimeType + ", " + file.getName());

            runOnUiThread(() -> {
                notifyFileChosen(base64, file, mimeType);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Success action given to checkNetworkSpeed in onCreate; it only logs, and the overlay is
     * removed later by onPageFinished.
     */
    private static void logNetworkMeasureEnd(){
        Log.d("Network", "Network 측정 끝");
    }

    /**
     * Confirm action of the reset dialog that countTapsForPopup opens; AppUtils.resetApp does the
     * actual data and cache reset.
     */
    private void resetAppData(DialogInterface dialog, int id) {
        AppUtils.resetApp(MainActivity.this);
    }

    private static void noOpResetClick(DialogInterface d, int w) {
    }

    /**
     * Non-cancelable confirm for the hidden data and cache reset; only the confirm button runs
     * resetAppData.
     */
    private void showResetDataDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this, R.style.CustomAlertDialog)
                .setMessage("데이터/캐시 초기화를 진행하시겠습니까?")
                .setPositiveButton("확인", (d, w) -> resetAppData(d, w))
                .setNegativeButton("취소", (d, w) -> noOpResetClick(d, w))
                .setCancelable(false)
                .create();
        currentDialog.show();
    }

    /**
     * Opens this app's system details page in a new task so the user can grant the camera
     * permission by hand.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Sets up the WebView and posts the login page. It is called at the end of the permission
     * chain, from onCreate or from onRequestPermissionsResult, and each call re-applies the
     * settings, clients and listeners and posts the login page again. The order matters: the
     * JavaScript interface and clients must be attached before the final postUrl, or the first
     * page loads without them.
     */
    private void setupWebView(){
        final String TAG = "script";
        doNothing(TAG, "m_strPhone : " + phoneNumber);

        setSupportActionBar(binding.toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was just called
        // with the toolbar.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The error layout's retry button reloads, and the toolbar home button behaves like the
        // home tab; both first check the network.
        binding.replaceButton.setOnClickListener(this::onHomeClick);
        binding.homeButton.setOnClickListener(this::onTopLogoClick);

        // Gives the JavaScriptInterface this activity's bridge listener, so page calls on
        // window.Android land in webAppBridgeListener.
        jsInterface.setActivityCallback( webAppBridgeListener );

        WebSettings webSettings = binding.webView.getSettings();
        // Blocks http sub-resources on https pages, so every resource of the school site must be
        // served over https.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // Third-party cookies are needed because the portal and the school sites sit on different
        // hosts and share the login session.
        cookieManager.setAcceptThirdPartyCookies(binding.webView, true);

        // For JavaScript
        webSettings.setJavaScriptEnabled(true);

        // For ZoomControls
        webSettings.setBuiltInZoomControls(true);

        // For fit the Web Size
        webSettings.setLoadWithOverviewMode(true);
        // Together with overview mode, pages without a narrow viewport are laid out at desktop
        // width and zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);

        // For hide the ZoomBar
        webSettings.setDisplayZoomControls(false);

        // For Zoom
        webSettings.setSupportZoom(true);

        // With multiple windows off, window.open does not create a separate view; onCreateWindow
        // below sends any new window into this same WebView.
        webSettings.setSupportMultipleWindows(false);

        // For JavaScript Open Window
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Database and DOM storage are needed by the site's scripts; the default encoding applies
        // only to pages that declare no charset.
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // For Cache
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // For WebView Font Zoom (Default)
        webSettings.setTextZoom(100);

        // Exposes jsInterface to page scripts as window.Android; every page loaded in this WebView
        // can call it.
        binding.webView.addJavascriptInterface(jsInterface, "Android");
        logSdkVersion(binding.webView);

        // Lets scripts in file: pages read other files and any origin; these settings have no
        // effect on pages loaded over http(s).
        binding.webView.getSettings().setAllowFileAccessFromFileURLs(true);
        binding.webView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        // Software and hardware layers are both turned off, so the WebView draws with the window's
        // normal rendering.
        binding.webView.setLayerType(View.LAYER_TYPE_NONE, null);

        binding.webView.setWebViewClient(new WebViewClient() {
            // Runs after each main-frame load and works through several steps in order: hide the
            // error or overlay, update the develop flag and bottom icons, stop BLE when leaving
            // the student card, flush cookies, inject the FCM token on the user page, open a
            // pending notification on the home page, update the tab icons, and finally record
            // currentUrl.
            @Override
            public void onPageFinished(WebView view, String url) {
                final String TAG = "script";

                // When the load failed, onReceivedError has set pageErrorShown, so the error
                // layout stays up and the maintenance overlay is kept.
                if(!pageErrorShown) {
                    binding.replaceLayout.setVisibility(View.GONE);
                    // The overlay is removed automatically only when serverMaintenance did not
                    // show it on purpose (loadingShown is false) and the page is not the login
                    // page.
                    if (loadingFragment != null && loadingFragment.isAdded() && !loadingShown && !url.contains("login.php")) {
                        dismissLoadingOverlay();
                    }
                }

                // Reaching a URL that contains the portal host marker turns develop mode off and
                // hides the develop label.
                if (url.contains("portal.example")) {
                    SessionPrefs.setDevelopMode(MainActivity.this, false);
                    binding.developText.setVisibility(View.GONE);
                }

                // On an allowed host the bar shows the portal-home and school icons; on any other
                // host it shows the school-home and portal icons.
                if (isAllowedHost(url)) {
                    binding.portalImage.setVisibility(View.GONE);
                    binding.homeImage.setVisibility(View.GONE);
                    binding.portalHomeImage.setVisibility(View.VISIBLE);
                    binding.schoolImage.setVisibility(View.VISIBLE);
                }else{
                    // 하단메뉴 학교홈 아이콘 안보이게
                    binding.schoolImage.setVisibility(View.GONE);
                    binding.portalHomeImage.setVisibility(View.GONE);
                    binding.homeImage.setVisibility(View.VISIBLE);
                    binding.portalImage.setVisibility(View.VISIBLE);
                }

                // 학생증에서 나가는 경우, BLE Advertising 중단
                if (currentUrl != null && currentUrl.contains("student_card.php") && !url.contains("student_card.php")) {
                    // Leaving the student card page stops BLE advertising. On S and later, a
                    // missing advertise or connect permission is requested with code 1005, whose
                    // result stops advertising with option 0. The return skips the rest of this
                    // callback for that load, including the cookie flush, token injection and the
                    // currentUrl update.
                    if (bluetoothAdapter != null && bleAdvertiser != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                                (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED ||
                                        ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)) {
                            ActivityCompat.requestPermissions(
                                    MainActivity.this,
                                    new String[]{
                                            Manifest.permission.BLUETOOTH_ADVERTISE,
                                            Manifest.permission.BLUETOOTH_CONNECT
                                    },
                                    1005 // 요청 코드
                            );
                            return; // 권한이 없으면 중단
                        }
                        bleAdvertiser.stopAdvertising(advertiseCallback);
                        Log.d("BLE", "BLE Advertising STOP");
                    }
                }

                Log.d("urlTest", "m_webView url : " + url);

                // Writes the in-memory cookies to storage so the session survives if the process
                // is killed.
                CookieManager.getInstance().flush();
                doNothing(TAG, "m_webView - onPageFinished : " + url);
                // On the user page without an "ID=" parameter, the FCM token is written into both
                // the phoneid and phoneid_fcm fields, so the site receives it with its form. The
                // stored gcmToken is only logged.
                if (url.contains(userPath) && !url.contains("ID=")) {
                    final String gcmToken = prefs.getString("gcmToken", "");
                    final String fcmToken = AppUtils.getFcmToken(MainActivity.this);
                    doNothing(TAG, "m_webView onPageFinished token : " + gcmToken);
                    final String strJScript = "javascript:var element = document.getElementById(\"phoneid\").value = '" + fcmToken + "'";
                    doNothing(TAG, "m_webView onPageFinished js1 : " + strJScript);
                    binding.webView.loadUrl(strJScript);
                    final String fcmFieldScript = "javascript:var element = document.getElementById(\"phoneid_fcm\").value = '" + fcmToken + "'";
                    doNothing(TAG, "m_webView onPageFinished js3 : " + fcmFieldScript);
                    binding.webView.loadUrl(fcmFieldScript);
                }
                // The home page is the point where a notification launch is finished. That happens
                // when the launch intent still holds both notification extras, or when onNewIntent
                // set pendingNotificationOpen after switching the login. The extras are removed
                // first so that later home loads do not open the message page again.
                if(url.contains(homePath)) {
                    logError("PATH_HOME ");
                    Intent intent = getIntent();
                    if ((intent.hasExtra("noti_id") && intent.hasExtra("noti_siteId")) || pendingNotificationOpen) {
                        logError("intent Main init : " + intent.getStringExtra("noti_id") + ", siteId : " + intent.getStringExtra("noti_siteId"));
                        pendingNotificationOpen = false;
                        getIntent().removeExtra("noti_id");
                        getIntent().removeExtra("noti_siteId");
                        openMessagePage(intent.getStringExtra("push_link"));
                    }
                }
                super.onPageFinished(view, url);

                // Must run before currentUrl is replaced, and the currentUrl assignment must stay
                // last, because the student-card check above compares against the previous page.
                updateNavIcons(url);

                currentUrl = url;
            }

            // Clears the error flag for the new load. It shows the close button only on
            // message.php and otherwise remembers the URL in lastUrl, so closing the message page
            // goes back to where the user was.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageErrorShown = false;
                if(!url.contains("message.php")) {
                    setMessageLayoutVisible(true);
                    lastUrl = url;
                }else{
                    setMessageLayoutVisible(false);
                }
                super.onPageStarted(view, url, favicon);
            }

            // Handles main-frame load failures through the legacy callback. For the listed
            // network, SSL, file and scheme errors it shows the no-network dialog when the device
            // is offline, and always marks the page as failed and shows the error layout with its
            // retry button. Other error codes change nothing.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                if (isFinishing()) return;

                switch (errorCode) {
                    case WebViewClient.ERROR_AUTHENTICATION:
                    case WebViewClient.ERROR_BAD_URL:
                    case WebViewClient.ERROR_CONNECT:
                    case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                    case WebViewClient.ERROR_FILE:
                    case WebViewClient.ERROR_FILE_NOT_FOUND:
                    case WebViewClient.ERROR_HOST_LOOKUP:
                    case WebViewClient.ERROR_IO:
                    case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                    case WebViewClient.ERROR_REDIRECT_LOOP:
                    case WebViewClient.ERROR_TIMEOUT:
                    case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                    case WebViewClient.ERROR_UNKNOWN:
                    case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                    case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                        int status = NetworkUtil.getNetworkType(MainActivity.this);
                        if (status == NetworkUtil.NETWORK_NONE) {
                            if (noNetworkDialog == null) {
                                noNetworkDialog = new NoNetworkDialog(MainActivity.this);
                            }
                            if (!noNetworkDialog.isShowing() && !isFinishing()) {
                                noNetworkDialog.show();
                                noNetworkDialog.startCheck();
                            }
                        }

                        pageErrorShown = true;
                        // binding and its view are checked again because this callback can arrive
                        // while the activity is being torn down.
                        if (binding != null && binding.replaceLayout != null && !isFinishing() && !isDestroyed()) {
                            binding.replaceLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }

            // HTTP error statuses and SSL errors use the default handling; the SSL default cancels
            // the load.
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            // Decides who handles a navigation, checking in this order: intent: URIs, store links,
            // the portal menu suffix, to-app commands, sms:, tel:, mailto:, then anything that is
            // not an http portal URL. Returning true stops the WebView from loading the URL;
            // returning false lets it load.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                final String TAG = "script";
                Intent intent;
                doNothing(TAG, "m_webView shouldOverrideUrlLoading 1: " + url);
                try {
                    // Parsing with the intent scheme first checks that the URL is well formed; a
                    // URL that cannot be parsed is handed back to the WebView to load as it is.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    return false;
                }
                try {
                    if (url.endsWith(homePath)) {
                        doNothing("PATH_HOME", "m_webView All the cookies in a string:" + CookieManager.getInstance().getCookie(url));
                    }
                    // For intent: links, the component and selector are removed and BROWSABLE is
                    // added, so the system only picks activities that accept links from browsers.
                    // If none is installed, the store page for the intent's package opens instead,
                    // when the intent names a package.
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
                        } catch (ActivityNotFoundException e) {
                            try {
                                String packagename = intent.getPackage();
                                if (packagename != null && !packagename.equals("")) {
                                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename));
                                    startActivity(marketIntent);
                                }
                            } catch (ActivityNotFoundException f) {
                                f.printStackTrace();
                                return false;
                            }
                        }
                        return true;
                    } else if (url.startsWith("https://play.google.com/store/apps/details?id=") || url.startsWith("market://details?id=")) {
                        // A store details link is reopened through the market: scheme with the
                        // same id, e.g. a details link with id=x.y opens the market details page
                        // for x.y; without an id nothing opens, but the WebView still does not
                        // load it.
                        Uri uri = Uri.parse(url);
                        String id = uri.getQueryParameter("id");
                        if (id != null && !id.equals("")) {
                            String marketUrl = "market://details?id=";
                            Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl + id));
                            startActivity(storeIntent);
                        }
                        return true;
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }

                // A portal URL ending in the menu-show parameter is reloaded without that suffix.
                if (url.endsWith(menuShowParam) && isPortalUrl(url)) {
                    doNothing(TAG, "m_webView appMenu  : " + url);
                    String strChanged = url.replace(menuShowParam, "");
                    binding.webView.loadUrl(strChanged);
                    return false;
                } else if (url.toLowerCase().contains(toAppPrefix)) {
                    // The prefix is removed in both of its spellings, and the rest is split on
                    // separatorTwo into separate commands, e.g. prefix + "A" + separatorTwo + "B"
                    // runs handleAppScheme("A") and then handleAppScheme("B"). The lowercase check
                    // finds either spelling, but only the two exact spellings are removed.
                    String args = url.replace(toAppPrefix, "").replace(toAppPrefixCamel, "");
                    doNothing(TAG, " m_webView toApp : " + args);
                    String[] toAppParams = args.split(separatorTwo);
                    for (int i = 0; i < toAppParams.length; i++) {
                        doNothing(TAG, "m_webView " + i + " : " + toAppParams[i]);
                        handleAppScheme(toAppParams[i]);
                    }
                    return true;
                } else if (url.startsWith(smsScheme)) {
                    // canSendSms only checks whether any activity handles sms:, so devices without
                    // messaging get a toast instead of a crash.
                    if (canSendSms(getApplicationContext())) {
                        Uri smsUri = Uri.parse(url);
                        Intent intentSms = new Intent(Intent.ACTION_SENDTO, smsUri);
                        startActivity(intentSms);
                    } else {
                        Toast.makeText(getApplicationContext(), "SMS 서비스를 이용할 수 없는 단말 입니다.", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (url.startsWith(telScheme)) {
                    if (canPlaceCall(getApplicationContext())) {
                        // The URI is kept because the permission result arrives asynchronously;
                        // the callRequestCode case dials with it once CALL_PHONE is granted.
                        pendingCallUri = Uri.parse(url);
                        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CALL_PHONE}, callRequestCode);
                        } else {
                            startActivity(new Intent(Intent.ACTION_DIAL, pendingCallUri));
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "전화 서비스를 이용할 수 없는 단말 입니다.", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (url.startsWith(mailtoScheme)) {
                    // mailto: opens the chosen mail app; without one the exception is caught and a
                    // toast explains.
                    Uri mailtoUri = Uri.parse(url);
                    Intent intentMail = new Intent(Intent.ACTION_SENDTO, mailtoUri);
                    try {
                        startActivity(intentMail);
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, "이메일 앱을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (!url.startsWith("http") || !isPortalUrl(url)) { // 포털 밖의 페이지는 브라우저로
                    // Reached for non-http schemes and for http(s) hosts outside the portal; they
                    // open in an external app, and a missing handler is ignored. Returning true
                    // means the WebView never shows these pages.
                    try {
                        Uri unknownUri = Uri.parse(url);
                        Intent intentUnknown = new Intent(Intent.ACTION_VIEW, unknownUri);
                        startActivity(intentUnknown);
                    } catch (Exception e) {
                    }
                    return true;
                } else {
                    // Only portal http(s) URLs reach this point and load inside the WebView.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        // Every download the page starts goes straight to startFileDownload without a confirm
        // dialog; the file command in handleAppScheme asks first.
        binding.webView.setDownloadListener((url, userAgent, disposition, mimetype, contentLength) -> {
            startFileDownload(url, userAgent, disposition, mimetype, contentLength);
        });

        binding.webView.setWebChromeClient(new WebChromeClient() {
            // For Console Log
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks every console message as handled, so the WebView's default
                // console logging does not run.
                if (debugMode) {
                    new StringBuilder()
                            .append("\n")
                            .append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date(System.currentTimeMillis())))
                            .append(" :: ")
                            .append(consoleMessage.message());
                }
                return true;
            }

            // Sends a requested new window into this same WebView, so its content replaces the
            // current page instead of opening a second view.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(binding.webView);
                resultMsg.sendToTarget();
                return true;
            }

            // Opens a system chooser for the page's file input. Any unanswered earlier callback is
            // answered with null first. A camera capture intent is offered next to the content
            // picker when one can be prepared. The result returns to onActivityResult with request
            // code 2.
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                final String TAG = "MainActivity";

                doNothing(TAG, "5.0+");
                Intent cameraIntent = null;
                if (fileChooserCallback != null) {
                    fileChooserCallback.onReceiveValue(null);
                    fileChooserCallback = null;
                }
                fileChooserCallback = filePathCallback;

                // If no camera app resolves, the bare capture intent is still offered without an
                // output URI.
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", photoPath);
                    } catch (IOException ex) {
                        Log.e(getClass().getName(), "Unable to create Image File", ex);
                    }

                    // From Q on, the photo file is shared through the app's FileProvider
                    // authority; older releases pass a plain file URI and record it in photoPath
                    // for resolvePhotoUri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (photoFile != null) {
                            Uri photoUri = FileProvider.getUriForFile(
                                    MainActivity.this,
                                    "com.mellavik.riroschool.provider",
                                    photoFile
                            );
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            cameraIntent = takePictureIntent;
                        }
                    } else if (photoFile != null) {
                        photoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        cameraIntent = takePictureIntent;
                    }
                } else {
                    cameraIntent = takePictureIntent;
                }

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("*/*");
                // The multiple-selection extra is set only when the page's input asked for more
                // than one file.
                if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                    contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }

                // Chooser
                Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "첨부파일 선택");
                // The camera intent is added as an extra entry in the chooser next to the document
                // picker.
                if (cameraIntent != null) {
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{cameraIntent});
                }
                startActivityForResult(chooserIntent, 2);
                return true;
            }
        });

        // The logo area opens the page menu; after that, setup ends by posting the login page with
        // the site parameters, which starts the first load.
        binding.topLogoLayout.setOnClickListener(this::onTopLogoMenuClick);
        // App WebView Connect
        binding.webView.postUrl(getBaseUrl(MainActivity.this, "mobile/login.php"), buildPostParamsForSite(MainActivity.this, true, ""));
    }

    private static void noOpCameraClick(DialogInterface d, int w) {
    }

    private void showCameraPermissionDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this, R.style.CustomAlertDialog)
                .setMessage("카메라 권한이 필요합니다.")
                .setPositiveButton("확인", (d, w) -> openAppSettings(d, w))
                .setNegativeButton("취소", (d, w) -> noOpCameraClick(d, w))
                .setCancelable(false)
                .create();
        currentDialog.show();
    }

    private static void onBluetoothDialogOk(DialogInterface d, int w) {
    }

    private static void onBluetoothDialogCancel(DialogInterface d, int w) {
    }

    private void showBluetoothDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this, R.style.CustomAlertDialog)
                .setMessage("블루투스를 켜주세요.")
                .setPositiveButton("확인", (d, w) -> onBluetoothDialogOk(d, w))
                .setNegativeButton("취소", (d, w) -> onBluetoothDialogCancel(d, w))
                .setCancelable(false)
                .create();
        currentDialog.show();
    }

    /**
     * Run after each onResume update-info fetch. Availability value 3 restarts the flow as forced
     * through startAppUpdate. Install status 11 shows the same restart snackbar that the install
     * listener shows when a download has finished.
     */
    private void checkUpdateOnResume(AppUpdateInfo info) {
        if (info.updateAvailability() == 3) {
            startAppUpdate(info, true);
        } else if (info.installStatus() == 11) {
            showSnackbar("업데이트가 다운로드되었습니다. 앱을 재시작하시겠습니까?", "", 1);
        }
    }

    /**
     * Builds the dialog once, with a transparent window background, and shows it only if it is not
     * already showing, so repeated "Y" commands never stack dialogs.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogs.Builder()
                    .setContext(this)
                    .setTheme(R.style.Custom)
                    .setCancelable(false)
                    .build();
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Returns true when at least one activity resolves ACTION_CALL for tel:. The loop keeps the
     * package of the last match, so zero matches leave the name as "" and the result is false.
     */
    public static boolean canPlaceCall(Context context) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"));
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        ArrayList availableActivityNames = new ArrayList();
        int count = activities.size();

        String packageName = "";
        for (int i = 0; i < count; ++i) {
            packageName = activities.get(i).activityInfo.applicationInfo.packageName;
            availableActivityNames.add(activities.get(i).activityInfo);
            doNothing("packageName", "packageName = " + packageName);
        }

        return packageName != null && !packageName.equals("");
    }

    /**
     * On Q and later, the prepared request is replaced by saveDownloadToPublicDir, which cleans
     * the name and records downloadId, so completion shows a toast. On older releases the request
     * from handleAppScheme is enqueued as it is and is not tracked.
     */
    private void onDownloadConfirmed(String fileName, String mimeType, Uri downloadUri, DownloadManager.Request request, DialogInterface dialog, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveDownloadToPublicDir(fileName, mimeType, downloadUri);
        } else {
            downloadManager.enqueue(request);
        }
    }

    /**
     * Same resolution test as canPlaceCall, for the sms: send action.
     */
    public static boolean canSendSms(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"));
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        ArrayList availableActivityNames = new ArrayList();
        int count = activities.size();

        String packageName = "";
        for (int i = 0; i < count; ++i) {
            packageName = activities.get(i).activityInfo.applicationInfo.packageName;
            availableActivityNames.add(activities.get(i).activityInfo);
            doNothing("packageName", "packageName = " + packageName);
        }

        return packageName != null && !packageName.equals("");
    }

    private static void onDownloadCancel(DialogInterface d, int w) {
    }

    /**
     * Resets the three profile tab icons to unselected, then marks one tab by URL. On an allowed
     * host, /member selects the profile icon and any other page selects portal home. On
     * my_page.php the selected icon is whichever of dream card, class or profile is visible
     * (changeIconForUserType shows one). Other school pages select school home, except the login,
     * sign-in and school search pages.
     */
    private void updateNavIcons(String url) {
        // 기본값
        binding.profileImage.setImageResource(R.drawable.img_main_my_deselect);
        binding.dreamCardImage.setImageResource(R.drawable.img_main_dream_deselect);
        binding.myClassImage.setImageResource(R.drawable.img_main_class_deselect);

        if (isAllowedHost(url)) {
            // (1) url에 마이페이지(member) 포함
            if (url.contains("/member")) {
                binding.profileImage.setImageResource(R.drawable.img_main_my_select);
                binding.portalHomeImage.setImageResource(R.drawable.img_portalhome_default);
            } else {
                binding.portalHomeImage.setImageResource(R.drawable.img_portalhome_selected);
            }
        } else if (url.contains("my_page.php")) {
            binding.homeImage.setImageResource(R.drawable.img_schoolhome_default);
            if (binding.dreamCardImage.getVisibility() == View.VISIBLE) {
                binding.dreamCardImage.setImageResource(R.drawable.img_main_dream_select);
            } else if (binding.myClassImage.getVisibility() == View.VISIBLE) {
                binding.myClassImage.setImageResource(R.drawable.img_main_class_select);
            } else {
                binding.profileImage.setImageResource(R.drawable.img_main_my_select);
            }
        } else if (!(url.contains("mobile/login.php") ||
                url.contains("mobile/signin.php") ||
                url.contains("mobile/school_search.php"))) {
            binding.homeImage.setImageResource(R.drawable.img_schoolhome_selected);
        } else {
            binding.homeImage.setImageResource(R.drawable.img_schoolhome_default);
        }
    }

    /**
     * Confirms a download requested by the file command; the confirm button calls
     * onDownloadConfirmed with the prepared request. Cancel does nothing.
     */
    private void showDownloadDialog(String fileName, String mimeType, Uri downloadUri, DownloadManager.Request request) {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this, R.style.CustomAlertDialog)
                .setTitle("첨부파일")
                .setMessage(fileName + "\n\n파일을 다운로드 하시겠습니까?")
                .setPositiveButton("확인", (d, w) -> onDownloadConfirmed(fileName, mimeType, downloadUri, request, d, w))
                .setNegativeButton("취소", (d, w) -> onDownloadCancel(d, w))
                .setCancelable(false)
                .create();
        currentDialog.show();
    }

    /**
     * Switches the saved login to the stored cookie for (siteId, userId) when that cookie belongs
     * to a different member, and returns true when a switch happened so the caller reposts the
     * login page. It returns false for null arguments, when there is no stored match or no current
     * cookie, when the current cookie has no siteId, or when the stored match has no session or
     * member key.
     */
    private boolean updateLoginIfChanged(String siteId, String userId) {
        if (siteId == null || userId == null) return false;
        Cookie loginCookie = SessionPrefs.getCookie(MainActivity.this);
        Cookie cookieFind = SessionPrefs.findCookie(MainActivity.this, siteId, userId);
        if (cookieFind != null && loginCookie != null) {
            if (loginCookie.siteId != null && !loginCookie.siteId.isEmpty()) {
                // 자동로그인 되어있었고 로그인 정보가 다를때
                if ((loginCookie.siteId.equals(cookieFind.siteId)) &&
                        ((loginCookie.memberKey != null && loginCookie.memberKey.equals(cookieFind.memberKey))
                                || (loginCookie.linkedMemberKey != null && loginCookie.linkedMemberKey.equals(cookieFind.memberKey)))) {
                    // Same site and the same member, reached directly or through the linked member
                    // key, is already the active login, so nothing changes.
                    return false;
                } else if ((loginCookie.siteId.equals(cookieFind.siteId)) &&
                        !TextUtils.isEmpty(cookieFind.session) &&
                        (!TextUtils.isEmpty(cookieFind.memberKey) || !TextUtils.isEmpty(cookieFind.linkedMemberKey))) {
                    // Same site but a different member: the stored cookie replaces the current one
                    // if it holds a session and a member key.
                    SessionPrefs.saveCookie(MainActivity.this, cookieFind);
                    return true;
                } else if (!(loginCookie.siteId.equals(cookieFind.siteId)) &&
                        !TextUtils.isEmpty(cookieFind.session) &&
                        (!TextUtils.isEmpty(cookieFind.memberKey) || !TextUtils.isEmpty(cookieFind.linkedMemberKey))) {
                    // A different site with a session and a key is also made the active login.
                    SessionPrefs.saveCookie(MainActivity.this, cookieFind);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the password typed in showPasswordDialog. An empty entry only shows a toast, and the
     * dialog still closes because it is a standard button. Otherwise the page gets
     * passwordInputDialogResult(reason, password). JSONObject.quote makes the password a
     * JavaScript string literal, e.g. ab"c becomes "ab\"c", so quotes cannot end the script.
     */
    private void onPasswordConfirmed(TextInputEditText passwordInput, int type, DialogInterface dialog, int which) {
        Editable text = passwordInput.getText();
        String userPassword = (text == null) ? "" : text.toString();
        if ("".equals(userPassword)) {
            Toast.makeText(getApplicationContext(), "비밀번호를 입력하지 않았습니다.", Toast.LENGTH_SHORT).show();
        } else {
            // evaluateJavascript is used instead of a javascript: URL because the password text
            // must not be passed through URL handling.
            binding.webView.evaluateJavascript("passwordInputDialogResult(" + type + ", " + JSONObject.quote(userPassword) + ");", null);
        }
    }

    /**
     * From O on, the check is on READ_PHONE_NUMBERS but both phone permissions are requested; the
     * result returns under phoneRequestCode.
     */
    private void requestPhonePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS}, phoneRequestCode);
            }
        } else {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, phoneRequestCode);
            }
        }
    }

    private static void dismissDialog(DialogInterface d, int w) {
        d.dismiss();
    }

    /**
     * Asks only when write storage is missing; the storageRequestCode result then continues to the
     * camera step.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
        }
    }

    /**
     * Chooses the outcome from the ReviewInfo's string form. An "isNoOp=true" marker means the
     * flow would show nothing, so the timeout is cancelled and the page is told it failed.
     * "isNoOp=false" cancels the timeout and launches the review flow. If neither marker is
     * present, the timeout stays and reports failure later.
     */
    private void onReviewTaskComplete(ReviewManager manager, Task task) {
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
            if (reviewInfo != null) {
                String info = reviewInfo.toString();
                if (info.contains("isNoOp=true")) {
                    mainHandler.removeCallbacks(reviewRunnable);
                    notifyReviewFailed();
                } else {
                    if (info.contains("isNoOp=false")) {
                        mainHandler.removeCallbacks(reviewRunnable);
                        manager.launchReviewFlow(MainActivity.this, reviewInfo);
                    }
                }
            } else {
                notifyReviewFailed();
            }
        } else {
            notifyReviewFailed();
        }
    }

    /**
     * Asks only when the camera is missing; the cameraRequestCode result calls setupWebView
     * whether or not it was granted.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    MainActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    cameraRequestCode
            );
        }
    }

    private void onSnackbarAction(Integer actionMode, String url, View view) {
        // 재시작 모드일 때
        if (actionMode == 1 && appUpdateManager != null) {
            // Mode 1 is the update-restart snackbar; completeUpdate installs the downloaded update
            // and restarts the app.
            appUpdateManager.completeUpdate();
        } else {
            Cookie loginCookie = SessionPrefs.getCookie(MainActivity.this);
            // Other snackbars move to their URL with the session parameters, but only when a
            // session exists and the URL contains the saved siteId.
            if (loginCookie != null && loginCookie.session != null && url.contains(loginCookie.siteId)) {
                // 로그인 정보 매칭
                binding.webView.postUrl(url, buildPostParamsForSite(binding.webView.getContext(), false, ""));
            } else {
                Toast.makeText(MainActivity.this, "로그인 정보가 없습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copies any content URI into a new cache file named upload_<millis> using a 4096-byte buffer.
     * Both streams are closed in finally, so a failed read still releases them. The copy grows the
     * cache and is not deleted here.
     */
    private File copyUriToCache(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        String fileName = "upload_" + System.currentTimeMillis();
        File cacheFile = new File(getCacheDir(), fileName);

        OutputStream out = new FileOutputStream(cacheFile);
        byte[] buffer = new byte[4096];
        int len;
        try {
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
        return cacheFile;
    }

    /**
     * Speed-test callback from checkNetworkSpeed. SUCCESS runs the next action, SLOW puts a
     * slow-network message on the loading overlay, and FAILED only logs; in every case the overlay
     * is removed later by onPageFinished.
     */
    private void onNetworkSpeedResult(Runnable onSuccess, SpeedChecker.SpeedResult result, double speedKbps) {
        Log.d("Network", "network status: " + result + ", speedKbps: " + speedKbps);
        switch (result) {
            case SUCCESS:
                // 속도 충분 → 페이지 로딩 시작
                if (onSuccess != null) onSuccess.run();
                break;
            case SLOW:
                // 속도 느림 → 오버레이 메시지 표시
                if (loadingFragment != null) {
                    loadingFragment.setMessage("인터넷이 느리거나 네트워크 연결이 원활하지 않아\n접속이 지연될 수 있습니다.");
                }
                break;
            case FAILED:
                // 측정 실패
                Log.d("Network", "Network 측정 실패");
                break;
            default:
                break;
        }
    }

    /**
     * Creates an empty capture file in the public Pictures folder. createTempFile adds random
     * digits before the suffix, so names look like IMG_yyyyMMdd_HHmmss_<digits>.jpg. A failure
     * makes onShowFileChooser skip the output URI.
     */
    private File createImageFile() throws IOException {
        String imageFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        storageDir.deleteOnExit();
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    // 블루투스 체크
    private boolean ensureBluetoothEnabled() {
        // Returns true only when an adapter exists, is on, and the needed permissions are granted.
        // A switched-off adapter gives a toast and false without asking the user to turn it on.
        // Missing permissions are requested, and false is returned; the permission result calls
        // openBeaconAttendance again.
        if (bluetoothAdapter == null) bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(MainActivity.this, "블루투스 연결에 실패하였습니다.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (bluetoothAdapter.isEnabled()) {
            // From S on, scanning, advertising and connecting are checked, plus location. On U and
            // later, FOREGROUND_SERVICE_LOCATION replaces the fine-plus-coarse location pair.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                boolean hasBluetooth = (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED);

                boolean hasLocation;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    hasLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                } else {
                    hasLocation =
                            (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                }

                // All Bluetooth and location permissions are requested together under
                // bluetoothRequestCode; that result looks only at the first grant entry.
                if (!hasBluetooth || !hasLocation) {
                    List<String> permissions = new ArrayList<>();
                    permissions.add(Manifest.permission.BLUETOOTH_SCAN);
                    permissions.add(Manifest.permission.BLUETOOTH_ADVERTISE);
                    permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
                    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        permissions.add(Manifest.permission.FOREGROUND_SERVICE_LOCATION);
                    }
                    ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), bluetoothRequestCode);
                    return false;
                }
                // The enable request goes out even though the adapter is already on; its result
                // comes back under request code 1002.
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1002);
            } else {
                // Before S, the legacy BLUETOOTH and BLUETOOTH_ADMIN pair is requested under 1002,
                // the same code onRequestPermissionsResult uses to retry openBeaconAttendance when
                // every grant succeeds.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}, 1002);
                    return false;
                }
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1002);
                // bluetoothStateReceiver is registered only on this branch, which is why onPause
                // unregisters it inside a try.
                IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                registerReceiver(bluetoothStateReceiver, filter);
            }
            // 다시 확인해서 켜졌는지 체크
            return bluetoothAdapter.isEnabled();
        }
        Toast.makeText(MainActivity.this, "블루투스 연결이 끊어졌습니다.", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Runs one to-app command. The argument is split on separatorOne: args[0] holds the command
     * name, matched with contains in the order below so the first match wins, and args[1] onward
     * hold its values. A missing value, e.g. a command with no separator, throws an index
     * exception that the outer catch prints, and the command is skipped.
     */
    private void handleAppScheme(String arg) {
        final String TAG = "script";
        doNothing(TAG, "!!!! : " + arg);
        try {
            String[] args = arg.split(separatorOne);

            if (args[0].contains(setBadgeCommand)) { // badge 업데이트
                doNothing(TAG, "badge");
                // The badge value is "alert/current". Trace "3/1": alert 3 and current 1, so
                // updateBadgeCount gets totalCount 1 and currentCount 3. "/3" gives alert 0 and
                // current 3. "3/" splits into one part, so parts[1] throws and the catch drops the
                // command.
                String[] parts = args[1].split("/");
                int alert = 0;
                int current = 0;
                if (!parts[0].equals("")) {
                    alert = Integer.parseInt(parts[0]);
                }
                if (!parts[1].equals("")) {
                    current = Integer.parseInt(parts[1]);
                }
                doNothing(TAG, alert + ", " + current);
                updateBadgeCount(this, current, alert);
            } else if (args[0].contains(changeMenuCommand)) { // menu 이동
                // The menu-change command only logs the URL it would build and has no other
                // effect.
                doNothing(TAG, "menu change url : " + String.format("%s%s", args[1], menuShowParam));
            } else if (args[0].contains(landScapeCommand)) { // 화면 방향 변경
                String orientationStr = args[1];
                doNothing(TAG, "orientation change : " + orientationStr);
                // "Y" allows free rotation and any other value locks portrait.
                if (orientationStr.equals("Y")) { // 회전 모드일 경우
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                } else { //고정일 경우
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else if (args[0].contains(linkCommand)) { // 링크
                // The link opens in an external app; with no handler, the exception is caught by
                // the outer catch.
                String link = args[1];
                doNothing(TAG, "link : " + link);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(intent);
            } else if (args[0].contains(showImageCommand)) { // 이미지 불러오기
                doNothing(TAG, "image");
                // Images open in SidePageActivity, which receives the same URL under both
                // "image_url" and "url".
                String url = args[1];
                Intent intent = new Intent(MainActivity.this, SidePageActivity.class);
                intent.putExtra("image_url", url);
                intent.putExtra("url", url);
                startActivity(intent);
            } else if (args[0].contains(progressBarCommand)) { // 프로그래스바
                doNothing(TAG, "image");
                // "Y" shows the loading dialog unless the activity is finishing or destroyed; any
                // other value hides it. Both run on the UI thread because bridge commands can
                // arrive off it.
                if ("Y".equals(args[1]) && !isFinishing() && !isDestroyed()) {
                    runOnUiThread(this::showLoadingDialog);
                } else {
                    runOnUiThread(this::hideLoadingDialog);
                }
            } else if (args[0].contains(fileDownloadCommand)) { // 파일 다운로드
                doNothing(TAG, "file 0 : " + args[0]);
                doNothing(TAG, "file 1: " + args[1]);
                doNothing(TAG, "file 2: " + args[2]);
                // args[1] is the folder URL and args[2] the file name, joined with "/". An
                // optional args[3] gives a percent-encoded display name that replaces both the
                // saved name and the title.
                String url = args[1] + "/" + args[2];
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                Uri downloadUri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                CookieManager cookieManager = CookieManager.getInstance();
                String cookie = cookieManager.getCookie(url);
                String strFileName = args[2];
                String titleFileName;
                try {
                    titleFileName = URLDecoder.decode(strFileName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    titleFileName = strFileName;
                }
                if (args.length > 3 && args[3] != null) {
                    doNothing(TAG, "file 3: " + args[3]);
                    strFileName = URLDecoder.decode(args[3], "UTF-8");
                    titleFileName = strFileName;
                }
                String ext;
                // The extension is the text after the last dot, lowercased. Without a dot,
                // lastIndexOf gives -1, so the whole name becomes the extension.
                int i = strFileName.lastIndexOf(".");
                ext = strFileName.substring(i + 1);
                ext = ext.toLowerCase();
                String type = mimeTypeMap.getMimeTypeFromExtension(ext);
                if (type == null &&
                        (ext.equals("hwp") || ext.equals("hwpx"))) {
                    type = "application/x-hwp";
                }

                // The session cookie must go with the request because DownloadManager fetches the
                // file outside the WebView.
                request.addRequestHeader("Cookie", cookie);
                request.setTitle(titleFileName);
                request.setDescription(url);
                request.setMimeType(type);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, strFileName);
                // Creates the Downloads folder in advance so the pre-Q enqueue in
                // onDownloadConfirmed has a target.
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
                // 다운로드 Dialog 표시
                String finalStrFileName = titleFileName;
                String finalType = type;
                // The dialog decides between this prepared request and saveDownloadToPublicDir; it
                // must be built on the UI thread.
                runOnUiThread(() -> showDownloadDialog(finalStrFileName, finalType, downloadUri, request));
            } else if (args[0].contains(movePageCommand)) {
                // Loads the given URL in the WebView as a plain GET without login parameters.
                String url = args[1];
                binding.webView.loadUrl(url);
            } else if (args[0].contains(changeMainCommand)) {
                // Remembers the new main page under SAVE_KEY_MAIN_PAGE, then opens its home path.
                prefs.edit().putString("SAVE_KEY_MAIN_PAGE", args[1]).apply();
                String url = String.format("%s%s", args[1], homePath);
                binding.webView.loadUrl(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used on Q and later after the download dialog is confirmed. It cleans the file name, targets
     * the public Downloads folder, attaches cookies and enqueues the download, storing its id so
     * downloadCompleteReceiver can report the result. Any exception is only logged.
     */
    private void saveDownloadToPublicDir(String fileName, String mimeType, Uri downloadUri) {
        if (downloadManager == null) {
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        }

        // Counts dots by comparing lengths: "v1.2.pdf" is 8 characters and 6 without dots, so it
        // has 2 dots.
        int lengthWithoutDots = (fileName.replace(".","")).length();
        int dotCount = (fileName.length() - lengthWithoutDots);
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
        // With more than one dot, all dots are removed, then every occurrence of the extension
        // text, and the extension is added back. "v1.2.pdf" becomes "v12pdf", then "v12", then
        // "v12.pdf". "pdf.guide.pdf" becomes "guide.pdf".
        if (dotCount > 1) {
            String orifinalFileName = fileName.replace(".","");
            orifinalFileName = orifinalFileName.replace(extension, "");

            // If nothing is left, e.g. "..pdf", the name becomes "downloadfile.pdf".
            if ( orifinalFileName.length() > 0 ) {
                fileName = orifinalFileName + "." + extension;
            } else {
                fileName = "downloadfile." + extension;
            }
        }

        try {
            byte[] fileNameBytes = fileName.getBytes("UTF-8");
            int byteLength = fileNameBytes.length;
            Log.d("FileDownload", "fileName: " + fileName + ", byteLength: " + byteLength);
            // Names of 255 UTF-8 bytes or more are replaced by downloadfile.<ext>, keeping the
            // name within the usual file name limit.
            if (byteLength >= 255) {
                fileName = "downloadfile." + extension;
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("FileDownload", "Failed to encode fileName: " + fileName, e);
            fileName = "downloadfile." + extension;
        }

        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // The system service is fetched again even though the null check above already set it.
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setMimeType(mimeType);
            String cookie = CookieManager.getInstance().getCookie(downloadUri.toString());
            if (cookie != null) {
                request.addRequestHeader("Cookie", cookie);
            }
            // Saves the file to an explicit file path in Downloads rather than through
            // setDestinationInExternalPublicDir.
            request.setDestinationUri(android.net.Uri.fromFile(file));
            request.setTitle(fileName);
            request.setAllowedOverMetered(true);
            // Only downloads enqueued here set downloadId, so only they get the completion toasts.
            downloadId = downloadManager.enqueue(request);
        } catch (Exception e) {
            Log.d("DEBUG", "file Exception : " + e);
        }
    }

    // 진행 다이얼로그 닫기
    private void dismissLoadingOverlay() {
        // Removes the overlay and resets loadingShown, so onPageFinished can manage the next
        // overlay. commitAllowingStateLoss is used because this can run after the activity state
        // has been saved, e.g. from a page callback while the app is paused.
        if (loadingFragment != null && loadingFragment.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(loadingFragment)
                    .commitAllowingStateLoss();
            loadingFragment = null;
            loadingShown = false; // 오버레이 숨김 시 다시 초기화
        }
    }

    /**
     * Reads the whole file into memory and encodes it without line wraps, because the result goes
     * into a single-line JavaScript string literal. A large file therefore means a large string in
     * memory.
     */
    private String readFileBase64(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] buffer = new byte[4096];
        int len;
        while ((len = fis.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }

        fis.close();

        byte[] bytes = baos.toByteArray();
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }


    /**
     * Run by the bridge's showDevDialog; it does nothing.
     */
    private void noOpAction(){
    }

    /**
     * Returns the DISPLAY_NAME of the first row for the URI. It returns null when there is no row,
     * and when the provider throws IllegalStateException, e.g. because it lacks the DATA column
     * asked for in the projection. The media observers pass this name to isStudentCardCapture.
     */
    private String queryDisplayName(Context context, Uri uri) {
        try {
            Cursor cursor = context.getContentResolver().query(
                    uri,
                    new String[]{MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA},
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                cursor.close();
                return displayName;
            }
        } catch (IllegalStateException e) {
            // _data 컬럼이 없는 경우 예외 처리
        }
        return null;
    }

    // 진행 다이얼로그 보이기
    private boolean loadingShown = false;

    /**
     * Adds the maintenance overlay fragment if it is not already attached. loadingShown, declared
     * just above and set by serverMaintenance, stops onPageFinished from removing it. When the
     * listener reports that maintenance has ended, the overlay is removed and the login page is
     * posted again.
     */
    private void showLoadingOverlay() {
        if (loadingFragment == null || !loadingFragment.isAdded()) {
            loadingFragment = LoadingOverlayFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(0, 0, 0, 0)
                    .add(android.R.id.content, loadingFragment, "loading_overlay")
                    .commitAllowingStateLoss();
        }
        loadingFragment.setListener(new LoadingOverlayFragment.MaintenanceListener() {
            @Override
            public void onMaintenanceEnded() {
                dismissLoadingOverlay();

                if (binding.webView != null) {
                    binding.webView.postUrl(getBaseUrl(MainActivity.this, "mobile/login.php"), buildPostParamsForSite(binding.webView.getContext(), true, ""));
                }
            }
        });

        if (binding.webView != null) {
            // The 300 ms delay gives the fragment transaction, committed asynchronously above,
            // time to attach before the maintenance page is loaded into it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadingFragment != null) {
                        loadingFragment.loadMaintenancePage();
                    }
                }
            }, 300);
        }
    }

    /**
     * Finds this package's launcher activity for the badge broadcast; it returns "" when none is
     * declared.
     */
    private String getLauncherActivityName() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(getPackageName());
        List<ResolveInfo> resolveInfoList = getPackageManager()
                .queryIntentActivities(intent, 0);
        if (resolveInfoList.size() > 0) {
            ResolveInfo resolveInfo = resolveInfoList.get(0);
            return resolveInfo.activityInfo.name;
        }
        return "";
    }

    /**
     * Switches between the message button and the close button: true shows the message button,
     * false shows close. Only one of the two is ever visible after a call.
     */
    private void setMessageLayoutVisible(boolean isVisible) {
        if(isVisible) {
            binding.messageCloseLayout.setVisibility(View.GONE);
            binding.messageLayout.setVisibility(View.VISIBLE);
        }else{
            binding.messageLayout.setVisibility(View.GONE);
            binding.messageCloseLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts message.php with the push link as extra POST data. An empty link defaults to "tab=01";
     * the links seen are of the form tab=NN. prefs is filled first in case this runs before
     * onCreate has set it.
     */
    private void openMessagePage(String pushLink) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        }
        if (pushLink != null && !pushLink.isEmpty()) {
            final String TAG = "Test!@!@!@!@";
            doNothing(TAG, pushLink); // tab=01, tab=02, tab=03
        } else {
            pushLink = "tab=01";
        }
        binding.webView.postUrl(getBaseUrl(MainActivity.this, "mobile/message.php"), buildPostParams(MainActivity.this, false, "", pushLink));
    }

    /**
     * Shows a password prompt for reason 0 (profile edit) or 1 (account withdrawal), with a
     * matching body and confirm label; any other reason returns without a dialog. The views are
     * built in code: a password field with a show/hide toggle, a hint line, and a guide text with
     * an inline settings icon. The answer goes to the page through onPasswordConfirmed. This
     * dialog does not replace currentDialog.
     */
    private void showPasswordDialog(int passwordReason){
        String bodyStr;
        String okStr;
        switch (passwordReason) {
            case 0: // profile change
                bodyStr = "개인정보 수정을 위해 비밀번호를 확인합니다.";
                okStr = "확인";
                break;
            case 1: // 회원 탈퇴
                bodyStr = "회원 탈퇴를 위해 비밀번호를 확인합니다.\n학부모 회원 탈퇴하시면 학교 발송 메시지 목록과 데이터가 삭제됩니다.";
                okStr = "탈퇴하기";
                break;
            default:
                return;
        }

        ViewGroup rootLayout = new FrameLayout(this);
        FrameLayout.LayoutParams paramsT = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Resources res = getResources();
        int horizontalMargin = res.getDimensionPixelSize(R.dimen.dialog_margin);
        paramsT.leftMargin = horizontalMargin;   // 좌측 간격
        paramsT.rightMargin = horizontalMargin;  // 우측 간격

        TextInputLayout textInputLayout = new TextInputLayout(this);
        TextInputEditText passwordInput = new TextInputEditText(this);
        textInputLayout.setHintEnabled(false); // 라벨 비활성화
        textInputLayout.setPasswordVisibilityToggleEnabled(true); // eye 아이콘
        textInputLayout.setPasswordVisibilityToggleDrawable(R.drawable.img_password_toggle_drawable);
        textInputLayout.addView(passwordInput);

        // Password 스타일 설정
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Masking comes from the PasswordTransformationMethod set below; the input type only sets
        // the text variation.
        passwordInput.setTextColor(Color.parseColor("#333333"));
        passwordInput.setHintTextColor(Color.parseColor("#cccccc"));
        passwordInput.setGravity(Gravity.CENTER_VERTICAL);
        passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        passwordInput.setBackgroundResource(R.drawable.edit_under_line_layerlist);
        passwordInput.setHint("비밀번호를 입력해 주세요.");
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            passwordInput.setTextCursorDrawable(R.drawable.text_cursor);
        }

        Drawable exIconRed = ContextCompat.getDrawable(this, R.drawable.ic_ex_red_icon);
        int iconSize = res.getDimensionPixelSize(R.dimen.dialog_icon_size);
        exIconRed.setBounds(0, 0, iconSize, iconSize);
        Drawable setIcon = ContextCompat.getDrawable(this, R.drawable.img_side_setting);
        setIcon.setBounds(0, 0, iconSize, iconSize);

        TextView findPwText = new TextView(this);
        findPwText.setText(" 비밀번호 찾기 방법");
        findPwText.setTextColor(Color.parseColor("#333333"));
        findPwText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        findPwText.setCompoundDrawables(exIconRed, null, null, null);
        findPwText.setCompoundDrawablePadding(7);
        FrameLayout.LayoutParams findPwParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findPwParams.topMargin = res.getDimensionPixelSize(R.dimen.dialog_top_margin1);
        findPwParams.leftMargin = res.getDimensionPixelSize(R.dimen.dialog_left_margin); // 좌측 간격
        findPwText.setLayoutParams(findPwParams);

        TextView methodText = new TextView(this);
        String guideText = "좌측 상단 메뉴(≡) → 설정( ) → 로그아웃 → 로그인 화면 우측 하단 비밀번호 찾기";
        SpannableString spannable = new SpannableString(guideText);

        // “설정( ” 뒤에 이미지 스팬 넣기
        int startIndex = 17;
        // The image span and the two red spans use fixed character offsets into guideText (17,
        // 22–26, 42–49). Any change to the guide wording needs these offsets recounted, or the
        // icon and highlights land on the wrong characters.
        spannable.setSpan(new ImageSpan(setIcon, ImageSpan.ALIGN_CENTER), startIndex, startIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // 색상 강조
        spannable.setSpan(new ForegroundColorSpan(Color.RED), 22, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 로그아웃

        spannable.setSpan(new ForegroundColorSpan(Color.RED), 42, 49, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 비밀번호 찾기

        methodText.setText(spannable);
        methodText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        FrameLayout.LayoutParams methodParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        methodParams.topMargin = res.getDimensionPixelSize(R.dimen.dialog_top_margin2);
        methodParams.leftMargin = res.getDimensionPixelSize(R.dimen.dialog_left_margin); // 좌측 간격
        methodParams.rightMargin = res.getDimensionPixelSize(R.dimen.dialog_right_margin); // 우측 간격
        methodText.setLayoutParams(methodParams);

        textInputLayout.setLayoutParams(paramsT);

        rootLayout.addView(textInputLayout);
        rootLayout.addView(findPwText);
        rootLayout.addView(methodText);

        // AlertDialog 생성
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this, R.style.CustomAlertDialog);
        builder.setTitle("비밀번호를 입력해주세요.")
                .setMessage(bodyStr)
                .setView(rootLayout)
                .setPositiveButton(okStr, (d, w) -> onPasswordConfirmed(passwordInput, passwordReason, d, w))
                .setNegativeButton("취소", (d, w) -> dismissDialog(d, w))
                .setCancelable(false);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        // The buttons exist only after show(), which is why their colors are set afterwards.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED);
    }

    /**
     * Always returns an empty string, so phoneNumber and the bridge's getPhoneNumber never carry a
     * number.
     */
    private String getDeviceNumber() {
        return "";
    }

    /**
     * Mode 1 is the update restart: it uses the restart label and stays until the user acts. Any
     * other mode uses the move label and disappears after the long duration. The message gets two
     * leading spaces, and the first is covered by a 50×50 info icon span.
     */
    private void showSnackbar(String message, String url, Integer actionMode) {
        String actionLabel = (actionMode == 1) ? "재시작" : "이동하기";
        int duration = (actionMode == 1) ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG;
        // 메시지 + 아이콘 조합
        SpannableString spannable = new SpannableString("  " + message);
        Drawable icon = ContextCompat.getDrawable(this, android.R.drawable.ic_dialog_info);
        if (icon != null) {
            icon.setBounds(0, 0, 50, 50);
            spannable.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Snackbar snackbar = Snackbar.make(binding.getRoot(), spannable, duration);

        // 액션 버튼
        if (!actionLabel.isEmpty()) {
            // The action label is never empty here, so every snackbar has a button that goes to
            // onSnackbarAction.
            snackbar.setAction(actionLabel, view -> onSnackbarAction(actionMode, url, view)).setActionTextColor(getResources().getColor(android.R.color.holo_blue_light));
        }
        snackbar.show();
    }

    /**
     * Starts a review request and a fallback timer of the given milliseconds, e.g. 5000 reports
     * failure to the page after 5 s unless onReviewTaskComplete cancels it first. An earlier
     * pending timer is removed so only one is active.
     */
    private void requestReview(long time) {
        if (reviewRunnable != null) {
            mainHandler.removeCallbacks(reviewRunnable);
        }
        ReviewManager reviewManager = ReviewManagerFactory.create(MainActivity.this);
        Task request = reviewManager.requestReviewFlow();

        reviewRunnable = new Runnable() {
            @Override
            public void run() {
                notifyReviewFailed();
            }
        };

        mainHandler.postDelayed(reviewRunnable, time);
        // The listener may fire before or after the timeout; whichever comes first decides what
        // the page hears, unless neither isNoOp marker matches.
        request.addOnCompleteListener(task -> onReviewTaskComplete(reviewManager, task));
    }

    /**
     * Finds the captured photo. From Q on, it builds the FileProvider URI for photoFile and
     * returns null if that fails, e.g. when no file was created. Before Q, it uses the result's
     * data string, or else the photoPath saved when the camera was offered.
     */
    private Uri resolvePhotoUri(Intent data) {
        Uri photoUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                photoUri = FileProvider.getUriForFile(
                        this,
                        getPackageName() + ".provider",
                        photoFile
                );
            } catch (Exception e) {
            }
        } else {
            if (data == null || TextUtils.isEmpty(data.getDataString())) {
                photoUri = photoPath != null ? Uri.parse(photoPath) : null;
            } else {
                photoUri = Uri.parse(data.getDataString());
            }
        }
        return photoUri;
    }

    /**
     * Processes a deepLink extra on the activity's own intent and sets deepLinkHandled so the
     * following onResume skips it. It logs in to the site the link names and then opens the link.
     * Only the branch where the saved site matches clears the extra. Every exception is swallowed,
     * so a bad link simply loads nothing.
     */
    private void handleDeepLinkFromIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("deepLink")) {
            String link = intent.getStringExtra("deepLink");
            if (link != null && !"".equals(link)) {
                try {
                    deepLinkHandled = true;
                    Cookie loginCookie = SessionPrefs.getCookie(MainActivity.this);
                    // 저장된 쿠키가 있으면서 해당 딥링크의 사이트가 일치할 경우
                    if (loginCookie != null && loginCookie.siteId != null) {
                        // Site matching is a plain substring test of the saved siteId against the
                        // whole link.
                        String id = loginCookie.siteId;
                        // 저장 되어있는 id값과 딥링크 id값이 같다면
                        if (link.contains(id)) {
                            getIntent().putExtra("deepLink", "");
                            // Without a session, the login page is posted with the link as its
                            // follow-up target; with a session, the link is posted directly.
                            if (loginCookie.session == null || loginCookie.session.length() == 0) {
                                binding.webView.postUrl(getBaseUrl(binding.webView.getContext(), "mobile/login.php"), buildPostParamsForSite(binding.webView.getContext(), true, link));
                            } else {
                                binding.webView.postUrl(link, buildPostParamsForSite(binding.webView.getContext(), false, ""));
                            }
                            return;
                        } else { // 만약 id값이 다르면 쿠키 리스트를 검사해서 일치하는 id로 저장해야함
                            // Otherwise the first saved cookie whose siteId appears in the link is
                            // looked for; if it has a session, it becomes the active login before
                            // logging in.
                            ArrayList<Cookie> cookies = SessionPrefs.getCookies(MainActivity.this);
                            Cookie matchedCookie = null;
                            if (cookies != null && cookies.size() > 0) {
                                for (Cookie saved : cookies) {
                                    if (saved.siteId != null && link.contains(saved.siteId)) {
                                        matchedCookie = saved;
                                        break;
                                    }
                                }
                            }
                            // 일치하는 쿠키에 세션 정보가 있으면 쿠키를 저장하고 로그인 진행
                            if (matchedCookie != null && matchedCookie.session != null && !matchedCookie.session.isEmpty()) {
                                SessionPrefs.saveCookie(MainActivity.this, matchedCookie);
                                binding.webView.postUrl(getBaseUrl(binding.webView.getContext(), "mobile/login.php"), buildPostParamsForSite(binding.webView.getContext(), true, link));
                                return;
                            } // 쿠키 내의 정보가 없을 시 딥링크의 site값을 이용하여 로그인
                            // With no usable saved cookie, the site id comes from the site_id
                            // query parameter, or else from the first host label, e.g. host
                            // "abc.d.e" gives "abc". If both are missing, "null" is inserted into
                            // the URL.
                            Uri uri = Uri.parse(link);
                            String siteId = uri.getQueryParameter("site_id");
                            if (siteId == null) {
                                String host = uri.getHost();
                                if (host != null && host.contains(".")) {
                                    siteId = host.split("\\.")[0];
                                }
                            }
                            binding.webView.postUrl(getBaseUrl(binding.webView.getContext(), "mobile/login.php?site_id=" + siteId), buildPostParamsForSite(binding.webView.getContext(), true, link));
                            return;
                        }
                    }

                    // With no saved login at all, the first host label is joined with the cookie
                    // domain to build that site's login URL; a host without a dot loads nothing.
                    String host = Uri.parse(link).getHost();
                    if(host != null){
                        if(host.contains(".")){
                            host = host.split("\\.")[0];
                            binding.webView.postUrl(
                                    "https://" + host + getCookieDomain(binding.webView.getContext()) + "/mobile/login.php",
                                    buildPostParamsForSite(binding.webView.getContext(), true, link)
                            );
                            return;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Opens the beacon attendance screen only when Bluetooth passes ensureBluetoothEnabled and
     * location services are on. If location is off, it shows a toast and opens the location
     * settings under request code 1003.
     */
    private void openBeaconAttendance() {
        if (ensureBluetoothEnabled()) {
            if (AppUtils.isLocationEnabled(this)) {
                startActivity(new Intent(MainActivity.this, BeaconAttendanceManagerActivity.class));
                overridePendingTransition(R.anim.in_activity_from_right, R.anim.out_activity_to_left);
            } else {
                Toast.makeText(MainActivity.this, "블루투스LE 사용을 위해 위치 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1003);
            }
        }
    }

    /**
     * Same decision tree as handleDeepLinkFromIntent, but for a link passed in by onNewIntent,
     * which has already cleared that intent's extra and set deepLinkHandled.
     */
    private void handleDeepLink(String link) {
        logError("deep link " + link);

        try {
            Cookie loginCookie = SessionPrefs.getCookie(MainActivity.this);
            // 저장된 쿠키가 있으면서 해당 딥링크의 사이트가 일치할 경우
            if (loginCookie != null && loginCookie.siteId != null) {
                String id = loginCookie.siteId;
                // 저장 되어있는 id값과 딥링크 id값이 같다면
                if (link.contains(id)) {
                    getIntent().putExtra("deepLink", "");
                    if (loginCookie.session == null || loginCookie.session.length() == 0) {
                        binding.webView.postUrl(getBaseUrl(binding.webView.getContext(), "mobile/login.php"), buildPostParamsForSite(binding.webView.getContext(), true, link));
                    } else {
                        binding.webView.postUrl(link, buildPostParamsForSite(binding.webView.getContext(), false, ""));
                    }
                    return;
                } else { // 만약 id값이 다르면 쿠키 리스트를 검사해서 일치하는 id로 저장해야함
                    ArrayList<Cookie> cookies = SessionPrefs.getCookies(MainActivity.this);
                    Cookie matchedCookie = null;
                    if (cookies != null && cookies.size() > 0) {
                        for (Cookie saved : cookies) {
                            if (saved.siteId != null && link.contains(saved.siteId)) {
                                matchedCookie = saved;
                                break;
                            }
                        }
                    }
                    // 일치하는 쿠키에 세션 정보가 있으면 쿠키를 저장하고 로그인 진행
                    if (matchedCookie != null && matchedCookie.session != null && !matchedCookie.session.isEmpty()) {
                        SessionPrefs.saveCookie(MainActivity.this, matchedCookie);
                        binding.webView.postUrl(getBaseUrl(binding.webView.getContext(), "mobile/login.php"), buildPostParamsForSite(binding.webView.getContext(), true, link));
                        return;
                    } // 쿠키 내의 정보가 없을 시 딥링크의 site값을 이용하여 로그인
                    Uri uri = Uri.parse(link);
                    String siteId = uri.getQueryParameter("site_id");
                    if (siteId == null) {
                        String host = uri.getHost();
                        if (host != null && host.contains(".")) {
                            siteId = host.split("\\.")[0];
                        }
                    }
                    binding.webView.postUrl(getBaseUrl(binding.webView.getContext(), "mobile/login.php?site_id=" + siteId), buildPostParamsForSite(binding.webView.getContext(), true, link));
                    return;
                }
            }

            String host = Uri.parse(link).getHost();
            if(host != null){
                if(host.contains(".")){
                    host = host.split("\\.")[0];
                    binding.webView.postUrl(
                            "https://" + host + getCookieDomain(binding.webView.getContext()) + "/mobile/login.php",
                            buildPostParamsForSite(binding.webView.getContext(), true, link)
                    );
                    return;
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Runs the traffic-stats speed test and hands its result and the next action to
     * onNetworkSpeedResult.
     */
    private void checkNetworkSpeed(Runnable nextAction) {
        SpeedChecker.checkSpeed(this, SpeedChecker.SpeedTestType.TRAFFIC_STATS, (result, speedKbps) -> {
            onNetworkSpeedResult(nextAction, result, speedKbps);
        });
    }

    /**
     * Finishes the onShowFileChooser request (code 2). Picks from the two rejected cloud providers
     * are refused with a dialog and a null answer. On success it first tries the camera photo: it
     * decodes it, rotates it by EXIF and answers with a cached copy. If that produces no file, it
     * answers from the result data. A cancelled chooser answers null. Each path clears the
     * callback.
     */
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if ((data != null) && (data.getDataString() != null) && (data.getDataString().contains(":")) &&
           (data.getDataString().contains("com.google.android.apps.docs.storage") || data.getDataString().contains("com.microsoft.skydrive"))) {
           runOnUiThread(this::showUnsupportedUploadDialog);
           if (fileChooserCallback != null) {
               fileChooserCallback.onReceiveValue( null );
               fileChooserCallback = null;
           }
           return;
        }
        if (resultCode == RESULT_OK) {
            // With no pending callback there is nothing to answer, so the result goes to the
            // superclass.
            if (fileChooserCallback == null) {
                super.onActivityResult( requestCode, resultCode, data );
                return;
            }

            File fp = null;
            try {
                // The path lookup can throw for URIs that are not documents; the catch then leaves
                // fp null, so the chooser's own URIs are used below.
                String path = getRealPathFromUri(resolvePhotoUri(data));
                if ((path != null) && (!path.isEmpty())) {
                    File file = new File( path );
                    Bitmap originalBm = BitmapFactory.decodeFile( file.getPath() );
                    Bitmap rotatedBitmap = AppUtils.rotateImageByExif( originalBm, file.getAbsolutePath() );
                    if (rotatedBitmap != null) {
                        // The rotated bitmap is saved to the cache under the original file name
                        // and returned as a file URI.
                        fp = AppUtils.saveBitmapToCache( this, rotatedBitmap, file.getName() );
                        if (fp != null) {
                            fileChooserCallback.onReceiveValue( new Uri[]{Uri.fromFile( fp )} );
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (fp == null) {
                if (data != null) {
                    // Several clip items are all returned. A single pick may come as plain data or
                    // as a one-item clip, and each gives one URI. With no data at all, the
                    // camera's URI is used.
                    if (data.getClipData() != null && data.getClipData().getItemCount() > 1) {
                        int count = data.getClipData().getItemCount();
                        Uri[] results = new Uri[count];
                        for (int index = 0; index < count; index++) {
                            results[index] = data.getClipData().getItemAt( index ).getUri();
                        }
                        fileChooserCallback.onReceiveValue( results );
                    } else if (data.getClipData() == null) {
                        if (data.getData() != null) {
                            fileChooserCallback.onReceiveValue( new Uri[]{data.getData()} );
                        }
                    } else {
                        fileChooserCallback.onReceiveValue( new Uri[]{data.getClipData().getItemAt( 0 ).getUri()} );
                    }
                } else {
                    fileChooserCallback.onReceiveValue( new Uri[]{resolvePhotoUri(data)} );
                }
            }
            fileChooserCallback = null;
        } else {
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue( null );
            }
            fileChooserCallback = null;
            super.onActivityResult( requestCode, resultCode, data );
        }
        // Deletes the capture file when the camera was offered but nothing was written to it, so
        // empty files do not pile up in Pictures.
        if (((photoFile != null) && (photoFile.exists())) && ((photoFile.length() == 0))) {
            photoFile.delete();
        }
        if (fileChooserCallback == null) return;
        fileChooserCallback.onReceiveValue( WebChromeClient.FileChooserParams.parseResult( resultCode, data ) );
        fileChooserCallback = null;
    }

    /**
     * Starts a Play in-app update only when the info reports availability 2 and the store's
     * version code is higher than the installed one, e.g. installed 40 and store 42 proceeds,
     * while store 40 does nothing. A forced update uses type 1 and a non-forced one type 0. The
     * result comes back with REQUEST_CODE_UPDATE.
     */
    private void startAppUpdate(AppUpdateInfo info, boolean isForce) {
        if (appUpdateManager == null) return;
        try {
            int currentVersionCode = AppUtils.getVersionCode(this);
            String currentVersionName = AppUtils.getAppVersion(this);
            // A version code of -1 means the installed version could not be read, so no comparison
            // is possible.
            if (currentVersionCode == -1) {
                logError(new String("현재 버전 코드 가져오기 실패".getBytes("UTF-8"), "UTF-8"));
                return;
            }
            int playStoreVersionCode = info.availableVersionCode();
            logError("현재 버전: " + currentVersionName + " (코드: " + currentVersionCode + "), 스토어 버전 코드: " + playStoreVersionCode);

            if (info.updateAvailability() == 2 && playStoreVersionCode > currentVersionCode) {
                if (info.isUpdateTypeAllowed(isForce ? 1 : 0)) {
                    try {
                        // Only non-forced updates register the install listener, whose status 11
                        // later offers the restart snackbar.
                        if (!isForce)
                            appUpdateManager.registerListener(installStateListener);
                        appUpdateManager.startUpdateFlowForResult(
                                info,
                                isForce ? 1 : 0,
                                MainActivity.this,
                                REQUEST_CODE_UPDATE
                        );

                    } catch (IntentSender.SendIntentException e) {
                        logError("업데이트 시작 오류: " + e.getMessage());
                        Toast.makeText(MainActivity.this, "업데이트를 시작할 수 없습니다.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    logError("허용되지 않은 업데이트 타입");
                    Toast.makeText(MainActivity.this, "업데이트가 지원되지 않습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("InAppUpdate", "로그 인코딩 오류", e);
        }
    }

    /**
     * Calls the page's reviewDialogFailed('false'); it posts to the WebView because the timeout
     * and task callbacks may not run on the UI thread.
     */
    private void notifyReviewFailed() {
        binding.webView.post(new Runnable() {
            @Override
            public void run() {
                binding.webView.loadUrl("javascript:reviewDialogFailed('false')");
            }
        });
    }

    /**
     * Maps the bridge's button names to performClick on the matching bottom tab, so the page's
     * request runs exactly the same code as a user tap. Unknown names are ignored.
     */
    private void handleBottomBarButton(String button) {
        switch (button) {
            case "home":
                binding.homeTab.performClick();
                break;
            case "mypage":
                binding.myPageTab.performClick();
                break;
            case "prev":
                binding.prevTab.performClick();
                break;
            case "next":
                binding.nextTab.performClick();
                break;
            case "refresh":
                binding.refreshTab.performClick();
                break;
            case "portal":
                binding.portalLayout.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * totalCount drives the launcher badge broadcast and notification clearing, and currentCount
     * drives the in-app badge. Logged out, the in-app badge is hidden and the launcher badge is
     * set to 0, but totalCount is still stored and 0 clears all notifications. Logged in, a
     * currentCount of 150 shows "99" and 99 is stored. A negative totalCount stops before the
     * launcher broadcast.
     */
    private void updateBadgeCount(Context context, int totalCount, int currentCount) {
        Cookie loginCookie = SessionPrefs.getCookie(MainActivity.this);
        // 쿠키 없을 시 초기화
        if (loginCookie == null || loginCookie.session == null || loginCookie.session.isEmpty()) {
            binding.badgeNotification.setText("");
            binding.badgeNotification.setVisibility(View.GONE);

            // Sends the launcher badge broadcast that some launchers listen for, naming this
            // package and its launcher activity; FLAG_INCLUDE_STOPPED_PACKAGES lets it reach
            // receivers of packages in the stopped state.
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", getLauncherActivityName()); // class 클래스명
            intent.putExtra("badge_count", 0);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);

            SessionPrefs.setTotalBadge(MainActivity.this, totalCount);
            if (totalCount == 0) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
            }
            return;
        }
        if (currentCount > 0) {
            binding.badgeNotification.setVisibility(View.VISIBLE);
            // The cap is applied before storing, so the stored current count is never above 99.
            if (currentCount > 99) {
                currentCount = 99;
            }
            binding.badgeNotification.setText("" + currentCount);
        } else {
            binding.badgeNotification.setVisibility(View.GONE);
        }
        if (currentCount >= 0) { // current count
            SessionPrefs.setCurrentBadge(MainActivity.this, currentCount);
        }
        if (totalCount < 0) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", getLauncherActivityName()); // class 클래스명
        intent.putExtra("badge_count", totalCount);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);

        SessionPrefs.setTotalBadge(MainActivity.this, totalCount);
        // A total of 0 cancels every notification this app has posted.
        if (totalCount == 0) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
    }

    /**
     * Returns true only while a debugger is connected, after trying to show a toast; onResume then
     * ends the process. Failures inside the check count as no debugger.
     */
    private static boolean isDebuggerAttached(Context context) {
        try {
            if (!Debug.isDebuggerConnected()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        try {
            Toast.makeText(context, "잘못된 접근 입니다.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Case-sensitive name test, e.g. "Screenshot_1.png" matches but "screenshot_1.png" does not;
     * null never matches.
     */
    private boolean isStudentCardCapture(String path) {
        return path != null && (path.contains("Screenshot") || path.contains("Capture"));
    }

    private void logSdkVersion(WebView currentWebView){
        if (currentWebView == null) return;
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        String TAG = "script";
        doNothing(TAG,"Build.VERSION.SDK_INT : " + sdkVersion);
    }

    /**
     * Handles the data-bound message, message-close and toolbar title buttons. It acts only when a
     * session exists and the error layout is hidden, and every accepted click resets the tap
     * counter.
     */
    public void btnClick(View v) {
        Cookie loginCookie = SessionPrefs.getCookie(MainActivity.this);
        if (loginCookie != null && loginCookie.session != null && !loginCookie.session.isEmpty()) {
            if (binding.replaceLayout.getVisibility() != View.VISIBLE) {
                tapCount = 0;
                switch (v.getId()) {
                    case R.id.btnMessage:
                        String tag = "";
                        // A String tag carries the POST data left by the bridge's goURL. It is
                        // read once and cleared, so the next plain tap falls back to "tab=01".
                        if(v.getTag() instanceof String) {
                            tag = (String) v.getTag();
                            if(tag==null) tag = "";
                            v.setTag(null);
                        }
                        if(tag.isEmpty()) {
                            tag = "tab=01";
                        }else{
                            doNothing("Test!@!@!@!@", tag); // tab=01, tab=02, tab=03
                        }
                        binding.webView.postUrl(getBaseUrl(MainActivity.this, "mobile/message.php"), buildPostParams(MainActivity.this, false, "", tag));
                        setMessageLayoutVisible(false);
                        break;
                    case R.id.btnMsgClose:
                        // Closing the message page goes back to the last non-message URL, or to
                        // the home tab when none is recorded.
                        if(lastUrl==null || lastUrl=="") {
                            binding.homeTab.performClick();
                        }else{
                            binding.webView.loadUrl(lastUrl);
                        }
                        setMessageLayoutVisible(true);
                        break;
                    case R.id.toolbar_title:
                        binding.webView.postUrl(getBaseUrl(MainActivity.this, "home.php"), buildPostParamsForSite(MainActivity.this, false, ""));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Opens the reset dialog after six taps that all fall within one second of the first one.
     * Trace: tap 1 starts the window with count 0; taps 2–5 raise it to 4; tap 6 makes it 5, which
     * exceeds 4. lastTapTime is not moved by later taps, so the window is fixed from the first
     * tap.
     */
    public void countTapsForPopup() {
        if (System.currentTimeMillis() > (lastTapTime + 1000L)) {
            tapCount = 0;
            lastTapTime = System.currentTimeMillis();
            return;
        }
        if (System.currentTimeMillis() <= (lastTapTime + 1000L) && ++tapCount > 4) {
            runOnUiThread(this::showResetDataDialog);
            tapCount = 0;
        }
    }

    /**
     * Dispatches results by request code (1002, update, 99, 2, 3) and by special result codes
     * (3000, 9111, 9988, 2002). super runs first, and resumeAllowed is set back to true before any
     * early return so onResume works again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(MainActivity.this, "블루투스를 켜주세요.", Toast.LENGTH_SHORT).show();
            }
        }

        // 앱 업데이트
        if (requestCode == REQUEST_CODE_UPDATE) {
            // When a forced update screen closes without RESULT_OK, the update info is fetched
            // again and the forced flow restarts. If that fetch fails, the user is sent to the
            // store.
            if (resultCode != RESULT_OK && appUpdateManager != null && updateAvailable) {
                Toast.makeText(MainActivity.this, "업데이트가 필요합니다. 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info-> startForcedUpdate(info)).addOnFailureListener( e -> onForcedUpdateFailed(e));
            }
        }

        resumeAllowed = true;
        // Result 3000 from any child shows the error layout and skips the rest.
        if (resultCode == 3000) {
            binding.replaceLayout.setVisibility(View.VISIBLE);
            return;
        }

        // Results from side pages (request 99) name a follow-up action in the "type" extra, and
        // data must not be null when the result is OK. Type 101 posts the given URL, using login
        // parameters if it is the login page. Type 107 redraws badges from the stored counts. Type
        // 117 loads the URL with a plain GET.
        if (requestCode == 99) {
            if (resultCode == RESULT_OK) {
                int ret = data.getIntExtra("type", -1);
                switch (ret) {
                    case 101:
                        String url = data.getStringExtra("url");
                        if (url != null) {
                            boolean isLogin = url.contains("mobile/login.php");
                            binding.webView.postUrl(url, buildPostParamsForSite(MainActivity.this, isLogin, ""));
                        }
                        break;
                    case 107:
                        int nTotalCount = SessionPrefs.getTotalBadge(this);
                        int nCurrentCount = SessionPrefs.getCurrentBadge(this);
                        if (nTotalCount >= 0 && nCurrentCount >= 0) {
                            updateBadgeCount(this, nTotalCount, nCurrentCount);
                        }
                        break;
                    case 117:
                        url = data.getStringExtra("url");
                        if (url != null) {
                            binding.webView.loadUrl(url);
                        }
                        break;
                    default:
                        break;
                }
            }
            // 사진 처리
        } else if (requestCode == 2) {
            // Request 2 is the WebView's own file input, started by onShowFileChooser.
            handleFileChooserResult( requestCode, resultCode, data );
        } else if (requestCode == 3) {
                // Request 3 is the bridge's openFileChoose picker. The MIME type is read on the UI
                // thread, and the copy and Base64 encoding run on a new single-thread executor.
                // shutdown lets that one task finish and then ends the thread.
                Uri selectedUri = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                if (selectedUri != null) {
                    String TAG = "script";
                    doNothing(TAG, selectedUri.getPath());
                    String type = getContentResolver().getType(selectedUri);
                    ExecutorService fileExecutor = Executors.newSingleThreadExecutor();
                    fileExecutor.execute(() -> {handleChosenFile(selectedUri, type);});
                    fileExecutor.shutdown();
                }
        } else if (resultCode == 9111) {
            // Results 9111 and 9988 clear the session and the screen lock, then restart from
            // IntroActivity; 9988 also turns the notification setting back on.
            SessionPrefs.clearSession(MainActivity.this);
            prefs.edit().putBoolean("SAVE_KEY_SCREEN_LOCK", false).apply();
            prefs.edit().putString("SAVE_KEY_SCREEN_PSWD", "").apply();
            startActivity(new Intent(MainActivity.this, IntroActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else if (resultCode == 9988) {
            SessionPrefs.clearSession(MainActivity.this);
            SessionPrefs.setNotification(MainActivity.this, true);
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            shared.edit().putBoolean("SAVE_KEY_SCREEN_LOCK", false).apply();
            shared.edit().putString("SAVE_KEY_SCREEN_PSWD", "").apply();
            startActivity(new Intent(MainActivity.this, IntroActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
        // Result 2002 opens the student card page with the returned "mac" extra as its ssid, and
        // expects data to be non-null.
        if (resultCode == 2002) {
            String mac = data.getStringExtra("mac");
            binding.webView.postUrl(getBaseUrl(binding.webView.getContext(), "mobile/student_card.php?ssid=" + mac), buildPostParamsForSite(binding.webView.getContext(), true, ""));
        }
    }

    /**
     * Back behaves like this. On SMS pages under the cookie domain it goes back in history, or
     * runs the page's back script when there is none. On first-screen pages, i.e. home, login,
     * search, sign-in, the two completion pages and the three fixed app root URLs, it exits on a
     * second press within 2000 ms. Everywhere else it runs the page's back script.
     */
    @Override
    public void onBackPressed() {

        Log.d("test - devlog", " binding.webView.getUrl(): " +  binding.webView.getUrl());

        if (binding.webView.getUrl() != null &&
                (binding.webView.getUrl().contains(getCookieDomain(this) + "/sms/") ||
                binding.webView.getUrl().contains(getCookieDomain(this) + "/sms?") ||
                binding.webView.getUrl().contains(getCookieDomain(this) + "/sms.php?"))) {

            if ( binding.webView.canGoBack() ) {
                binding.webView.goBack();
            } else {
                binding.webView.loadUrl(backWebAppScript);
            }

        } else if (binding.webView.getUrl() != null &&
                    (binding.webView.getUrl().contains("/home.php") ||
                    binding.webView.getUrl().contains("/login.php") ||
                    binding.webView.getUrl().contains("/school_search.php") ||
                    binding.webView.getUrl().contains("/mobile/signin.php") ||
                    binding.webView.getUrl().contains("/mobile/id_complete.php") ||
                    binding.webView.getUrl().contains("/mobile/pw_complete.php") ||
                    binding.webView.getUrl().equals("https://app.one.example/") ||
                    binding.webView.getUrl().equals("https://app.two.example/") ||
                    binding.webView.getUrl().equals("https://app.portal.example/")
                    )) {

            // Trace: a press at 0 s shows the toast, a press at 1.5 s exits, and a press at 2.5 s
            // would just show the toast again. The first press is ignored while the activity is
            // finishing.
            if (System.currentTimeMillis() > (lastBackPressTime + 2000L) && !isFinishing()) {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(MainActivity.this, "뒤로가기 버튼을 한번 더 누르시면 앱이 종료됩니다.", Toast.LENGTH_SHORT).show();
            } else if (System.currentTimeMillis() <= (lastBackPressTime + 2000L)) {
                super.onBackPressed();
            }

        } else {

            binding.webView.loadUrl(backWebAppScript);

        }
    }

    /**
     * Handles bottom tab clicks; most tabs reset the quick-tap counter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Home: on an allowed (portal) host it loads the root of the cookie domain. Otherwise
            // a session posts the school home, and no session posts the login page. The click also
            // counts toward the hidden reset gesture.
            case R.id.btHome:
                Cookie loginCookie = SessionPrefs.getCookie(MainActivity.this);
                if (loginCookie != null && loginCookie.session != null && !loginCookie.session.isEmpty()) {
                    if (isAllowedHost(binding.webView.getUrl())) {
                        binding.webView.loadUrl("https://" + getCookieDomain(this));
                    } else {
                        binding.homeImage.setImageResource(R.drawable.img_schoolhome_selected);
                        binding.webView.postUrl(getBaseUrl(MainActivity.this, ""), buildPostParamsForSite(MainActivity.this, false, ""));
                    }
                } else {
                    if (isAllowedHost(binding.webView.getUrl())) {
                        binding.webView.loadUrl("https://" + getCookieDomain(this));
                    } else {
                        binding.webView.postUrl(getBaseUrl(MainActivity.this, "mobile/login.php"), buildPostParamsForSite(MainActivity.this, true, ""));
                    }
                }
                countTapsForPopup();
                break;
            case R.id.portal:

                tapCount = 0;

                // Portal: on the portal it posts home.php when a session and a siteId exist, or
                // else the login page. Off the portal it asks the page's
                // app_bottom_btn('change_pop') to offer the switch.
                if (isAllowedHost(binding.webView.getUrl())) {
                    loginCookie = SessionPrefs.getCookie(MainActivity.this);
                    if (loginCookie != null && loginCookie.session != null && !loginCookie.session.isEmpty() && !loginCookie.siteId.isEmpty()) {
                        binding.webView.postUrl(getBaseUrl(MainActivity.this, "home.php"), buildPostParamsForSite(MainActivity.this, false, ""));
                    } else {
                        binding.webView.postUrl(getBaseUrl(MainActivity.this, "mobile/login.php"), buildPostParamsForSite(MainActivity.this, false, ""));
                    }
                } else {
                    binding.webView.post(new Runnable() {
                        @Override
                        public void run() {
                            binding.webView.loadUrl("javascript:app_bottom_btn('change_pop')");
                        }
                    });
                }
                break;
            case R.id.btMypage:
                tapCount = 0;
                loginCookie = SessionPrefs.getCookie(MainActivity.this);
                if (loginCookie != null && loginCookie.session != null && !loginCookie.session.isEmpty()) {
                      if (loginCookie.siteId != null && !loginCookie.siteId.isEmpty()) {
                          if (isAllowedHost(binding.webView.getUrl())) {
                              String newUrl = binding.webView.getUrl().replaceFirst("(https?://[^/]+).*", "$1/member");
                              binding.webView.loadUrl(newUrl);
                          } else {
                              // Logged in but off the portal, my page is built from the saved
                              // siteId, the cookie domain and myPagePath; a cookie without a
                              // siteId does nothing.
                              binding.webView.loadUrl("https://" + loginCookie.siteId + getCookieDomain(this) + myPagePath);
                          }
                      }
                } else {
                    if (isAllowedHost(binding.webView.getUrl())) {
                        String newUrl = binding.webView.getUrl().replaceFirst("(https?://[^/]+).*", "$1/member");
                        binding.webView.loadUrl(newUrl);
                    } else {
                        binding.webView.postUrl(getBaseUrl(MainActivity.this, "mobile/login.php"), buildPostParamsForSite(MainActivity.this, true, ""));
                    }
                }
                break;
            case R.id.btPrev:
                // Prev mirrors onBackPressed. On SMS pages it goes back in history, and with no
                // history it runs the back script unless the URL is a first-screen page. Every
                // other page runs the back script.
                if (binding.webView.getUrl() != null &&
                        (binding.webView.getUrl().contains(getCookieDomain(this) + "/sms/") ||
                                binding.webView.getUrl().contains(getCookieDomain(this) + "/sms?") ||
                                binding.webView.getUrl().contains(getCookieDomain(this) + "/sms.php?"))) {

                    if (binding.webView.canGoBack()) {
                        binding.webView.goBack();
                    } else if (binding.webView.getUrl() == null ||
                            !(binding.webView.getUrl().contains("/home.php") ||
                                    binding.webView.getUrl().contains("/login.php") ||
                                    binding.webView.getUrl().contains("/school_search.php") ||
                                    binding.webView.getUrl().equals("https://app.one.example/") ||
                                    binding.webView.getUrl().equals("https://app.two.example/") ||
                                    binding.webView.getUrl().equals("https://app.portal.example/")
                            )) {
                        binding.webView.loadUrl(backWebAppScript);
                    }

                } else {

                    binding.webView.loadUrl(backWebAppScript);

                }
                tapCount = 0;
                break;
            case R.id.btNext:
                // Next and refresh run in the page, through the forward script and
                // window.location.reload().
                binding.webView.loadUrl(goWebAppScript);
                tapCount = 0;
                break;
            case R.id.btRefresh:
                tapCount = 0;
                binding.webView.loadUrl("javascript:window.location.reload()");
                break;
            default:
                break;
        }
    }

    /**
     * Turns a picked photo URI into a file system path for decoding. Any URI with a scheme
     * contains ":" in its string form, so such URIs take the document branch: the document id,
     * e.g. "image:42", gives the media _id "42", whose DATA column is returned. getDocumentId
     * throws for non-document URIs, and the caller catches that. The other branch returns null.
     */
    private String getRealPathFromUri(Uri photoUri) {
        if (photoUri.getPath().contains(":") || photoUri.toString().contains(":")) {
            String doc = DocumentsContract.getDocumentId(photoUri);
            String[] arr = doc.split(":");
            String docID = arr[1];
            String[] imagePathProjection = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imagePathProjection,
                            "_id=?", new String[]{docID}, null);
            int columnIndex = c.getColumnIndex(imagePathProjection[0]);
            String realImagePath = "";
            if (c.moveToFirst()) {
                realImagePath = c.getString(columnIndex);
            }

            c.close();
            return realImagePath;
        } else {
            String[] proj = {MediaStore.Images.Media.DATA};
            if (photoUri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
                Cursor cursor = getContentResolver().query(photoUri, proj, null, null, null);
                if (cursor != null) {
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (column_index != -1 && cursor.moveToFirst()) {
                        cursor.getString(column_index);
                    }
                    cursor.close();
                }
            } else {
                photoUri.getPath();
            }
            return null;
        }
    }

    /**
     * Startup order: binding and cookie acceptance come before any WebView use. A launch without
     * INTENT_MY_INFO goes to IntroActivity, unless it carries notification extras. Then come
     * network monitoring, the in-app update client, the permission chain that ends in
     * setupWebView, deep links, badges, the media observer, and the maintenance overlay with a
     * speed test.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        binding.setActivity(this);
        // Set before the observers are registered below, because they query through instance.
        instance = this;

        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        setupInitialViews();

        Intent intent = getIntent();

        // A launch without notification extras forwards all extras to IntroActivity and finishes.
        // A launch with both notification extras stays here and may first switch the saved login
        // to the notified user.
        if (!intent.hasExtra("INTENT_MY_INFO")) {
            Intent intro = new Intent(MainActivity.this, IntroActivity.class);
            if (intent.hasExtra("noti_id") && intent.hasExtra("noti_siteId")) {

                String id = intent.getStringExtra("noti_id");
                String siteId = intent.getStringExtra("noti_siteId");
                String push_link = intent.getStringExtra("push_link");

                intro.putExtra("noti_id", id);
                intro.putExtra("noti_siteId", siteId);
                intro.putExtra("push_link", push_link);

                if (updateLoginIfChanged(siteId, id)) {
                    binding.webView.postUrl(getBaseUrl(binding.webView.getContext(), "mobile/login.php"), buildPostParamsForSite(binding.webView.getContext(), true, ""));
                }
            } else {
                intro.putExtras(intent);
                startActivity(intro);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
                return;
            }
        }

        noNetworkDialog = new NoNetworkDialog(MainActivity.this);
        // Connectivity broadcasts dismiss the no-network dialog on Wi-Fi or mobile data, and
        // otherwise show it and start its re-check loop. Registration failures are ignored.
        networkReceiver = new NetworkChangeReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                if (noNetworkDialog == null) {
                    noNetworkDialog = new NoNetworkDialog(MainActivity.this);
                }
                final String TAG = "NetworkCheck";
                String status = NetworkUtil.getNetworkStatus(context);
                doNothing(TAG, "Main Network Status : [" + status + "]");
                if (status.equals(NetworkUtil.wifiStatusText) || status.equals(NetworkUtil.mobileStatusText)) {
                    noNetworkDialog.cancelCheck();
                    noNetworkDialog.dismiss();
                    doNothing(TAG, "인터넷 연결 상태");
                } else {
                    if (!noNetworkDialog.isShowing() && !isFinishing()) {
                        noNetworkDialog.show();
                        noNetworkDialog.startCheck();
                    }
                    doNothing(TAG, "인터넷 안됌");
                }
            }
        };
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, filter);
        } catch (Exception e) { }
        setupInAppUpdate();
        prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        try {
            // Exactly one permission is requested per pass, in the order phone, storage (before Q
            // only), camera. The requested step leaves setupWebView to onRequestPermissionsResult.
            // A denied notification permission only shows a toast. A value below 0 means the
            // permission is denied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int checkPhoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                int checkPhoneNumberPermission;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    checkPhoneNumberPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS);
                } else {
                    checkPhoneNumberPermission = checkPhoneStatePermission;
                }
                int checkWriteStoragePermission;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                    checkWriteStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                else
                    checkWriteStoragePermission = PackageManager.PERMISSION_GRANTED; // Q
                int checkCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                int checkNotificationPermission;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    checkNotificationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
                } else {
                    checkNotificationPermission = PackageManager.PERMISSION_GRANTED;
                }

                if (checkPhoneNumberPermission < 0) {
                    requestPhonePermission();
                } else if (checkWriteStoragePermission < 0) {
                    requestStoragePermission();
                } else if (checkCameraPermission < 0) {
                    requestCameraPermission();
                } else if (checkNotificationPermission < 0) {
                    Toast.makeText(getApplicationContext(), "알림 권한이 거부되어 학교 가정통신문 등 알림 메시지를 받을 수 없습니다.", Toast.LENGTH_LONG).show();
                    setupWebView();
                } else {
                    // With every permission present, the phone number is read and the WebView is
                    // set up immediately; any exception in the checks leads to the same setup.
                    phoneNumber = getDeviceNumber();
                    setupWebView();
                }
            } else {
                phoneNumber = getDeviceNumber();
                setupWebView();
            }

        } catch (Exception e) {
            phoneNumber = getDeviceNumber();
            setupWebView();
        }

        // 딥링크를 통해 실행 시
        handleDeepLinkFromIntent();

        // Draws the stored badge counts; -1 in either value means nothing is stored, and the call
        // is skipped.
        int nTotalCount = SessionPrefs.getTotalBadge(this);
        int nCurrentCount = SessionPrefs.getCurrentBadge(this);
        if (nTotalCount >= 0 && nCurrentCount >= 0) {
            updateBadgeCount(this, nTotalCount, nCurrentCount);
        }

        // Releases after Q use the observer variant that receives change flags.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            instance.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
        } else {
            instance.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, legacyMediaObserver);
        }

        // The maintenance overlay covers the first load and is removed by onPageFinished. The
        // speed test only changes its message on a slow network. Unlike the bridge path, this uses
        // commit, which is allowed here because onCreate runs before the state is saved.
        if (loadingFragment == null || !loadingFragment.isAdded()) {
            loadingFragment = LoadingOverlayFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(0, 0, 0, 0)
                    .add(android.R.id.content, loadingFragment, "loading_overlay")
                    .commit();

            checkNetworkSpeed(() -> logNetworkMeasureEnd());
        }
    }

    /**
     * Observer for releases after Q. It refreshes currentUrl from the WebView and warns about
     * student card forgery when an image change with exactly the checked flags value has a
     * screenshot-like name while the ssid card page is showing.
     */
    private ContentObserver mediaObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri, int flags) {
                super.onChange(selfChange, uri, flags);
                currentUrl = binding.webView.getUrl();
                String filePath = queryDisplayName(instance, uri);
                if (currentUrl != null && currentUrl.contains("student_card.php?ssid")
                        && flags == 32772 && isStudentCardCapture(filePath)) {
                    Toast.makeText(MainActivity.this, "모바일학생증을 위변조하여 발생한 모든 사고에 대한 책임은 본인에게 있습니다.", Toast.LENGTH_LONG).show();
                }
            }
        };
    /**
     * Observer for Q and earlier, which have no change flags; only the page and the name test
     * decide.
     */
    private ContentObserver legacyMediaObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                currentUrl = binding.webView.getUrl();
                String filePath = queryDisplayName(instance, uri);
                if (currentUrl != null && currentUrl.contains("student_card.php?ssid") && (isStudentCardCapture(filePath))) {
                    Toast.makeText(MainActivity.this, "모바일학생증을 위변조하여 발생한 모든 사고에 대한 책임은 본인에게 있습니다.", Toast.LENGTH_LONG).show();
                }
            }
    };

    /**
     * Unregisters what onCreate registered: the media observer, the network receiver (which may be
     * missing, so it is wrapped in a try), the update listener and any pending review timeout.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            instance.getContentResolver().unregisterContentObserver(mediaObserver);
        } else {
            instance.getContentResolver().unregisterContentObserver(legacyMediaObserver);
        }

        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
        }

        // 앱 업데이트 중지
        if (appUpdateManager != null && installStateListener != null) {
            logError("InAppUpdate installStateUpdatedListener unregisterListener");
            appUpdateManager.unregisterListener(installStateListener);
        }

        if (reviewRunnable != null) {
            mainHandler.removeCallbacks(reviewRunnable);
        }

    }
    
    /**
     * A long press on Back closes this activity without the double-press confirmation.
     */
    @Override
    public boolean onKeyLongPress( int keyCode, KeyEvent event ) {
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            finish();
        }
        return super.onKeyLongPress( keyCode, event );
    }
    
    /**
     * Handles new intents delivered to the running activity. The intent is not stored with
     * setIntent, so code that reads getIntent() still sees the original launch intent. Maintenance
     * reloads the page. A push-count update only redraws badges and returns. Notification and
     * deep-link extras are handled below.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 점검 알림 수신 시 메인 페이지 리로드
        if (intent.getBooleanExtra("isServerMaintenance", false)) {
            intent.removeExtra("isServerMaintenance");
            binding.webView.reload();
        }
        // 푸시 수신 시 뱃지 업데이트
        if (intent.getBooleanExtra("isPushCountUpdate", false)) {
            int nTotalCount = SessionPrefs.getTotalBadge(this);
            int nCurrentCount = SessionPrefs.getCurrentBadge(this);
            if (nTotalCount >= 0 && nCurrentCount >= 0) {
                updateBadgeCount(this, nTotalCount, nCurrentCount);
            }
            return;
        }

        // For a notification, the login is switched first if needed. When it was switched, opening
        // the message page waits for the login to reach the home page: push_link is copied onto
        // the original intent because onPageFinished reads it from getIntent(). Otherwise the
        // message page opens at once.
        String siteId = intent.getStringExtra("noti_siteId");
        String userId = intent.getStringExtra("noti_id");

        logError("intent main NewIntent : " + userId + ", siteId : " + siteId);

        pendingNotificationOpen = false;
        boolean loginUpdated = updateLoginIfChanged(siteId, userId);
        if (loginUpdated) {
            binding.webView.postUrl(getBaseUrl(binding.webView.getContext(), "mobile/login.php"), buildPostParamsForSite(binding.webView.getContext(), true, ""));
        }
        if ((userId != null) && (siteId != null)) {
            if (loginUpdated) {
                pendingNotificationOpen = true;
                getIntent().putExtra("push_link", intent.getStringExtra("push_link"));
            } else {
                openMessagePage(intent.getStringExtra("push_link"));
            }
        }

        // The extra is cleared and the flag set before handling, so the onResume that follows does
        // not process the same link again.
        if (intent.hasExtra("deepLink")) {
            String link = intent.getStringExtra("deepLink");
            if (link != null && !"".equals(link)) {
                intent.putExtra("deepLink", "");
                deepLinkHandled = true;
                handleDeepLink(link);
            }
        }

    }

    /**
     * Stops cookie sync and unregisters what onResume registered: the download receiver, the media
     * observer and the Bluetooth receiver. Clearing currentUrl means a page finishing after a
     * resume is not treated as leaving the student card page.
     */
    @Override
    protected void onPause() {
        super.onPause();
        currentUrl = "";
        CookieSyncManager.getInstance().stopSync();

        unregisterReceiver(downloadCompleteReceiver);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            instance.getContentResolver().unregisterContentObserver(mediaObserver);
        } else {
            instance.getContentResolver().unregisterContentObserver(legacyMediaObserver);
        }

        try{
            unregisterReceiver(bluetoothStateReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Continues the permission chain and retries Bluetooth and BLE actions. Phone leads to
     * storage, then camera, then setupWebView. Storage leads to camera or setup. The camera result
     * always runs setupWebView. 1002 needs every grant. 1004 and 1005 replay the saved advertising
     * option, or switch advertising off, once the permissions are granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case phoneRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    if (telManager != null) {
                        phoneNumber = getDeviceNumber();
                        String TAG = "script";
                        doNothing(TAG, "m_strPhone 1 : " + phoneNumber);
                    }
                } else {
                    phoneNumber = "";
                    String TAG = "script";
                    doNothing(TAG, "m_strPhone 2 : " + phoneNumber);
                }
                // This step checks write storage on every release, unlike onCreate, which skips it
                // from Q on.
                int checkWriteStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int checkCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                if (checkWriteStoragePermission < 0) {
                    requestStoragePermission();
                } else if (checkCameraPermission < 0) {
                    requestCameraPermission();
                } else {
                    setupWebView();
                }

                break;
            case storageRequestCode:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) < 0) {
                    requestCameraPermission();
                } else {
                    setupWebView();
                }
                break;
            case callRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(Intent.ACTION_DIAL, pendingCallUri));
                } else {
                    if (!isFinishing()) {
                        Toast.makeText(this, "전화권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case cameraRequestCode:
                setupWebView();
                break;
            // The scan camera grant opens the scanner; a denial offers the app settings dialog.
            case cameraScanRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MainActivity.this, CustomScannerActivity.class);
                    startActivityForResult(intent, 0);
                } else {
                    runOnUiThread(this::showCameraPermissionDialog);
                }
                break;
            case bluetoothRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openBeaconAttendance();
                } else {
                    Toast.makeText(MainActivity.this, "위치 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1002:
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        runOnUiThread(this::showBluetoothDialog);
                        return;
                    }
                }
                openBeaconAttendance();
                break;
            // 1004 follows a permission request from setAdvertiseMode; the saved uuid and option
            // from that call are applied again.
            case 1004:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Map<String, Object> uuidOption = SessionPrefs.getUuidOption(MainActivity.this);
                    String uuid = (String) uuidOption.get("uuid");
                    int option = (Integer) uuidOption.get("option");
                    webAppBridgeListener.setAdvertiseMode( uuid, option );
                } else {
                    Toast.makeText(MainActivity.this, "블루투스 송신을 위해 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1005:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    String uuid = (String) SessionPrefs.getUuidOption(MainActivity.this).get("uuid");
                    webAppBridgeListener.setAdvertiseMode( uuid, 0 );
                } else {
                    Toast.makeText(MainActivity.this, "블루투스 송신 중지를 위해 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cookie sync restarts before the resumeAllowed check, but while the bridge file picker is
     * returning, everything else is skipped, including registering the download receiver. The
     * remaining steps: deep links not yet handled, badges, the media observer on the ssid card
     * page, the debugger exit, a page badge refresh, and an update check.
     */
    @Override
    protected void onResume() {
        super.onResume();

        CookieSyncManager.getInstance().startSync();

        if (!resumeAllowed) return;

        IntentFilter downloadCompleteIntentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From Tiramisu on, a receiver must declare whether it is exported; it is exported so the
        // system DownloadManager broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadCompleteReceiver, downloadCompleteIntentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(downloadCompleteReceiver, downloadCompleteIntentFilter);
        }

        realTimeLogEnabled = SessionPrefs.isRealTimeLogEnabled(MainActivity.this);

        logError("data : " + getIntent().getDataString());

        if (!deepLinkHandled) {
            handleDeepLinkFromIntent();
        }
        // Cleared every time, so only the first resume after onCreate or onNewIntent is skipped.
        deepLinkHandled = false;

        int nTotalCount = SessionPrefs.getTotalBadge(this);
        int nCurrentCount = SessionPrefs.getCurrentBadge(this);
        if (nTotalCount >= 0 && nCurrentCount >= 0) {
            updateBadgeCount(this, nTotalCount, nCurrentCount);
        }
        // The observer is registered again only while the ssid card page is open; onPause removes
        // it whenever the app leaves the foreground.
        if (binding.webView.getUrl() != null && binding.webView.getUrl().contains("student_card.php?ssid")) {
            instance = this;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
            } else {
                getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, legacyMediaObserver);
            }
        }

        // When a debugger is attached, all activities are closed and the process exits
        // immediately.
        if (isDebuggerAttached(this)) {
            finishAffinity();
            System.runFinalization();
            System.exit(0);
        }

        if (binding.webView != null) {
            String url = binding.webView.getUrl();
            currentUrl = url;
            if(url!=null && url!="") {
                refreshBadge();
            }
        }

        if (appUpdateManager != null) {
            try {
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info-> checkUpdateOnResume(info));
            } catch (Exception e) {
                Log.e("InAppUpdate", "업데이트 오류", e);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Asks the page to run updateBadge(); posted so it runs on the WebView's thread.
     */
    public void refreshBadge() {
        if (binding.webView != null) {
            binding.webView.post(new Runnable() {
                @Override
                public void run() {
                    binding.webView.loadUrl("javascript:updateBadge()");
                }
            });
        }
    }

    /**
     * Runs before the intro check in onCreate. It hides the beacon button until the page calls
     * setAttendanceButtonVisible, gets the DownloadManager used by startFileDownload, and turns on
     * WebView debugging for debuggable builds.
     */
    private void setupInitialViews() {
        binding.searchBeaconButton.setVisibility(View.GONE);
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        enableWebDebugging();
        binding.searchBeaconButton.setOnClickListener(this::onSearchBeaconClick);
    }

    /**
     * Creates the update manager and a listener that only non-forced flows register. Statuses 2
     * and 3 only log. Status 4 unregisters the listener, 5 shows a failure toast, and 11 offers
     * the restart snackbar, whose action calls completeUpdate.
     */
    private void setupInAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        installStateListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                handleInstallState(state);
            }

            public void handleInstallState(InstallState state) {
                switch (state.installStatus()) {
                    case 2:
                        Log.d("InAppUpdate", "업데이트 다운로드 중...");
                        break;
                    case 3:
                        Log.d("InAppUpdate", "업데이트 설치 중...");
                        break;
                    case 4:
                        Log.d("InAppUpdate", "업데이트 설치 완료");
                        if (appUpdateManager != null) {
                            appUpdateManager.unregisterListener(installStateListener);
                        }
                        break;
                    case 5:
                        Log.e("InAppUpdate", "업데이트 실패");
                        Toast.makeText(MainActivity.this, "업데이트에 실패했습니다.", Toast.LENGTH_SHORT).show();
                        break;
                    case 11:
                        Log.d("InAppUpdate", "업데이트 다운로드 완료");
                        showSnackbar("업데이트가 다운로드되었습니다. 앱을 재시작하시겠습니까?", "", 1);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    // 포털의 호스트: 쿠키 도메인과 그 하위 호스트, 허용 호스트, 뒤로가기가 첫 화면으로 아는 호스트
    private boolean isPortalUrl(String url) {
        // Returns true for allowed hosts, for hosts under the cookie domain, and for the three
        // fixed app hosts. When that domain value starts with a dot, adding a dot in front of the
        // host lets the bare domain "D" and its subdomains "a.D" match, while "xD" does not,
        // because ".xD" does not end with ".D".
        String host = Uri.parse(url).getHost();
        return isAllowedHost(url) || (host != null && (("." + host.toLowerCase(Locale.ROOT)).endsWith(getCookieDomain(this))
                || Arrays.asList("app.one.example", "app.two.example", "app.portal.example").contains(host.toLowerCase(Locale.ROOT))));
    }

    /**
     * Remote WebView inspection is turned on only when the app is built debuggable.
     */
    private void enableWebDebugging() {
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    /**
     * Id of the last download enqueued by saveDownloadToPublicDir; null until the first one.
     */
    private Long downloadId;

    /**
     * Reports only the tracked download: it queries its status and shows a paused, completed or
     * failed toast. It shows a separate toast when the row cannot be read. Completion events for
     * other downloads are ignored.
     */
    private final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId != null && downloadId == id) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(id);

                Cursor cursor = downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    int statusIdx = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int reasonIdx = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                    int status = cursor.getInt(statusIdx);
                    cursor.getInt(reasonIdx);

                    switch (status) {
                        case DownloadManager.STATUS_PAUSED:
                            Toast.makeText(MainActivity.this, "다운로드가 중단되었습니다.", Toast.LENGTH_SHORT).show();
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            Toast.makeText(MainActivity.this, "다운로드를 완료하였습니다.", Toast.LENGTH_SHORT).show();
                            break;
                        case DownloadManager.STATUS_FAILED:
                            Toast.makeText(MainActivity.this, "다운로드가 취소되었습니다.", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                } else {
                    Toast.makeText(MainActivity.this, "다운로드 상태를 확인할 수 없습니다.", Toast.LENGTH_SHORT).show();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    };

    /**
     * Page-facing bridge reached through the JavaScriptInterface. Calls from page scripts arrive
     * on a WebView background thread, so the methods that touch views or dialogs post their work
     * with runOnUiThread. Most return early while the activity is finishing.
     */
    JsBridgeListener webAppBridgeListener = new JsBridgeListener() {
        // Opens the smart beacon screen with the page's URL and its check option as "opt".
        @Override
        public void smartBeaconScan(String url, int justOnlyCheck) {
            Intent linkIntent = new Intent(MainActivity.this, SmartBeaconActivity.class);
            linkIntent.putExtra("url", url);
            linkIntent.putExtra("opt", justOnlyCheck);
            startActivity(linkIntent);
            overridePendingTransition(R.anim.in_activity_from_right, R.anim.out_activity_to_left);
        }

        @Override
        public void stopSmartBeaconScan() {}

        @Override
        public void startBeaconMonitoring(int code) {}

        // Logs out but keeps the site identity. The saved cookies and FCM token are cleared, and a
        // cookie holding only site id, user id and site name is saved again. The device id, dev
        // mode and server selection are read before AppUtils.clearSession and restored afterwards.
        // Then the login page is posted. Badges are zeroed even when no cookie existed.
        @Override
        public void logout() {
            if (isFinishing()) return;
            runOnUiThread(new Runnable() { // on log out
                public void run() {
                    Cookie loginCookie = SessionPrefs.getCookie(MainActivity.this);
                    if (loginCookie != null) {
                        final String deviceId = AppUtils.getDeviceId(MainActivity.this);
                        final Boolean devMode = SessionPrefs.getDevMode(MainActivity.this);
                        final String selectServer = SessionPrefs.getSelectServer(MainActivity.this);

                        SessionPrefs.saveCookies(MainActivity.this, null);
                        SessionPrefs.setFcmToken(MainActivity.this, "");

                        Cookie newCookie = new Cookie();
                        newCookie.siteId = loginCookie.siteId;
                        newCookie.userId = loginCookie.userId;
                        newCookie.siteName = loginCookie.siteName;

                        AppUtils.clearSession(MainActivity.this);
                        SessionPrefs.saveCookie(MainActivity.this, newCookie);
                        // commit writes the isFirst flag synchronously, before the login page is
                        // posted.
                        SharedPreferences.Editor editor = getSharedPreferences("isFirst", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("isFirst", true);
                        editor.commit();

                        AppUtils.saveStickyValue(MainActivity.this, deviceId);
                        SessionPrefs.setDevMode(MainActivity.this, devMode);
                        SessionPrefs.setSelectServer(MainActivity.this, selectServer);

                        binding.webView.postUrl(getBaseUrl(binding.webView.getContext(), "mobile/login.php"), buildPostParamsForSite(binding.webView.getContext(), true, ""));
                    }
                    updateBadgeCount(binding.webView.getContext(), 0, 0);
                }
            });
        }

        // setValue and getValue store plain strings in SessionPrefs under the key the page
        // chooses.
        @Override
        public void setValue(String key, String value) {
            if (isFinishing()) return;
            SessionPrefs.saveString(getBaseContext(), key, value);
        }

        // Options: 0 stops advertising, 1 starts advertising the UUID as a service UUID, and 2
        // does nothing. A blank UUID or an option outside 0–2 is rejected before anything is
        // saved. The option is saved before the permission check, so the 1004 result can replay
        // it. A disabled adapter returns without advertising.
        @Override
        public void setAdvertiseMode(String uuid, int option) {
            if (uuid == null || uuid.trim().isEmpty() || option < 0 || option > 2) {
                System.out.println("유효한 UUID와 옵션 값이 필요합니다. (UUID가 비어 있거나 옵션 값이 0=off, 1=on, 2=동작 안함 범위를 벗어났습니다.)");
                return;
            }
            SessionPrefs.saveUuidOption(MainActivity.this, uuid, option);
            if (bluetoothAdapter == null) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                System.out.println("Bluetooth is disabled or not available.");
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            MainActivity.this,
                            new String[]{Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT},
                            1004
                    );
                    return;
                }
            }
            if (option == 1) {
                // UUID 유효성 검사
                try {
                    // Parsed once just to validate, so a malformed UUID gets a toast instead of an
                    // exception during building.
                    UUID.fromString(uuid);
                } catch (IllegalArgumentException e) {
                    Toast.makeText(MainActivity.this, "잘못된 UUID 형식입니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
                bleAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
                if (bleAdvertiser == null) {
                    System.out.println("BLE advertising is not supported on this device.");
                    return;
                }

                AdvertiseData data = new AdvertiseData.Builder()
                        .addServiceUuid(new ParcelUuid(UUID.fromString(uuid)))
                        .setIncludeDeviceName(false)
                        .build();

                // Low latency with low transmit power, non-connectable, and without the device
                // name, so nearby readers see only the UUID.
                AdvertiseSettings settings = new AdvertiseSettings.Builder()
                        .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                        .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_LOW)
                        .setConnectable(false)
                        .build();

                bleAdvertiser.startAdvertising(settings, data, advertiseCallback);
            } else if (option == 0) {
                // stopAdvertising must receive the same callback instance that start used, which
                // is why both use the advertiseCallback field.
                if (bleAdvertiser != null) {
                    bleAdvertiser.stopAdvertising(advertiseCallback);
                    Log.d("BLE", "BLE Advertising 중지");
                }
            } else if (option == 2) {
                System.out.println("No action taken for Bluetooth advertising.");
            }
        }

        // Opens the scanner directly when the camera is allowed; otherwise it asks under
        // cameraScanRequestCode, whose result opens the scanner or the settings dialog.
        @Override
        public void startQRScan() {
            // QR 스캔 기능 호출
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, cameraScanRequestCode);
            } else {
                Intent intent = new Intent(MainActivity.this, CustomScannerActivity.class);
                startActivityForResult(intent, 0);
            }
        }

        // Stores and downloads a new intro image only when the version is non-zero, differs from
        // the stored intro_version and comes with a non-empty URL. E.g. with version 3 stored, a
        // call with 3 does nothing and a call with 4 saves all four values and downloads the
        // image.
        @Override
        public void setIntro(String imageUrl, int downloadOption, int version, int delay) {
            if (version == 0)
                return;
            if (version == SessionPrefs.getIntByKey(MainActivity.this, "intro_version"))
                return;
            if ("".equals(imageUrl))
                return;
            SessionPrefs.saveString(MainActivity.this, "intro_url", imageUrl);
            SessionPrefs.saveIntByKey(MainActivity.this, "intro_version", version);
            SessionPrefs.saveIntByKey(MainActivity.this, "intro_opt", downloadOption);
            SessionPrefs.saveIntByKey(MainActivity.this, "intro_delay", delay);
            AppUtils.downloadIntroImage(MainActivity.this, imageUrl);
        }

        // Opens the smart beacon screen on the smart attendance page path.
        @Override
        public void startAttendancePage() { // show smart attendance
            Intent linkIntent = new Intent(MainActivity.this, SmartBeaconActivity.class);
            linkIntent.putExtra("url", "mobile/smart.php");
            startActivity(linkIntent);
            overridePendingTransition(R.anim.in_activity_from_right, R.anim.out_activity_to_left);
        }

        // Same as showAlert but non-cancelable, so the user must press confirm.
        @Override
        public void showAlertFix(String message) {
            if (isFinishing()) return;
            runOnUiThread(new Runnable() {
                public void run() {
                    if ( currentDialog != null && currentDialog.isShowing()) {
                        currentDialog.dismiss();
                    }
                    currentDialog = new androidx.appcompat.app.AlertDialog.Builder( MainActivity.this, R.style.CustomAlertDialog )
                                                            .setMessage( message )
                                                            .setPositiveButton( "확인", (d, w) -> {} )
                                                            .setCancelable(false)
                                                            .create();
                    currentDialog.show();
                }
            });
        }

        // Shows exactly one profile-area icon: dream card for "student", class for "teacher",
        // profile for anything else. updateNavIcons picks the selected icon on my_page.php by that
        // visibility.
        @Override
        public void changeIconForUserType(String type) {
            runOnUiThread(new Runnable() {
                public void run() {
                    binding.profileImage.setVisibility(View.GONE);
                    binding.dreamCardImage.setVisibility(View.GONE);
                    binding.myClassImage.setVisibility(View.GONE);

                    if ("student".equals(type))
                        binding.dreamCardImage.setVisibility(View.VISIBLE);
                    else if ("teacher".equals(type))
                        binding.myClassImage.setVisibility(View.VISIBLE);
                    else
                        binding.profileImage.setVisibility(View.VISIBLE);
                }
            });
        }

        // Saves a cookie with only site, user and site name, with no session, and then posts the
        // login page so the server can issue one.
        @Override
        public void setSiteInfo(String siteId, String userId, String siteName) {   // on login
            if (isFinishing()) return;
            runOnUiThread(new Runnable() {
                public void run() {
                    Cookie newCookie = new Cookie();
                    newCookie.siteId = siteId;
                    newCookie.userId = userId;
                    newCookie.siteName = siteName;
                    SessionPrefs.saveCookie(MainActivity.this, newCookie);

                    binding.webView.post(() -> binding.webView.postUrl(getBaseUrl(binding.webView.getContext(), "mobile/login.php"), buildPostParamsForSite(binding.webView.getContext(), true, "")));
                }
            });
        }

        // Shows the shared spinner and hides it after the given seconds, e.g. 5 gives 5000 ms; 0
        // or less is ignored. Any earlier hide timer is replaced, and endLoading cancels it.
        @Override
        public void startLoading(int second) {
            if (isFinishing()) return;
            runOnUiThread(new Runnable() {
                public void run() {
                    if (second <= 0) return;
                    binding.webView.removeCallbacks(hideLoadingRunnable);
                    LoadingDialogManager.getInstance().dismissLoading();

                    LoadingDialogManager.getInstance().showLoading(MainActivity.this);
                    binding.webView.postDelayed(hideLoadingRunnable, second * 1000);
                }
            });
        }

        @Override
        public void getSmartBeacon(String fileName) {}

        // Runs the named bottom tab action on the UI thread through handleBottomBarButton.
        @Override
        public void performAction(String button) {
            runOnUiThread(new Runnable() {
                    public void run() {
                        handleBottomBarButton(button);
                    }
            });
        }

        // Replaces the saved login with a cookie built from these values.
        @Override
        public void setCookie(String siteId, String userId, String memberKey, String session, int option) {
            if (isFinishing()) return;
            runOnUiThread(new Runnable() {
                public void run() {
                    Cookie newCookie = new Cookie();
                    newCookie.siteId = siteId;
                    newCookie.userId = userId;
                    newCookie.memberKey = memberKey;
                    newCookie.session = session;
                    SessionPrefs.saveCookie(MainActivity.this, newCookie);
                }
            });
        }

        @Override
        public void showReviewDialog(long timeout) {
            requestReview(timeout);
        }

        // The dialog result comes back to the page through passwordInputDialogResult.
        @Override
        public void showPasswordInputDialog(int reason) {
            if (isFinishing()) return;
            runOnUiThread(new Runnable() {
                public void run() {
                    showPasswordDialog( reason );
                }
            });
        }

        // isUse shows or hides the top bar with its divider, and inpage shows or hides the bottom
        // bar.
        @Override
        public void setMenuVisible(boolean isUse, boolean inpage, boolean is3depth) {
            if (isFinishing()) return;
            runOnUiThread(new Runnable() {
                public void run() {
                    if (isUse) {
                        binding.topBarLayout.setVisibility(View.VISIBLE);
                        binding.webViewTopDivider.setVisibility(View.VISIBLE);
                    } else {
                        binding.topBarLayout.setVisibility(View.GONE);
                        binding.webViewTopDivider.setVisibility(View.GONE);
                    }
                    if (inpage) {
                        binding.bottomBar.setVisibility(View.VISIBLE);
                    } else {
                        binding.bottomBar.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public String getValue(String key) { // getAppKeyValue
            if (isFinishing()) return "";
            return SessionPrefs.getStringByKey(getBaseContext(), key);
        }

        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // involved.
        @Override
        public void callPhone(String phone) {
            if (isFinishing()) return;
            Intent telIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone));
            startActivity(telIntent);
        }

        // Single-argument version that always passes opt 1 to the smart beacon screen.
        @Override
        public void smartBeaconScan(String url) { // show attendance entry
            Intent linkIntent = new Intent(MainActivity.this, SmartBeaconActivity.class);
            linkIntent.putExtra("url", url);
            linkIntent.putExtra("opt", 1);
            startActivity(linkIntent);
            overridePendingTransition(R.anim.in_activity_from_right, R.anim.out_activity_to_left);
        }

        // Returns the display size in pixels as "width:height", e.g. "1080:2340", or "0:0" while
        // finishing.
        @Override
        public String getScreenSize() { // use Mobile Screen Resolution
            if ( isFinishing() ) return "0:0";
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return size.x + ":" + size.y;
        }

        @Override
        public void endLoading() {
            if (isFinishing()) return;
            runOnUiThread(new Runnable() {
                public void run() {
                        binding.webView.removeCallbacks(hideLoadingRunnable);
                        LoadingDialogManager.getInstance().dismissLoading();
                    }
            });
        }

        // Mode 0 snackbar: its action posts the URL with login parameters when it belongs to the
        // saved site.
        @Override
        public void startSnackbar(String message, String url) {
            showSnackbar(message, url, 0);
        }

        // Variant that also carries a linked member key; SessionPrefs.updateCookie stores it using
        // selectById.
        @Override
        public void setCookie(String siteId, String userId, String memberKey, String linkedMemberKey, int selectById, String session, int allowMulti) {
            if (isFinishing()) return;
            runOnUiThread(new Runnable() {
                public void run() {
                    Cookie newCookie = new Cookie();
                    newCookie.siteId = siteId;
                    newCookie.userId = userId;
                    newCookie.memberKey = memberKey;
                    newCookie.linkedMemberKey = linkedMemberKey;
                    newCookie.session = session;

                    SessionPrefs.updateCookie(MainActivity.this, newCookie, selectById);
                }
            });
        }

        // "Y" allows any rotation, "W" allows both landscape directions by sensor, and any other
        // value locks portrait.
        private void setOrientationFromString(String orientation) {
            if (orientation.equals("Y")) { // 모바일까지 회전 허용
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else if (orientation.equals("W")) { // 모바일 고정/태블릿 회전
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else { // 세로 고정
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // The page passes (current, total), but updateBadgeCount takes (total, current), so the
        // arguments are swapped on purpose here.
        @Override
        public void setBadge(int currentBadgeCount, int totalBadgeCount) {
            if (isFinishing()) return;

            runOnUiThread(new Runnable() {
                    public void run() {
                        updateBadgeCount(MainActivity.this, totalBadgeCount, currentBadgeCount);
                    }

            });
        }

        // message.php URLs go through the message button: the query part becomes the POST data,
        // e.g. "message.php?tab=02" gives "tab=02", and a URL without a query gives "tab=01". The
        // data is set as the layout's tag before performClick, so its click handler can read it.
        // Other URLs are posted directly, with login parameters only for the login page.
        @Override
        public void goURL(String url) {
            if (isFinishing()) return;

            runOnUiThread(new Runnable() {
                    public void run() {
                        if (url != null) {
                            if (url.contains("message.php")) {
                                String postData = url.contains("?") ? url.split("\\?")[1] : "tab=01";
                                binding.messageLayout.setTag(postData);
                                binding.messageLayout.performClick();
                            } else {
                                if ( url.contains("school_search=N") ) {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                }

                                boolean isSocialLogin = url.contains("mobile/login.php");
                                binding.webView.postUrl( url, buildPostParamsForSite(MainActivity.this, isSocialLogin, "") );
                            }
                        }
                    }
            });
        }

        // Starts the upload picker under request code 3. resumeAllowed is cleared so the resume
        // after the picker skips its work; the index picks the page's upfile slot. Without a
        // picker app, the error is only printed.
        @Override
        public void openFileChoose(int index) {
            if (isFinishing()) return;
            resumeAllowed = false;
            fileChooserIndex = index;
            Intent i = new Intent();
            i.setAction(Intent.ACTION_GET_CONTENT);
            i.setType("*/*");
            i.addCategory(Intent.CATEGORY_OPENABLE);
            Intent intent = Intent.createChooser(i, "파일 선택");

            try {
                startActivityForResult(intent, 3);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void sendSmartBeaconData(String password) {

        }

        // Sets the toolbar title; the comment notes that it is used on sub pages.
        @Override
        public void setTitle(String pageTitle) {
            if (isFinishing()) return;

            // toolbar, sub page only
            runOnUiThread(new Runnable() {
                public void run() {
                    binding.toolbarTitle.setText(pageTitle);
                }
            });
        }

        // Always returns "" because getDeviceNumber returns an empty string.
        @Override
        public String getPhoneNumber() {
            if (isFinishing()) return "";
            return getDeviceNumber();
        }

        // The attendance button starts hidden in setupInitialViews and appears only when the page
        // asks for it.
        @Override
        public void setAttendanceButtonVisible(boolean visible) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (visible) {
                        binding.searchBeaconButton.setVisibility(View.VISIBLE);
                    } else {
                        binding.searchBeaconButton.setVisibility(View.GONE);
                    }
                }
            });
        }

        // "Y" allows pinch zoom with no on-screen zoom controls; any other value turns built-in
        // zoom off.
        @Override
        public void setZoom(String zoom) {
            if (isFinishing()) return;

            runOnUiThread(new Runnable() {
                public void run() {
                    if (zoom.equals("Y")) {
                        binding.webView.getSettings().setBuiltInZoomControls(true);
                        binding.webView.getSettings().setDisplayZoomControls(false);
                    } else {
                        binding.webView.getSettings().setBuiltInZoomControls(false);
                        binding.webView.getSettings().setDisplayZoomControls(true);
                    }
                }
            });
        }

        // 1 shows and 0 hides each icon; INVISIBLE keeps its space in the layout. Any other value
        // leaves the icon as it is.
        @Override
        public void topMenuVisible(int sideIconMode, int messageIconMode) {
            if (sideIconMode == 1) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        binding.sideMenuImage.setVisibility(View.VISIBLE);
                    }
                });
            } else if (sideIconMode == 0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        binding.sideMenuImage.setVisibility(View.INVISIBLE);
                    }
                });
            }

            if (messageIconMode == 1) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        binding.messageLayout.setVisibility(View.VISIBLE);
                    }
                });
            } else if (messageIconMode == 0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        binding.messageLayout.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }

        // Cancelable single-button alert; the page is not told when it closes.
        @Override
        public void showAlert(String message) {
            if (isFinishing()) return;

            runOnUiThread(new Runnable() {
                public void run() {
                    if (currentDialog != null && currentDialog.isShowing()) {
                        currentDialog.dismiss();
                    }
                    currentDialog = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this, R.style.CustomAlertDialog)
                            .setMessage(message)
                            .setPositiveButton("확인", (d, w) -> {})
                            .create();
                    currentDialog.show();
                }
            });
        }

        // Opens a side page with its URL, open mode ("opt"), title and page type ("filter").
        @Override
        public void startSidePage(String link, int openMode, String pageType, String title) {
            Intent linkIntent = new Intent(MainActivity.this, SidePageActivity.class);

            linkIntent.putExtra("url", link);
            linkIntent.putExtra("opt", openMode);
            linkIntent.putExtra("title", title);
            linkIntent.putExtra("filter", pageType);

            startActivity(linkIntent);
            overridePendingTransition(R.anim.in_activity_from_right, R.anim.out_activity_to_left);
        }

        // The page receives its answer through confirmReturn(true) or confirmReturn(false). The
        // dialog can be cancelled, and closing it with Back sends no answer.
        @Override
        public void showConfirm(String message) {
            if (isFinishing()) return;

            runOnUiThread(new Runnable() {
                public void run() {
                    // showAlertDialog
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this, R.style.CustomAlertDialog);
                    builder.setMessage(message)
                        .setPositiveButton("확인", (dialog, which) -> {
                            binding.webView.evaluateJavascript("confirmReturn(true);", null);
                        })
                        .setNegativeButton("취소", (dialog, which) -> {
                            binding.webView.evaluateJavascript("confirmReturn(false);", null);
                        });
                    if (currentDialog != null && currentDialog.isShowing()) {
                        currentDialog.dismiss();
                    }
                    currentDialog = builder.create();
                    currentDialog.show();

                }
            });
        }

        // Non-cancelable confirm, so the page always receives confirmReturn with one of the two
        // answers.
        @Override
        public void showConfirmFix(String message) {
            if (isFinishing()) return;

            runOnUiThread(new Runnable() {
                public void run() {
                    if (currentDialog != null && currentDialog.isShowing()) {
                        currentDialog.dismiss();
                    }
                    currentDialog = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this, R.style.CustomAlertDialog)
                            .setMessage(message)
                            .setPositiveButton("확인", (dialog, which) -> {
                                binding.webView.evaluateJavascript("confirmReturn(true);", null);
                            })
                            .setNegativeButton("취소", (dialog, which) -> {
                                binding.webView.evaluateJavascript("confirmReturn(false);", null);
                            })
                            .setCancelable(false)
                            .create();
                    currentDialog.show();
                }
            });
        }

        // With a live session and a siteId, it posts home.php when already on the portal and
        // otherwise goes through the user.php gateway with the portal user type. With no session,
        // the portal gets the login page instead, and the gateway is used otherwise.
        @Override
        public void moveToPortal() { // gateway login
            if (isFinishing()) return;

            runOnUiThread(new Runnable() {
                public void run() {
                    Cookie loginCookie = SessionPrefs.getCookie(MainActivity.this);
                    if (loginCookie != null && loginCookie.session != null && !loginCookie.session.isEmpty() && !loginCookie.siteId.isEmpty()) {
                        // 중복 로그인 방지(if)
                        if (isAllowedHost(binding.webView.getUrl())) {
                            binding.webView.postUrl(getBaseUrl(MainActivity.this, "home.php"), buildPostParamsForSite(MainActivity.this, false, ""));
                        } else {
                            binding.webView.postUrl(getBaseUrl(MainActivity.this, "user.php"), buildPostParams(MainActivity.this, false, "", "action=gateway&user_type=portal"));
                        }
                        return;
                    }
                    // 세션이미 죽었을 경우
                    if (isAllowedHost(binding.webView.getUrl())) {
                        binding.webView.postUrl(getBaseUrl(MainActivity.this, "mobile/login.php"), buildPostParamsForSite(MainActivity.this, false, ""));
                    } else {
                        binding.webView.postUrl(getBaseUrl(MainActivity.this, "user.php"), buildPostParams(MainActivity.this, false, "", "action=gateway&user_type=portal"));
                    }
                }
            });
        }

        // Runs the same Bluetooth and location checks as the beacon button.
        @Override
        public void smartBeaconSettings() { // show smart attendance
            openBeaconAttendance();
        }

        // Setting loadingShown first keeps onPageFinished from removing the overlay until
        // dismissLoadingOverlay runs, either when maintenance ends or from setScreenOrientation.
        @Override
        public void serverMaintenance() { // loadingLoginPage
            runOnUiThread(new Runnable() {
                public void run() {
                    loadingShown = true;  // 명시적으로 오버레이 표시
                    showLoadingOverlay();
                }
            });
        }

        // Removes the loading overlay first, then applies the orientation code on the UI thread.
        @Override
        public void setScreenOrientation(String s) {

            if (isFinishing()) return;
            doNothing("Test!@!@!@ setScreen", s);

            // 로딩 오버레이 닫고
            dismissLoadingOverlay();
            runOnUiThread(new Runnable() {
                public void run() {
                    setOrientationFromString(s);
                }
            });

        }

        // Remembers whether the update is forced, so a cancelled forced flow is retried in
        // onActivityResult, then fetches update info and starts the flow. A failed fetch only
        // shows a toast.
        @Override
        public void setInAppUpdateMode(boolean isForced) {
            if (appUpdateManager != null) {
                updateAvailable = isForced;
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info ->  {
                    startAppUpdate(info, isForced);
                }).addOnFailureListener( e -> {
                    Toast.makeText(MainActivity.this, "Play 스토어 정보를 가져오는 데 실패했습니다.", Toast.LENGTH_SHORT).show();
                });
            }
        }

        @Override
        public void setJsonBeaconData(String str) {}

        // 하단메뉴 탭 표시 여부
        @Override
        public void setBottomMenuVisible(int homeTabAppear, int prevTabAppear, int nextTabAppear, int refreshTabAppear, int myPageTabAppear, int portalTabAppear) {
            // Each tab takes 1 for visible and 0 for invisible, which keeps its space; any other
            // value leaves that tab unchanged.
            if (homeTabAppear == 1) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        binding.homeTab.setVisibility(View.VISIBLE);
                    }}
                );
            } else if (homeTabAppear == 0){
                runOnUiThread(new Runnable() {
                    public void run() {
                        binding.homeTab.setVisibility(View.INVISIBLE);
                    }}
                );
            }
            if (prevTabAppear == 1) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        binding.prevTab.setVisibility(View.VISIBLE);
                    }}
                );
            } else if (prevTabAppear == 0){
                runOnUiThread(new Runnable() {
                    public void run() {
                        binding.prevTab.setVisibility(View.INVISIBLE);
                    }}
                );
            }
            if (nextTabAppear == 1) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        binding.nextTab.setVisibility(View.VISIBLE);
                    }}
                );
            } else if (nextTabAppear == 0){
                runOnUiThread(new Runnable() {
                    public void run() {
                        binding.nextTab.setVisibility(View.INVISIBLE);
                    }}
                );
            }
            if (refreshTabAppear == 1) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        binding.refreshTab.setVisibility(View.VISIBLE);
                    }}
                );
            } else if (refreshTabAppear == 0){
                runOnUiThread(new Runnable() {
                    public void run() {
                        binding.refreshTab.setVisibility(View.INVISIBLE);
                    }}
                );
            }
            if (myPageTabAppear == 1) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        binding.myPageTab.setVisibility(View.VISIBLE);
                    }}
                );
            } else if (myPageTabAppear == 0){
                runOnUiThread(new Runnable() {
                    public void run() {
                        binding.myPageTab.setVisibility(View.INVISIBLE);
                    }}
                );
            }
            if (portalTabAppear == 1) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        binding.portalLayout.setVisibility(View.VISIBLE);
                    }}
                );
            } else if (portalTabAppear == 0){
                runOnUiThread(new Runnable() {
                    public void run() {
                        binding.portalLayout.setVisibility(View.INVISIBLE);
                    }}
                );
            }
        }

        // Sends the FCM token to the push settings page by calling setFCMCode with it, posted to
        // the WebView.
        @Override
        public void getFcmCode() { // on FCM setting Page
            // 푸시 설정 화면에 fcm 키값 전달
            final String fcmToken = AppUtils.getFcmToken(MainActivity.this);

            binding.webView.post(new Runnable() {
                @Override
                public void run() {
                    String strJScript = "javascript:setFCMCode('" + fcmToken + "')";
                    binding.webView.loadUrl(strJScript);
                }
            });
        }

        // Mode 1 opens a side page, mode 2 opens an external app (a missing handler is ignored),
        // and any other mode loads the link in this WebView. A link containing school_search=N
        // locks portrait first.
        @Override
        public void goLink(String link, int mode, int finish) {
            if (isFinishing()) return;

            if (link.contains("school_search=N")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    switch (mode) {
                        case 1:
                            Intent sideLink = new Intent(MainActivity.this, SidePageActivity.class);
                            sideLink.putExtra("url", link);
                            startActivity(sideLink);
                            overridePendingTransition(R.anim.in_activity_from_right, R.anim.out_activity_to_left);
                            break;
                        case 2:
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                startActivity(i);
                            } catch(Exception e) {
                            }
                            break;
                        default:
                            binding.webView.loadUrl(link);
                            break;
                    }
                }
            });
        }

        // Reaches noOpAction on the UI thread, so nothing is shown.
        @Override
        public void showDevDialog() {
            runOnUiThread(new Runnable() {
                public void run() {
                    noOpAction();
                }
            });
        }

        // Resets app data directly, without the confirmation dialog the hidden tap gesture shows.
        @Override
        public void clearAppData() {
            AppUtils.resetApp(MainActivity.this);
        }

        @Override
        public void finishActivity() {
            // nothing to do on Android
        }

    };

    /**
     * Shared callback for starting and stopping BLE advertising; it only logs success or the error
     * code.
     */
    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            Log.d("BLE", "Advertising started successfully");
        }

        @Override
        public void onStartFailure(int errorCode) {
            Log.e("BLE", "Advertising failed with error: " + errorCode);
        }
    };

}
