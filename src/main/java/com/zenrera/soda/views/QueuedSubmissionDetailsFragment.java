/*
 * Shows the queued form submissions for one module as a list and lets the user retry them now or
 * delete them. createItems turns the module's FormQueue from QueuedSubmissionManager into
 * SubmissionItem rows: failed submissions first, then pending ones, with the first pending row
 * marked as retrying. loadAdapter hands those rows to a new SubmissionListAdapter, which renders
 * date, colored status and attempt count or error text. The retry button calls the manager after a
 * short delay and passes the fragment as its RetryListener. The list, the retry button state and
 * the progress dialog are refreshed from onRetryComplete, onRetryFailure and
 * handleFormQueueStatusUpdate, and the fragment pops itself once the queue no longer exists.
 */
package com.zenrera.soda.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.QueuedSubmissionManager;
import com.zenrera.soda.data.model.queuedsubmissions.FormQueue;
import com.zenrera.soda.data.model.queuedsubmissions.QueuedFormSubmission;
import com.zenrera.soda.utils.DateUtils;
import com.zenrera.soda.views.modules.BaseModuleFragment;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class QueuedSubmissionDetailsFragment extends BaseModuleFragment implements QueuedSubmissionManager.RetryListener {
    private static final String ARG_MODULE_ID = "arg_module_id";

    private String mModuleId;
    private RecyclerView mRvSubmissionList;
    private List<SubmissionItem> mItems;
    private Button mRetryButton;
    /**
     * Holds this fragment so the anonymous Runnable in the retry click handler can pass it as the
     * RetryListener; inside that Runnable, a bare this would refer to the Runnable.
     */
    protected QueuedSubmissionDetailsFragment mMyFragment;

    /**
     * Title and database name are stored under literal keys, while the module id uses
     * ARG_MODULE_ID; only the module id is read back in this class.
     */
    public static QueuedSubmissionDetailsFragment newInstance(String title, String databaseName,
                                                              String moduleId) {
        QueuedSubmissionDetailsFragment fragment = new QueuedSubmissionDetailsFragment();
        Bundle args = new Bundle();
        args.putString("arg_title", title);
        args.putString("arg_database_name", databaseName);
        args.putString(ARG_MODULE_ID, moduleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_queued_submission_details,
                container, false);

        // read args
        Bundle arguments = getArguments();
        // Expects arguments to have been set, as newInstance does; without them getArguments
        // returns null and this line throws.
        mModuleId = arguments.getString(ARG_MODULE_ID);

        // add dividers to list
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);

        // init rec list view
        mRvSubmissionList = rootView.findViewById(R.id.submission_list);
        // Every row uses the same item layout, and rows are replaced by swapping in a new adapter
        // rather than by resizing the RecyclerView.
        mRvSubmissionList.setHasFixedSize(true);
        mRvSubmissionList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRvSubmissionList.addItemDecoration(dividerItemDecoration);

        // init
        loadData();

        // disable reset menu
        setHasOptionsMenu(false);

        // track
        mMyFragment = this;

        // retry button
        mRetryButton = rootView.findViewById(R.id.btn_retry_now);
        // Tapping retry shows the progress dialog first, so the user sees progress during the 300
        // ms wait before the manager is called.
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show progress dialog
                showProgressDialog(getString(R.string.alert_form_title),
                        getString(R.string.alert_form_photo_sending_message));

                // execute on delay
                new Handler().postDelayed(new Runnable() {
                    // Runs on the Handler's thread after 300 ms. A non-empty return from
                    // retryFormQueueSubmissionNow means the retry could not start, so the dialog
                    // is closed here. An empty return leaves the dialog open for onRetryComplete,
                    // onRetryFailure or handleFormQueueStatusUpdate to close.
                    public void run() {
                        // retry
                        String errorMessage =
                                QueuedSubmissionManager.getInstance().retryFormQueueSubmissionNow(
                                        mModuleId, mMyFragment);

                        if(!TextUtils.isEmpty(errorMessage)) {
                            // dismiss progres dialog
                            hideProgressDialog();

                            // error, show dialog
                            showRetryErrorDialog(errorMessage);

                            // update retry button state
                            updateRetryButtonState();
                        }
                    }
                }, 300);
            }
        });

        // update retry button state
        updateRetryButtonState();

        // delete all button
        Button deleteAllButton = rootView.findViewById(R.id.btn_delete_all);
        // Deletes every submission for the module and then leaves the screen, because nothing
        // would be left to show.
        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete form submission
                QueuedSubmissionManager.getInstance().deleteAllFormSubmissionsForQueue(mModuleId);

                // pop fragment
                QueuedSubmissionDetailsFragment.this.getActivity().onBackPressed();
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.reset_selection, menu);
    }

    // region Private Helpers
    private void loadData() {
        // create items
        createItems();

        // load adapter
        loadAdapter();
    }

    private void updateRetryButtonState() {
        // The button is enabled only while the manager reports pending submissions for this
        // module; failed-only or empty queues leave it disabled.
        if(QueuedSubmissionManager.getInstance().hasPendingSubmissions(mModuleId)) {
            enableRetryButton();
        }
        else {
            disableRetryButton();
        }
    }

    private void enableRetryButton() {
        // Guards against calls made before onCreateView has found the button.
        if(mRetryButton != null) {
            ViewCompat.setBackgroundTintList(mRetryButton,
                    ContextCompat.getColorStateList(getActivity(), R.color.brandColor));
            mRetryButton.setClickable(true);
            mRetryButton.setEnabled(true);
        }
    }

    private void disableRetryButton() {
        if(mRetryButton != null) {
            ViewCompat.setBackgroundTintList(mRetryButton,
                    ContextCompat.getColorStateList(getActivity(), R.color.disabled_button));
            mRetryButton.setClickable(false);
            mRetryButton.setEnabled(false);
        }
    }

    /**
     * Rebuilds mItems from scratch each time. For a queue with 2 failed and 3 pending submissions,
     * the rows are failed, failed, retrying, pending, pending.
     */
    private void createItems() {
        // clear items
        mItems = new ArrayList<>();

        // check values
        if(TextUtils.isEmpty(mModuleId)) {
            // An empty module id leaves mItems empty, so the adapter shows no rows instead of
            // querying the manager.
            return;
        }

        // get form queue
        FormQueue formQueue = QueuedSubmissionManager.getInstance().getFormQueue(mModuleId);

        // check queue
        if(formQueue != null) {
            // add failed
            RealmList<QueuedFormSubmission> failedSubmissions =
                    formQueue.realmGet$failedSubmissions();
            for(QueuedFormSubmission queuedFormSubmission: failedSubmissions) {
                mItems.add(new SubmissionItem(queuedFormSubmission,
                        SubmissionItem.STATUS_FAILED));
            }

            // add pending
            RealmList<QueuedFormSubmission> pendingSubmissions =
                    formQueue.realmGet$pendingSubmissions();
            // Cleared after the first pending submission, so only the head of the pending list is
            // labelled as retrying.
            boolean checkForRetrying = true;
            for(QueuedFormSubmission queuedFormSubmission: pendingSubmissions) {
                // first pending item is actually retrying
                if(checkForRetrying) {
                    checkForRetrying = false;
                    mItems.add(new SubmissionItem(queuedFormSubmission,
                            SubmissionItem.STATUS_RETRYING));
                }
                else {
                    mItems.add(new SubmissionItem(queuedFormSubmission,
                            SubmissionItem.STATUS_PENDING));
                }
            }
        }
    }

    private void showRetryErrorDialog(String message) {
        // display a dialog
        if(canDisplayDialog(getActivity())) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.general_ok, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Reacts to queue changes for the module id passed in. Once the queue has no pending
     * submissions, the progress dialog is closed; the list and button are rebuilt while the queue
     * exists. A null queue means it was removed, so the fragment closes itself.
     */
    @Override
    protected void handleFormQueueStatusUpdate(String moduleId) {
        // validate fragment state
        if(!isAdded()) {
            // Skips the work when the fragment is detached, since getActivity and the views would
            // not be usable.
            return;
        }

        // get form queue
        FormQueue formQueue = QueuedSubmissionManager.getInstance().getFormQueue(moduleId);

        // check for queue
        if(formQueue != null) {
            // check for pending submissions
            if(!formQueue.hasPendingSubmissions()) {
                // dismiss progress dialog
                hideProgressDialog();
            }

            // load data
            loadData();

            // update retry button state
            updateRetryButtonState();
        }
        else {
            // dismiss progress dialog
            hideProgressDialog();

            // pop fragment
            getActivity().onBackPressed();
        }
    }

    /**
     * A new adapter is created over the fresh mItems each time, instead of notifying the old one
     * of changes.
     */
    private void loadAdapter() {
        SubmissionListAdapter adapter = new SubmissionListAdapter(getActivity(),
                mModuleId, mItems);
        mRvSubmissionList.setAdapter(adapter);
    }
    //endregion

    //region Overriden Methods
    @Override
    public void displaySnackbar(String message) {
        displaySnackbar(mRvSubmissionList, message);
    }

    /**
     * Called by QueuedSubmissionManager through the RetryListener passed from the retry button.
     * The list and button are refreshed before the dialog is hidden. If the queue is gone, the
     * screen is popped.
     */
    @Override
    public void onRetryComplete() {
        // validate fragment state
        if(!isAdded()) {
            return;
        }

        // get form queue
        FormQueue formQueue = QueuedSubmissionManager.getInstance().getFormQueue(mModuleId);

        // check for queue
        if(formQueue != null) {
            // load data
            loadData();

            // update retry button state
            updateRetryButtonState();

            // dismiss progress dialog
            hideProgressDialog();
        }
        else {
            // dismiss progress dialog
            hideProgressDialog();

            // pop fragment
            getActivity().onBackPressed();
        }
    }

    /**
     * A non-empty message is shown in a dialog after the progress dialog is hidden. Either way,
     * the button state is re-read from the manager.
     */
    @Override
    public void onRetryFailure(String errorMessage) {
        // validate fragment state
        if(!isAdded()) {
            return;
        }

        // check for error message
        if(!TextUtils.isEmpty(errorMessage)) {
            // dismiss progress dialog
            hideProgressDialog();

            // error, show dialog
            showRetryErrorDialog(errorMessage);

            // update retry button state
            updateRetryButtonState();
        }
        else {
            // update button state
            updateRetryButtonState();

            // dismiss progress dialog
            hideProgressDialog();
        }
    }

    @Override
    public boolean onBack() {
        return false;
    }
    //endregion

    //region Private Classes
    private static class SubmissionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The same list instance that the fragment built in createItems; the adapter reads it by
         * position.
         */
        private List<SubmissionItem> mItems;
        private Context mContext;
        private String mFormModuleId;

        SubmissionListAdapter(Context context, String formModuleId, List<SubmissionItem> items) {
            mItems = items;
            mContext = context;
            mFormModuleId = formModuleId;
        }

        public void setItems(List<SubmissionItem> items) {
            mItems = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.item_queued_submission, parent, false);
            return new SubmissionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Holders created in onCreateViewHolder are always SubmissionViewHolder, so this cast
            // holds for every position.
            SubmissionItem submissionItem = mItems.get(position);
            SubmissionViewHolder viewHolder = (SubmissionViewHolder)holder;

            // get queued submission
            QueuedFormSubmission queuedFormSubmission = submissionItem.getQueuedFormSubmission();

            // sanity check
            if(queuedFormSubmission == null) {
                // A row without a submission is left as it was, with no text or listener bound.
                return;
            }

            // display creation date
            String formattedDate =
                    DateUtils.sQueuedSubmissionDateFormat.format(queuedFormSubmission.realmGet$creationDate());

            String fullDateString = mContext.getString(R.string.queued_submission_submitted_label)
                    + " " + formattedDate;
            viewHolder.submissionDate.setText(fullDateString);

            // delete icon
            viewHolder.deleteIcon.setTag(queuedFormSubmission.realmGet$id());
            // The submission id is read back from the view's tag inside onClick, so a recycled
            // holder deletes whatever row it currently shows. This listener only calls the manager
            // and does not change mItems or the adapter.
            viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // get form submission id
                    String formSubmissionId = (String)v.getTag();

                    // delete
                    QueuedSubmissionManager.getInstance().removeQueuedFormSubmission(
                            mFormModuleId, formSubmissionId);
                }
            });

            // status 1
            String statusTitle1 = mContext.getString(R.string.queued_submission_status_label);
            // Becomes the third line of the row: the error message for failed rows, or the attempt
            // count otherwise.
            String statusTitle2 = "";
            String statusEnding;

            // status and attempt/error
            if(submissionItem.getStatus() == SubmissionItem.STATUS_FAILED) {
                // status
                statusEnding = mContext.getString(R.string.queued_submission_status_failed);

                // description
                statusTitle2 = queuedFormSubmission.realmGet$errorMessage();

                // disabled color
                viewHolder.submissionDate.setTextColor(
                        ContextCompat.getColor(mContext, R.color.disabledColor));
                // Colors are set in both branches because holders are recycled; otherwise a
                // pending row bound into a former failed row's holder would keep the disabled
                // color.
                viewHolder.submissionStatus.setTextColor(
                        ContextCompat.getColor(mContext, R.color.disabledColor));
                viewHolder.submissionAttemptOrError.setTextColor(
                        ContextCompat.getColor(mContext, R.color.disabledColor));

                // update status
                String fullStatusString = statusTitle1 + " " + statusEnding;
                Spannable spannable = new SpannableString(fullStatusString);
                // The span runs from the end of the label to the end of the string, so only the
                // separating space and the status word are colored. With a 7-character label, it
                // covers indexes 7 to the end.
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(
                                mContext, R.color.errorIconColor)), statusTitle1.length(),
                        fullStatusString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.submissionStatus.setText(spannable, TextView.BufferType.SPANNABLE);
            }
            else {
                // default color
                viewHolder.submissionDate.setTextColor(Color.BLACK);
                viewHolder.submissionStatus.setTextColor(Color.BLACK);
                viewHolder.submissionAttemptOrError.setTextColor(Color.BLACK);

                // description
                statusTitle2 = mContext.getString(R.string.queued_submission_attempted_label)
                        + " " + Integer.toString(queuedFormSubmission.realmGet$attemptCount());

                if (submissionItem.getStatus() == SubmissionItem.STATUS_RETRYING) {
                    // status
                    statusEnding = mContext.getString(R.string.queued_submission_status_retrying);

                    // update status with color
                    String fullStatusString = statusTitle1 + " " + statusEnding;
                    Spannable spannable = new SpannableString(fullStatusString);
                    spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(
                                    mContext, R.color.warningIconColor)), statusTitle1.length(),
                            fullStatusString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.submissionStatus.setText(spannable, TextView.BufferType.SPANNABLE);
                }
                else {
                    // status
                    statusEnding = mContext.getString(R.string.queued_submission_status_pending);

                    // update status
                    String fullStatusString = statusTitle1 + " " + statusEnding;
                    // Plain setText with a String replaces any colored span left on a recycled
                    // holder from a failed or retrying row.
                    viewHolder.submissionStatus.setText(fullStatusString);
                }
            }

            // description
            viewHolder.submissionAttemptOrError.setText(statusTitle2);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        private static class SubmissionViewHolder extends RecyclerView.ViewHolder {
            TextView submissionDate;
            TextView submissionStatus;
            TextView submissionAttemptOrError;
            ImageView deleteIcon;

            private SubmissionViewHolder(View view) {
                super(view);

                // init references
                submissionDate = view.findViewById(R.id.tv_submitted_date);
                submissionStatus = view.findViewById(R.id.tv_submission_status);
                submissionAttemptOrError = view.findViewById(R.id.tv_attempt_or_error);
                deleteIcon = view.findViewById(R.id.iv_delete);
            }
        }
    }

    /**
     * Pairs one queued submission with the status that createItems gave it from the list it came
     * from and its position in that list.
     */
    private class SubmissionItem {
        /**
         * Compared by value in onBindViewHolder: failed rows get disabled colors and an error
         * text, retrying rows get a warning-colored status, and every other value renders as
         * pending.
         */
        static final int STATUS_FAILED = 0;
        static final int STATUS_RETRYING = 1;
        static final int STATUS_PENDING = 2;

        private QueuedFormSubmission mQueuedFormSubmission;
        private int mStatus;

        // region Constructors
        private SubmissionItem(QueuedFormSubmission queuedFormSubmission, int status) {
            // init member variables
            mQueuedFormSubmission = queuedFormSubmission;
            mStatus = status;
        }
        // endregion

        //region Getters
        QueuedFormSubmission getQueuedFormSubmission() {
            return mQueuedFormSubmission;
        }

        int getStatus() {
            return mStatus;
        }
        //endregion
    }
    //endregion

}
