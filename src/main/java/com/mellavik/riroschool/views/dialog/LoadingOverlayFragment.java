/*
 * Overlay fragment that shows a background image and, one second later, a loading message
 * container. When it is switched to maintenance mode it hides both and shows a pull-to-refresh
 * WebView on the site's base URL. Each finished page load runs a JavaScript check of
 * window.IS_MAINTENANCE; any result other than true clears maintenanceMode and tells the listener
 * that maintenance is over. The WebView is destroyed along with the view, so loadMaintenancePage
 * and the check need the view to exist.
 */
package com.mellavik.riroschool.views.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prefs.AppUtils;

import com.mellavik.riroschool.R;

public class LoadingOverlayFragment extends Fragment {

    private WebView maintenanceWebView;
    private TextView messageView;

    private LinearLayout loadingContainer;

    private MaintenanceListener listener;

    private ImageView backgroundImage;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Set when the maintenance page is first loaded, and cleared only when the check reports that
     * maintenance has ended.
     */
    public boolean maintenanceMode = false;

    public interface MaintenanceListener {
        void onMaintenanceEnded();
    }

    public static LoadingOverlayFragment newInstance() {
        return new LoadingOverlayFragment();
    }

    private void checkMaintenance(){
        String javascript = "typeof window.IS_MAINTENANCE !== 'undefined' && window.IS_MAINTENANCE === true";
        // evaluateJavascript hands back the result JSON-encoded on the main thread, so a boolean
        // true arrives as the string "true".
        maintenanceWebView.evaluateJavascript(javascript, this::onMaintenanceResult);
    }

    private void onMaintenanceResult(String result) {
        // Any other value counts as maintenance over, including "false" or "null" from a page
        // without the flag.
        if ("true".equals(result)) {
            // 점검 모드 유지
            Log.d("Maintenance", "점검 모드 유지" );
            // maintenanceMode is still true here, so this call returns at once and the current
            // page stays.
            loadMaintenancePage();
        } else {
            // 점검 종료
            Log.d("Maintenance", "점검 종료 감지" );
            maintenanceMode = false;
            // With no listener set, the flag is still cleared but nothing else reacts.
            if (listener != null) {
                Log.d("Maintenance", "Maintenance null 아님" );
                listener.onMaintenanceEnded();
            }
        }
    }

    private void reloadWebView(){
        if(maintenanceWebView != null){
            // A reload fires onPageFinished again, which stops the spinner and runs the check
            // again.
            maintenanceWebView.reload();
        }
    }

    /**
     * 점검 모드 WebView 초기화
     */
    private void setupWebView() {
        WebSettings settings = maintenanceWebView.getSettings();
        // JavaScript must be on for evaluateJavascript to read the page's flag.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);

        maintenanceWebView.setWebViewClient(new MaintenanceWebViewClient());
        maintenanceWebView.setWebChromeClient(new WebChromeClient());
    }

    private class MaintenanceWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false); // 새로고침 완료
            }

            // The check runs after every finished page, including pages reached by navigating
            // inside the WebView.
            checkMaintenance();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors only stop the refresh spinner; the maintenance check waits for
            // onPageFinished.
            super.onReceivedError(view, request, error);
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    public void loadMaintenancePage() {
        // Later calls return early, so the page loads once for each maintenance period.
        if (maintenanceMode) return;
        maintenanceMode = true;
        // Needs the view from onCreateView; after onDestroyView the WebView field is null.
        backgroundImage.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE); // 보이기
        maintenanceWebView.setVisibility(View.VISIBLE);
        // requireActivity throws if the fragment is not attached.
        String maintenanceUrl = AppUtils.getBaseUrl(requireActivity(), "");
        maintenanceWebView.loadUrl(maintenanceUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loading_overlay, container, false);

        maintenanceWebView = view.findViewById(R.id.maintenance_webView);
        messageView = view.findViewById(R.id.loading_message);
        backgroundImage = view.findViewById(R.id.img_background);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        loadingContainer = view.findViewById(R.id.loading_container);

        // Starting state: only the background is visible; the container appears after the delay,
        // and the WebView only in maintenance mode.
        backgroundImage.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        maintenanceWebView.setVisibility(View.GONE);

        showContainerDelayed();
        // The client is installed here, before any loadUrl, so the first page load already reaches
        // onPageFinished.
        setupWebView();
        refreshLayout.setOnRefreshListener(()->{
            reloadWebView();
        });

        return view;
    }

    private void showContainer(){
        loadingContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        if (maintenanceWebView != null) {
            // After destroy the field is nulled, so reloadWebView skips the destroyed WebView.
            maintenanceWebView.destroy();
            maintenanceWebView = null;
        }
        super.onDestroyView();
    }

    public void setListener(MaintenanceListener listener){
        this.listener = listener;
    }

    public void setMessage(String message) {
        // Before onCreateView messageView is null, so a message set earlier is dropped.
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void showContainerDelayed(){
        if(loadingContainer!=null){
            // The runnable runs on the main thread after 1000 ms; each call queues another one.
            loadingContainer.postDelayed(()->{
                showContainer();
            },1000);
        }
    }
}
