/*
 * Stops a beacon scan for BeaconAttendanceManagerActivity, either when the activity's scanTimer
 * fires or when stopSearch runs it directly. run posts stopScanning to the UI thread, which stops
 * the scanner and foreground service and restores the idle icon, then always notifies the page and
 * cancels the timer.
 */
package com.mellavik.riroschool.sample.viewController.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.mellavik.riroschool.R;

import java.util.TimerTask;

class ScanStopTask extends TimerTask {
    final BeaconAttendanceManagerActivity activity;

    ScanStopTask(BeaconAttendanceManagerActivity activity) {
        this.activity = activity;
    }

    private void stopScanning() {
        try {
            if (this.activity.bluetoothAdapter == null || this.activity.leScanner == null) {
                return; //Bluetooth not initiated yet.
            }

            Log.i("BLE", "Stopped scanning startBleScanningTimer");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this.activity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)
            {
                this.activity.showErrorToast("Error : 블루투스 연결에 실패하였습니다.");
            }
            else
            {
                this.activity.binding.activeImage.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.scan_cancel_img));

                this.activity.stopForegroundScanService();
                this.activity.leScanner.stopScan(this.activity.scanCallback);
                this.activity.scanState = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when stopping failed or no scanner exists, so the page always learns that
            // the scan ended and no scheduled stop stays pending.
            this.activity.sendDeviceIdToWeb();

            if (this.activity.scanTimer != null)
                this.activity.scanTimer.cancel();
        }
    }

    // if call by timer -> cant access UI element
    @Override
    public void run() {
        this.activity.runOnUiThread(this::stopScanning);
    }
}
