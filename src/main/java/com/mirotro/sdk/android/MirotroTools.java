/*
 * Opens a web page over the current activity, building the WebView and its dialog on the UI
 * thread.
 */
package com.mirotro.sdk.android;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MirotroTools {
    /**
     * Shows the page in a full-screen WebView dialog; links open in the same view and back closes it.
     */
    public static void openUrlWithWebView(Activity activity, String url) {
        // Views must be created on the UI thread, so this posts the work there and callers may
        // call it from any thread.
        activity.runOnUiThread(() -> {
            WebView webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
            Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
            dialog.setContentView(webView);
            dialog.show();
        });
    }
}
