/*
 * Activity that shows a permission agreement page in a WebView and finishes with RESULT_OK and a
 * "result" extra of true when the page calls agreePermission on the "Android" bridge. The back key
 * does nothing, so the bridge call is the only exit shown here. onCreate stores the activity in a
 * static field for the bridge before the page loads.
 */
package com.mellavik.riroschool.views.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.WebConstants;

import com.mellavik.riroschool.R;

public class PermissionDialog extends AppCompatActivity {

    /**
     * Set in onCreate and not cleared here, so it holds the latest instance.
     */
    public static Context activeContext;
    private WebView webView = null;

    @Override
    public void onBackPressed() {
    }

    public void onAgreed() {
        Intent i = new Intent();
        // The caller reads this extra from the returned Intent.
        i.putExtra("result", true);
        setResult(RESULT_OK, i);
        finish(); // 현재 액티비티 종료
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_dialog);

        // 브릿지에서 사용할 현재 액티비티를 저장합니다.
        activeContext = this;

        //layout 레퍼런스를 얻습니다.
        webView = findViewById(R.id.webview);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);

        webView.getSettings().setJavaScriptEnabled(true);

        // domain 스토리지(로컬 스토리지)를 사용할 수 있게 하는 설정
        webView.getSettings().setDomStorageEnabled (true);

        // 인코딩 설정
        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        // LOAD_NO_CACHE fetches the page from the network every time.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 100 keeps the page text at its own size whatever the system font scale.
        webView.getSettings().setTextZoom(100);

        // Registered before loadUrl so the page sees window.Android on its first load.
        webView.addJavascriptInterface(new PermissionBridge(), "Android");   // 자바스크립트 브릿지

        // 웹뷰를 로드합니다.
        String mainUrl = "https://app" + WebConstants.getCookieDomain(this) + "/mobile/authority_popup.php";
        // The host is built from WebConstants' cookie domain for this context.
        webView.loadUrl(mainUrl);

    }
}
