/*
 * Preference drawn as a single brand-tinted button labelled to open app settings. The button does
 * no work of its own. A tap calls the OnPreferenceClickListener that the hosting fragment set on
 * this preference, which in the permission screens opens the app's system details page.
 */
package com.zenrera.soda.views.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.zenrera.soda.R;

public class OpenAppSettingsPreference extends Preference {
    private Context mContext;
    private Preference mPreference = this;

    public OpenAppSettingsPreference(final Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.preference_button, parent, false);

        Button button = view.findViewById(R.id.button);
        ViewCompat.setBackgroundTintList(button, ContextCompat.getColorStateList(mContext, R.color.brandColor));
        button.setText(mContext.getString(R.string.pref_button_open_app_settings));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires that a click listener was set on this preference before the button is
                // tapped; the preference itself is passed as the clicked item.
                mPreference.getOnPreferenceClickListener().onPreferenceClick(mPreference);
            }
        });

        return view;
    }
}
