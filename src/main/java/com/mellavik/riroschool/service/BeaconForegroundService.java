/*
 * Runs as a started, not bound, service that shows a persistent "beacon scanning" notification for
 * as long as it lives. On creation it first registers a high-importance notification channel and
 * then promotes itself to the foreground with a location service type. Both steps are guarded by
 * API level: the channel is created only on Android O and newer, and the foreground promotion only
 * on Q and newer. Below Q the service therefore runs without a foreground notification.
 */
package com.mellavik.riroschool.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.mellavik.riroschool.R;

public class BeaconForegroundService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
        // The channel must already exist before this call, because the notification is built
        // against the "beacon_service_channel" id.
        startForegroundNotification();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "beacon_service_channel",
                    "Beacon Foreground Service",
                    NotificationManager.IMPORTANCE_HIGH
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Notification notification = new NotificationCompat.Builder(this, "beacon_service_channel")
                    .setContentTitle("학교알리미")
                    .setContentText("비콘 스캔 중...")
                    .setSmallIcon(R.drawable.notification_img)
                    .build();
            // The notification id is 1, and the location type must match a foreground service type
            // the service is declared with, or the system rejects the call on newer API levels.
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification from the status bar.
        stopForeground(true);
    }
}
