/*
 * Runs the setup step where the user reviews and accepts the privacy policy and the terms and
 * conditions. onCreateView compares the DataManager "should show" flags with the stored last-shown
 * dates to decide whether to show a notice that one or both agreements changed. It then gives each
 * view button its own listener, and that listener builds a full-screen dialog from the cached
 * authenticate response when it is constructed. Tapping agree stamps both dates with the current
 * UTC time and reports completion through the listener held by BaseSetupFragment, so the fragment
 * must be attached when it is tapped.
 */
package com.zenrera.soda.views.setup;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenrera.soda.R;
import com.zenrera.soda.api.soda.responses.AuthenticateResponse;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.utils.DateUtils;
import com.zenrera.soda.utils.GeneralUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.SodaApp;

import java.util.ArrayList;
import java.util.List;

public class AgreementSetupFragment extends BaseSetupFragment {
    /**
     * Agreement keys that pick which section of the authenticate response a button's dialog shows;
     * any value other than the privacy key falls through to the terms branch.
     */
    private static final String AGREEMENT_TYPE_PRIVACY_POLICY = "privacy_policy";
    private static final String AGREEMENT_TYPE_TERMS_AND_CONDITIONS = "terms_and_conditions";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_agreement_setup, container, false);

        ImageView iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
        iconView.setImageResource(R.drawable.baseline_phonelink_lock_black_24);

        TextView titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.setup_agreement_title));

        String message = getString(R.string.setup_agreement_description);
        TextView messageView = (TextView) rootView.findViewById(R.id.tv_agreement_description);
        messageView.setText(message);

        // An empty stored date means this agreement has never been accepted on this device, so an
        // update notice would make no sense.
        String privacyPolicyShownDate = SodaSharedPreferences.getInstance().get(SodaApp.get(),
                "pref_privacy_policy_last_shown_date", "");
        String eulaShownDate = SodaSharedPreferences.getInstance().get(SodaApp.get(),
                "pref_eula_last_shown_date", "");
        // True only when DataManager asks for the policy and a date was stored before. For
        // example, the flag is true but the date is empty on first run, so the result is false and
        // no notice appears.
        boolean showPrivacyPolicyUpdatedReason =
                DataManager.getInstance().shouldShowPrivacyPolicy() && !TextUtils.isEmpty(privacyPolicyShownDate);
        boolean showEulaUpdatedReason =
                DataManager.getInstance().shouldShowEULA() && !TextUtils.isEmpty(eulaShownDate);

        TextView agreementUpdatedMessageView =
                (TextView) rootView.findViewById(R.id.tv_agreement_updated_message);
        // The combined case is tested first because each else-if below matches only one agreement
        // and would otherwise hide the other.
        if (showEulaUpdatedReason && showPrivacyPolicyUpdatedReason) {
            agreementUpdatedMessageView.setText(getString(R.string.setup_agreement_both_updated));
            agreementUpdatedMessageView.setVisibility(View.VISIBLE);
        } else if (showPrivacyPolicyUpdatedReason) {
            agreementUpdatedMessageView.setText(getString(R.string.setup_agreement_privacy_policy_updated));
            agreementUpdatedMessageView.setVisibility(View.VISIBLE);
        } else if (showEulaUpdatedReason) {
            agreementUpdatedMessageView.setText(getString(R.string.setup_agreement_eula_updated));
            agreementUpdatedMessageView.setVisibility(View.VISIBLE);
        } else {
            agreementUpdatedMessageView.setVisibility(View.GONE);
        }

        Button viewPrivacyPolicyButton = (Button) rootView.findViewById(R.id.btn_view_privacy_policy);
        // The same flag is passed on, so the dialog shows the policy's updated_reason only when
        // the notice on this screen also names the policy as updated.
        viewPrivacyPolicyButton.setOnClickListener(new AgreementButtonOnClickListener(
                AGREEMENT_TYPE_PRIVACY_POLICY, showPrivacyPolicyUpdatedReason));

        Button viewEulaButton = (Button) rootView.findViewById(R.id.btn_view_eula);
        viewEulaButton.setOnClickListener(new AgreementButtonOnClickListener(
                AGREEMENT_TYPE_TERMS_AND_CONDITIONS, showEulaUpdatedReason));

        Button agreeButton = (Button) rootView.findViewById(R.id.btn_agree);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both dates are written no matter which agreement changed. Once stored, a date is
                // non-empty, so later DataManager flags can trigger the update notice.
                SodaSharedPreferences.getInstance().put(SodaApp.get(),
                        "pref_privacy_policy_last_shown_date",
                        DateUtils.getCurrentDateTimeInUTC());
                SodaSharedPreferences.getInstance().put(SodaApp.get(),
                        "pref_eula_last_shown_date",
                        DateUtils.getCurrentDateTimeInUTC());

                onFinish();
            }
        });

        return rootView;
    }

    /**
     * mSetupFragmentEventListener is null after onDetach, so this call needs the fragment to still
     * be attached to its activity.
     */
    private void onFinish() {
        mSetupFragmentEventListener.onComplete();
    }

    @Override
    protected void update() {

    }

    /******************************************************************************
     *                                  Widgets
     ******************************************************************************/
    private class AgreementButtonOnClickListener implements View.OnClickListener {
        private String mAgreementType;
        private boolean mShowUpdateReason;
        /**
         * Stays null when there is no authenticate response or the activity cannot show a dialog;
         * onClick then does nothing.
         */
        private AlertDialog mAlertDialog = null;

        public AgreementButtonOnClickListener(String agreementType,
                                              boolean showUpdateReason) {
            mAgreementType = agreementType;
            mShowUpdateReason = showUpdateReason;

            // The dialog is built once, during onCreateView, so its text reflects the response
            // cached at that moment and not any later update.
            createAlertDialog();
        }

        private void createAlertDialog() {
            // With a null response no dialog is created and the button stays inert.
            AuthenticateResponse response = DataManager.getInstance().getAuthenticateResponse();
            if (response != null) {
                String title;
                // These defaults of empty strings hide the reason view and leave the policy text
                // blank when the response lacks this section.
                String updateReason = "";
                String policyHtml = "";

                switch (mAgreementType) {
                    case AGREEMENT_TYPE_PRIVACY_POLICY:
                        title = getActivity().getString(R.string.pref_title_privacy_policy);
                        if (response.privacy_policy != null) {
                            policyHtml = response.privacy_policy.policy_html;
                            if (mShowUpdateReason) {
                                updateReason = response.privacy_policy.updated_reason;
                            }
                        }
                        break;
                    case AGREEMENT_TYPE_TERMS_AND_CONDITIONS:
                    // Unknown agreement types share the terms branch, so every type still gets a
                    // title.
                    default:
                        title = getActivity().getString(R.string.pref_title_eula);
                        if (response.terms_and_conditions != null) {
                            policyHtml = response.terms_and_conditions.terms_html;
                            if (mShowUpdateReason) {
                                updateReason = response.terms_and_conditions.updated_reason;
                            }
                        }
                        break;
                }

                if (canDisplayDialog(getActivity())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                            R.style.AppTheme_FullScreenDialog);
                    View dialogView = getActivity().getLayoutInflater().inflate(R.layout.view_agreement_dialog, null);
                    builder.setView(dialogView);
                    // The dialog is not cancelable, so back presses and outside taps do not close
                    // it; only the toolbar navigation button does.
                    builder.setCancelable(false);
                    Toolbar toolbar = (Toolbar) dialogView.findViewById(R.id.toolbar);
                    toolbar.setTitle(title);
                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // mAlertDialog is assigned at the end of this method, before the
                            // dialog can be shown, so this dismisses the same dialog that onClick
                            // shows.
                            if (mAlertDialog != null) {
                                mAlertDialog.dismiss();
                            }
                        }
                    });
                    TextView updateReasonView = (TextView) dialogView.findViewById(R.id.tv_update_reason);
                    TextView termsPoliciesView = (TextView) dialogView.findViewById(R.id.tv_policy);

                    // Only anchor tags are kept, so links in the agreement text stay while all
                    // other markup is removed before display.
                    List<String> allowedHtmlTags = new ArrayList<>();
                    allowedHtmlTags.add("a");
                    // TextUtils.isEmpty treats null as empty, so a missing or blank reason hides
                    // the view.
                    if (!TextUtils.isEmpty(updateReason)) {
                        updateReason = GeneralUtils.stripHtmlTags(updateReason, allowedHtmlTags, false);
                        GeneralUtils.setAttributedText(updateReasonView, updateReason);
                        updateReasonView.setVisibility(View.VISIBLE);
                    } else {
                        updateReasonView.setVisibility(View.GONE);
                    }

                    // The policy text is always processed and set, even when empty.
                    policyHtml = GeneralUtils.stripHtmlTags(policyHtml, allowedHtmlTags, false);
                    GeneralUtils.setAttributedText(termsPoliciesView, policyHtml);

                    mAlertDialog = builder.create();
                }
            }
        }

        @Override
        public void onClick(View view) {
            // When no dialog was built, the click is ignored.
            if (mAlertDialog != null) {
                mAlertDialog.show();
            }
        }
    }
}
