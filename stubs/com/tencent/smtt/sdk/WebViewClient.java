/*
 * Plain stand-in for the X5 browser SDK (com.tencent.smtt.sdk), which no registry serves: called
 * members only. It hands everything on to the system android.webkit.WebView, so pages really load.
 */
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

/** Page-load callbacks, as the X5 WebView hands them to the app. */
public class WebViewClient {

    /** false: the WebView loads the URL itself. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }
}
