/*
 * Exposes agreePermission to page JavaScript; it reports agreement to the most recently created
 * PermissionDialog activity.
 */
package com.mellavik.riroschool.views.dialog;

import android.content.Context;
import android.webkit.JavascriptInterface;

final class PermissionBridge {
    @JavascriptInterface
    public void agreePermission() {
        Context ctx = PermissionDialog.activeContext;
        ((PermissionDialog) ctx).onAgreed();  // 종료/결과 반환
    }
}
