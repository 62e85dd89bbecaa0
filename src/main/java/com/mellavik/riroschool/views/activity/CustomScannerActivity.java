/*
 * The camera preview follows the activity lifecycle: it starts in onResume and stops in onPause.
 * decodeSingle fires its callback once, and the activity then finishes.
 */
package com.mellavik.riroschool.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.mellavik.riroschool.R;

/**
 * Scans one QR code with the camera and returns its text under "mac" with result code 2002.
 */
public class CustomScannerActivity extends Activity {
    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_scanner);
        barcodeView = findViewById(R.id.barcode_scanner);
        // Only the first decoded result is delivered, so finish runs at most once; backing out
        // without scanning leaves the default canceled result.
        barcodeView.decodeSingle(result -> {
            setResult(2002, new Intent().putExtra("mac", result.getText()));
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }
}
