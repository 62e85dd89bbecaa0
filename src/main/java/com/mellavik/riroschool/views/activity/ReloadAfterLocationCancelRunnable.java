/*
 * Forces the activity's page to reload after the user cancels the location-permission dialog; it
 * is posted to the WebView.
 */
package com.mellavik.riroschool.views.activity;

class ReloadAfterLocationCancelRunnable implements Runnable {
    final SmartBeaconActivity activity;

    ReloadAfterLocationCancelRunnable(SmartBeaconActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.binding.webView.loadUrl("javascript:window.location.reload(true)");
    }
}
