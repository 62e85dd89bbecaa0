/*
 * Gathers static helpers for the app's screens: wiping app data or only the session and
 * restarting, building web URLs and form-style POST bodies, host, location, top-activity and
 * scan-time checks, and bitmap rotation, caching and background image download. The URL and POST
 * builders read the push token through getFcmToken, the device id through getDeviceId and the site
 * id, name and cookie token from SessionPrefs.getCookie, so those sources are the state every
 * request shares. resetApp reads the device id before wiping and writes it back afterwards, so
 * that id survives a full reset.
 */
package app.prefs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mellavik.riroschool.BaseApplication;
import com.mellavik.riroschool.views.activity.IntroActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import model.Cookie;

/**
 * All members are static, so callers use the class name directly and share the one cached token
 * field.
 */
public abstract class AppUtils {

    /**
     * Fixed set of lowercase host names that isAllowedHost matches exactly; because the test is
     * set membership and not a suffix check, a subdomain of a listed host does not match.
     */
    private static final Set allowedHosts = SetFactory.of("portal2.academy.example", "academy.example", "campusapp.example", "vendor.example");
    /**
     * Last token delivered by the Firebase success callback in getFcmToken; null until the first
     * callback runs, then shared by every caller in the process.
     */
    private static String fcmToken;

    // 1. 완전 초기화 (Preserve lib folder)
    public static void resetApp(Activity activity) {
        // Read before anything is cleared so saveStickyValue can write the same id back after
        // preferences and files are gone.
        String deviceId = AppUtils.getDeviceId(activity);

        // 1. Clear Preferences
        SharedPreferences preferences = activity.getSharedPreferences("stickyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear().apply();

        // 2. Clear Files (except lib)
        File cacheDirectory = activity.getCacheDir();
        // The parent of the cache directory is the app's data directory, so the loop below deletes
        // every entry there, not just the cache.
        File appDir = new File(cacheDirectory.getParent());
        if (appDir.exists()) {
            String[] fileNames = appDir.list();
            for (String fileName : fileNames) {
                // TextUtils.equals compares exact text, so only an entry named lib is kept; a
                // folder named libs would still be deleted.
                if (!TextUtils.equals(fileName, "lib")) {
                    deleteRecursive(new File(appDir, fileName));
                }
            }
        }

        // 3. Clear Cookies
        clearCookies(activity);

        // 4. Save Stuff and Restart
        saveStickyValue(activity, deviceId);

        // finishAffinity closes this task's activities and the intro screen is requested.
        // System.exit then ends the process, which drops static state such as the cached fcmToken.
        activity.finishAffinity();
        Intent intent = new Intent(activity, IntroActivity.class);
        activity.startActivity(intent);
        System.exit(0);
    }

    // 2. 세션만 정리 (Preferences + Cookies)
    public static void clearSession(Activity activity) {
        // Same preference and cookie wipe as resetApp, but files, the device id and the running
        // process are left alone.
        SharedPreferences preferences = activity.getSharedPreferences("stickyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear().apply();

        clearCookies(activity);
    }

    private static void clearCookies(Activity activity) {
        // Cookies are removed from the process-wide WebView store with no completion callback, and
        // flush() then writes the store's current state to persistent storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /**
     * Depth-first: children are deleted before their parent, since a directory must be empty to be
     * deleted. It stops at the first child that fails and returns false, leaving the remaining
     * entries in place; a plain file skips the loop and is deleted directly.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] list = fileOrDirectory.list();
            for (String child : list) {
                if (!deleteRecursive(new File(fileOrDirectory, child))) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    public static String base64Encode(String param) {
        String newString;

        try {
            final byte[] textByte = param.getBytes(StandardCharsets.UTF_8);
            // Base64.DEFAULT wraps output and ends it with a newline, so "ab" becomes "YWI=" plus
            // a line break. Any exception, such as a null param, yields an empty string.
            newString = Base64.encodeToString(textByte, Base64.DEFAULT);
        } catch (Exception e) {
            newString = "";
        }

        return newString;
    }

    // The app id is characters 10-20 of the stored gcm token, else of the fcm token
    private static String getAppId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String gcmToken = prefs.getString("gcmToken", "");
        // Calling getFcmToken also starts an asynchronous token request, so the value returned
        // here may be the previously stored one.
        String fcmToken = AppUtils.getFcmToken(context);
        String appId = "";

        // The length must be over 20 even though substring(10, 20) needs only 20 characters.
        // Example: the 21-character "0123456789abcdefghijk" yields "abcdefghij". When neither
        // token qualifies, the result stays empty.
        if (gcmToken != null && !gcmToken.trim().equals("") && gcmToken.length() > 20) {
            appId = gcmToken.substring(10, 20);
            WebConstants.doNothing("script", "appid1 : " + appId + ", " + gcmToken);
        } else if (fcmToken != null && !fcmToken.trim().equals("") && fcmToken.length() > 20) {
            appId = fcmToken.substring(10, 20);
            WebConstants.doNothing("script", "appid2 : " + appId + ", " + fcmToken);
        }

        return appId;

    }

    /**
     * With no stored site id the result is only the app host on the cookie domain and urlEnd is
     * dropped. With one, the host is the site id plus the cookie domain, and urlEnd is appended as
     * it is, or with a token query string when it contains home.php.
     */
    public static String getBaseUrl(Context context, String urlEnd) {
        String newUrl;
        String storedString = AppUtils.getFcmToken(context);
        String unique_id = AppUtils.getDeviceId(context);
        String app_ver = AppUtils.getAppVersion(BaseApplication.getAppContext());

        Cookie cookie = SessionPrefs.getCookie(context);

        String siteId = (cookie != null) ? cookie.siteId : null;

        if (cookie == null || siteId == null || siteId.length() == 0) {
            newUrl = "https://app" + WebConstants.getCookieDomain(context);
        } else {
            if (urlEnd.contains("home.php")) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                String gcmToken = prefs.getString("gcmToken", "");
                String fcmToken = AppUtils.getFcmToken(context);

                // urlEnd becomes part of the String.format pattern, so each '%' inside it is
                // doubled to stay a literal '%' and not be read as a format specifier.
                newUrl = "https://" + siteId + WebConstants.getCookieDomain(context) + "/" + urlEnd.replace("%", "%%") + "?%s=%s&%s=%s&%s=%s&%s=%s";

                String appId = AppUtils.getAppId(context);

                newUrl = String.format(newUrl, WebConstants.appNameKey, WebConstants.androidSchoolCode, WebConstants.appIdKey, appId, WebConstants.appTokenKey, gcmToken, WebConstants.fcmTokenKey, fcmToken);
            } else {
                newUrl = "https://" + siteId + WebConstants.getCookieDomain(context) + "/" + urlEnd;
            }
        }

        WebConstants.logError("getBaseUrl : " + newUrl);

        return newUrl;
    }

    /**
     * Each call asks FirebaseMessaging for the token asynchronously and returns at once; the
     * callback later stores the token in the static field and in SessionPrefs. The return value is
     * the static field when an earlier callback already set it, otherwise the copy in
     * SessionPrefs, so the first call in a process gets the stored token.
     */
    public static String getFcmToken(Context context) {
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String token) {
                        fcmToken = token;
                        SessionPrefs.setFcmToken(context, token);
                    }
                });

        if (fcmToken == null || "".equals(fcmToken)) {
            return SessionPrefs.getFcmToken(context);
        } else {
            return fcmToken;
        }
    }

    /**
     * Field order: fcmCode, device_id, app_version, then app id flags when isOpenUrl, then site
     * fields and deeplink only when a site id is stored, and last urlEnd as extra pairs. Returns
     * null only if UTF-8 encoding is reported unsupported.
     */
    public static byte[] buildPostParams(Context context, boolean isOpenUrl, String currentUrl, String urlEnd) {
        String storedString = AppUtils.getFcmToken(context);
        String unique_id = AppUtils.getDeviceId(context);
        String app_ver = AppUtils.getAppVersion(BaseApplication.getAppContext());

        try {
            String postData = "fcmCode=" + URLEncoder.encode(storedString, "UTF-8") +
                    "&device_id=" + URLEncoder.encode(unique_id, "UTF-8") +
                    "&app_version=" + URLEncoder.encode(app_ver, "UTF-8");
            Cookie cookie = SessionPrefs.getCookie(context);
            String site_id = (cookie != null) ? cookie.siteId : null;
            String site_nm = (cookie != null) ? cookie.siteName : null;
            String cookie_token = (cookie != null) ? cookie.cookieToken : null;
            if (isOpenUrl) {
                // When no token is long enough, getAppId returns an empty string and the pair is
                // sent with an empty value.
                postData += "&" + WebConstants.appIdKey + "=" + AppUtils.getAppId(context) + "&cookie_appid=1&new_menu=1";
            }
            if (cookie != null && site_id != null && site_id.length() != 0) {
                postData += "&site_id=" + URLEncoder.encode(site_id, "UTF-8") + "&site_name=" + (site_nm == null ? "" : URLEncoder.encode(site_nm, "UTF-8"));
                // The cookie token is left out when urlEnd mentions portal; for example urlEnd
                // "portal_login=1" gets site_id and site_name but no cookie_token. A null urlEnd
                // counts as not mentioning it.
                if (cookie_token != null && cookie_token.length() != 0 && (urlEnd == null || !urlEnd.contains("portal"))) {
                    postData += "&cookie_token=" + URLEncoder.encode(cookie.cookieToken, "UTF-8");
                }

                if (currentUrl != null && currentUrl.length() > 0) {
                    String base64DeepLink = AppUtils.base64Encode(currentUrl);

                    if (base64DeepLink != null && base64DeepLink.length() > 0) {
                        // The current URL is Base64-encoded and then URL-encoded, so '+', '/', '='
                        // and the trailing newline from Base64.DEFAULT survive as form data.
                        postData += "&deeplink=" + URLEncoder.encode(AppUtils.base64Encode(currentUrl), "UTF-8");
                    }
                }
            }

            if (urlEnd != null && !urlEnd.isEmpty()) {
                // urlEnd is appended unchanged, so it must already be key=value pairs with its own
                // encoding; "page=2" adds "&page=2".
                postData += "&" + urlEnd;
            }

            WebConstants.doNothing("Test!@!@!@!@!!2!", postData);
            return postData.getBytes();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            WebConstants.doNothing("Test!@!@!@!@!!!", "null");
        }

        return null;
    }

    /**
     * Unlike buildPostParams: there is no urlEnd, cookie_appid=1 is sent even when isOpenUrl is
     * false, cookie_token is never filtered, and deeplink is added whenever currentUrl is
     * non-empty, stored site or not.
     */
    public static byte[] buildPostParamsForSite(Context context, boolean isOpenUrl, String currentUrl) {
        String storedString = AppUtils.getFcmToken(context);
        String unique_id = AppUtils.getDeviceId(context);
        String app_ver = AppUtils.getAppVersion(BaseApplication.getAppContext());

        try {
            String postData = "fcmCode=" + URLEncoder.encode(storedString, "UTF-8") +
                    "&device_id=" + URLEncoder.encode(unique_id, "UTF-8") +
                    "&app_version=" + URLEncoder.encode(app_ver, "UTF-8");
            Cookie cookie = SessionPrefs.getCookie(context);
            String site_id = (cookie != null) ? cookie.siteId : null;
            String site_nm = (cookie != null) ? cookie.siteName : null;
            String cookie_token = (cookie != null) ? cookie.cookieToken : null;

            if (isOpenUrl) {
                postData += "&" + WebConstants.appIdKey + "=" + AppUtils.getAppId(context) + "&cookie_appid=1&new_menu=1";
            } else {
                postData += "&cookie_appid=1";
            }

            if (cookie != null && site_id != null && site_id.length() != 0) {
                // site_id now holds its encoded form; it stays non-null whenever the cookie had
                // any site id, which decides the fallback below.
                site_id = URLEncoder.encode(site_id, "UTF-8");
                site_nm = (site_nm == null ? "" : URLEncoder.encode(site_nm, "UTF-8"));
                postData += "&site_id=" + site_id + "&site_name=" + site_nm;
                if (cookie_token != null && cookie_token.length() != 0) {
                    postData += "&cookie_token=" + URLEncoder.encode(cookie.cookieToken, "UTF-8");
                }
                WebConstants.doNothing("Test!@!@!@!@!!2!", postData);
            }

            if (currentUrl != null && currentUrl.length() > 0) {
                String base64DeepLink = AppUtils.base64Encode(currentUrl);

                if (base64DeepLink != null && base64DeepLink.length() > 0) {
                    postData += "&deeplink=" + URLEncoder.encode(AppUtils.base64Encode(currentUrl), "UTF-8");
                }

                if (site_id == null) {
                    Uri uri = Uri.parse(currentUrl);
                    String domain = uri.getHost();
                    if (domain != null && domain.contains(".")) {
                        postData += "&site_id=" + URLEncoder.encode(domain.split("\\.")[0], "UTF-8");
                    }
                }
            }
            return postData.getBytes();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            WebConstants.doNothing("Test!@!@!@!@!!!", "null");
        }

        return null;
    }

    /**
     * Returns "7.4.4" when the package lookup fails; a null versionName becomes the text "null"
     * through String.valueOf and is not replaced.
     */
    public static String getAppVersion(Context context) {
        String appVersion = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = String.valueOf(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if ("".equals(appVersion))
            appVersion = "7.4.4";
        return appVersion;
    }

    public static int getVersionCode(Context context) {
        int appVersion = -1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Stays -1 when the package lookup fails.
            appVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return appVersion;
    }

    public static String getDeviceId(Context context) {
        // SessionPrefs.getOrCreateUuid creates the id on first use and returns it afterwards;
        // resetApp restores it after a full wipe.
        return SessionPrefs.getOrCreateUuid(context);
    }

    /**
     * Treats the fifth entry from getBluetoothDevices as epoch milliseconds and allows a request
     * only when at least 30 seconds have passed since it. Fewer than five entries always allow; an
     * entry that fails to parse blocks. Example: entry 1000, now 25000 gives 24000 ms, so false.
     */
    public static boolean isRequestAllowed(Context context) {
        List<String> scanList = SessionPrefs.getBluetoothDevices(context);

        if (scanList.size() >= 5) {
            try {
                long time1 = System.currentTimeMillis();
                long time2 = Long.parseLong(scanList.get(4));
                long diffMillisecond = time1 - time2;

                return diffMillisecond >= 30000;
            } catch (Exception e) {
                return false;
            }
        }

        return true;
    }

    public static boolean isTopActivity(Context context, String name) {
        String shortName = null;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // A short class name starts with a dot for activities in the app's package;
            // substring(1) drops it and the last dot-separated segment is compared with name.
            // Example: ".views.activity.IntroActivity" becomes "IntroActivity". Any failure, such
            // as an empty task list, returns false.
            String runningActivity = manager.getRunningTasks(1).get(0).topActivity.getShortClassName().substring(1);

            if (runningActivity.contains(".")) {
                shortName = runningActivity.substring(runningActivity.lastIndexOf(".") + 1);
                return name.equals(shortName);
            } else {
                return name.equals(runningActivity);
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Needs both GPS and network providers on; a provider query that throws counts as off.
     * Example: GPS on and network off gives false.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager;
        boolean gps = false;
        boolean network = false;

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        try {
            gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }

        try {
            network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }

        return gps && network;
    }

    public static boolean isAllowedHost(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }

        // Example: a host that differs from a listed one only in letter case passes after
        // lowercasing; text with no scheme, such as a bare host name, parses with a null host and
        // fails.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }

        return allowedHosts.contains(host.toLowerCase(Locale.ROOT));
    }

    /**
     * 사진 회전 정보 얻어서 사진 회전시키기.
     */
    public static Bitmap rotateImageByExif(Bitmap image, String filePath) {
        ExifInterface ei;
        try {
            ei = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // A missing tag reads as ORIENTATION_UNDEFINED, which reaches default and returns the
        // input bitmap unchanged and not recycled.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        Matrix matrix = new Matrix();

        // setRotate replaces the matrix and postScale(-1, 1) then mirrors across the vertical axis
        // after the turn; TRANSPOSE is a 90-degree turn then a horizontal mirror, and
        // FLIP_VERTICAL is a 180-degree turn then a horizontal mirror.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            default:
                return image;
        }

        try {
            // On success the input is recycled, so callers must use only the returned bitmap. On
            // out-of-memory the input stays intact and null is returned, as it also is when the
            // EXIF data cannot be read.
            Bitmap newImage = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
            image.recycle();
            return newImage;
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 into the cache directory under cameraFileName;
     * FileOutputStream truncates, so an existing file of that name is replaced. Returns null on an
     * IO failure.
     */
    public static File saveBitmapToCache(Context context, Bitmap bitmap, String cameraFileName) {
        try {
            File mFile = new File(context.getCacheDir(), cameraFileName);
            mFile.createNewFile();

            FileOutputStream fos = new FileOutputStream(mFile);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            return mFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void downloadIntroImage(Context context, String downUrl) {
        // ImageDownloader reads index 0 as the URL and index 1 as the base folder; execute returns
        // before the download finishes.
        String[] arrOfStr = new String[2];
        arrOfStr[0] = downUrl;
        arrOfStr[1] = context.getFilesDir().toString(); //내부저장소 파일 경로

        ImageDownloader imageDownloader = new ImageDownloader(); //AsyncTask 선언후 실행
        imageDownloader.execute(arrOfStr);
    }

    public static void saveStickyValue(Context context, String deviceId) {
        SessionPrefs.saveUuid(context, deviceId);
    }

    /**
     * 이미지 다운로드
     */
    private static class ImageDownloader extends AsyncTask<String, Void, Void> {
        /**
         * The image is saved as <filesDir>/save_intro/<last URL path segment>.
         */
        private final String saveFolder = "/save_intro";
        private String fileName;

        @Override
        protected Void doInBackground(String... downUrl) {
            String urlStr = downUrl[0];
            String savePath = downUrl[1] + saveFolder;
            File file = new File(savePath);

            // mkdirs also creates any missing parent folders.
            if (!file.exists()) { //파일 없을 때
                file.mkdirs();

            }

            // 이미지 이름 가져오기
            fileName = Uri.parse(urlStr).getLastPathSegment();
            if (new File(savePath + "/" + fileName).exists()) { //파일 있으면
                //해당 파일 삭제
                new File(savePath + "/" + fileName).delete();
                Log.d("test - dev", "ImageDownload \uD30C\uC77C\uC774 \uC788\uC74C, \uC0AD\uC81C\uC644\uB8CC ");
            }
            String localPath = savePath + "/" + fileName;


            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                // 이미지 다운 시작
                URL imgUrl = new URL(urlStr); //url 선언하고

                conn = (HttpURLConnection) imgUrl.openConnection();
                // The buffer is capped at 8192 bytes: a length of 500 gives a 500-byte buffer,
                // 100000 gives 8192.
                int len = conn.getContentLength();
                // Content length is -1 when the server does not send it
                byte[] tmpByte = new byte[len > 0 ? Math.min(len, 8192) : 8192];

                is = conn.getInputStream();    //인풋스트림 선언
                File file1 = new File(localPath);    //파일 위치와 파일명 선언
                fos = new FileOutputStream(file1);    //파일스트림 선언
                for (; ; ) {
                    // read returns -1 at end of stream; a result of 0 also ends the loop.
                    int read = is.read(tmpByte);
                    if (read <= 0) {
                        break;
                    }
                    fos.write(tmpByte, 0, read);    // 레어 파일 작성
                }
                is.close();
                fos.close();
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                // What the failed copy left open is closed here.
                try { if (is != null) is.close(); } catch (IOException ignored) { }
                try { if (fos != null) fos.close(); } catch (IOException ignored) { }
                if (conn != null) conn.disconnect();
            }
            // Always returns null, so nothing tells the caller whether the download succeeded.
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            // Runs on the main thread after doInBackground, whether or not the download failed,
            // and only logs.
            super.onPostExecute(s);
            Log.d("test - dev", "ImageDownload \uc791\uc5c5\uc644\ub8cc ");
        }
    }

}
