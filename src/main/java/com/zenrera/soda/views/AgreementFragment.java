package com.zenrera.soda.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenrera.soda.R;
import com.zenrera.soda.api.soda.responses.AuthenticateResponse;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.utils.GeneralUtils;
import com.zenrera.soda.views.modules.BaseModuleFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The privacy policy or the terms and conditions, opened from the menu shortcuts privacy_policy
 * and terms_and_conditions. The text is the HTML the authenticate response carries, shown as in
 * the setup agreement dialog: only links are kept, and they stay clickable. Reading it here records
 * no acceptance; that happens on the setup screen.
 */
public class AgreementFragment extends BaseModuleFragment {
    /**
     * Key of the argument that picks which agreement to show.
     */
    private static final String ARG_AGREEMENT_TYPE = "arg_agreement_type";
    private static final String AGREEMENT_TYPE_PRIVACY_POLICY = "privacy_policy";

    private ScrollView mScrollView;

    /**
     * @param agreementType "privacy_policy", or "terms_and_conditions" for the terms.
     * @param title the screen title (the menu item's name).
     */
    public static AgreementFragment newInstance(String agreementType, String title) {
        AgreementFragment fragment = new AgreementFragment();
        Bundle args = new Bundle();
        args.putString(ARG_AGREEMENT_TYPE, agreementType);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mScrollView = new ScrollView(getActivity());
        mScrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView policyView = new TextView(getActivity());
        // 16dp in pixels, so the margin looks the same on every screen; e.g. density 2.0 gives 32
        // px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        policyView.setPadding(padding, padding, padding, padding);
        policyView.setTextColor(ContextCompat.getColor(getActivity(), R.color.contentTextColor));
        mScrollView.addView(policyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Stays empty when there is no authenticate response or the chosen agreement has no HTML,
        // so the screen shows no text instead of failing.
        String policyHtml = "";
        AuthenticateResponse response = DataManager.getInstance().getAuthenticateResponse();
        if (response != null) {
            // Any type other than "privacy_policy", including a missing argument, shows the terms
            // and conditions.
            if (AGREEMENT_TYPE_PRIVACY_POLICY.equals(getArguments().getString(ARG_AGREEMENT_TYPE))) {
                if (response.privacy_policy != null && response.privacy_policy.policy_html != null) {
                    policyHtml = response.privacy_policy.policy_html;
                }
            } else if (response.terms_and_conditions != null && response.terms_and_conditions.terms_html != null) {
                policyHtml = response.terms_and_conditions.terms_html;
            }
        }

        // Only anchor tags are kept, so links in the server text stay clickable.
        List<String> allowedHtmlTags = new ArrayList<>();
        allowedHtmlTags.add("a");
        GeneralUtils.setAttributedText(policyView, GeneralUtils.stripHtmlTags(policyHtml, allowedHtmlTags, false));

        return mScrollView;
    }

    @Override
    public void displaySnackbar(String message) {
        // Snackbars are anchored on the scroll view, the root of this screen.
        displaySnackbar(mScrollView, message);
    }

    @Override
    public boolean onBack() {
        // There is no inner state to step back through, so back is never consumed here.
        return false;
    }
}
