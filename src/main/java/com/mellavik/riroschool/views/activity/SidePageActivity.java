/*
 * Shows one side page picked by the launching intent: an image in a zoomable, rotatable PhotoView,
 * or a web page in a WebView. onCreate reads the "url", "title", "filter" and "opt" extras first,
 * and setupContent then inflates the binding. setupWebView registers a JavaScript bridge named
 * "Android" that lets page script show dialogs, store prefs and cookies, change orientation, zoom
 * or header, and navigate. The bridge also hands results back to the caller through setResult
 * extras keyed "type". The WebViewClient passes non-http schemes to other apps, and downloads from
 * the page or the mode-2 download button are sent to DownloadManager carrying the WebView's
 * cookies.
 */
package com.mellavik.riroschool.views.activity;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.PhotoView;
import com.mellavik.riroschool.R;
import com.mellavik.riroschool.upload.JavaScriptInterface;

import bridge.JsBridgeListener;

import app.databinding.layouts.ActivitySidePageBinding;

import model.Cookie;

import app.prefs.AppUtils;
import app.prefs.SessionPrefs;
import app.prefs.WebConstants;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;

/**
 * Every member that touches the UI depends on setupContent having run, because that is where
 * binding and downloadManager are assigned.
 */
public class SidePageActivity extends AppCompatActivity {

    /**
     * Stays null when the "url" extra is missing, because onCreate then finishes without calling
     * setupContent.
     */
    private ActivitySidePageBinding binding;
    private PhotoView photoView;
    /**
     * Assigned in setupContent; enqueueDownload dereferences it, so downloads can only start after
     * setup.
     */
    private DownloadManager downloadManager = null;
    /**
     * Each starts as "" but is overwritten in onCreate by getStringExtra, which yields null for an
     * absent extra. url may be absolute (http/https) or a relative path resolved through
     * AppUtils.getBaseUrl.
     */
    private String filter = "", url = "", title = "";
    /**
     * Read from the "opt" extra, default 0: 1 sends http links that lack filter to an external
     * app, 2 shows the download button, and any other value does neither.
     */
    private int openMode = 0;
    /**
     * Steps through 0, 90, 180 and 270 on each tap of the rotation button, then wraps back to 0.
     */
    private int rotation = 0; // 회전 각도를 저장할 변수
    /**
     * A single dialog slot shared by all bridge dialogs; each show helper dismisses the dialog
     * already showing before replacing it, so repeated script calls never stack dialogs.
     */
    private AlertDialog alertDialog;

    /**
     * Every finish path, including bridge calls and load errors, goes through here, so the
     * slide-out transition always applies after the activity closes.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_activity_from_left, R.anim.out_activity_to_right);
    }

    /**
     * Case-insensitive suffix test on the whole string, e.g. "photo.JPG" gives true and "doc.pdf"
     * gives false; the result decides between the image branch and the WebView branch in
     * setupContent.
     */
    private boolean isImageUrl(String url) {
        String[] imageExtensions = {".jpg", ".jpeg", ".png", ".gif", ".bmp"};
        for (String extension : imageExtensions) {
            if (url.toLowerCase().endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before any view exists, because setupContent branches on url and
        // openMode.
        Intent intent = getIntent();
        filter = intent.getStringExtra("filter");
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        openMode = intent.getIntExtra("opt", 0);

        // A missing url shows a toast and closes without inflating the layout; the isFinishing
        // check keeps finish from being called twice.
        if (url == null) {
            Toast.makeText(SidePageActivity.this, "해당 파일이나 경로가 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
            if (!SidePageActivity.this.isFinishing()) {
                SidePageActivity.this.finish();
            }
        } else {
            setupContent();
        }
    }


    /**
     * Back arrow handler; finish applies the same transition again after it closes.
     */
    private void onNavigationClick(View view) {
        overridePendingTransition(R.anim.in_activity_from_left, R.anim.out_activity_to_right);
        finish();
    }

    private void setTitleText() {
        binding.toolbarTitle.setText(title);
    }

    /**
     * Entry point for the WebView download listener; the request is built by enqueueDownload.
     */
    private void startDownload(String fileUrl, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        enqueueDownload(fileUrl, userAgent, contentDisposition, mimeType);
    }

    /**
     * Builds and queues a DownloadManager request whose file name is guessed and URL-decoded, with
     * WebView cookies attached, a MIME type taken from the URL extension, and the file saved in
     * public Downloads. Any exception shows a cancellation toast instead of crashing.
     */
    private void enqueueDownload(String fileUrl, String userAgent, String contentDisposition, String mimeType) {
        try {
            Log.d("TestLog", "FileUrl : " + fileUrl);

            // 파일 이름 처리
            String rawFileName = URLUtil.guessFileName(fileUrl, contentDisposition, mimeType);
            Uri tUri = Uri.parse(fileUrl);
            DownloadManager.Request tRequest = new DownloadManager.Request(tUri);
            tRequest.allowScanningByMediaScanner();
            tRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // Keeps the raw name if decoding fails, so a name always reaches the request; e.g.
            // "report%20v2.pdf" decodes to "report v2.pdf".
            String resolvedFileName = rawFileName;
            try {
                resolvedFileName = URLDecoder.decode(rawFileName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // 쿠키 헤더 추가 (현재 URL에 대해)
            String existingCookies = CookieManager.getInstance().getCookie(fileUrl);
            if (existingCookies != null) {
                tRequest.addRequestHeader("Cookie", existingCookies);
            }

            tRequest.setTitle(resolvedFileName);
            tRequest.setDescription("파일 다운로드 중...");

            // MIME 타입 결정 (URL 확장자 기반, hwp/hwpx는 직접 지정)
            String resolvedMimeType = null;
            String extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
            if (extension != null) {
                resolvedMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (resolvedMimeType == null && ("hwp".equalsIgnoreCase(extension) || "hwpx".equalsIgnoreCase(extension))) {
                    resolvedMimeType = "application/x-hwp";
                }
            }
            if (resolvedMimeType != null) {
                tRequest.setMimeType(resolvedMimeType);
            }

            // Downloads 디렉토리 지정
            tRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, new File(resolvedFileName).getName()); // 디코딩된 이름도 Downloads 안에

            // 다운로드 큐에 추가
            downloadManager.enqueue(tRequest);

        } catch (Exception e) {
            // Covers failures from parsing the URI, from setting the destination and from
            // enqueueing alike; the user sees only the toast.
            WebConstants.doNothing("error", e.getMessage());
            Toast.makeText(SidePageActivity.this, "다운로드가 취소되었습니다.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Must run before anything is loaded into m_webView, because it installs the bridge, settings,
     * clients and download listener that the first page relies on.
     */
    private void setupWebView(WebView m_webView) {
        // Page script reaches the listener below through this object, which is registered under
        // the name "Android".
        JavaScriptInterface jsInterface = new JavaScriptInterface();

        jsInterface.setActivityCallback(new JsBridgeListener() {
            @Override
            public void showAlert(String message) {
                // Most bridge methods first return early once the activity is finishing, so late
                // script calls don't touch a closing screen; calls that change views are then
                // moved to the UI thread, because bridge calls arrive on a WebView background
                // thread.
                if (isFinishing()) {
                    return;
                }

                runOnUiThread(() -> showAlertDialog(message));
            }

            @Override
            public void showConfirmFix(String message) {
                if (isFinishing()) {
                    return;
                }

                runOnUiThread(() -> showNonCancelableConfirm(message));
            }

            @Override
            public void clearAppData() {
                // Runs without the isFinishing guard.
                AppUtils.resetApp(SidePageActivity.this);
            }

            @Override
            public void showConfirm(String message) {
                if (isFinishing()) {
                    return;
                }

                runOnUiThread(() -> showConfirmDialog(message));
            }

            @Override
            public void serverMaintenance() {
                // Hands off to MainActivity with the isServerMaintenance flag set, then closes
                // this page.
                Intent goActivity = new Intent(SidePageActivity.this, MainActivity.class);
                goActivity.putExtra("isServerMaintenance", true);
                startActivity(goActivity);

                SidePageActivity.this.finish();
            }

            @Override
            public void getFcmCode() {
                // The token is spliced into a single-quoted JavaScript call, e.g. token abc
                // becomes javascript:setFCMCode('abc'); it is posted to the WebView because
                // loadUrl must run on the UI thread.
                String fcmToken = AppUtils.getFcmToken(SidePageActivity.this);
                binding.sidePageWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        binding.sidePageWebView.loadUrl("javascript:setFCMCode('" + fcmToken + "')");
                    }
                });
            }

            @Override
            public void setBadge(int newCount, int totalCount) {
                if (isFinishing()) {
                    return;
                }

                // Stores newCount and sets result type 107 with both counts but keeps the page
                // open. A later setResult from goURL, goLink or a load error replaces this result
                // before the caller sees it.
                Intent data = new Intent();
                SessionPrefs.setCurrentBadge(SidePageActivity.this, newCount);
                data.putExtra("type", 107);
                data.putExtra("newCount", newCount);
                data.putExtra("totalCount", totalCount);

                setResult(RESULT_OK, data);
            }

            @Override
            public String getPhoneNumber() {
                return "";
            }

            @Override
            public void setScreenOrientation(String str) {
                if (isFinishing()) {
                    return;
                }

                // "Y" leaves orientation unspecified, "W" forces landscape, and any other value
                // forces portrait.
                if (str.equals("Y")) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                } else if (str.equals("W")) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            @Override
            public void setZoom(String mode) {
                if (isFinishing()) {
                    return;
                }

                // "Y" turns on pinch zoom with the on-screen buttons hidden; any other value turns
                // built-in zoom off. Settings are changed through post so they run on the UI
                // thread.
                if (mode.equals("Y")) {
                    m_webView.post(new Runnable() {
                        @Override
                        public void run() {
                            m_webView.getSettings().setBuiltInZoomControls(true);
                            m_webView.getSettings().setDisplayZoomControls(false);
                        }
                    });
                } else {
                    m_webView.post(new Runnable() {
                        @Override
                        public void run() {
                            m_webView.getSettings().setBuiltInZoomControls(false);
                            m_webView.getSettings().setDisplayZoomControls(true);
                        }
                    });
                }
            }

            @Override
            public void setMenuVisible(boolean visible, boolean showBackBtn, boolean buttonEnabled) {
                if (isFinishing()) {
                    return;
                }

                // Only visible changes the screen: the toolbar and its divider are shown or
                // removed together.
                runOnUiThread(() -> setHeaderVisible(visible));
            }

            @Override
            public void goURL(String url) {
                if (isFinishing()) {
                    return;
                }

                // Returns the URL to the caller as result type 101 and closes, so the caller
                // decides where to load it.
                Intent data = new Intent();

                data.putExtra("type", 101);
                data.putExtra("url", url);

                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public String getValue(String key) {
                if (isFinishing()) {
                    return "";
                }

                // Reads the same SessionPrefs store that setValue writes, so a key saved here is
                // visible to later pages.
                return SessionPrefs.getStringByKey(getBaseContext(), key);
            }

            @Override
            public void finishActivity() {
                if (isFinishing()) {
                    return;
                }

                SidePageActivity.this.finish();
            }

            @Override
            public void setCookie(String siteId, String userId, String memberKey, String session, int option) {
                if (isFinishing()) {
                    return;
                }

                // Saves a new Cookie built from four fields through SessionPrefs.saveCookie.
                Cookie cookie = new Cookie();
                cookie.siteId = siteId;
                cookie.userId = userId;
                cookie.memberKey = memberKey;
                cookie.session = session;

                SessionPrefs.saveCookie(SidePageActivity.this, cookie);
            }

            @Override
            public void setCookie(String siteId, String userId, String memberKey, String linkedMemberKey, int selectById, String session, int allowMulti) {
                if (isFinishing()) {
                    return;
                }

                // Unlike the five-argument form, this carries linkedMemberKey and updates a stored
                // cookie through SessionPrefs.updateCookie, using selectById.
                Cookie cookie = new Cookie();
                cookie.siteId = siteId;
                cookie.userId = userId;
                cookie.memberKey = memberKey;
                cookie.linkedMemberKey = linkedMemberKey;
                cookie.session = session;

                SessionPrefs.updateCookie(SidePageActivity.this, cookie, selectById);
            }

            @Override
            public void setAdvertiseMode(String uuid, int option) {

            }

            @Override
            public void setTitle(String title) {
                if (isFinishing()) {
                    return;
                }

                // The listener's setTitle, not Activity.setTitle: it changes only the toolbar text
                // view, on the UI thread.
                runOnUiThread(() -> updateTitle(title));
            }

            @Override
            public void endLoading() {

            }

            @Override
            public void setInAppUpdateMode(boolean flag) {

            }

            @Override
            public void setAttendanceButtonVisible(boolean toggle) {

            }

            @Override
            public void setValue(String key, String value) {
                if (isFinishing()) {
                    return;
                }

                // Called through getBaseContext, like getValue, so both use the same prefs store.
                SessionPrefs.saveString(getBaseContext(), key, value);
            }

            @Override
            public void changeIconForUserType(String iconType) {

            }

            @Override
            public void setIntro(String imageUrl, int downloadOption, int version, int delay) {

            }

            @Override
            public void getSmartBeacon(String key) {

            }

            @Override
            public void logout() {

            }

            @Override
            public void moveToPortal() {

            }

            @Override
            public void stopSmartBeaconScan() {

            }

            @Override
            public void openFileChoose(int index) {

            }

            @Override
            public void callPhone(String phoneNumber) {
                if (isFinishing()) {
                    return;
                }

                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed; e.g. "123" becomes tel:123.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                startActivity(dialIntent);
            }

            @Override
            public void showDevDialog() {

            }

            @Override
            public void showPasswordInputDialog(int reason) {

            }

            @Override
            public void smartBeaconSettings() {

            }

            @Override
            public void startAttendancePage() {

            }

            @Override
            public void startQRScan() {

            }

            @Override
            public void performAction(String button) {

            }

            @Override
            public void sendSmartBeaconData(String key) {

            }

            @Override
            public void startBeaconMonitoring(int code) {

            }

            @Override
            public void showReviewDialog(long timeout) {

            }

            @Override
            public void startLoading(int second) {

            }

            @Override
            public void startSnackbar(String message, String url) {

            }

            @Override
            public void goLink(String link, int mode, int finish) {
                if (isFinishing()) {
                    return;
                }

                // Mode 1 loads the link in this WebView, mode 2 opens it in another app and
                // ignores a launch failure, and any other mode returns it to the caller as result
                // type 117. The finish flag is applied afterwards, e.g. goLink(x, 0, 1) returns x
                // and closes, while goLink(x, 0, 0) only records the result.
                switch (mode) {
                    case 1: {
                        m_webView.post(new Runnable() {
                            @Override
                            public void run() {
                                m_webView.loadUrl(link);
                            }
                        });
                        break;
                    }

                    case 2: {
                        try {
                            Intent chromeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            startActivity(chromeIntent);
                        } catch (Exception e) {

                        }

                        break;
                    }

                    default: {
                        Intent data = new Intent();

                        data.putExtra("type", 117);
                        data.putExtra("url", link);

                        setResult(RESULT_OK, data);
                        break;
                    }
                }

                if (finish == 1) {
                    SidePageActivity.this.finish();
                }
            }

            @Override
            public void showAlertFix(String message) {
                if (isFinishing()) {
                    return;
                }

                // Same dialog as showAlert, except that back presses and taps outside can't close
                // it.
                runOnUiThread(() -> showNonCancelableAlert(message));
            }

            @Override
            public void setBottomMenuVisible(int homeTabAppear, int prevTabAppear, int nextTabAppear, int refreshTabAppear, int myPageTabAppear, int portalTabAppear) {

            }

            @Override
            public void startSidePage(String link, int openMode, String pageType, String title) {

            }

            @Override
            public void setJsonBeaconData(String jsonString) {

            }

            @Override
            public void smartBeaconScan(String url) {

            }

            @Override
            public void setSiteInfo(String siteId, String userId, String siteName) {

            }

            @Override
            public void smartBeaconScan(String url, int foregroundOnly) {

            }

            @Override
            public void topMenuVisible(int sideIconMode, int messageIconMode) {

            }

            @Override
            public String getScreenSize() {
                // Returns "width:height" in pixels of the default display, e.g. 1080 by 2340 gives
                // "1080:2340", and "0:0" while finishing.
                if (isFinishing()) {
                    return "0:0";
                }

                Display display = SidePageActivity.this.getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                return "" + point.x + ":" + point.y;
            }

            // region : Alert Dialog 사용용
            private void showAlertDialog(String message) {
                // Every helper in this region runs on the UI thread through runOnUiThread in the
                // methods above.
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

                alertDialog = new AlertDialog.Builder(SidePageActivity.this, R.style.CustomAlertDialog)
                        .setMessage(message)
                        .setPositiveButton("확인", (dialog, which) -> {
                        })
                        .create();

                alertDialog.show();
            }

            private void showNonCancelableAlert(String message) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

                alertDialog = new AlertDialog.Builder(SidePageActivity.this, R.style.CustomAlertDialog)
                        .setMessage(message)
                        .setPositiveButton("확인", (dialog, which) -> {
                        })
                        .setCancelable(false)
                        .create();

                alertDialog.show();
            }

            private void showConfirmDialog(String message) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

                // The user's choice is reported to the page by calling its global confirmReturn
                // with true or false.
                alertDialog = new AlertDialog.Builder(SidePageActivity.this, R.style.CustomAlertDialog)
                        .setMessage(message)
                        .setPositiveButton("확인", (dialog, which) -> {
                            binding.sidePageWebView.evaluateJavascript("confirmReturn(true);", null);
                        })
                        .setNegativeButton("취소", (dialog, which) -> {
                            binding.sidePageWebView.evaluateJavascript("confirmReturn(false);", null);
                        })
                        .create();

                alertDialog.show();
            }

            private void showNonCancelableConfirm(String message) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

                // Non-cancelable, so unless a later dialog replaces it in alertDialog, the page
                // gets exactly one confirmReturn answer.
                alertDialog = new AlertDialog.Builder(SidePageActivity.this, R.style.CustomAlertDialog)
                        .setMessage(message)
                        .setPositiveButton("확인", (dialog, which) -> {
                            binding.sidePageWebView.evaluateJavascript("confirmReturn(true);", null);
                        })
                        .setNegativeButton("취소", (dialog, which) -> {
                            binding.sidePageWebView.evaluateJavascript("confirmReturn(false);", null);
                        })
                        .setCancelable(false)
                        .create();

                alertDialog.show();
            }

            // Toolbar and divider always change together, so the page area never shows a divider
            // without a header.
            private void setHeaderVisible(boolean visible) {
                if (visible) {
                    binding.topBarLayout.setVisibility(View.VISIBLE);
                    binding.webViewTopDivider.setVisibility(View.VISIBLE);
                } else {
                    binding.topBarLayout.setVisibility(View.GONE);
                    binding.webViewTopDivider.setVisibility(View.GONE);
                }
            }

            private void updateTitle(String title) {
                binding.toolbarTitle.setText(title);
            }
            // endregion
        });

        WebSettings mwebSettings = m_webView.getSettings();
        // CookieManager is a process-wide singleton, so accepting cookies here applies to every
        // WebView in the app.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // An https page may not load http subresources; the third-party cookie setting applies
        // only to this WebView.
        mwebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        cookieManager.setAcceptThirdPartyCookies(m_webView, true);

        mwebSettings.setJavaScriptEnabled(true);
        mwebSettings.setBuiltInZoomControls(true);
        mwebSettings.setLoadWithOverviewMode(true);
        mwebSettings.setUseWideViewPort(true);
        mwebSettings.setDisplayZoomControls(false);
        mwebSettings.setSupportZoom(true);
        mwebSettings.setDefaultTextEncodingName("UTF-8");
        mwebSettings.setDatabaseEnabled(true);
        mwebSettings.setDomStorageEnabled(true);
        // Every load goes to the network, and text zoom 100 keeps page text at its own size
        // whatever the system font scale is.
        mwebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mwebSettings.setTextZoom(100);

        // Exposed to script as window.Android for every page this WebView loads, including pages
        // reached by navigation.
        m_webView.addJavascriptInterface(jsInterface, "Android");
        m_webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // Persists cookies set during the page so the session survives a process restart.
                CookieManager.getInstance().flush();

                super.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                WebConstants.doNothing("script", "m_webView onPageStarted : " + url);
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                if (isFinishing()) {
                    return;
                }

                // WebViewClient.ERROR_* 코드 (-15 ~ -1)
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
                    case WebViewClient.ERROR_UNKNOWN: {
                        SidePageActivity.this.setResult(3000);
                        SidePageActivity.this.finish();
                        break;
                    }

                    default: {

                        break;
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, android.net.http.SslError error) {
                // Keeps the default behaviour, which cancels the load on any certificate error.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                WebConstants.doNothing("script", "m_webView shouldOverrideUrlLoading 1: " + url);

                Intent intent = null;

                try {
                    // 파싱할 수 없는 URL은 처리하지 않는다
                    try {
                        // Parsing works as a gate: a URL that Intent.parseUri rejects returns
                        // false and is left to the WebView.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException e) {
                        return false;
                    }

                    if (url.endsWith(WebConstants.homePath)) {
                        WebConstants.doNothing("PATH_HOME", "m_webView All the cookies in a string:" + CookieManager.getInstance().getCookie(url));
                    }

                    if (url.startsWith("intent")) {
                        try {
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            if (intent != null) {
                                // The BROWSABLE category, together with the cleared component and
                                // selector, limits the launch to activities that accept browsable
                                // links instead of a component named by the page.
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                startActivity(intent);
                            }
                        } catch (URISyntaxException e) {
                            ;
                        } catch (ActivityNotFoundException e) {
                            try {
                                // intent is non-null here because startActivity only runs after a
                                // successful parse; with no app to handle it, the store page for
                                // the intent's package is opened instead.
                                String packageName = intent.getPackage();
                                if (packageName != null && !packageName.equals("")) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                }
                            } catch (ActivityNotFoundException ex) {
                                ex.printStackTrace();
                                return false;
                            }
                        }

                        // Returns true even when parsing failed, so intent URLs are never loaded
                        // as pages.
                        return true;
                    } else if (url.startsWith("https://play.google.com/store/apps/details?id=") || url.startsWith("market://details?id=")) { // 마켓URL과 플레이스토어 URL을 모두 처리한다.
                        Uri storeUri = Uri.parse(url);
                        String appPackageName = storeUri.getQueryParameter("id");

                        if (appPackageName != null && !appPackageName.equals("")) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        }

                        return true;
                    }
                } catch (ActivityNotFoundException e) { // 이동하려는 Intent에 대한 Activity가 없을 때
                    e.printStackTrace();
                    return false;
                }

                // Must come before the toAppPrefix check, so URLs ending in menuShowParam still
                // load normally.
                if (url.endsWith(WebConstants.menuShowParam)) {
                    return false;
                } else if (url.toLowerCase().contains(WebConstants.toAppPrefix)) {
                    return true;
                } else if (url.startsWith(WebConstants.smsScheme)) {
                    // Both branches return true, so an sms URL never loads in the page even when
                    // the device can't send SMS.
                    if (MainActivity.canSendSms(getApplicationContext())) {
                        Uri uri = Uri.parse(url);
                        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                        startActivity(smsIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), "SMS 서비스를 이용할 수 없는 단말 입니다.", Toast.LENGTH_SHORT).show();
                    }

                    return true;
                } else if (url.startsWith(WebConstants.telScheme)) { // 전화걸기
                    if (MainActivity.canPlaceCall(getApplicationContext())) {
                        Uri uri = Uri.parse(url);

                        // 다이얼러만 여므로(ACTION_DIAL) 전화 권한은 필요 없다
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(callIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), "전화 서비스를 이용할 수 없는 단말 입니다.", Toast.LENGTH_SHORT).show();
                    }

                    return true;
                } else if (url.startsWith(WebConstants.mailtoScheme)) { // 이메일 보내기
                    Uri uri = Uri.parse(url);
                    Intent mailCall = new Intent(Intent.ACTION_SENDTO, uri);

                    try {
                        startActivity(mailCall);
                    } catch (Exception e) {
                        Toast.makeText(SidePageActivity.this, "이메일 앱을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
                    }

                    return true;
                } else if (!url.startsWith("http")) {
                    return true;
                }

                if (openMode == 1) { // URL 이 http 나 https인경우 열기로 한 url외에는 기본 브라우저로 처리
                    // E.g. with filter "board", ".../board/1" stays in the WebView, while
                    // ".../news" opens externally and is consumed even if the launch fails.
                    if (!url.contains(filter)) {
                        try {
                            Uri uri = Uri.parse(url);
                            Intent openIntent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(openIntent);
                        } catch (Exception e) {
                        }

                        return true;
                    }
                }

                // The default returns false, so the WebView loads the URL in place.
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });

        m_webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                return true;
            }
        });

        // Every download started by the page goes through startDownload into enqueueDownload.
        m_webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            SidePageActivity.this.startDownload(url, userAgent, contentDisposition, mimeType, contentLength);
        });
    }

    /**
     * The order matters: inflate the binding, set up the toolbar and downloadManager, configure
     * the WebView, then pick the image or web branch from url.
     */
    private void setupContent() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_side_page);
        binding.setActivity(this);

        setSupportActionBar(binding.toolbar);

        // getSupportActionBar is non-null because setSupportActionBar was just called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        binding.toolbar.setNavigationOnClickListener(view -> {
            onNavigationClick(view);
        });

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        // onCreate already runs on the UI thread, so this runs immediately.
        runOnUiThread(() -> {
            setTitleText();
        });

        // Configured even when the image branch is taken; in that case no URL is ever loaded into
        // it.
        setupWebView(binding.sidePageWebView);

        if (openMode == 2) {
            binding.downloadButton.setVisibility(View.VISIBLE);

            binding.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(SidePageActivity.this, R.style.CustomAlertDialog)
                            .setMessage("다운로드 하시겠습니까?")
                            .setPositiveButton("확인", (dialog, which) -> {
                                // 상대 경로는 페이지를 열 때처럼 기본 주소에 붙인다
                                String fileUrl = url.startsWith("http://") || url.startsWith("https://") ? url : AppUtils.getBaseUrl(SidePageActivity.this, url);
                                // Null disposition and MIME type mean the file name comes only
                                // from the URL and the type only from its extension.
                                SidePageActivity.this.enqueueDownload(fileUrl, binding.sidePageWebView.getSettings().getUserAgentString(), null, null);
                            })
                            .setNegativeButton("취소", (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .create()
                            .show();
                }
            });
        }

        // Image branch: the PhotoView shows the picture, zoomable up to 5x, and the WebView stays
        // empty.
        if (isImageUrl(url)) {
            photoView = findViewById(R.id.imgView);
            photoView.setVisibility(View.VISIBLE);
            photoView.setMaximumScale(5);

            // Resolved the same way as pages: absolute URLs are used as given and relative paths
            // go through AppUtils.getBaseUrl.
            String imageUrl = url.startsWith("http://") || url.startsWith("https://") ? url : AppUtils.getBaseUrl(SidePageActivity.this, url);

            Glide.with(SidePageActivity.this)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(photoView);

            binding.rotationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // E.g. from 270, (270 + 90) % 360 gives 0, returning the image upright.
                    rotation = (rotation + 90) % 360; // 90도씩 회전
                    photoView.setRotationTo(rotation); // 회전 각도를 설정
                }
            });
        } else {
            // A URL containing ".pdf" that isn't wrapped in "viewer.html?file=" closes the page
            // without loading; e.g. "doc.pdf" closes, while "viewer.html?file=doc.pdf" loads.
            if (!url.contains("viewer.html?file=")) {
                if (url.contains(".pdf")) {
                    if (!SidePageActivity.this.isFinishing()) {
                        SidePageActivity.this.finish();
                    }

                    return;
                }
            }

            // The rotation button only works on images, so it is removed for web content.
            binding.rotationButton.setVisibility(View.GONE);

            // Absolute URLs load with GET; relative ones are POSTed to the resolved base URL with
            // the site parameters from AppUtils.buildPostParamsForSite.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                binding.sidePageWebView.loadUrl(url);
            } else {
                String baseUrl = AppUtils.getBaseUrl(SidePageActivity.this, url);
                binding.sidePageWebView.postUrl(baseUrl, AppUtils.buildPostParamsForSite(SidePageActivity.this, false, ""));
            }
        }
    }
}
