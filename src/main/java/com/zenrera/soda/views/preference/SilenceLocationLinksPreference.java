/*
 * Builds a settings row with two buttons that control location link notifications for the
 * currently selected target. One button turns all of them off, and the other clears that off
 * switch along with every silenced and snoozed link. Both buttons read and write shared preference
 * keys suffixed with the target entity id. Each click writes the new state before swapping which
 * button is active. Button states at creation come from the stored flag, set and map, so the row
 * shows whatever was saved before.
 */
package com.zenrera.soda.views.preference;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.zenrera.soda.R;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.model.locationlinks.LocationLink;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.SodaApp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("deprecation")
public class SilenceLocationLinksPreference extends Preference {
    private Button mDisableAllButton;
    private Button mEnableAllButton;
    private TextView mStatusTextView;
    /**
     * Context passed at construction; used for strings, colors and preference reads and writes
     * throughout.
     */
    private Context mContext;

    public SilenceLocationLinksPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
    }

    @Override
    protected View onCreateView(ViewGroup viewGroup) {
        super.onCreateView(viewGroup);

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Disable all
        View disableAllButtonView = inflater.inflate(R.layout.preference_button, viewGroup, false);
        layout.addView(disableAllButtonView);

        // Settings are kept per target: the selected target id, falling back to the entity id
        // resource, is appended to each key. The keys are computed once here and captured by the
        // click listeners, so a later change of target is only picked up when the view is created
        // again.
        String defaultEntityId = SodaApp.get().getString(R.string.entity_id);
        String target = SodaSharedPreferences.getInstance().get(SodaApp.get(), "pref_selected_target_entity_id", defaultEntityId);
        final String disableAllLocationLinkNotificationsKey = SodaSharedPreferences.keyWithSuffix("pref_disable_all_location_link_notifications", target);
        final String silenceLocationKey = SodaSharedPreferences.keyWithSuffix("pref_silenced_location_links", target);
        final String snoozedLocationLinksKey = SodaSharedPreferences.keyWithSuffix("pref_snoozed_location_link_map", target);

        mDisableAllButton = (Button) disableAllButtonView.findViewById(R.id.button);
        ViewCompat.setBackgroundTintList(mDisableAllButton, ContextCompat.getColorStateList(mContext, R.color.brandColor));
        mDisableAllButton.setText(mContext.getString(R.string.pref_button_disable_all_location_link_notifications));
        if (mDisableAllButton != null) {
            mDisableAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the flag is written; silenced and snoozed entries are left as they are,
                    // and only enabling all clears them.
                    SodaSharedPreferences.getInstance().put(mContext, disableAllLocationLinkNotificationsKey, true);
                    enableButton(mEnableAllButton);
                    disableButton(mDisableAllButton);
                }
            });
        }

        // When the flag is already set, disable-all starts inactive, since pressing it again would
        // change nothing.
        boolean disableAll = SodaSharedPreferences.getInstance().get(mContext, disableAllLocationLinkNotificationsKey, false);
        if (disableAll) {
            disableButton(mDisableAllButton);
        } else {
            mDisableAllButton.setEnabled(true);
        }

        // Status near button
        View statusView = inflater.inflate(R.layout.view_field_text_only, viewGroup, false);
        mStatusTextView = (TextView) statusView.findViewById(R.id.value);
        // Hidden until setStatusTextView is given non-empty text.
        mStatusTextView.setVisibility(View.GONE);
        layout.addView(statusView);

        // Enable all
        View enableAllButtonView = inflater.inflate(R.layout.preference_button, viewGroup, false);
        layout.addView(enableAllButtonView);

        mEnableAllButton = (Button) enableAllButtonView.findViewById(R.id.button);
        ViewCompat.setBackgroundTintList(mEnableAllButton, ContextCompat.getColorStateList(mContext, R.color.brandColor));
        mEnableAllButton.setText(mContext.getString(R.string.pref_button_enable_all_location_link_notifications));
        if (mEnableAllButton != null) {
            mEnableAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resets all three stores for this target: the flag to false, and the silenced
                    // set and snoozed map to empty. The creation-time check below treats that
                    // state as nothing left to enable.
                    SodaSharedPreferences.getInstance().put(mContext, disableAllLocationLinkNotificationsKey, false);
                    SodaSharedPreferences.getInstance().put(mContext, silenceLocationKey, new HashSet<String>());
                    SodaSharedPreferences.getInstance().put(mContext, snoozedLocationLinksKey, new HashMap<String, String>());
                    enableButton(mDisableAllButton);
                    disableButton(mEnableAllButton);
                    setStatusTextView(null);
                }
            });
        }

        Set<String> silencedLocationLinks = SodaSharedPreferences.getInstance().get(mContext, silenceLocationKey, new HashSet<String>());
        Map<String, String> snoozedLocationLinks = SodaSharedPreferences.getInstance().get(mContext, snoozedLocationLinksKey, new HashMap<String, String>());
        // Enable-all is active when any of the three stores holds something to clear; e.g. flag
        // false, an empty set and one snoozed entry still enables it.
        if (disableAll || !silencedLocationLinks.isEmpty() || !snoozedLocationLinks.isEmpty()) {
            mEnableAllButton.setEnabled(true);
        } else {
            disableButton(mEnableAllButton);
        }

        return layout;
    }

    /**
     * Gathers the ids of the location links held by DataManager into a set, skipping empty ids and
     * collapsing duplicates; a null list gives an empty set.
     */
    private Set<String> getAllLocationLinksIds() {
        Set<String> ids = new HashSet<>();
        List<LocationLink> links = DataManager.getInstance().getLocationLinks();
        if (links != null) {
            for (LocationLink link : links) {
                if (!TextUtils.isEmpty(link.realmGet$id())) {
                    ids.add(link.realmGet$id());
                }
            }
        }
        return ids;
    }

    /**
     * Null or empty text hides the status line instead of showing a blank row; any other text is
     * shown.
     */
    private void setStatusTextView(String value) {
        if (TextUtils.isEmpty(value)) {
            mStatusTextView.setVisibility(View.GONE);
        } else {
            mStatusTextView.setText(value);
            mStatusTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Brand tint plus clickable and enabled, the inverse of disableButton, so either click handler
     * can swap the two buttons.
     */
    private void enableButton(Button button) {
        ViewCompat.setBackgroundTintList(button, ContextCompat.getColorStateList(mContext, R.color.brandColor));
        button.setClickable(true);
        button.setEnabled(true);
    }

    /**
     * Grey tint as well as disabling, so the inactive button looks different and ignores taps.
     */
    private void disableButton(Button button) {
        ViewCompat.setBackgroundTintList(button, ContextCompat.getColorStateList(mContext, R.color.disabled_button));
        button.setClickable(false);
        button.setEnabled(false);
    }
}
