/*
 * Receives Firebase Cloud Messaging data messages and turns them into notifications on the
 * "riro_channel" channel, while keeping two badge counters in SessionPrefs. onMessageReceived
 * reads fixed keys from the data map, replaces missing values with empty strings, and passes them
 * to showNotification, but only when notifications are enabled in preferences. showNotification
 * does nothing unless a login cookie is stored. pushType "1" posts a notification with an empty
 * content intent. Every other pushType posts one that opens MainActivity with the push fields as
 * extras, wakes the screen briefly, and broadcasts a launcher badge count. onNewToken subscribes
 * to the "riro_noti" topic until one subscription has succeeded.
 */
package com.mellavik.riroschool.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import app.prefs.AppUtils;
import app.prefs.IdGenerator;
import app.prefs.SessionPrefs;
import app.prefs.WebConstants;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mellavik.riroschool.R;
import com.mellavik.riroschool.views.activity.MainActivity;

import model.Cookie;

import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private int getNotificationIconRes() {
        return R.mipmap.ic_stat_ic_notification;
    }

    /**
     * Asks the package manager for this package's activities that handle MAIN with the LAUNCHER
     * category, and returns the first one's class name, or "" when none match.
     */
    private String getLauncherActivityName() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(this.getPackageName());
        List<ResolveInfo> appList = this.getPackageManager().queryIntentActivities(mainIntent, 0);
        if (appList != null && appList.size() > 0) {
            return appList.get(0).activityInfo.name;
        }
        return "";
    }

    /**
     * Sums every character code of site plus id and multiplies each by 256, so order does not
     * matter. For example, site "a" and id "b" give (97 + 98) * 256 = 49920, the same as site "b"
     * and id "a".
     */
    private int createNotificationId(String site, String id) {
        String idString = site + id;
        int notificationId = 0;
        try {
            for (int i = 0; i < idString.length(); i++) {
                notificationId += idString.charAt(i) * 256;
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        WebConstants.logError("push CreateID : " + notificationId);
        return notificationId;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // 데이터로 오는 경우 -- 시작
        String title = remoteMessage.getData().get("title");
        String message = remoteMessage.getData().get("message");
        String site = remoteMessage.getData().get("site");
        // badge is the only field that is not defaulted to "" below, so it can reach
        // showNotification as null, where it is only concatenated into a log message.
        String badge = remoteMessage.getData().get("badge");
        String id = remoteMessage.getData().get("id");
        String siteId = remoteMessage.getData().get("siteId");
        String pushType = remoteMessage.getData().get("pushType");

        String webUrl = remoteMessage.getData().get("webUrl");
        String pushLink = remoteMessage.getData().get("push_link");
        String emailId = remoteMessage.getData().get("emailId");

        // Every key and value of the payload is logged, including ones not read above.
        Map<String, String> data = remoteMessage.getData();
        for (String key : data.keySet()) {
            String value = data.get(key);
            WebConstants.logError("key : " + key + ", value : " + value);
        }
        WebConstants.logError("id : " + id + ", siteId : " + siteId);
        // 데이터로 오는 경우 -- 끝

        if (title == null) title = "";
        if (message == null) message = "";
        if (site == null) site = "";
        if (id == null) id = "";
        if (siteId == null) siteId = "";
        if (pushType == null) pushType = "";
        if (webUrl == null) webUrl = "";
        if (pushLink == null) pushLink = "";
        if (emailId == null) emailId = "";


        // With notifications disabled in preferences, nothing is shown and neither badge counter
        // changes.
        if (SessionPrefs.isNotificationEnabled(this.getApplicationContext())) {
            showNotification(title, message, site, badge, id, siteId, pushType, webUrl, pushLink, emailId);
        } else {
            WebConstants.logError("노티피케이션 안받앙");
        }
    }

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        subscribeToPushTopic();
    }

    /**
     * The preference flag is set only when a subscription succeeds, so a failed attempt is retried
     * on the next token refresh. Any exception thrown while subscribing is swallowed.
     */
    private void subscribeToPushTopic() {
        try {
            if (!SessionPrefs.isSubscribeNotiEnabled(getApplicationContext())) {
                FirebaseMessaging.getInstance().subscribeToTopic("riro_noti")
                        .addOnCompleteListener(this::handleSubscriptionResult);
            }
        } catch (Exception ignored) {}
    }

    private void handleSubscriptionResult(Task<Void> task) {
        if (task.isSuccessful()) {
            WebConstants.logError("구독 성공1");
            SessionPrefs.setSubscribeNotification(this.getApplicationContext(), true);
        } else {
            WebConstants.logError("구독 실패");
        }
    }

    private void showNotification(String title, String body, String site, String badge, String id, String siteId, String pushType, String webUrl, String pushLink, String emailId) {
        WebConstants.doNothing("script", "push:" + title + ", " + body + "," + badge + "," + pushType);
        Cookie cookie = SessionPrefs.getCookie(this);
        // Without a stored cookie the method returns before any counter is changed or any
        // notification is posted.
        if (null == cookie) {
            return;
        }
        int totalCount = SessionPrefs.getTotalBadge(this);
        // A negative stored total is left as it is and never incremented; later it also suppresses
        // the badge broadcast in the non-"1" branch.
        if (totalCount >= 0) {
            totalCount++;
            SessionPrefs.setTotalBadge(this, totalCount);
        }

        Intent numberIntent = new Intent(this, MainActivity.class);
        numberIntent.putExtra("noti_title", title);
        numberIntent.putExtra("noti_message", body);
        numberIntent.putExtra("noti_site", site);
        numberIntent.putExtra("noti_id", id);
        numberIntent.putExtra("noti_siteId", siteId);

        numberIntent.putExtra("pushType", pushType);
        numberIntent.putExtra("webUrl", webUrl);
        numberIntent.putExtra("push_link", pushLink);


        // The per-user counter rises only when the push's siteId matches the cookie's, and the
        // cookie's userId equals either the push's id or its emailId.
        if (null != cookie.siteId && cookie.siteId.equals(siteId) && null != cookie.userId && (cookie.userId.equals(id) || cookie.userId.equals(emailId))) {
            int curCount = SessionPrefs.getCurrentBadge(this);
            if (curCount >= 0) {
                SessionPrefs.setCurrentBadge(this, curCount + 1);
                // inbox 에 있는면 화면 변경
                if (AppUtils.isTopActivity(this, MainActivity.class.getSimpleName())) {
                    // MainActivity is asked to redraw its badge only when it is the top activity
                    // and its static instance has been set.
                    if (MainActivity.instance != null) MainActivity.instance.refreshBadge();
                }
            }

        }
        numberIntent.putExtra("isPushCountUpdate", false);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(body);
        PendingIntent pendingIntent;

        // siteId and id are passed as this method's site and id. The result serves only as the
        // PendingIntent request code, while each notification gets its own id from
        // IdGenerator.nextId(). So repeated pushes with the same siteId and id share one
        // PendingIntent slot.
        int notiId = this.createNotificationId(siteId, id);

        if ("1".equals(pushType)) {
            Intent intent = new Intent();
            // Pending Intent
            pendingIntent = PendingIntent.getActivity(this, notiId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String channelId = "riro_channel";
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setTicker(body)
                            .setSmallIcon(getNotificationIconRes())
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                            .setContentTitle(title)
                            .setContentText(body)
                            .setStyle(bigTextStyle)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The small icon set here is the same resource that getNotificationIconRes already
                // supplied.
                notificationBuilder.setSmallIcon(R.mipmap.ic_stat_ic_notification); // 작은 아이콘 설정
                // The channel is created only when it is missing, so its name and importance are
                // fixed by whichever call creates it first.
                if (notificationManager.getNotificationChannel(channelId) == null) {
                    notificationManager.createNotificationChannel(
                            new NotificationChannel(channelId,
                                    "학교알리미 앱푸시 알림",
                                    NotificationManager.IMPORTANCE_HIGH));
                }
            }
            notificationManager.notify(IdGenerator.nextId(), notificationBuilder.build());
        }
        // 백그라운드 노티 배찌 카운트 증가
        else {
            numberIntent.setAction(Intent.ACTION_MAIN);
            numberIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity, delivering the extras to
            // it rather than stacking a new copy.
            numberIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From S on a PendingIntent must declare its mutability, so IMMUTABLE is added
                // here. UPDATE_CURRENT then replaces the extras of an earlier PendingIntent that
                // has the same request code.
                pendingIntent = PendingIntent.getActivity(this, notiId, numberIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(this, notiId, numberIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            String channelId = "riro_channel";
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setTicker(body)
                            .setSmallIcon(getNotificationIconRes())
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                            .setContentTitle(title)
                            .setContentText(body)
                            .setStyle(bigTextStyle)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.setSmallIcon(R.mipmap.ic_stat_ic_notification); // 작은 아이콘 설정

                if (notificationManager.getNotificationChannel(channelId) == null) {
                    notificationManager.createNotificationChannel(
                            new NotificationChannel(channelId,
                                    "학교알리미 앱푸시 알림",
                                    NotificationManager.IMPORTANCE_HIGH));
                }
            }
            notificationManager.notify(IdGenerator.nextId(), notificationBuilder.build());

            try {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
                // The timeout lets the wake lock release itself after 3000 ms without an explicit
                // release call.
                wl.acquire(3000);
                // Returning here, after the notification is already posted, skips only the badge
                // broadcast.
                if (totalCount < 0) {
                    return;
                }
                WebConstants.doNothing("script", "count : " + totalCount + ", " + this.getPackageName() + ", " + this.getLauncherActivityName());
                // The broadcast names this package and its launcher activity so that a launcher
                // listening for this action can show totalCount on the icon; if no launcher
                // activity is found, the class name sent is "".
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count_package_name", this.getPackageName());
                intent.putExtra("badge_count_class_name", this.getLauncherActivityName());
                intent.putExtra("badge_count", totalCount);
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                this.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
