/*
 * Loads a URL passed in by the launching intent into the layout's WebView. JavaScript and DOM
 * storage are turned on so the page's scripts and web storage work.
 */
package com.mellavik.riroschool.views.activity;

import android.os.Bundle;
import android.webkit.WebViewClient;

import androidx.databinding.DataBindingUtil;

import com.mellavik.riroschool.R;

import app.databinding.layouts.ActivityToolbarWebViewBinding;

/**
 * Opened by a push of type "2": shows the page given as extra "webUrl".
 */
public class ExplosionActivity extends RiroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityToolbarWebViewBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_explosion);
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        binding.webView.setWebViewClient(new WebViewClient());
        binding.webView.loadUrl(getIntent().getStringExtra("webUrl"));
    }
}
