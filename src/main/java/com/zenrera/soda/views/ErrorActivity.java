/*
 * Shows one of four error screens, chosen by an int extra that only the static create methods set.
 * onCreate reads that type and sets the title, the Firebase screen name, the message and which
 * buttons are visible. All buttons share onClick. Retry and skip restart SplashActivity in a
 * cleared task, with skip first storing the offered version through DataManager. Update opens the
 * Play Store listing and finishes.
 */
package com.zenrera.soda.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.zenrera.soda.R;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.utils.ColorUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import timber.log.Timber;

/**
 * Activity to show various error states to the user.
 */
public class ErrorActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shown for every type except UPDATE_AVAILABLE, where it is hidden.
     */
    private Button mRetryButton;


    /**
     * Extra keys shared by the create methods and onCreate/onClick.
     */
    private static final String ARG_ERROR_TYPE = "arg_error_type";
    private static final String ARG_UPDATE_VERSION = "arg_update_version";
    private static final String ARG_UPDATE_MANDATORY = "arg_update_mandatory";
    private static final String ARG_ERROR_GENERAL_MESSAGE = "arg_general_error_message";

    /**
     * Any value outside these four falls to the general screen through the switch's default
     * branch.
     */
    public static class ErrorType{
        static final int GENERAL = 0;
        static final int NO_INTERNET = 1;
        static final int UPDATE_AVAILABLE = 2;
        static final int GOOGLE_PLAY_SERVICES = 3;
    }

    /**
     * A null or empty message makes onCreate show the stock general prompt instead.
     */
    public static Intent createGeneralIntent(Context context, String message) {
        Intent intent = new Intent(context, ErrorActivity.class);
        intent.putExtra(ARG_ERROR_TYPE, ErrorType.GENERAL);
        intent.putExtra(ARG_ERROR_GENERAL_MESSAGE, message);
        return intent;
    }

    public static Intent createNoInternetIntent(Context context) {
        Intent intent = new Intent(context, ErrorActivity.class);
        intent.putExtra(ARG_ERROR_TYPE, ErrorType.NO_INTERNET);
        return intent;
    }

    /**
     * version is read back only when skip is pressed; mandatory true hides the skip button.
     */
    public static Intent createUpdateIntent(Context context, String version, boolean mandatory) {
        Intent intent = new Intent(context, ErrorActivity.class);
        intent.putExtra(ARG_ERROR_TYPE, ErrorType.UPDATE_AVAILABLE);
        intent.putExtra(ARG_UPDATE_VERSION, version);
        intent.putExtra(ARG_UPDATE_MANDATORY, mandatory);
        return intent;
    }

    public static Intent createGooglePlayServicesIntent(Context context) {
        Intent intent = new Intent(context, ErrorActivity.class);
        intent.putExtra(ARG_ERROR_TYPE, ErrorType.GOOGLE_PLAY_SERVICES);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // new navigation bar title color and background color for custom theme
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.navTitleColor));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.navBackgroundColor));
        setSupportActionBar(toolbar);
        // No up arrow, so the toolbar offers no way out; the screen's own buttons lead onward.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Lollipop allows you to custom color the notification bar, darken accordingly as per default styles, but use the base navbar color too
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The color int becomes a hex string and is darkened. Example: opaque 0xFF3366CC gives
            // "#ff3366cc" (alpha first), which ColorUtils darkens and Color.parseColor turns back
            // into an int.
            String hexNotificationBarColorFromPrimaryColor = ColorUtils.getDarkerColorString("#" + Integer.toHexString(getResources().getColor(R.color.navBackgroundColor)));
            int notificationBarColorAsInt = Color.parseColor(hexNotificationBarColorFromPrimaryColor);
            getWindow().setStatusBarColor(notificationBarColorAsInt);
        }

        TextView message = (TextView) findViewById(R.id.message);
        mRetryButton = (Button) findViewById(R.id.retry);
        mRetryButton.setOnClickListener(this);

        // A missing type extra defaults to GENERAL.
        int type = getIntent().getIntExtra(ARG_ERROR_TYPE, ErrorType.GENERAL);
        switch (type) {
            case ErrorType.NO_INTERNET:
                setTitle(R.string.error_no_internet_title);
                FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getString(R.string.error_no_internet_title), null);
                message.setText(R.string.error_no_internet_prompt);
                break;
            case ErrorType.UPDATE_AVAILABLE:
                setTitle(R.string.error_update_title);
                FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getString(R.string.error_update_title), null);
                // The update screen replaces retry with the separate update_buttons group.
                mRetryButton.setVisibility(View.GONE);

                // Fetch mandatory boolean and update message accordingly
                boolean mandatory = getIntent().getBooleanExtra(ARG_UPDATE_MANDATORY, false);
                // The mandatory extra defaults to false when absent, giving the optional prompt.
                if (!mandatory) {
                    message.setText(R.string.error_update_prompt);
                } else {
                    message.setText(R.string.error_update_mandatory_prompt);
                }

                // Setup the alternate set of action buttons
                findViewById(R.id.update_buttons).setVisibility(View.VISIBLE);
                Button update = (Button) findViewById(R.id.update);
                update.setOnClickListener(this);
                // A mandatory update leaves only the update button, so the user cannot skip.
                if (!mandatory) {
                    Button skip = (Button) findViewById(R.id.skip);
                    skip.setVisibility(View.VISIBLE);
                    skip.setOnClickListener(this);
                }
                break;
            case ErrorType.GOOGLE_PLAY_SERVICES:
                setTitle(R.string.error_google_play_services_title);
                FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getString(R.string.error_google_play_services_title), null);
                // The prompt string is formatted with the app name.
                message.setText(getString(R.string.error_google_play_services_prompt, getString(R.string.app_name)));
                break;
            default:
                // Generic error
                setTitle(R.string.error_general_title);
                FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getString(R.string.error_general_title), null);
                // Null or empty text falls back to error_general_prompt.
                String errorDescription = getIntent().getStringExtra(ARG_ERROR_GENERAL_MESSAGE);
                if (!TextUtils.isEmpty(errorDescription)) {
                    message.setText(errorDescription);
                } else {
                    message.setText(R.string.error_general_prompt);
                }
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrap the base context so ViewPump can intercept view inflation
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id because retry, update and skip all register this same listener.
        switch (v.getId()) {
            case R.id.retry:
                // Bring the user back to the Splash Activity
                Intent sodaIntent = new Intent(ErrorActivity.this, SplashActivity.class);
                // Clearing the task removes this error screen and everything beneath it before
                // splash loads.
                sodaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(sodaIntent);
                finish();
                break;
            case R.id.update:
                openPlayStore();
                // Finishing after launching the store means returning does not land on this
                // screen.
                finish();
                break;
            case R.id.skip:
                // Remember the skipped version, then send the user back to the Splash screen
                String skippedVersion = getIntent().getStringExtra(ARG_UPDATE_VERSION);

                // Write the skipped version in the model layer
                DataManager.getInstance().setAppVersionSkipped(skippedVersion);

                // Same restart as retry, run only after the skipped version is stored.
                Intent splashIntent = new Intent(ErrorActivity.this, SplashActivity.class);
                splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(splashIntent);
                finish();
                break;
            default:
                // Ids other than the three buttons are only logged.
                Timber.d("Unsupported button clicked.");
                break;
        }
    }

    private void openPlayStore() {
        String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
