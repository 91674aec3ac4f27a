/*
 * Preference drawn as a brand-tinted refresh button. When the device is online, a tap sets a
 * forced-update flag in shared preferences and restarts the app at SplashActivity in a fresh task
 * marked as user-triggered. When offline, it shows a Snackbar with the no-internet prompt and
 * changes nothing.
 */
package com.zenrera.soda.views.preference;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.zenrera.soda.R;
import com.zenrera.soda.utils.NetworkUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.SplashActivity;
import com.google.android.material.snackbar.Snackbar;

public class RefreshContentPreference extends Preference {
    private Context mContext;

    public RefreshContentPreference(final Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The view from the superclass is discarded; the button layout returned below replaces the
        // standard preference row.
        super.onCreateView(parent);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.preference_button, parent, false);

        Button button = view.findViewById(R.id.button);
        ViewCompat.setBackgroundTintList(button, ContextCompat.getColorStateList(mContext, R.color.brandColor));
        button.setText(mContext.getString(R.string.pref_button_refresh));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isOnline(mContext)) {
                    // Set the forced update flag before restarting from the splash screen
                    SodaSharedPreferences.getInstance().put(mContext, "pref_force_update", true);

                    Intent intent = new Intent(mContext, SplashActivity.class);
                    // Marks the launch as user-triggered under the ARG_USER_TRIGGERED key for
                    // SplashActivity to read.
                    intent.putExtra("ARG_USER_TRIGGERED", true);
                    // NEW_TASK together with CLEAR_TASK finishes every activity in the current
                    // task, so SplashActivity becomes the only screen and Back does not return to
                    // settings.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                } else {
                    displayAlert(mContext.getString(R.string.error_no_internet_prompt), view);
                }
            }
        });

        return view;
    }

    /**
     * The Snackbar is anchored to the tapped button, which Snackbar uses to find a parent to show
     * in.
     */
    private void displayAlert(String message, View anchorView) {
        Snackbar.make(anchorView, message, Snackbar.LENGTH_LONG).show();
    }
}
