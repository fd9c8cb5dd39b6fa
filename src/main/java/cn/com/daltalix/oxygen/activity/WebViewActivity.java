/*
 * Shows a web page in a WebView and counts how deep the user has navigated, so Back steps back
 * through pages before closing. setupViews installs the back handler, configures the WebView and
 * loads url. Every load, whether the first one or a link the user follows, goes through loadPage,
 * which adds one to navDepth. The header title follows each finished page, and a progress bar
 * tracks loading.
 */
package cn.com.daltalix.oxygen.activity;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.com.daltalix.oxygen.R;
import cn.com.daltalix.oxygen.base.TopBaseActivity;
import cn.com.daltalix.oxygen.entity.Result;

public class WebViewActivity
    extends TopBaseActivity {

    WebView webView;
    ProgressBar progressBar;
    String url;
    boolean autoLoad;
    /**
     * Number of loads done through loadPage, minus the back steps taken; it reaches zero only when
     * the first page is left.
     */
    private int navDepth;

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public boolean isInputMethodEnabled() {
        return false;
    }

    /**
     * url must be set before this runs, since it is loaded at once.
     */
    void setupViews() {
        setBackButton(R.drawable.abc_ic_ab_back_mtrl_am_alpha, this::onBackClicked);
        configureWebView();
        loadPage(url);
    }

    private void onBackClicked(View view) {
        goBackOrFinish();
    }

    protected void configureWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Page scripts can reach this activity under the name "java"; from API 17 on, only
            // methods marked @JavascriptInterface are visible to them.
            webView.addJavascriptInterface(this, "java");
        }
        WebSettings settings = webView.getSettings();
        settings.setSaveFormData(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Pages are always fetched from the network and never served from cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {
                // The header title changes only when the page has a non-empty title; otherwise the
                // previous title stays.
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    setTitleText(title);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            // Sends the link through loadPage so it is counted in navDepth, and returns true so
            // the WebView does not also load it on its own.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                loadPage(url);
                return true;
            }
        });
        webView.setWebChromeClient(new ProgressChromeClient());
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    // Every loaded page counts one level; leaving the first one closes the screen.
    private void goBackOrFinish() {
        // Example: the first page makes navDepth 1 and a followed link makes it 2. The first Back
        // lowers it to 1 and calls goBack; the second lowers it to 0 and finishes the screen.
        navDepth--;
        if (navDepth == 0) {
            finish();
        } else {
            webView.goBack();
        }
    }

    @Override
    public void handleResult(Result event) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posts the load to the UI thread, so callers on any thread can use this method; navDepth only
     * goes up when the posted task runs.
     */
    public void loadPage(String url) {
        WebViewActivity activity = this;
        runOnUiThread(() -> activity.loadUrlInternal(url));
    }

    private void loadUrlInternal(String url) {
        webView.loadUrl(url);
        navDepth++;
    }

    protected final class ProgressChromeClient
        extends WebChromeClient {

        /**
         * At 100 the bar is hidden. Any lower value first shows the bar again if it was hidden, so
         * a new page load makes it reappear.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }
    }
}
