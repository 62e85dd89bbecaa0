/*
 * Forces the activity's page to reload after the user cancels the nearby-devices dialog; it is
 * posted to the WebView.
 */
package com.mellavik.riroschool.views.activity;

class ReloadAfterNearbyCancelRunnable implements Runnable {
    final SmartBeaconActivity activity;

    ReloadAfterNearbyCancelRunnable(SmartBeaconActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.binding.webView.loadUrl("javascript:window.location.reload(true)");
    }
}
