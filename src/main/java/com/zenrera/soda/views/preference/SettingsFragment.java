package com.zenrera.soda.views.preference;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.zenrera.soda.R;
import com.zenrera.soda.views.OnFragmentEventListener;
import com.zenrera.soda.views.ReportIssueFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The Settings screen (menu item "settings", or the Settings entry added when the menu has none).
 * Each entry opens one settings page in the activity's content area: notification permissions,
 * location services, statistics (analytics consent) and "report an issue"; the last entry is the
 * refresh button, which restarts the app from the splash screen with a forced content update.
 */
public class SettingsFragment extends PreferenceFragment {

    /**
     * This is set in onAttach and cleared in onDetach. Entries tapped while detached do nothing.
     */
    private OnFragmentEventListener mFragmentEventListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that is not an OnFragmentEventListener fails here, with its name in the
        // message, rather than later on a tap.
        try {
            mFragmentEventListener = (OnFragmentEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentEventListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentEventListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is reported to analytics each time the fragment is created, under the
        // Settings title.
        FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), getString(R.string.settings_title), null);

        // The screen is built in code. Entries appear in the order they are added, so the refresh
        // button stays last.
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        setPreferenceScreen(screen);

        addPagePreference(screen, R.string.pref_title_notifications_permissions, new PageFactory() {
            @Override
            public Fragment create() {
                return new NotificationsPermissionsFragment();
            }
        });
        addPagePreference(screen, R.string.pref_title_location_services_permissions, new PageFactory() {
            @Override
            public Fragment create() {
                return new LocationServicesPermissionsFragment();
            }
        });
        addPagePreference(screen, R.string.pref_title_statistics_permissions, new PageFactory() {
            @Override
            public Fragment create() {
                return new StatisticsPermissionsFragment();
            }
        });
        addPagePreference(screen, R.string.report_an_issue_title, new PageFactory() {
            @Override
            public Fragment create() {
                return new ReportIssueFragment();
            }
        });

        screen.addPreference(new RefreshContentPreference(getActivity(), null));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The settings pages set their own titles, so coming back sets this one again.
        getActivity().setTitle(R.string.settings_title);
    }

    /**
     * The factory runs on every tap, so each tap opens a new page fragment rather than reusing
     * one. Returning true marks the click as handled.
     */
    private void addPagePreference(PreferenceScreen screen, int titleResId, final PageFactory pageFactory) {
        Preference preference = new Preference(getActivity());
        preference.setTitle(titleResId);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (mFragmentEventListener != null) {
                    mFragmentEventListener.onNewFragment(pageFactory.create(), null, true);
                }
                return true;
            }
        });
        screen.addPreference(preference);
    }

    /**
     * Makes a new page each time its entry is tapped.
     */
    private interface PageFactory {
        Fragment create();
    }
}
