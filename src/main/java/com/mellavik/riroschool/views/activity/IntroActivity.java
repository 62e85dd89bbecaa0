/*
 * Launch screen that prepares the app and then hands off to MainActivity. onCreate shows a cached
 * intro image, sets up Firebase, the notification channel and the topic subscription, and copies
 * push keys into its own intent. If the network is up, it then starts the permission chain, first
 * showing PermissionDialog on a first run with no session cookie. checkPermissions asks for one
 * missing permission per pass, and onRequestPermissionsResult re-runs it until nothing is left to
 * ask. The flow then checks Play services, network and VPN, obtains an FCM token and, after
 * introDelay ms, starts MainActivity with the deep link and all of this intent's extras.
 */
package com.mellavik.riroschool.views.activity;

import net.SpeedChecker;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mellavik.riroschool.R;
import com.mellavik.riroschool.views.dialog.PermissionDialog;

import app.prefs.SessionPrefs;
import app.prefs.WebConstants;
import app.prefs.AppUtils;

import app.databinding.layouts.ActivityIntroBinding;

import androidx.appcompat.app.AlertDialog;

import setup.FirstRunHelper;

import model.Cookie;

import java.io.File;
import java.util.List;

public class IntroActivity extends Activity {
    private ActivityIntroBinding binding;
    /**
     * The request codes are constant variables, which is what allows onRequestPermissionsResult to
     * use them as switch case labels; the five values must stay distinct.
     */
    private final int phoneStateRequestCode = 110;
    private final int storageRequestCode = 120;
    private final int cameraRequestCode = 140;
    private final int notificationRequestCode = 160;
    private final int locationRequestCode = 150;
    private String deepLink;
    /**
     * Counts token attempts, starting at 1. Three failed retries bring it to 4, and
     * showErrorDialog then offers only the exit button, so at most four fetches are made.
     */
    private int retryCount = 1;
    /**
     * Milliseconds launchMain waits before starting MainActivity; onCreate replaces it with a
     * non-zero "intro_delay" preference.
     */
    private int introDelay = 500;

    // onRequestPermissionsResult 중복 호출 방지용
    private boolean phoneStatePermissionRequested = false;
    private boolean storagePermissionRequested = false;
    private boolean cameraPermissionRequested = false;
    private boolean notificationPermissionRequested = false;
    private boolean locationPermissionRequested = false;

    /**
     * Posted by startIntroFlow so the network check runs after the current callback has returned.
     */
    private final Runnable mainStartAction = () -> checkNetworkState();

    private void exitOnClick(DialogInterface dialogInterface, int i) { finish(); }

    private void closeOnClick(DialogInterface dialogInterface, int i) { finish(); }

    /**
     * A token that has appeared since the failure goes straight to launchMain; otherwise the count
     * goes up before the next fetch, so the next failure dialog shows the new number.
     */
    private void retryOnClick(DialogInterface dialog, int which) {
        String fcm = AppUtils.getFcmToken(IntroActivity.this);
        if (fcm == null) {
            retryCount++;
            dialog.cancel();
            fetchPushToken();
        } else {
            dialog.cancel();
            launchMain();
        }
    }

    /**
     * 에러 다이얼로그
     */
    private void showErrorDialog() {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(IntroActivity.this, R.style.CustomAlertDialog);
        alert_confirm.setTitle("안내");
        // Exactly 4 is the final attempt: the dialog has no retry button and cannot be cancelled,
        // so the only way out is closing the activity.
        if (retryCount == 4) {
            alert_confirm.setMessage("푸시코드가 정상적으로 발급되지 않았습니다. 앱을 재실행해주세요. (" + retryCount + ")");
            alert_confirm.setCancelable(false);
            alert_confirm.setPositiveButton("앱 종료", (dialogInterface, i) -> exitOnClick(dialogInterface, i));
            alert_confirm.show();
        } else {
            alert_confirm.setMessage("푸시코드가 발급되지 않았습니다. 네트워크를 확인해 주세요. (" + retryCount + ")");
            alert_confirm.setCancelable(false);

            alert_confirm.setPositiveButton("앱 종료", (dialogInterface, i) -> closeOnClick(dialogInterface, i));

            // Earlier failures offer both closing and retrying; retryOnClick decides whether
            // another fetch is needed.
            alert_confirm.setNegativeButton("재시도", (dialog, which) -> retryOnClick(dialog, which)).create().show();
        }
    }

    //fcm 토근 결과 리스너
    private void onTokenResult(com.google.android.gms.tasks.Task<String> task) {
        // Failure queues showErrorDialog on the intro view's message queue instead of building the
        // dialog inside the task listener.
        if (!task.isSuccessful()) {
            binding.intro.post(this::showErrorDialog);
        } else {
            launchMain();
        }
    }

    //구독 결과 리스너
    private void onTopicSubscribed(com.google.android.gms.tasks.Task<Void> task) {
        // The stored flag makes subscribeTopic skip the subscription on later launches; a failure
        // leaves it false, so the next launch tries again.
        if (task.isSuccessful()) {
            WebConstants.logError("구독 성공");
            SessionPrefs.setSubscribeNotification(getApplicationContext(), true);
        } else {
            WebConstants.logError("구독 실패");
        }
    }

    //네트워크 오류 팝업 확인 버튼 클릭
    private void closeAfterNetworkError(DialogInterface dialogInterface, int i) {
        finish();
    }

    /**
     * Only one button, and cancelling is disabled, so the user must close the activity; there is
     * no retry from here.
     */
    private void showNetworkError() {
        new AlertDialog.Builder(IntroActivity.this, R.style.CustomAlertDialog)
            .setTitle("네트워크 오류")
            .setMessage("네트워크 상태가 원활하지 않습니다.\n확인 후 다시 실행해주세요.")
            .setCancelable(false)
            .setPositiveButton("확인", (dialogInterface, i) -> closeAfterNetworkError(dialogInterface, i))
            .show();
    }

    private void checkPermissions() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Defaults of 0 equal PERMISSION_GRANTED, so a permission not checked on this API
                // level counts as granted; a denial reads as -1, which is why the tests below use
                // "< 0".
                int phoneStatePermission = 0;
                int storageWritePermission = 0;
                int cameraPermission = 0;
                int notificationPermission = 0;
                int fineLocationPermission = 0;
                int coarseLocationPermission = 0;
                int foregroundLocationPermission = 0;

                phoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On API 26 and above this overwrites the READ_PHONE_STATE result, so only
                    // READ_PHONE_NUMBERS decides whether the phone request is made.
                    phoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS);
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    storageWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    notificationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
                }

                fineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                coarseLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    foregroundLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE_LOCATION);
                }


                // Android 13 이상은 POST_NOTIFICATIONS를 먼저 처리
                if (!notificationPermissionRequested && notificationPermission < 0) {
                    // Only one request goes out per pass, in the order notification, phone,
                    // storage, camera, location; onRequestPermissionsResult calls this method
                    // again to move on to the next.
                    requestNotificationPermission();
                }
                // 전화 상태 권한 확인
                else if (!phoneStatePermissionRequested && phoneStatePermission < 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        requestPhoneNumbersPermission();
                    } else {
                        requestPhoneStatePermission();
                    }
                }
                // 저장소 권한 확인 (Android 10 미만만 필요)
                else if (!storagePermissionRequested && storageWritePermission < 0) {
                    requestStoragePermission();
                }
                // 카메라 권한 확인
                else if (!cameraPermissionRequested && cameraPermission < 0) {
                    requestCameraPermission();
                }
                // 위치 권한 확인
                else if (!locationPermissionRequested && (fineLocationPermission < 0 && coarseLocationPermission < 0)) {
                    // Location is asked only when both fine and coarse are denied; holding either
                    // one skips it.
                    requestLocationPermission();
                } else {
                    // Reached once every permission is either granted or has been refused once, so
                    // the launch continues even with refusals.
                    startIntroFlow();
                }
            } else {
                startIntroFlow();
            }


        } catch (Exception e) {
            // Any exception during the checks skips the remaining permissions and continues the
            // launch.
            startIntroFlow();
        }

    }

    private void requestPhoneStatePermission() {
        if (!phoneStatePermissionRequested && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, phoneStateRequestCode);
        } else {
            checkPermissions();
        }
    }

    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
        }
    }

    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
        }
    }

    private void requestNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, notificationRequestCode);
        }
    }

    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Fine and coarse are requested together under one code; the branch below asks for
            // coarse alone when fine is already held.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
        }
        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
        }
    }

    private void requestPhoneNumbersPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
            // Both phone permissions share phoneStateRequestCode, and the result handler judges
            // them by READ_PHONE_NUMBERS alone on API 26+.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS}, phoneStateRequestCode);
        }
    }

    private void startIntroFlow() {
        if (checkPlayServices()) {
            // A Handler built without a looper uses the current thread's looper, so
            // checkNetworkState runs later on this same thread.
            new Handler().post(mainStartAction);
        }
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS stops the intro flow here: a fixable problem shows
        // Google's dialog with request code 9000, which onActivityResult handles by finishing; any
        // other problem finishes at once.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    private void checkNetworkState() {
        if (SpeedChecker.isNetworkConnected(IntroActivity.this)) {
            if (SpeedChecker.isVpnActive(IntroActivity.this)) {
                // The VPN notice is advisory: its only button calls continueToFcm, so the launch
                // proceeds even while a VPN is active.
                new AlertDialog.Builder(IntroActivity.this, R.style.CustomAlertDialog)
                    .setTitle("네트워크 상태 안내")
                    .setMessage("VPN을 사용 중일 경우 보안 정책에 따라 서비스 이용이 제한될 수 있습니다.\n\nVPN을 OFF 또는 삭제 후 누리학습 앱을 다시 실행 하세요.")
                    .setPositiveButton("확인", (dialogInterface, i) -> onVpnAlertConfirmed(dialogInterface, i))
                    .setCancelable(false)
                    .show();
            } else {
                continueToFcm();
            }
        } else {
            // The network was connected in onCreate but is checked again here, since permission
            // dialogs may have taken time.
            showNetworkError();
        }
    }

    private void continueToFcm() {
        fetchPushToken(); // FCM 토큰 발급 요청
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26; older versions skip this, and recreating
        // an existing channel id each launch does not reset its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "riro_channel";
            String channelName = "누리학습 앱푸시 알림";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    //fcm 발급
    private void fetchPushToken() {
        // A token already held by AppUtils skips Firebase and goes straight to launchMain; only a
        // null token triggers a fetch.
        if (AppUtils.getFcmToken(IntroActivity.this) == null) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onTokenResult(task));
        } else {
            launchMain();
        }
    }

    private void launchMain() {
        new Handler().postDelayed(new Runnable() {
                @Override public void run() {

                    Intent iMain = new Intent(IntroActivity.this, MainActivity.class);
                    // The deepLink set here can be replaced by a "deepLink" extra from this
                    // intent, because putExtras below runs afterwards and overwrites keys with the
                    // same name.
                    iMain.putExtra("deepLink", deepLink);
                    iMain.putExtra("INTENT_MY_INFO",(android.os.Parcelable)null);
                    // This carries the noti_id, noti_siteId, childId and push_link values that
                    // onCreate wrote into this intent.
                    iMain.putExtras(getIntent()); //푸시 데이터 그대로 올려줌
                    startActivity(iMain);
                    finish();
                    // Called after finish with zero animations so the switch to MainActivity shows
                    // no transition.
                    overridePendingTransition(0,0);
                }
            }
            , introDelay);
    }

    private void subscribeTopic() {
        boolean isSubscribed = SessionPrefs.isSubscribeNotiEnabled(getApplicationContext());

        // The topic is subscribed only while the stored flag is false; onTopicSubscribed sets it
        // after a success.
        if (!isSubscribed) {
            FirebaseMessaging.getInstance().subscribeToTopic("riro_noti")
                    .addOnCompleteListener(task -> onTopicSubscribed(task));
        }

        AppUtils.getFcmToken(IntroActivity.this);
    }

    private void onVpnAlertConfirmed(DialogInterface dialogInterface, int i) {
        continueToFcm();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

            // 9000 is the request code checkPlayServices gives Google's error dialog, so returning
            // from that dialog ends this activity whatever the result.
            if (requestCode == 9000) { //Google PlayService Code
                finish();
            }



        // 8000 is PermissionDialog's request code. A stored deferred URL replaces the launch deep
        // link, and it is removed so it is used only once. The permission chain then starts
        // whatever result code came back.
        if (requestCode == 8000) {
            SharedPreferences prefsDeferred = IntroActivity.this.getSharedPreferences("deferred", MODE_PRIVATE);
            String deepUrl = prefsDeferred.getString("deferred_url", null);
            if (deepUrl != null && ! deepUrl.isEmpty()) {
                deepLink = deepUrl;
                prefsDeferred.edit().remove("deferred_url").apply();
            }
            checkPermissions();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        binding = DataBindingUtil.setContentView(IntroActivity.this, R.layout.activity_intro);
        // The preference value is used when it is non-zero; otherwise the 500 ms default stays.
        // For example, a stored 1500 gives a 1.5 second wait in launchMain.
        introDelay = ((SessionPrefs.getIntByKey(this, "intro_delay") != 0) ? SessionPrefs.getIntByKey(this, "intro_delay") : introDelay);

        if (SessionPrefs.getIntByKey(this, "intro_opt") == 1) {
            String url = SessionPrefs.getStringByKey(this, "intro_url");

            // The cached file is named after the URL's last path segment; for a URL ending in
            // /intro.png the path is <filesDir>/save_intro/intro.png.
            String fpath = IntroActivity.this.getFilesDir().toString() + "/save_intro/" + Uri.parse(url).getLastPathSegment();

            try {
                File chkfile = new File(fpath);

                if (chkfile.exists()) {
                    Uri introImgUri = Uri.parse(fpath);
                    binding.intro.setImageURI(introImgUri);
                } else {
                    // If the file is missing, the URL is passed to AppUtils.downloadIntroImage and
                    // the layout's own image stays for this launch; any exception in this block is
                    // swallowed, with the same result.
                    AppUtils.downloadIntroImage(IntroActivity.this, url);
                }
            } catch (Exception e) {

            }
        }



        List<FirebaseApp> apps = FirebaseApp.getApps(this);
        // Firebase is initialised only if no app exists yet, and it must be done before
        // subscribeTopic uses FirebaseMessaging below.
        if (apps.isEmpty()) FirebaseApp.initializeApp(this);

        createNotificationChannel();
        subscribeTopic();
        Intent intent = getIntent();
        // Holds the intent's data URI string, or null when the launch carried none; a deferred URL
        // from PermissionDialog can replace it.
        deepLink = intent.getDataString();
        Log.d("DeepLink", "intro deeplink URL: " + deepLink);

        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            // Push payload keys are written back into this activity's own intent under the names
            // MainActivity receives, because launchMain forwards all of its extras.
            for (String key : bundle.keySet()) {
                try {
                    // String.valueOf turns every value into text, so a null value becomes the
                    // string "null".
                    String value = String.valueOf(bundle.get(key));

                    WebConstants.logError("key : " + key + ", value : " + value);

                    if ("id".equals(key)) {
                        getIntent().putExtra("noti_id", value);
                    } else if ("siteId".equals(key)) {
                        getIntent().putExtra("noti_siteId", value);
                    } else if ("childId".equals(key)) {
                        getIntent().putExtra("childId", value);
                    } else if ("pushType".equals(key)) {
                        // 1: 종료, 2: 폭죽(효과) 푸시용
                        if ("1".equals(value)) {
                            // pushType "1" closes the app at once, and returning here skips
                            // network, permission and token handling.
                            finish();
                            return;
                        } else if ("2".equals(value)) {

                            // pushType "2" hands the push's webUrl to ExplosionActivity instead of
                            // continuing to MainActivity.
                            Intent explosionIntent = new Intent(this, ExplosionActivity.class);
                            explosionIntent.putExtra("webUrl", bundle.getString("webUrl"));
                            startActivity(explosionIntent);
                            finish();
                            return;
                        }
                    } else if ("push_link".equals(key)) {
                        getIntent().putExtra("push_link", value);
                    }
                } catch (Exception e) {

                }
            }
        }


        // With no network, only the error dialog appears: no permission request, no token fetch
        // and no MainActivity.
        if (SpeedChecker.isNetworkConnected(IntroActivity.this)) {

            Cookie oCookie = SessionPrefs.getCookie(IntroActivity.this);
            // With no stored login session, the first launch shows PermissionDialog once, and later
            // launches go straight to the permission chain. With a cookie, the chain starts at
            // once.
            if (oCookie == null || oCookie.session == null) {
                //최초 1회 실행
                final SharedPreferences prefs = IntroActivity.this.getSharedPreferences("isFirst", MODE_PRIVATE);
                // A stored false, or no stored value, means this is the first run; the flag is set
                // to true before the dialog opens.
                boolean isFirst = prefs.getBoolean("isFirst", false);
                if (!isFirst) {
                    //최초실행
                    FirstRunHelper.init(this);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isFirst",true);
                    // commit writes synchronously, so the first-run flag is saved before
                    // PermissionDialog starts.
                    editor.commit();

                    Intent iPermissionDialog = new Intent(this, PermissionDialog.class);
                    // The permission chain for this path starts only in onActivityResult, once
                    // this dialog returns with code 8000.
                    startActivityForResult(iPermissionDialog, 8000);
                }
                else {

                    checkPermissions();

                }
            }
            else {

                checkPermissions();
            }
        } else {
            showNetworkError();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each case reads the current permission state again rather than grantResults, and marks
        // the permission as asked only if it is still denied, so a grant moves the chain on and a
        // denial is skipped on the next pass.
        switch (requestCode) {
            case phoneStateRequestCode: // 전화 상태 권한 요청 결과
                int phonestatePermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    phonestatePermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS);
                }
                // On API 26+ only READ_PHONE_NUMBERS decides here, matching how checkPermissions
                // judges the phone permission.
                if (phonestatePermissionResult < 0)
                    phoneStatePermissionRequested = true;
                checkPermissions();
                break;

            case storageRequestCode: // 외부 저장소 권한 요청 결과
                int stoargePermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (stoargePermissionResult != PackageManager.PERMISSION_GRANTED) {
                    storagePermissionRequested = true;
                }
                checkPermissions();
                break;

            case cameraRequestCode: // 카메라 권한 요청 결과
                int cameraPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                if (cameraPermissionResult < 0)
                    cameraPermissionRequested = true;
                checkPermissions();
                break;

            case notificationRequestCode: // 알림 권한 요청 결과
                int notificationPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
                if (notificationPermissionResult != PackageManager.PERMISSION_GRANTED)
                    notificationPermissionRequested = true;
                checkPermissions();
                break;

            case locationRequestCode: // 위치 권한 요청 결과
                // Location is marked as asked only when both fine and coarse are still denied;
                // holding either one leaves the flag as it was.
                if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    locationPermissionRequested = true;
                }
                // On API 34+, a missing FOREGROUND_SERVICE grant also marks location as asked,
                // which ends further location requests.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) && (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.FOREGROUND_SERVICE)) != PackageManager.PERMISSION_GRANTED) {
                    locationPermissionRequested = true;
                }
                checkPermissions();
                break;

            default:
                break;
        }
    }
}
