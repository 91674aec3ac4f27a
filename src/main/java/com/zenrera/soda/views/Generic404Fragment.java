/*
 * Shows error text handed to newInstance under a fixed 404 title. onCreate reads the argument,
 * sets the activity title and the Firebase screen name, and onCreateView puts the text into the
 * inflated layout. onBack returns false, and displaySnackbar ignores its message.
 */
package com.zenrera.soda.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrera.soda.R;
import com.zenrera.soda.views.modules.BaseModuleFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * This Fragment class is for showing a generic 404 page,
 * taking in the error text to show.
 */
public class Generic404Fragment extends BaseModuleFragment {

    private static final String ARG_ERROR_TEXT = "arg_error_text";

    /**
     * Stays null when no arguments are set; TextView.setText treats null as empty, so an empty
     * label shows.
     */
    private String mErrorText = null;

    public static Generic404Fragment newInstance(String blockText) {
        Generic404Fragment fragment = new Generic404Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_ERROR_TEXT, blockText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mErrorText = getArguments().getString(ARG_ERROR_TEXT);
        }

        // Title and analytics screen are set once per creation, not each time the view is rebuilt.
        getActivity().setTitle(getString(R.string.fragment_404_title));
        FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), getString(R.string.fragment_404_title), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_generic404, container, false);

        TextView errorText = (TextView) view.findViewById(R.id.tv_error_text);
        errorText.setText(mErrorText);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onBack() {
        // Always reports false to callers of onBack.
        return false;
    }

    /**
     * Snackbar requests to this fragment are dropped.
     */
    @Override
    public void displaySnackbar(String message) {

    }

}
