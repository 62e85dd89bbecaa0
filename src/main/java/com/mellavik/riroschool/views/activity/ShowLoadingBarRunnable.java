/*
 * Calls the page's loadingbar_show_api function in the activity's WebView; it is posted there when
 * a scan's timeout starts.
 */
package com.mellavik.riroschool.views.activity;

class ShowLoadingBarRunnable implements Runnable {
    final SmartBeaconActivity activity;

    ShowLoadingBarRunnable(SmartBeaconActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.binding.webView.loadUrl("javascript:loadingbar_show_api()");
    }
}
