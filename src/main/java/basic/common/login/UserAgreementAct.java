/*
 * Shows the user agreement page in a Tencent X5 WebView, with the title built from the app name.
 * Every link is opened inside the same view. Each time a page finishes loading on the agreement
 * URL's own host, scheme and port, the app's login token is passed to that page's getToken
 * JavaScript function. The call uses loadUrl on API levels below 18 and evaluateJavascript from 18
 * on.
 */
package basic.common.login;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import basic.common.config.StaticResourceUrl;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class UserAgreementAct extends AbsBaseFragmentActivity {

    private Topbar topbar;
    private static String TAG = "UserAgreementAct";
    private WebView mWebView;

    @Override
    protected int getInflateLayout() {
        return R.layout.activity_withdraw_introductions;
    }

    @Override
    protected void setUpView(View view) {
        topbar = $(R.id.topbar);
        mWebView = $(R.id.web_view);
        initView();
    }

    /**
     * 界面初始化
     */
    private void initView() {
        // The app name comes from the com.xg.hw resource class, not this module's R.
        topbar.setTitle(context.getString(com.xg.hw.R.string.app_name)+"用户协议");
        topbar.setmListener(new Topbar.TopBarListener() {
            @Override
            public void onButton1Click(View v) {
                finish();
            }

            @Override
            public void onButton2Click(View v) {

            }

            @Override
            public void onButton3Click(View v) {

            }
        });

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be on, or the getToken call in onPageFinished has nothing to run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // LOAD_NO_CACHE makes every open load the agreement from the network instead of the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.loadUrl(StaticResourceUrl.USER_AGREEMENT_URL);
    }

    /**
     * Matches a URL to the agreement's origin: the host is compared without case and the scheme
     * and port exactly; a null URL or a base without a host gives false.
     */
    private static boolean isAgreementOrigin(String url) {
        if (url == null) {
            return false;
        }
        Uri base = Uri.parse(StaticResourceUrl.USER_AGREEMENT_URL);
        Uri target = Uri.parse(url);
        // getPort() is -1 when no port is written, so a URL with an explicit default port does not
        // match one without it.
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(target.getHost())
                && TextUtils.equals(base.getScheme(), target.getScheme())
                && base.getPort() == target.getPort();
    }

    private class MyWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            // Returning true after loading here keeps every navigation in this WebView instead of
            // an outside browser.
            webView.loadUrl(s);
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e(TAG,"loadfinish"+url);
            // Pages from any other origin never receive the token.
            if (!isAgreementOrigin(url)) {
                return;
            }
            if (Build.VERSION.SDK_INT<18){
                mWebView.loadUrl("javascript:getToken('"+ LXApplication.getInstance().getToken()+"')");
            }else {
                // The value returned by the script is not used.
                mWebView.evaluateJavascript("javascript:getToken('" + LXApplication.getInstance().getToken() + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            }
        }
    }
}
