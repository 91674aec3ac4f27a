/*
 * Embeds web content in a WebView set up for JavaScript, DOM storage and pinch zoom without
 * on-screen zoom buttons. A page load error blanks the view and raises an alert when the view is
 * hosted by the app's base activity, and links load inside the view. Pages can call a small
 * JavaScript bridge named android. A touch listener lets multi-finger gestures reach the page by
 * asking a chosen parent not to intercept them.
 */
package com.zenrera.soda.views.fields;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrera.soda.R;
import com.zenrera.soda.views.BaseActivity;

public class WebViewField extends WebView {

    private ViewParent mParentView;

    public WebViewField(Context context) {
        super(context);

        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(false);
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        setScrollbarFadingEnabled(true);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21, hence the guard; compatibility mode
            // lets a secure page load some insecure content such as images.
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        setWebChromeClient(new SodaWebChromeClient());
        setWebViewClient(new SodaWebViewClient(context));
        // Pages reach the bridge as window.android, and only methods marked with
        // JavascriptInterface can be called from script.
        addJavascriptInterface(new JavaScriptInterface(), "android");

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no parent set, touches pass through without any request.
                if (mParentView != null) {
                    // keep the parent from intercepting multi-touch gestures
                    if (event.getPointerCount() > 1) {
                        // A view group clears this request when the next gesture starts, so it is
                        // sent again on each event that has two or more fingers down.
                        mParentView.requestDisallowInterceptTouchEvent(true);
                    }
                }
                // Returning false lets the WebView handle every event itself, single-finger ones
                // included.
                return false;
            }
        });
    }

    // parent that should not intercept multi-touch gestures made on this view
    public void setParentViewIgnoreMultiTouch(ViewParent viewParent) {
        mParentView = viewParent;
    }

    private class SodaWebViewClient extends WebViewClient {
        private Context mContext;

        SodaWebViewClient(Context context) {
            super();
            mContext = context;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Other hosts get only the default handling, with no blank page and no alert.
            if (mContext instanceof BaseActivity) {
                // Clear the WebView and display an alert
                view.loadUrl("about:blank");
                ((BaseActivity) mContext).onDisplayAlert(mContext.getString(R.string.error_webview_error));
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // False keeps the navigation inside this view instead of passing it to another app.
            return false;
        }
    }

    private class SodaWebChromeClient extends WebChromeClient {
        public void onProgressChanged(WebView webView, int progress) {
            super.onProgressChanged(webView, progress);
        }
    }

    private class JavaScriptInterface {

        @JavascriptInterface
        public boolean useMapCooperativeGestureHandling() {
            // Returns true to every page that calls it.
            return true;
        }
    }
}
