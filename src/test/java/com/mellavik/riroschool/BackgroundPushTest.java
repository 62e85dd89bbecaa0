/*
 * Feeds push payloads straight into a freshly created messaging service and checks what it leaves
 * behind: posted notifications and their tap intents, the total and current badge counters in
 * SessionPrefs, the badge broadcast, and a refresh of MainActivity's WebView. Every test starts
 * signed in as site 1001, user student1, with both counters at zero. The last tests cover token
 * handling: topic subscription on a new token or at start, and the cached token against the stored
 * one.
 */
package com.mellavik.riroschool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.webkit.WebView;
import android.webkit.CookieSyncManager;

import com.google.firebase.messaging.RemoteMessage;
import com.mellavik.riroschool.service.MyFirebaseMessagingService;
import com.mellavik.riroschool.views.activity.IntroActivity;
import com.mellavik.riroschool.views.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.provider.FirebaseInitProvider;

import app.prefs.AppUtils;
import app.prefs.SessionPrefs;
import model.Cookie;

/** Issue 11, jobs 1-3: push messages, topic subscription and the stored push token. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class BackgroundPushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager nm;

    /**
     * Runs before each test; the saved cookie is what later pushes are matched against.
     */
    @Before
    public void signIn() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class); // Robolectric installs no manifest provider itself
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Cookie c = new Cookie();
        c.siteId = "1001";
        c.userId = "student1";
        SessionPrefs.saveCookie(app, c);
        SessionPrefs.setTotalBadge(app, 0);
        SessionPrefs.setCurrentBadge(app, 0);
    }

    /**
     * Arguments alternate key and value, and an odd count throws on the missing value; each push
     * uses a new service instance.
     */
    private void push(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(m));
    }

    /**
     * Returns the first recorded badge broadcast, or null if none was sent.
     */
    private Intent badgeBroadcast() {
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) return i;
        return null;
    }

    @Test
    public void pushPostsNotificationOpeningMainAndCountsBadges() {
        // A full payload for the signed-in user, where pushType 0 means the tap opens
        // MainActivity.
        push("title", "T", "message", "M", "site", "s", "badge", "1", "id", "student1", "siteId", "1001",
                "pushType", "0", "webUrl", "w", "push_link", "p", "emailId", "");
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("riro_channel", n.getChannelId());
        assertNotNull(nm.getNotificationChannel("riro_channel"));
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("M", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("1001", tap.getStringExtra("noti_siteId"));
        assertEquals("student1", tap.getStringExtra("noti_id"));
        assertEquals("p", tap.getStringExtra("push_link"));
        // SINGLE_TOP lets a MainActivity already on top receive the tap instead of starting a
        // second copy.
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertEquals(1, SessionPrefs.getTotalBadge(app));
        assertEquals(1, SessionPrefs.getCurrentBadge(app));
        // One push raises both counters to 1, and the broadcast carries that count and
        // IntroActivity as the badged class.
        Intent b = badgeBroadcast();
        assertEquals(1, b.getIntExtra("badge_count", -1));
        assertEquals(IntroActivity.class.getName(), b.getStringExtra("badge_count_class_name"));
    }

    /**
     * Shared with BackgroundJobsTest. The cast selects the Parcelable overload of putExtra, which
     * a bare null would make ambiguous.
     */
    static MainActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        CookieSyncManager.createInstance(app);
        MainActivity m = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("INTENT_MY_INFO", (Parcelable) null)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return m;
    }

    @Test
    public void notificationsOffOrNoCookieDoNothing() {
        SessionPrefs.setNotification(app, false);
        push("title", "T", "id", "student1", "siteId", "1001");
        SessionPrefs.setNotification(app, true);
        // Overwriting the stored cookie leaves no signed-in user, so this second push is dropped
        // too.
        app.getSharedPreferences("stickyPref", 0).edit().putString("COOKIE", "").commit();
        push("title", "T", "id", "student1", "siteId", "1001");
        // Neither push posts a notification or changes a counter.
        assertEquals(0, shadowOf(nm).size());
        assertEquals(0, SessionPrefs.getTotalBadge(app));
        assertEquals(0, SessionPrefs.getCurrentBadge(app));
    }

    @Test
    public void typeOneOpensNothingAndNegativeTotalStays() {
        push("title", "T", "pushType", "1");
        // Type 1 still notifies, but its tap intent names no activity and carries no extras.
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertNull(tap.getComponent());
        assertNull(tap.getExtras());
        // The total still counts the push, yet no badge broadcast is sent for this type.
        assertEquals(1, SessionPrefs.getTotalBadge(app));
        assertNull(badgeBroadcast());
        // From a negative total, a type 0 push still notifies, but the total stays at -1 and no
        // badge is broadcast.
        SessionPrefs.setTotalBadge(app, -1);
        push("title", "T", "pushType", "0");
        assertEquals(2, shadowOf(nm).size());
        assertEquals(-1, SessionPrefs.getTotalBadge(app));
        assertNull(badgeBroadcast());
    }

    @Test
    public void currentBadgeOnlyForSignedInUserAndMainOnTopRefreshes() {
        // Wrong site, then wrong user: both raise the total but not the current badge.
        push("siteId", "1002", "id", "student1");
        push("siteId", "1001", "id", "other");
        assertEquals(0, SessionPrefs.getCurrentBadge(app));
        MainActivity main = startMain();
        WebView web = main.findViewById(R.id.webView);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, MainActivity.class);
        // Puts MainActivity on top of the fake task list, the case in which a matching push
        // refreshes its page.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        assertNotEquals("javascript:updateBadge()", shadowOf(web).getLastLoadedUrl());
        // The id differs but emailId matches the signed-in user, which is enough to count: the
        // current badge becomes 1 and the total 3.
        push("siteId", "1001", "id", "x", "emailId", "student1");
        // The badge script is loaded through the main looper, so it is only visible after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SessionPrefs.getCurrentBadge(app));
        assertEquals("javascript:updateBadge()", shadowOf(web).getLastLoadedUrl());
        assertEquals(3, SessionPrefs.getTotalBadge(app));
    }

    @Test
    public void newTokenAndStartSubscribeToTopic() {
        // A new token subscribes to the topic and sets the flag; after the flag is cleared,
        // creating IntroActivity alone must subscribe again.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("t");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SessionPrefs.isSubscribeNotiEnabled(app));
        SessionPrefs.setSubscribeNotification(app, false);
        Robolectric.buildActivity(IntroActivity.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SessionPrefs.isSubscribeNotiEnabled(app));
    }

    @Test
    public void fcmTokenAnswersStoredUntilTheLatestArrivesAndIsPostedAsFcmCode() throws Exception {
        // Clears the static cache that another test may have filled, so the stored token is
        // answered first.
        ReflectionHelpers.setStaticField(AppUtils.class, "fcmToken", null);
        SessionPrefs.setFcmToken(app, "old");
        assertEquals("old", AppUtils.getFcmToken(app));
        // Idling completes the Firebase token fetch, which replaces both the stored and the cached
        // value.
        shadowOf(Looper.getMainLooper()).idle();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, SessionPrefs.getFcmToken(app));
        assertEquals(token, AppUtils.getFcmToken(app));
        // A new value in Firebase's own preferences is not returned at once; the cached token
        // answers until an idle lets the refresh land.
        app.getSharedPreferences("com.google.firebase.messaging", 0).edit().putString("token", "t2").commit();
        assertEquals(token, AppUtils.getFcmToken(app));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("t2", AppUtils.getFcmToken(app));
        // The post body starts with the latest token as fcmCode.
        assertTrue(new String(AppUtils.buildPostParamsForSite(app, true, "")).startsWith("fcmCode=t2&"));
    }
}
