/*
 * Builds a report-an-issue form with one free-text description field on top of
 * InputFormModuleFragment. It sends the description to the API, then uploads the app's log files
 * one at a time under the returned issue id. handleSubmit validates the form, checks connectivity
 * and asks for confirmation off Wi-Fi before submitIssue sends the description and lists the log
 * directory. From there, control moves through onRequestComplete: an ISSUE response stores
 * mIssueId and schedules sendLogFile, and each ISSUE_LOG_FILE response drops the uploaded file and
 * schedules the next. mIssueId and mLogFiles carry this state between callbacks; onRequestFailure
 * hides the dialog and shows the error, and nothing in it schedules another upload.
 */
package com.zenrera.soda.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zenrera.soda.R;
import com.zenrera.soda.api.soda.ApiClient;
import com.zenrera.soda.api.soda.RequestError;
import com.zenrera.soda.api.soda.responses.BaseResponse;
import com.zenrera.soda.api.soda.responses.IssueLogFileResponse;
import com.zenrera.soda.api.soda.responses.IssueResponse;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.utils.DateUtils;
import com.zenrera.soda.utils.NetworkUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.fields.BaseField;
import com.zenrera.soda.views.fields.TextEditField;
import com.zenrera.soda.views.modules.InputFormModuleFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import timber.log.Timber;

public class ReportIssueFragment extends InputFormModuleFragment {
    /**
     * Set from the ISSUE response and sent with every log file upload. It is reset to null at the
     * start of each submitIssue.
     */
    private String mIssueId = null;
    /**
     * Log files still to upload; the head of the list is the file being sent, and it is removed
     * when its response arrives.
     */
    private List<File> mLogFiles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // create fields
        mFields = new ArrayList<>();

        // add 'description' field
        ModuleField descriptionField = new ModuleField();
        // The key "description" is also the tag that generateFields, isValidForm, submitIssue and
        // onRequestComplete use with findViewWithTag to find this field.
        descriptionField.realmSet$key("description");
        descriptionField.realmSet$value(getString(R.string.report_an_issue_description_title));
        descriptionField.realmSet$typeRaw("textarea");
        descriptionField.realmSet$input(true);
        descriptionField.realmSet$length(10000);
        mFields.add(descriptionField);

        // title
        getActivity().setTitle(getString(R.string.report_an_issue_title));

        // track current screen
        FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(),
                getString(R.string.report_an_issue_title), null);

        // mFields is filled before super.onCreate runs, so the description field is in place for
        // the inherited setup.
        super.onCreate(savedInstanceState);

        // disable reset menu
        setHasOptionsMenu(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // set instructions.
        mInstructionsTextView.setText(getActivity().getString(R.string.report_an_issue_instructions));
        mInstructionsTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void generateFields() {
        super.generateFields();

        // get field
        BaseField baseField = mParentViewGroup.findViewWithTag("description");
        // The instanceof check skips the minimum-lines tweak when no TextEditField carries the
        // tag.
        if(baseField instanceof TextEditField) {
            ((TextEditField)baseField).getValueView().setMinLines(4);
        }
    }

    @Override
    protected void handleSubmit() {
        // hide keyboard
        hideSoftKeyboard();

        // validate user inputs
        if (!isValidForm()) {
            return;
        }

        // validate network connectivity
        if(!NetworkUtils.isOnline(getActivity())) {
            displaySnackbar(mParentViewGroup, getActivity().getString(R.string.error_no_internet_prompt));
            return;
        }

        // validate wifi connectivity
        if(!NetworkUtils.isWifi(getActivity())) {
            // alert user this could take a long time
            if(canDisplayDialog(getActivity())) {
                // build alert dialog
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Only OK starts submitIssue; Cancel has no listener and just closes the dialog.
                builder.setTitle(R.string.alert_report_an_issue_wifi_warning_title);
                builder.setMessage(R.string.alert_report_an_issue_wifi_warning_message)
                        .setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // submit issue
                                submitIssue();
                            }
                        }).setNegativeButton(getString(R.string.general_cancel), null);

                // create / show alert
                builder.show();
            }

            // Off Wi-Fi, this returns whether or not the dialog was shown, so submitIssue runs
            // only through the OK button.
            return;
        }

        // submit issue
        submitIssue();
    }

    // region Private Helpers
    private boolean isValidForm() {
        // get field
        TextEditField textEditField = (TextEditField) mParentViewGroup.findViewWithTag("description");

        // (sanity) check for field
        if(textEditField != null && TextUtils.isEmpty(textEditField.getValue())) {
            // Error
            String title = getString(R.string.error_dialog_title);
            String messageFormat = getString(R.string.error_form_value_empty, textEditField.getTitle());
            mFragmentEventListener.onDisplayAlertDialog(title, messageFormat);

            return false;
        }

        return true;
    }

    private void submitIssue() {
        Timber.d("Submitting issue");

        // clear issue id
        mIssueId = null;

        // show progress dialog
        showProgressDialog(getString(R.string.alert_report_an_issue_submitting_title),
                getString(R.string.alert_report_an_issue_submitting_message));

        //get input values
        HashMap<String, String> input = new HashMap<>();

        // add 'database_name'
        String defaultDatabaseName = SodaApp.get().getString(R.string.entity_id);
        String databaseName = SodaSharedPreferences.getInstance().get(
                SodaApp.get(), "pref_selected_target_entity_id", defaultDatabaseName);
        // The selected target entity id from preferences is used, falling back to the entity_id
        // string resource when none is stored.
        input.put("database_name", databaseName);

        // get field 'description'
        TextEditField textEditField = (TextEditField) mParentViewGroup.findViewWithTag("description");

        // add 'description'
        if(textEditField != null) {
            String value = textEditField.getValue();
            if(!TextUtils.isEmpty(value)) {
                input.put(("description"), value);
            }
        }

        // submit issue
        ApiClient.getInstance().submitIssue(input);

        // get log files
        String path = getActivity().getFilesDir() + "/" +
                getString(R.string.log_file_directory);
        // The log directory is filesDir plus the log_file_directory string resource. Each file
        // found becomes one upload in sendLogFile.
        File folder = new File(path);
        // listFiles returns null when the directory is missing, so an empty list is used then.
        File[] files = folder.listFiles();
        mLogFiles = files != null ? new ArrayList<>(Arrays.asList(files)) : new ArrayList<File>();
    }

    /**
     * Uploads only the first file in mLogFiles. The ISSUE_LOG_FILE response removes that file and
     * schedules the next one. With no issue id or no files, it hides the progress dialog, says that
     * the report failed or, when it has an issue id, that it was sent, and returns.
     */
    private void sendLogFile() {
        Timber.d("Sending log file");

        // validate input values
        if(TextUtils.isEmpty(mIssueId) || mLogFiles.size() <= 0) {
            if(isAdded()) {
                hideProgressDialog();
                displaySnackbar(mParentViewGroup, getString(TextUtils.isEmpty(mIssueId) ? R.string.error_report_issue_failed : R.string.error_report_upload_complete));
            }
            return;
        }

        //get input values
        HashMap<String, String> input = new HashMap<>();

        // add 'database_name'
        String defaultDatabaseName = SodaApp.get().getString(R.string.entity_id);
        String databaseName = SodaSharedPreferences.getInstance().get(
                SodaApp.get(), "pref_selected_target_entity_id", defaultDatabaseName);
        input.put("database_name", databaseName);

        // add 'issue_id'
        input.put("issue_id", mIssueId);

        // add 'log_file'
        File file = mLogFiles.get(0);
        // The buffer is sized from the file's length. A read failure is only printed, and the
        // upload continues with whatever the buffer holds.
        byte[] bytes = new byte[(int)file.length()];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            fis.read(bytes);
            fis.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The bytes are decoded with the platform default charset, then re-encoded as UTF-8 before
        // the Base64 step.
        String value = new String(bytes);
        byte[] data = null;
        try {
            data = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        input.put("log_file", base64);

        // get log date
        Date logDate = new Date(file.lastModified());
        // The file's last-modified time is sent as the log date, together with the device's
        // default time zone id.
        input.put("log_date", DateUtils.sDateFormat.format(logDate));

        // get timezone
        input.put("timezone", TimeZone.getDefault().getID());

        // api request
        ApiClient.getInstance().submitIssueLogFile(mIssueId, input);
    }
    //endregion

    //region Override Methods
    @Override
    public void onRequestComplete(ApiClient.RequestListener.APIRequestType apiRequestType, boolean usedCachedData,
                                  final BaseResponse baseResponse) {
        // Detached fragments and null responses are ignored, so no further upload is scheduled
        // from this callback.
        if(!isAdded() || baseResponse == null) {
            return;
        }

        // check request type
        if(apiRequestType == ApiClient.RequestListener.APIRequestType.ISSUE) {
            // get issue response
            IssueResponse issueResponse = (IssueResponse)baseResponse;

            // check for success message
            if (!TextUtils.isEmpty(issueResponse.message)) {
                displaySnackbar(mParentViewGroup, issueResponse.message);
            }

            // store issue id
            mIssueId = issueResponse.issue_id;

            // post delay
            new Handler().postDelayed(new Runnable() {
                // Runs 1000 ms after the ISSUE response, and then again between log files.
                public void run() {
                    // send log file
                    sendLogFile();
                }
            }, 1000);
        }
        else if(apiRequestType == ApiClient.RequestListener.APIRequestType.ISSUE_LOG_FILE) {
            // get issue response
            IssueLogFileResponse issueLogFileResponse = (IssueLogFileResponse)baseResponse;

            // check for success message
            if (!TextUtils.isEmpty(issueLogFileResponse.message)) {
                displaySnackbar(mParentViewGroup, issueLogFileResponse.message);
            }

            // send next log file
            if(mLogFiles != null && mLogFiles.size() > 0) {
                // remove one
                mLogFiles.remove(0);
                // With three log files, there are three uploads, each started 1000 ms after the
                // previous response; after the third, the list is empty and the completion path
                // runs.
                if (mLogFiles.size() > 0) {
                    // post delay
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // send log file
                            sendLogFile();
                        }
                    }, 1000);
                } else {
                    // clear description field
                    ((TextEditField) mParentViewGroup.findViewWithTag("description")).setValue("");

                    // dismiss progress dialog
                    hideProgressDialog();

                    // alert user the report has been uploaded
                    if(canDisplayDialog(getActivity())) {
                        // build alert dialog
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getString(R.string.error_report_upload_complete))
                                .setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // dismiss dialog
                                        dialogInterface.dismiss();

                                        // pop fragment
                                        mFragmentEventListener.onPopBackStack();
                                    }
                                });

                        // create / show alert
                        builder.show();
                    }
                }
            }
            else {
                // hide progress dialog
                hideProgressDialog();

                // show error
                displaySnackbar(mParentViewGroup, getString(R.string.error_report_issue_failed));
            }
        }
    }

    @Override
    public void onRequestFailure(ApiClient.RequestListener.APIRequestType apiRequestType, RequestError requestError) {
        // validate fragment state
        if(!isAdded()) {
            return;
        }

        // hide progress dialog
        hideProgressDialog();

        // show error
        String errorMessage = requestError.getMessage();
        if(TextUtils.isEmpty(errorMessage)) {
            errorMessage = getString(R.string.error_report_issue_failed);
        }
        displaySnackbar(mParentViewGroup, errorMessage);
    }

    @Override
    protected boolean shouldQueueFormIfNoNetwork() {
        // Returning false keeps issue reports out of the offline form queue; handleSubmit instead
        // requires a connection.
        return false;
    }

    @Override
    protected void handleFormQueueStatusUpdate(String moduleId) {
    }
    //endregion
}
