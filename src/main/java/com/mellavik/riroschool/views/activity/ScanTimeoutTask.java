/*
 * Ends a BLE scan when its time runs out. run fires on the Timer thread and hands onScanTimeout to
 * the UI thread. There it stops the activity's scanner, asks the activity to send the final result
 * and cancels the shared Timer.
 */
package com.mellavik.riroschool.views.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.TimerTask;

class ScanTimeoutTask extends TimerTask {
    final SmartBeaconActivity activity;

    ScanTimeoutTask(SmartBeaconActivity activity) {
        this.activity = activity;
    }

    private void onScanTimeout() {
        try {
            if (activity.bleScanner != null) {
                Log.i("BLE", "Stopped scanning startBleScanningTimer");
                // Stopping needs BLUETOOTH_SCAN on API 31 and above; without it an error toast is
                // shown instead and only the Timer is cancelled.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                    // Zeroing scanTimeSeconds tells the later stopSearch that no timeout is
                    // pending, so it stops the scanner directly.
                    activity.scanTimeSeconds = 0;
                    activity.bleScanner.stopScan(activity.scanCallback);
                    activity.sendFinalResult();
                    if (activity.timer != null) {
                        activity.timer.cancel();
                        return;
                    }
                    return;
                }
                activity.showError("Error : \ube14\ub8e8\ud22c\uc2a4 \uc5f0\uacb0\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
            }
            // Every exit cancels the Timer, including a missing scanner or a thrown exception.
            if (activity.timer != null) {
                activity.timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (activity.timer != null) {
                activity.timer.cancel();
            }
        } catch (Throwable th) {
            if (activity.timer != null) {
                activity.timer.cancel();
            }
            throw th;
        }
    }

    @Override
    public void run() {
        activity.runOnUiThread(this::onScanTimeout);
    }
}
