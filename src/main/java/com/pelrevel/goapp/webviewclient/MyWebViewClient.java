/*
 * Ties a progress bar to page loading in a WebView: the bar is shown when a page starts and hidden
 * when it finishes.
 */
package com.pelrevel.goapp.webviewclient;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Shows the progress bar while a page loads; links open in the same WebView.
 */
public class MyWebViewClient extends WebViewClient {

    private final ProgressBar progressBar;

    public MyWebViewClient(Activity activity, String url, ProgressBar progressBar, WebView webView) {
        this.progressBar = progressBar;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Called for each new page load, so the bar reappears each time.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // GONE also frees the bar's space in the layout, unlike INVISIBLE.
        progressBar.setVisibility(View.GONE);
    }
}
