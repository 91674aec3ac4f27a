/*
 * Shows a voting ballot stored in a module record and submits the user's answers. loadAdapter
 * reads the record's data items into a VotingBallot and checks the active flag, the local voting
 * history and the start/end window. When those checks pass, it flattens the ballot into one list
 * of instruction, question header, answer and submit rows for a RecyclerView. Checkbox and
 * write-in edits write straight into the VotingAnswerOption objects held by the ballot. On submit
 * the answers are validated, confirmed in a dialog and posted through ApiClient. A successful vote
 * is recorded in a shared-preferences history map, and the question JSON is kept across pause and
 * instance saving so that selections survive a rebuild.
 */
package com.zenrera.soda.views.modules;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.soda.R;
import com.zenrera.soda.api.soda.ApiClient;
import com.zenrera.soda.api.soda.RequestError;
import com.zenrera.soda.api.soda.responses.AuthenticateResponse;
import com.zenrera.soda.api.soda.responses.BaseResponse;
import com.zenrera.soda.api.soda.responses.VoteResponse;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.model.module.ModuleDataItem;
import com.zenrera.soda.data.model.module.ModuleJsonData.Voting.VotingAnswerOption;
import com.zenrera.soda.data.model.module.ModuleJsonData.Voting.VotingQuestion;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.utils.GeneralUtils;
import com.zenrera.soda.utils.NetworkUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Passes itself to ApiClient.vote, so the outcome of the vote request comes back through
 * onRequestComplete or onRequestFailure further down.
 */
public class VotingModuleFragment extends BaseModuleFragment {

    /**
     * Base of every list row. getType derives the RecyclerView view type from the runtime
     * subclass, so rows carry no type field. Any subclass other than the first three maps to
     * TYPE_SUBMIT_BTN.
     */
    private class VotingListItem {
        final static int TYPE_INSTRUCTION = 0;
        final static int TYPE_HEADER = 1;
        final static int TYPE_ANSWER = 2;
        final static int TYPE_SUBMIT_BTN = 3;

        public int getType() {
            if (this instanceof VotingInstructionsListItem) {
                return TYPE_INSTRUCTION;
            } else if (this instanceof VotingHeaderListItem) {
                return TYPE_HEADER;
            } else if (this instanceof VotingAnswerListItem) {
                return TYPE_ANSWER;
            } else {
                return TYPE_SUBMIT_BTN;
            }
        }
    }

    /**
     * Single row at the top holding the ballot-wide instructions text.
     */
    private class VotingInstructionsListItem extends VotingListItem {
        String instructions;
    }

    /**
     * Row that titles one question; it holds the same VotingQuestion object that the ballot holds.
     */
    private class VotingHeaderListItem extends VotingListItem {
        VotingQuestion votingQuestion;
    }

    /**
     * Marker row for the submit button at the end of the list; it needs no data because getType
     * falls through to TYPE_SUBMIT_BTN.
     */
    private class VotingSubmitBtnListItem extends VotingListItem {

    }

    /**
     * Answer row wrapping the very VotingAnswerOption object stored in mVotingBallot.questions, so
     * UI edits change the ballot that is validated and submitted. showImage is decided once per
     * question. questionTrackingId is only set for the question's own options; write-in rows leave
     * it null.
     */
    public class VotingAnswerListItem extends VotingListItem {
        VotingAnswerOption votingAnswerOption;
        boolean showImage;
        String questionTrackingId;
    }

    /**
     * Bundle key for the JSON of the ballot questions, including current selections and write-in
     * rows.
     */
    private static final String ARG_VOTING_BALLOT_STATE = "arg_voting_ballot_state";

    private RelativeLayout mContainer;
    private RecyclerView mRvQuestionListView;
    private TextView mStatusView;
    /**
     * Static so the static AnswerViewHolder's text watcher can reach it by adapter position;
     * loadAdapter replaces it on every successful build.
     */
    private static List<VotingListItem> mListItems;

    /**
     * Rebuilt from scratch by every loadAdapter call.
     */
    VotingBallot mVotingBallot;
    /**
     * JSON of the questions with the user's answers. When non-null, loadAdapter parses this
     * instead of the record's questions value, which restores selections.
     */
    private String mSavedAnswerJsonString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_voting_module, container, false);

        mContainer = (RelativeLayout) rootView.findViewById(R.id.container);
        mStatusView = (TextView) rootView.findViewById(R.id.tv_status);
        mRvQuestionListView = (RecyclerView) rootView.findViewById(R.id.rv_questions_list);
        // Vertical divider between rows, drawn with the app's own divider shape.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        Drawable divider = getResources().getDrawable(R.drawable.shape_list_item_divider);
        itemDecoration.setDrawable(divider);
        mRvQuestionListView.addItemDecoration(itemDecoration);
        mRvQuestionListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The in-memory copy from onPause takes priority; the bundle is read only when the
        // fragment has none, for example after the process was recreated.
        if (mSavedAnswerJsonString == null && savedInstanceState != null) {
            mSavedAnswerJsonString = savedInstanceState.getString(ARG_VOTING_BALLOT_STATE);
        }

        // loadAdapter also runs in onResume, so the first display builds the list twice; both
        // builds read the same saved JSON or record value.
        loadAdapter();

        mFooterView = (ImageView) rootView.findViewById(R.id.footer);
        // The footer view may be absent from this layout, hence the null check before hiding it.
        if (mFooterView != null) {
            mFooterView.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        if (mVotingBallot != null) {
            // Snapshots the answers, write-in rows included, so the loadAdapter run in the next
            // onResume rebuilds the list with the same selections.
            mSavedAnswerJsonString = new Gson().toJson(mVotingBallot.questions);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        loadAdapter();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the ballot created by loadAdapter during onCreateView to write the questions JSON
        // for later restoration in onCreateView.
        outState.putString(ARG_VOTING_BALLOT_STATE, new Gson().toJson(mVotingBallot.questions));
    }

    @Override
    public boolean onBack() {
        return false;
    }

    private void handleMoreInfo(VotingAnswerOption votingAnswerOption) {
        // The details screen receives the whole answer option as a JSON string rather than an id.
        VotingAnswerDetailsFragment fragment = VotingAnswerDetailsFragment.newInstance(new Gson().toJson(votingAnswerOption));
        mFragmentEventListener.onNewFragment(fragment, null, true);
    }

    private void handleSubmitBallotButton() {
        // The confirmation dialog appears only when every question passes validation and
        // canDisplayDialog allows it. Only the OK button leads to submitBallot; Cancel just closes
        // the dialog.
        if (validateAnswersAndDisplayError() && canDisplayDialog(getActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getActivity().getString(R.string.voting_confirmation_message));
            builder.setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitBallot();
                }
            });
            builder.setNegativeButton(getString(R.string.general_cancel), null);
            builder.show();
        }
    }

    private void submitBallot() {
        // Checks connectivity first; when offline only a snackbar is shown and nothing is built or
        // sent.
        if (!NetworkUtils.isOnline(getActivity())) {
            displaySnackbar(getActivity().getString(R.string.error_no_internet_prompt));
            return;
        }
        Bundle args = getArguments();
        // Both argument keys are needed to address the vote call; without them the method returns
        // with nothing sent and no message.
        if (args != null && args.containsKey("arg_database_name") && args.containsKey("arg_module_id")) {
            Map<String, Object> body = new HashMap<>();

            com.zenrera.soda.data.model.module.Module module = getModule();
            String suffix = "";
            // Ballots reached through an access module also send that module's id in the request
            // body.
            if (!TextUtils.isEmpty(module.realmGet$access_module_id())) {
                body.put("access_module_id", module.realmGet$access_module_id());

                suffix = SodaSharedPreferences.getInstance().get(getActivity(), module.realmGet$access_module_id(), "");
                if (!TextUtils.isEmpty(suffix)) {
                    Map<String, String> params = new HashMap<>();
                    params.put(getString(R.string.api_user_id), suffix);
                }
            }

            // Builds the "vote" payload as one map per question with its tracking_id and items.
            // Every option is listed, unselected ones with value false. Selected regular options
            // send true and selected write-ins send their text. Example: question q1 with option a
            // chosen and write-in slot 0 unused gives {tracking_id: q1, items: [{tracking_id: a,
            // value: true}, {tracking_id: _write_in_0, value: false}]}.
            List<Map<String, Object>> votingQuestions = new ArrayList<>();
            for (VotingQuestion question : mVotingBallot.questions) {
                Map<String, Object> votingQuestion = new HashMap<>();
                votingQuestion.put("tracking_id", question.tracking_id);

                List<Map<String, Object>> votingAnswerOptions = new ArrayList<>();
                for (VotingAnswerOption option : question.items) {
                    Map<String, Object> answerOption = new HashMap<>();
                    if (option.isSelected) {
                        answerOption.put("tracking_id", option.tracking_id);
                        if (option.isWriteIn) {
                            answerOption.put("value", option.writeInString);
                        } else {
                            answerOption.put("value", true);
                        }
                    } else {
                        answerOption.put("tracking_id", option.tracking_id);
                        answerOption.put("value", false);
                    }
                    votingAnswerOptions.add(answerOption);
                }
                votingQuestion.put("items", votingAnswerOptions);
                votingQuestions.add(votingQuestion);
            }

            body.put("vote", votingQuestions);

            String databaseName = args.getString("arg_database_name");
            String moduleId = args.getString("arg_module_id");
            // Uses the first module record, the same record loadAdapter read the ballot from; the
            // submit row only exists when that list was non-empty.
            String moduleRecordId = getModuleRecords().get(0).realmGet$_id();

            // Asynchronous; success and failure arrive in the listener methods at the end of this
            // class.
            ApiClient.getInstance().vote(databaseName, moduleId, moduleRecordId, body, this);
        }
    }

    /**
     * Checks the questions in list order and stops at the first failure, showing a single snackbar
     * for it. Example: min 1, max 2 with three boxes ticked passes the minimum check but fails the
     * maximum and reports 2 with that question's number.
     */
    private boolean validateAnswersAndDisplayError() {
        for (VotingQuestion question : mVotingBallot.questions) {
            int minSelection = getMinSelection(question);
            int maxSelection = getMaxSelection(question);
            int selectionCount = 0;

            for (VotingAnswerOption answer : question.items) {
                if (answer.isSelected) {
                    selectionCount++;
                    // A ticked write-in must have text. The watcher stores trimmed text, so input
                    // made only of spaces counts as empty here.
                    if (answer.isWriteIn && TextUtils.isEmpty(answer.writeInString)) {
                        displaySnackbar(getString(R.string.voting_write_in_error_message, question.questionNumber));
                        return false;
                    }
                }
            }

            // The counts are checked only after the write-in text loop, so an empty write-in is
            // reported before any count error.
            if (selectionCount < minSelection) {
                displaySnackbar(getString(R.string.voting_min_selection_error_message, minSelection, question.questionNumber));
                return false;
            }

            if (selectionCount > maxSelection) {
                displaySnackbar(getString(R.string.voting_max_selection_error_message, maxSelection, question.questionNumber));
                return false;
            }
        }

        return true;
    }

    /**
     * Static, so it reaches the fragment only through mVotingFragment, for the more-info and
     * submit actions.
     */
    private static class VotingRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<VotingListItem> mItems;
        private Context mContext;
        private VotingModuleFragment mVotingFragment;

        static class AnswerViewHolder extends RecyclerView.ViewHolder {
            CheckBox checkbox;
            TextView tvLabel;
            TextView tvSublabel;
            ImageView ivPhoto;
            EditText etWriteIn;
            Button btnMoreInfo;

            AnswerViewHolder(View itemView) {
                super(itemView);
                checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
                tvLabel = (TextView) itemView.findViewById(R.id.tv_title);
                tvSublabel = (TextView) itemView.findViewById(R.id.tv_subtitle);
                ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
                etWriteIn = (EditText) itemView.findViewById(R.id.et_write_in);
                // Added once per holder; each keystroke copies the trimmed text into the option of
                // whichever row the holder is bound to at that moment, found through
                // getAdapterPosition in the static list.
                etWriteIn.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        VotingListItem listItem = mListItems.get(getAdapterPosition());
                        ((VotingAnswerListItem) listItem).votingAnswerOption.writeInString = s.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                btnMoreInfo = (Button) itemView.findViewById(R.id.btn_more_info);
            }
        }

        static class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle;
            TextView tvDescription;

            HeaderViewHolder(View itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                tvDescription = (TextView) itemView.findViewById(R.id.tv_instructions);
            }
        }

        static class SubmitViewHolder extends RecyclerView.ViewHolder {
            Button btnSubmit;

            SubmitViewHolder(View itemView) {
                super(itemView);
                btnSubmit = (Button) itemView.findViewById(R.id.button);
            }
        }

        public VotingRecyclerViewAdapter(Context context, List<VotingListItem> items, VotingModuleFragment votingFragment) {
            mItems = items;
            mContext = context;
            mVotingFragment = votingFragment;
        }

        @Override
        public int getItemViewType(int position) {
            return mItems.get(position).getType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh;
            // Instructions and question headers share one layout; any view type other than the
            // first three gets the submit button layout.
            if (viewType == VotingListItem.TYPE_INSTRUCTION || viewType == VotingListItem.TYPE_HEADER) {
                View v = LayoutInflater.from(mContext).inflate(R.layout.item_voting_header, parent, false);
                vh = new HeaderViewHolder(v);
            } else if (viewType == VotingListItem.TYPE_ANSWER){
                View v = LayoutInflater.from(mContext).inflate(R.layout.item_voting_option, parent, false);
                vh = new AnswerViewHolder(v);
            } else {
                View v = LayoutInflater.from(mContext).inflate(R.layout.item_voting_submit_button, parent, false);
                vh = new SubmitViewHolder(v);
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VotingListItem votingListItem = mItems.get(position);

            // The instructions row reuses the header layout with its title hidden and the text
            // rendered through setAttributedText.
            if (votingListItem.getType() == VotingListItem.TYPE_INSTRUCTION) {
                VotingInstructionsListItem instructionsListItem = (VotingInstructionsListItem) votingListItem;
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

                headerViewHolder.tvTitle.setVisibility(View.GONE);
                GeneralUtils.setAttributedText(headerViewHolder.tvDescription, instructionsListItem.instructions);
            } else if (votingListItem.getType() == VotingListItem.TYPE_HEADER) {
                VotingHeaderListItem votingHeaderListItem = (VotingHeaderListItem) votingListItem;
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

                VotingQuestion question = votingHeaderListItem.votingQuestion;
                if (question != null) {
                    // The title shows the questionNumber that loadAdapter assigned, counting from
                    // 1, which also appears in validation messages.
                    headerViewHolder.tvTitle.setText(mContext.getString(R.string.voting_question_header_label, question.questionNumber));
                    headerViewHolder.tvTitle.setVisibility(View.VISIBLE);
                    GeneralUtils.setAttributedText(headerViewHolder.tvDescription, question.description);
                }
            } else if (votingListItem.getType() == VotingListItem.TYPE_ANSWER) {
                VotingAnswerListItem votingAnswerListItem = (VotingAnswerListItem) votingListItem;
                AnswerViewHolder answerViewHolder = (AnswerViewHolder) holder;

                VotingAnswerOption answer = votingAnswerListItem.votingAnswerOption;
                if (answer != null) {
                    // The old listener is removed before setChecked. Otherwise a recycled holder's
                    // listener, still tied to the previously bound option, would copy this
                    // answer's state into that option.
                    answerViewHolder.checkbox.setOnCheckedChangeListener(null);
                    answerViewHolder.checkbox.setChecked(answer.isSelected);
                    answerViewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            // Writes into the option object shared with mVotingBallot, so the
                            // ballot tracks the checkbox without a separate store.
                            votingAnswerListItem.votingAnswerOption.isSelected = isChecked;
                        }
                    });

                    // Write-in rows use a fixed title and show the edit box filled with any saved
                    // text, with no sublabel, photo or more-info button.
                    if (answer.isWriteIn) {
                        answerViewHolder.tvLabel.setText(mContext.getString(R.string.voting_write_in_title));
                        answerViewHolder.tvSublabel.setVisibility(View.GONE);
                        answerViewHolder.btnMoreInfo.setVisibility(View.GONE);

                        answerViewHolder.ivPhoto.setVisibility(View.GONE);

                        answerViewHolder.etWriteIn.setVisibility(View.VISIBLE);
                        answerViewHolder.etWriteIn.setText(answer.writeInString, TextView.BufferType.EDITABLE);
                    } else {
                        // Regular options hide the edit box and show label and sublabel only when
                        // they are non-empty.
                        answerViewHolder.etWriteIn.setVisibility(View.GONE);

                        if (!TextUtils.isEmpty(answer.label)) {
                            answerViewHolder.tvLabel.setText(answer.label);
                            answerViewHolder.tvLabel.setVisibility(View.VISIBLE);
                        } else {
                            answerViewHolder.tvLabel.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(answer.sublabel)) {
                            answerViewHolder.tvSublabel.setText(answer.sublabel);
                            answerViewHolder.tvSublabel.setVisibility(View.VISIBLE);
                        } else {
                            answerViewHolder.tvSublabel.setVisibility(View.GONE);
                        }

                        // When any option of the question has a photo, every regular row of that
                        // question keeps an image slot. Rows without a photo get the placeholder
                        // drawable.
                        if (votingAnswerListItem.showImage) {
                            answerViewHolder.ivPhoto.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(answer.photo)) {
                                answerViewHolder.ivPhoto.setImageDrawable(mContext.getDrawable(R.drawable.output_list_item_image_placeholder));
                            } else {
                                // resize(200, 0) scales the image to 200 pixels wide, and the 0
                                // height lets Picasso keep the aspect ratio.
                                Picasso.get().load(answer.photo).resize(200, 0).into(answerViewHolder.ivPhoto);
                            }
                        } else {
                            answerViewHolder.ivPhoto.setVisibility(View.GONE);
                        }

                        // The more-info button is shown and wired only when the option reports it
                        // needs more info; handleMoreInfo opens a details screen for it.
                        if (answer.isMoreInfoNeeded()) {
                            answerViewHolder.btnMoreInfo.setVisibility(View.VISIBLE);
                            answerViewHolder.btnMoreInfo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mVotingFragment.handleMoreInfo(answer);
                                }
                            });
                        } else {
                            answerViewHolder.btnMoreInfo.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                SubmitViewHolder submitViewHolder = (SubmitViewHolder) holder;

                submitViewHolder.btnSubmit.setText(R.string.submit_button_label);
                // The click goes back to the fragment, which validates and confirms before
                // anything is sent.
                submitViewHolder.btnSubmit.setOnClickListener(view -> mVotingFragment.handleSubmitBallotButton());
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

    /**
     * Rebuilds the ballot and the whole list each call, from the first module record's key/value
     * data items; unknown keys are ignored. With no records it shows the inactive message instead.
     */
    private void loadAdapter() {
        List<ModuleRecord> moduleRecords = getModuleRecords();
        mVotingBallot = new VotingBallot();

        if (moduleRecords != null && moduleRecords.size() > 0) {
            boolean useSavedState = false;
            for (ModuleDataItem dataItem : moduleRecords.get(0).realmGet$data().realmGet$items()) {
                // Keys are compared with equals on the stored key, so a data item with a null key
                // would throw here.
                if (dataItem.realmGet$key().equals("active")) {
                    mVotingBallot.active = StringUtils.booleanValue(dataItem.realmGet$value());
                } else if (dataItem.realmGet$key().equals("start_datetime")) {
                    mVotingBallot.start_datetime = dataItem.realmGet$value();
                } else if (dataItem.realmGet$key().equals("end_datetime")) {
                    mVotingBallot.end_datetime = dataItem.realmGet$value();
                } else if (dataItem.realmGet$key().equals("timezone")) {
                    mVotingBallot.timezone = dataItem.realmGet$value();
                } else if (dataItem.realmGet$key().equals("instructions")) {
                    mVotingBallot.instructions = dataItem.realmGet$value();
                } else if (dataItem.realmGet$key().equals("questions")) {
                    String questions;
                    // Saved answer JSON replaces the record's questions value whenever it exists,
                    // and useSavedState records that choice for the write-in step below.
                    if (mSavedAnswerJsonString != null) {
                        useSavedState = true;
                        questions = mSavedAnswerJsonString;
                    } else {
                        questions = dataItem.realmGet$value();
                    }

                    Type type = new TypeToken<ArrayList<VotingQuestion>>() {}.getType();
                    mVotingBallot.questions = new Gson().fromJson(questions, type);
                }
            }

            // The list is built only when the ballot is active, not already voted, inside its time
            // window and has questions. For the already-voted and time-window cases the check has
            // already shown a status message.
            if (checkIsBallotActiveAndDisplayError() && mVotingBallot.questions != null) {
                mListItems = new ArrayList<>();

                VotingInstructionsListItem instructionsListItem = new VotingInstructionsListItem();
                instructionsListItem.instructions = mVotingBallot.instructions;
                mListItems.add(instructionsListItem);

                // Numbers questions from 1 and stores the number on the question itself, so
                // headers and validation messages agree.
                int counter = 0;
                for (VotingQuestion question : mVotingBallot.questions) {
                    counter++;

                    VotingHeaderListItem headerListItem = new VotingHeaderListItem();
                    headerListItem.votingQuestion = question;
                    headerListItem.votingQuestion.questionNumber = counter;
                    mListItems.add(headerListItem);

                    // showImage is true as soon as one option has a non-empty photo URL; it then
                    // applies to all of that question's regular rows.
                    boolean showImage = false;
                    for (VotingAnswerOption answerOption: question.items) {
                        if (!TextUtils.isEmpty(answerOption.photo)) {
                            showImage = true;
                            break;
                        }
                    }

                    for (VotingAnswerOption answerOption: question.items) {
                        VotingAnswerListItem answerItem = new VotingAnswerListItem();
                        answerItem.votingAnswerOption = answerOption;
                        answerItem.showImage = showImage;
                        answerItem.questionTrackingId = question.tracking_id;
                        mListItems.add(answerItem);
                    }

                    // Saved answers already contain the write-in options
                    if (!useSavedState && StringUtils.booleanValue(question.write_in)) {
                        // Adds as many write-in slots as the question's maximum selections, with
                        // tracking ids _write_in_0, _write_in_1 and so on. Example: max_selections
                        // "2" adds two slots. They are appended to question.items, so they are
                        // validated, submitted and saved with the other options.
                        int maxSelection = getMaxSelection(question);
                        for (int i = 0; i < maxSelection; i++) {
                            VotingAnswerListItem answerItem = new VotingAnswerListItem();
                            VotingAnswerOption answerOption = new VotingAnswerOption();
                            answerOption.isWriteIn = true;
                            answerOption.tracking_id = "_write_in_" + i;
                            answerItem.votingAnswerOption = answerOption;
                            answerItem.showImage = false;

                            question.items.add(answerOption);
                            mListItems.add(answerItem);
                        }
                    }
                }

                VotingSubmitBtnListItem submitBtnListItem = new VotingSubmitBtnListItem();
                mListItems.add(submitBtnListItem);

                // The adapter holds the same list object as the static field, which the text
                // watcher reads.
                VotingRecyclerViewAdapter adapter = new VotingRecyclerViewAdapter(getActivity(), mListItems, this);
                mRvQuestionListView.setAdapter(adapter);
            }
        } else {
            // No module record means there is no ballot; the list is hidden and the inactive
            // message is shown.
            mRvQuestionListView.setVisibility(View.GONE);
            mStatusView.setText(R.string.voting_module_inactive);
            mStatusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A value that StringUtils.parseInt cannot handle falls back to 0, meaning no minimum.
     */
    private int getMinSelection(VotingQuestion votingQuestion) {
        try {
            return StringUtils.parseInt(votingQuestion.min_selections);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * When the maximum cannot be parsed it falls back to the minimum, or to 1 when that is 0.
     * Example: max missing and min "2" gives 2; both missing gives 1.
     */
    private int getMaxSelection(VotingQuestion votingQuestion) {
        try {
            return StringUtils.parseInt(votingQuestion.max_selections);
        } catch (Exception ex) {
            int maxSelection = getMinSelection(votingQuestion);
            return (maxSelection == 0) ? 1 : maxSelection;
        }
    }

    /**
     * Checks in order: active flag, voting history, start time, end time. Returns false for an
     * inactive ballot without changing any view. The other failures hide the list and show a
     * status message.
     */
    private boolean checkIsBallotActiveAndDisplayError() {
        if (mVotingBallot != null && mVotingBallot.active) {
            com.zenrera.soda.data.model.module.Module module = getModule();

            // The history map sits under a base key, which gets the stored user suffix when the
            // module comes through an access module. It maps module id to the recorded vote time
            // text.
            String votingHistoryKey = "pref_voting_history_map";
            if (!TextUtils.isEmpty(module.realmGet$access_module_id())) {
                String suffix = SodaSharedPreferences.getInstance().get(getActivity(), module.realmGet$access_module_id(), "");
                votingHistoryKey = SodaSharedPreferences.keyWithSuffix("pref_voting_history_map", suffix);
            }

            Map<String, String> votingHistoryMap = SodaSharedPreferences.getInstance().get(getActivity(), votingHistoryKey, new HashMap<String, String>());
            // A module id already in the history blocks voting and shows when the vote was made.
            if (votingHistoryMap.containsKey(module.realmGet$id())) {
                mRvQuestionListView.setVisibility(View.GONE);
                mStatusView.setText(getString(R.string.voting_already_voted_message, votingHistoryMap.get(module.realmGet$id())));
                mStatusView.setVisibility(View.VISIBLE);
                return false;
            }

            String authenticatedTimezone = mVotingBallot.timezone;
            AuthenticateResponse response = DataManager.getInstance().getAuthenticateResponse();
            // Start and end times are wall-clock strings in the ballot's timezone, mapped through
            // the authenticate response's timezone_map, so the parser zone must be that mapped
            // zone. An unmapped name gives a null id, and the device zone is then kept.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String backEndTimeZone = response.timezone_map.get(authenticatedTimezone);
            if (backEndTimeZone != null) {
                formatter.setTimeZone(TimeZone.getTimeZone(backEndTimeZone));
            }
            // The current instant is compared with both limits. A start or end string that fails
            // to parse is logged and skipped, which leaves that side of the window open.
            Date currentDate = new Date();
            Timber.d( "currentDateTime = " + currentDate.toString());

            Date startDateTime = null;
            if (mVotingBallot.start_datetime != null) {
                try {
                    startDateTime = formatter.parse(mVotingBallot.start_datetime);
                } catch (ParseException e) {
                    Timber.e(e.getMessage());
                }
                // Before the start time the ballot is closed with the not-yet-started message.
                if (startDateTime != null && currentDate.compareTo(startDateTime) < 0) {
                    mRvQuestionListView.setVisibility(View.GONE);
                    mStatusView.setText(getString(R.string.voting_before_start_datetime));
                    mStatusView.setVisibility(View.VISIBLE);
                    return false;
                } else if (startDateTime != null) {
                    Timber.d("startDateTime = " + startDateTime.toString());
                }
            }

            Date endDateTime = null;
            if (mVotingBallot.end_datetime != null) {
                try {
                    endDateTime = formatter.parse(mVotingBallot.end_datetime);
                } catch (ParseException e) {
                    Timber.e(e.getMessage());
                }

                // After the end time the ballot is closed with the ended message.
                if (endDateTime != null && currentDate.compareTo(endDateTime) > 0) {
                    mRvQuestionListView.setVisibility(View.GONE);
                    mStatusView.setText(getString(R.string.voting_after_end_datetime));
                    mStatusView.setVisibility(View.VISIBLE);
                    return false;
                } else if (endDateTime != null) {
                    Timber.d("endDateTime = " + endDateTime.toString());
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void displaySnackbar(String message) {
        super.displaySnackbar(mContainer, message);
    }

    // ApiClient
    // =========================================================

    @Override
    public void onRequestComplete(ApiClient.RequestListener.APIRequestType requestType, boolean usedCachedData, BaseResponse resp) {
        // Responses that arrive after the fragment was detached are ignored.
        if (isAdded()) {
            if (requestType == ApiClient.RequestListener.APIRequestType.VOTE) {
                VoteResponse response = (VoteResponse) resp;
                // Only a success flag records the vote; a response without it shows nothing.
                if (response.success) {

                    com.zenrera.soda.data.model.module.Module module = getModule();

                    // Uses the same key rule as checkIsBallotActiveAndDisplayError, so the entry
                    // written here is the one that later blocks a second vote.
                    String votingHistoryKey = "pref_voting_history_map";
                    if (!TextUtils.isEmpty(module.realmGet$access_module_id())) {
                        String suffix = SodaSharedPreferences.getInstance().get(getActivity(), module.realmGet$access_module_id(), "");
                        votingHistoryKey = SodaSharedPreferences.keyWithSuffix("pref_voting_history_map", suffix);
                    }

                    Map<String, String> votingHistoryMap = SodaSharedPreferences.getInstance().get(getActivity(), votingHistoryKey, new HashMap<String, String>());
                    AuthenticateResponse sodaResponse = DataManager.getInstance().getAuthenticateResponse();
                    String authenticatedTimezone = mVotingBallot.timezone;
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String backEndTimezone = sodaResponse.timezone_map.get(authenticatedTimezone);
                    if (backEndTimezone != null) {
                        formatter.setTimeZone(TimeZone.getTimeZone(backEndTimezone));
                    }
                    Date currentDate = new Date();
                    // The stored text is the current time in the same mapped zone used for the
                    // start/end checks, followed by the ballot's timezone name in parentheses. The
                    // already-voted message shows this text.
                    String currentDateTime = formatter.format(currentDate) + " (" + mVotingBallot.timezone +")";
                    votingHistoryMap.put(module.realmGet$id(), currentDateTime);
                    SodaSharedPreferences.getInstance().put(getActivity(), votingHistoryKey, votingHistoryMap);

                    if (canDisplayDialog(getActivity())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(response.message);
                        // OK leaves the ballot through the activity's back navigation.
                        builder.setPositiveButton(getString(R.string.general_ok), (dialog, which) -> getActivity().onBackPressed());
                        builder.show();
                    }
                }
            }
        }
    }

    @Override
    public void onRequestFailure(ApiClient.RequestListener.APIRequestType requestType, RequestError error) {
        if (isAdded()) {
            if (requestType == ApiClient.RequestListener.APIRequestType.VOTE) {
                // A failed vote only shows the error's message; the answers stay in place so the
                // user can submit again.
                displaySnackbar(error.getMessage());
            }
        }
    }

    /**
     * Ballot settings read from the data items of the module record.
     */
    public class VotingBallot {
        /**
         * Stays false when the record has no "active" item, which makes
         * checkIsBallotActiveAndDisplayError reject the ballot.
         */
        boolean active;
        String start_datetime;
        String end_datetime;
        String timezone;
        String instructions;
        List<VotingQuestion> questions;
    }
}
