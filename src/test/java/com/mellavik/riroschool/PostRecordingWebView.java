/*
 * A Robolectric shadow for WebView that keeps the last postUrl address and body, and the last
 * value passed to setWebContentsDebuggingEnabled, so tests can read them.
 */
package com.mellavik.riroschool;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView records loadUrl only; this shadow also records what postUrl sends and the debugging switch. */
@Implements(WebView.class)
public class PostRecordingWebView extends ShadowWebView {
    public String postedUrl;
    public String postedBody;
    /**
     * Static because the real method is static, so it stays set across tests; null means it was
     * never called.
     */
    public static Boolean debugging;

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean on) {
        debugging = on;
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        // Decoded with the platform default charset.
        postedBody = new String(postData);
    }
}
