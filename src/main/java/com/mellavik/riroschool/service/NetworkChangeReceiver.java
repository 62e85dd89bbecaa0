/*
 * Receives a broadcast and passes a message holding NetworkUtil's current network status to
 * WebConstants.doNothing; the intent's contents are ignored and no state is changed.
 */
package com.mellavik.riroschool.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.prefs.NetworkUtil;
import app.prefs.WebConstants;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        WebConstants.doNothing("NetworkCheck", "Network Status : ["+ NetworkUtil.getNetworkStatus(context)+"]");
    }
}
