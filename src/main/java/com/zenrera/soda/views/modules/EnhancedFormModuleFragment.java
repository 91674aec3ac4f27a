/*
 * Extends the input form with HTML instructions, an optional brand logo and a custom submit button
 * on sign-up forms, and opens the SMS app after a submission. The instructions and the logo flag
 * come from fields of the module's first record, and all other form behaviour comes from the
 * parent class. Once a send-data request completes, a non-empty SMS number in the response opens a
 * message composer with the number and text already filled in.
 */
package com.zenrera.soda.views.modules;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.zenrera.soda.R;
import com.zenrera.soda.api.soda.ApiClient;
import com.zenrera.soda.api.soda.responses.BaseResponse;
import com.zenrera.soda.api.soda.responses.SendDataResponse;
import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.views.fields.ButtonField;

import java.util.List;

import timber.log.Timber;

public class EnhancedFormModuleFragment extends InputFormModuleFragment {

    @Override
    public void onStart() {
        // The instruction text is set before super.onStart runs.
        List<ModuleRecord> records = getModuleRecords();
        if (records != null && records.size() > 0) {
            ModuleRecord moduleRecord = records.get(0);
            final String instructions = moduleRecord.getFieldValue("instructions");
            if (!TextUtils.isEmpty(instructions)) {
                // Handle instructions with them being able to use HTML
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mInstructionsTextView.setText(Html.fromHtml(instructions, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    mInstructionsTextView.setText(Html.fromHtml(instructions));
                }
                mInstructionsTextView.setVisibility(View.VISIBLE);
            }
        }

        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        Module module = getModule();
        // The logo applies only to the sign-up subtype with at least one record.
        if (module != null && module.getSubType() == Module.SubType.ENHANCED_FORM_SIGN_UP) {
            List<ModuleRecord> moduleRecords = getModuleRecords();
            if (moduleRecords != null && moduleRecords.size() > 0) {
                String showBrandLogo = moduleRecords.get(0).getFieldValue("show_brand_logo");
                // An empty show_brand_logo field turns the logo on; a non-empty value leaves its
                // visibility unchanged.
                if (TextUtils.isEmpty(showBrandLogo)) {
                    mLogoImageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onRequestComplete(ApiClient.RequestListener.APIRequestType requestType, boolean usedCachedData, BaseResponse response) {
        // The parent handles the response first; the SMS step only adds to that.
        super.onRequestComplete(requestType, usedCachedData, response);

        if (requestType == ApiClient.RequestListener.APIRequestType.SEND_DATA) {
            // The cast assumes a SEND_DATA response is always a SendDataResponse, which is what
            // ApiClient hands on for it.
            SendDataResponse resp = (SendDataResponse) response;
            // A null or empty number skips the SMS step, and sms_text is passed on as given.
            if (resp.sms_number != null && !resp.sms_number.isEmpty()) {
                Timber.d("Enhanced Form sms number: " + resp.sms_number);
                launchSMSActivity(resp.sms_text, resp.sms_number);
            }
        }

    }

    private void launchSMSActivity(final String message, final String number) {
        Timber.d("Launching SMS ...");

        // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number;
        // Uri.encode escapes characters such as '+' that would otherwise break the URI.
        Intent mSMSIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(number) ));
        mSMSIntent.putExtra("sms_body", message);

        // If no app handles SMS the error is only logged, and the form stays where it is.
        try {
           startActivity(mSMSIntent);
        } catch (ActivityNotFoundException ex) {
            Timber.e(ex, "Error sending SMS");
        }
    }

    @Override
    protected void addButton() {
        // Sign-up forms get their own labelled button that submits through handleSubmit; every
        // other subtype keeps the parent's button.
        if (getModule().getSubType() == Module.SubType.ENHANCED_FORM_SIGN_UP) {
            ButtonField button = new ButtonField(getActivity());
            button.setText(getString(R.string.enhanced_sign_up_button_label));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleSubmit();
                }
            });

            mParentViewGroup.addView(button);
        } else {
            super.addButton();
        }
    }
}
