package com.zenrera.soda.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.zenrera.soda.R;
import com.zenrera.soda.views.fields.WebViewField;

/**
 * A web page in its own screen, with the page title in the toolbar and Up to close it. A module's
 * footer banner opens its slide's link here. Back goes back through the pages visited first.
 */
public class WebViewActivity extends BaseActivity {
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_URL = "extra_url";

    private WebViewField mWebView;
    private CoordinatorLayout mCoordinatorLayout;

    /**
     * Both extras are plain strings read back in onCreate. A missing title leaves the toolbar
     * without a title, and the URL is passed to loadUrl as it is.
     */
    public static Intent createIntent(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same frame as the sign-in screen: toolbar, snackbar area and a content area.
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.navTitleColor));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.navBackgroundColor));
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar once setSupportActionBar has run, so these
        // two lines must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        mCoordinatorLayout = findViewById(R.id.coordinator_layout);

        mWebView = new WebViewField(this);
        ViewGroup contentView = findViewById(FRAGMENT_CONTENT_ID);
        contentView.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The URL comes from the intent, so a recreated activity loads it again from the start
        // rather than from the page it was on.
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes the screen at once, while Back walks the web view's history first.
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * WebViewField reports a page that failed to load through this.
     */
    @Override
    public void onDisplayAlert(String message) {
        displaySnackbar(message);
    }

    @Override
    protected View getSnackbarParentView() {
        // The coordinator layout is only found in onCreate, so snackbars have no parent before
        // that.
        return mCoordinatorLayout;
    }
}
