/*
 * Shows an assessment, parsed from the first module record's json_data, as a scrollable list; the
 * user picks one answer per question, and the answers are then scored and matching results shown.
 * loadAdapter parses the JSON with Gson into mAssessment and flattens it into mAssessmentItems: an
 * introduction, then each question group's overview followed by its questions, and finally a
 * submit button. AssessmentListAdapter maps each ListItem type to a custom view. A question click
 * opens a single-choice dialog that stores the choice on the AssessmentQuestion itself. The button
 * runs showResults, which sums the chosen answers' scores, keeps the result values valid for that
 * total and replaces the list with the results view.
 */
package com.zenrera.soda.views.modules;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleJsonData.Assessment.Assessment;
import com.zenrera.soda.data.model.module.ModuleJsonData.Assessment.AssessmentAnswer;
import com.zenrera.soda.data.model.module.ModuleJsonData.Assessment.AssessmentQuestion;
import com.zenrera.soda.data.model.module.ModuleJsonData.Assessment.AssessmentQuestionGroup;
import com.zenrera.soda.data.model.module.ModuleJsonData.Assessment.AssessmentResultValue;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.utils.GeneralUtils;
import com.zenrera.soda.views.assessment.AssessmentButtonView;
import com.zenrera.soda.views.assessment.AssessmentIntroductionView;
import com.zenrera.soda.views.assessment.AssessmentOverviewView;
import com.zenrera.soda.views.assessment.AssessmentQuestionView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Handles the assessment module with custom views.
 */

public class AssessmentModuleFragment extends BaseModuleFragment {

    /**
     * Root container, also used as the snackbar anchor.
     */
    LinearLayout mContainer;

    /**
     * Results screen, made visible in place of the question list by showResults.
     */
    ScrollView mResultsView;

    TextView mResultsSummaryView;
    TextView mResultsScoreView;
    TextView mResultsScoreTitleView;
    /**
     * Receives one TextView per result value that matches the score.
     */
    LinearLayout mResultsContainer;

    RecyclerView mRvQuestionList;

    /**
     * Parsed assessment; stays null when there are no records or the JSON fails to parse.
     */
    Assessment mAssessment;

    /**
     * Flat list backing the adapter; showResults reads answers from the same question objects the
     * dialog writes to.
     */
    List<ListItem> mAssessmentItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, so the framework adds the view to the container itself.
        View view = inflater.inflate(R.layout.fragment_assessment_module, container, false);

        mContainer = (LinearLayout) view.findViewById(R.id.container);

        mRvQuestionList = (RecyclerView) view.findViewById(R.id.rv_questions_list);
        // A vertical LinearLayoutManager gives one row per list item.
        mRvQuestionList.setLayoutManager(new LinearLayoutManager(getActivity()));

        mResultsView = (ScrollView) view.findViewById(R.id.sv_results);
        mResultsSummaryView = (TextView) view.findViewById(R.id.tv_summary);
        mResultsScoreTitleView = (TextView) view.findViewById(R.id.tv_score_title);
        mResultsScoreView = (TextView) view.findViewById(R.id.tv_score);
        mResultsContainer = (LinearLayout) view.findViewById(R.id.results_container);

        // Load the adapter with data from the module records.
        loadAdapter();

        // Hide the footer.
        mFooterView = (ImageView) view.findViewById(R.id.footer);
        // The layout may have no footer, in which case the lookup returns null.
        if (mFooterView != null) {
            mFooterView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void displaySnackbar(String message) {
        displaySnackbar(mContainer, message);
    }

    /**
     * Builds the list from the first module record only; with no records, no adapter is set. With
     * invalid JSON the adapter still gets an empty list, so nothing is shown.
     */
    private void loadAdapter() {
        List<ModuleRecord> moduleRecords = getModuleRecords();
        if (moduleRecords != null && moduleRecords.size() > 0) {
            // Read the assessment JSON and log it in pretty format.
            String jsonString = moduleRecords.get(0).getFieldValue("json_data");
            // Logging runs before parsing, so the raw JSON appears in the log even when parsing
            // fails.
            Timber.d(GeneralUtils.toPrettyFormat(jsonString));
            try {
                // Gson throws on malformed JSON; the error is only logged, and mAssessment keeps
                // its previous value, null on the first call.
                mAssessment = new Gson().fromJson(jsonString, Assessment.class);
            } catch (Throwable t) {
                Timber.e(t.getLocalizedMessage() + " - Assessment contains invalid JSON: " + jsonString);
            }

            mAssessmentItems = new ArrayList<>();

            if (mAssessment != null) {
                // Add the introduction item to the top of the list.
                mAssessmentItems.add(new IntroductionItem(mAssessment));

                if (mAssessment.question_groups != null) {
                    // Loop through groups/answers/questions and add them to the assessment items to be provided to the adapter.
                    for (AssessmentQuestionGroup questionGroup : mAssessment.question_groups) {
                        // Each group's overview comes before its questions; two groups of two
                        // questions give intro, overview, q, q, overview, q, q, button, eight
                        // items in all.
                        mAssessmentItems.add(new OverviewItem(questionGroup));

                        // Loop through the questions for this group.
                        if (questionGroup.questions != null) {
                            for (AssessmentQuestion question : questionGroup.questions) {
                                // Questions without their own answers use the group's answers.
                                if (question.answers == null) {
                                    // The group's list is assigned by reference, so every such
                                    // question shares the same answer objects.
                                    question.answers = questionGroup.answers;
                                }

                                // The cast to AssessmentQuestionView holds because the adapter
                                // sets this listener only on question rows.
                                mAssessmentItems.add(new QuestionItem(question, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {

                                        AssessmentQuestionView questionView = (AssessmentQuestionView) view;
                                        showQuestionSelector(questionView.getQuestion());
                                    }
                                }));
                            }
                        }
                    }
                }

                // The submit button is always last and is added even when there are no question
                // groups.
                mAssessmentItems.add(new ButtonItem(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        showResults();
                    }
                }));
            }

            // Create the adapter and add items for display.
            RecyclerView.Adapter adapter = new AssessmentListAdapter(getActivity(), mAssessmentItems);
            mRvQuestionList.setAdapter(adapter);
        }
    }

    /**
     * Opens a single-choice dialog of the question's answers with its current choice checked.
     * Choosing an answer stores it on the question, refreshes the list and closes the dialog.
     */
    private void showQuestionSelector(final AssessmentQuestion question) {
        // Only show the dialog when the activity can display it.
        if (!canDisplayDialog(getActivity())) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(question.question.value);
        builder.setCancelable(true);
        final List<AssessmentAnswer> answers = question.answers;

        // -1 checks no item; it stays -1 when nothing is selected or when the selection, compared
        // with equals, is not in this question's answers.
        int selectedIndex = -1;
        AssessmentAnswer selectedAnswer = question.getSelectedAnswer();
        if (answers.contains(selectedAnswer)) {
            selectedIndex = answers.indexOf(selectedAnswer);
        }

        List<String> answerStrings = new ArrayList<>();
        // Labels are built in list order, so the dialog index maps straight back to answers.
        for (AssessmentAnswer answer : answers) {
            answerStrings.add(answer.value);
        }

        builder.setSingleChoiceItems(answerStrings.toArray(new CharSequence[answerStrings.size()]), selectedIndex, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index is checked against the answer count before reading the list.
                        if (which < answers.size()) {
                            // Stored on the shared question object, which showResults later reads
                            // through its QuestionItem.
                            question.selectedAnswer = answers.get(which);

                            // Rebinds every row so the question view shows the new answer.
                            mRvQuestionList.getAdapter().notifyDataSetChanged();

                            dialog.dismiss();
                        }
                    }
                });

        // Allow the user to cancel and go back.
        builder.setNegativeButton(getString(R.string.general_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Sums the scores of all selected answers and counts answered questions; unanswered ones add
     * nothing. Answers scoring 2, 3 and 0.5 with one question skipped give score 5.5 and
     * questionsAnswered 3, and the score shown is Math.round(5.5) = 6.
     */
    private void showResults() {
        float score = 0;
        int questionsAnswered = 0;

        for (ListItem item : mAssessmentItems) {
            if (item instanceof QuestionItem) {
                AssessmentQuestion question = ((QuestionItem) item).getQuestion();
                if (question != null) {
                    AssessmentAnswer selectedAnswer = question.getSelectedAnswer();
                    if (selectedAnswer != null) {
                        score += selectedAnswer.score;
                        questionsAnswered++;
                    }
                }
            }
        }

        // Matches are collected first and rendered after the summary and score are set.
        List<AssessmentResultValue> resultValues = new ArrayList<>();

        // Calculate the final score and display the result.
        if (mAssessment.results != null) {

            // Each result value decides through isValid whether it fits this score and answer
            // count; several can match, and all are shown in JSON order.
            if (mAssessment.results.values != null) {
                for (AssessmentResultValue resultValue : mAssessment.results.values) {
                    if (resultValue.isValid(score, questionsAnswered)) {
                        resultValues.add(resultValue);
                    }
                }
            }

            // Set the summary using the HTML representation if available.
            // If not, fall back to the basic representation.
            if (mAssessment.results.summary_html != null) {
                // An HTML summary with an empty value leaves the summary view as inflated; the
                // plain summary is not tried in that case.
                if (!TextUtils.isEmpty(mAssessment.results.summary_html.value)) {
                    // FROM_HTML_MODE_COMPACT needs API 24 (N); older devices use the one-argument
                    // fromHtml.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mResultsSummaryView.setText(Html.fromHtml(mAssessment.results.summary_html.value, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        mResultsSummaryView.setText(Html.fromHtml(mAssessment.results.summary_html.value));
                    }
                }
            } else if (mAssessment.results.summary != null) {
                // This branch shows the plain summary text.
                mResultsSummaryView.setText(mAssessment.results.summary.value);
            } else {
                // With neither summary form present, the summary view is hidden.
                mResultsSummaryView.setVisibility(View.GONE);
            }

            // The score text is always set here; show_score only decides whether the score and its
            // title are visible.
            mResultsScoreView.setText(String.valueOf(Math.round(score)));
            if (mAssessment.results.show_score) {
                mResultsScoreTitleView.setVisibility(View.VISIBLE);
                mResultsScoreView.setVisibility(View.VISIBLE);
            } else {
                mResultsScoreTitleView.setVisibility(View.GONE);
                mResultsScoreView.setVisibility(View.GONE);
            }

            // Each match becomes its own styled TextView appended to results_container.
            for (AssessmentResultValue resultValue : resultValues) {
                TextView textView = new TextView(getActivity());
                // Below API 23 only the context-based variant is available.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    textView.setTextAppearance(getActivity(), R.style.TextAppearance_ContentRegularSmall);
                } else {
                    textView.setTextAppearance(R.style.TextAppearance_ContentRegularSmall);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView.setText(Html.fromHtml(resultValue.value, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    textView.setText(Html.fromHtml(resultValue.value));
                }

                // Pixel offsets: horizontal padding on start and end, vertical padding on top and
                // bottom.
                textView.setPaddingRelative(getResources().getDimensionPixelOffset(R.dimen.assessment_results_horizontal_padding), getResources().getDimensionPixelOffset(R.dimen.assessment_results_vertical_padding), getResources().getDimensionPixelOffset(R.dimen.assessment_results_horizontal_padding), getResources().getDimensionPixelOffset(R.dimen.assessment_results_vertical_padding));
                mResultsContainer.addView(textView);
            }

            // Hide the data and display results view.
            mRvQuestionList.setVisibility(View.GONE);
            // This swap happens only when results exist; with null results the question list stays
            // visible.
            mResultsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returning false lets the host handle back.
     */
    @Override
    public boolean onBack() {
        //Don't intercept back.
        return false;
    }

    /**
     * Adapter for the assessment views.
     */
    private static class AssessmentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Same list instance as the fragment's, so notifyDataSetChanged rebinds from the updated
         * question objects.
         */
        private List<ListItem> mItems;
        private Context mContext;

        public AssessmentListAdapter(Context context, List<ListItem> items) {
            mItems = items;
            mContext = context;
        }

        @Override
        public int getItemViewType(int position) {
            ListItem item = mItems.get(position);
            // The view type is the item's TYPE_ constant, which onCreateViewHolder maps to a view
            // class.
            return item.getType();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Any other type, TYPE_BUTTON included, falls to the default case and gets a button
            // view.
            switch (viewType) {
                case ListItem.TYPE_INTRODUCTION:
                {
                    view = new AssessmentIntroductionView(mContext);
                    break;
                }
                case ListItem.TYPE_OVERVIEW:
                {
                    view = new AssessmentOverviewView(mContext);
                    break;
                }
                case ListItem.TYPE_QUESTION:
                {
                    view = new AssessmentQuestionView(mContext);
                    break;
                }
                default:
                {
                    view = new AssessmentButtonView(mContext);
                    break;
                }
            }
            // Rows fill the list width and wrap their content height.
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ListItem item = mItems.get(position);

            // Switches on the same type as getItemViewType, so each cast matches the view created
            // for that type.
            switch (item.getType()) {
                case ListItem.TYPE_INTRODUCTION:
                {
                    AssessmentIntroductionView introductionView = (AssessmentIntroductionView) viewHolder.itemView;
                    introductionView.configure(((IntroductionItem) item).getAssessment());
                    break;
                }
                case ListItem.TYPE_OVERVIEW:
                {
                    AssessmentOverviewView overviewView = (AssessmentOverviewView) viewHolder.itemView;
                    overviewView.configure(((OverviewItem) item).getQuestionGroup());
                    break;
                }
                case ListItem.TYPE_QUESTION:
                {
                    AssessmentQuestionView questionView = (AssessmentQuestionView) viewHolder.itemView;
                    QuestionItem questionItem = (QuestionItem) item;
                    questionView.configure(questionItem.getQuestion());
                    // Each question item carries its own listener, which reads the question back
                    // from the clicked view.
                    questionView.setOnClickListener(questionItem.getOnClickListener());
                    break;
                }
                default:
                {
                    AssessmentButtonView buttonView = (AssessmentButtonView) viewHolder.itemView;
                    ButtonItem buttonItem = (ButtonItem) item;
                    // Button rows only need their click listener, which runs showResults.
                    buttonView.setOnClickListener(buttonItem.getOnClickListener());
                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Plain holder; the row view is reached through itemView.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View view) {
                super(view);
            }
        }
    }

    /**
     * Base of the four row kinds; the getType values must stay distinct and match the adapter's
     * switch cases.
     */
    private abstract class ListItem {

        public static final int TYPE_INTRODUCTION = 0;
        public static final int TYPE_OVERVIEW = 1;
        public static final int TYPE_QUESTION = 2;
        public static final int TYPE_BUTTON = 3;

        public abstract int getType();
    }

    /**
     * First row, carrying the whole assessment for the introduction view.
     */
    private class IntroductionItem extends ListItem {

        private Assessment mAssessment;

        public IntroductionItem(Assessment assessment) {
            super();
            mAssessment = assessment;
        }

        public Assessment getAssessment() {
            return mAssessment;
        }

        @Override
        public int getType() {
            return TYPE_INTRODUCTION;
        }
    }

    /**
     * Row that opens a question group and is placed before that group's questions.
     */
    private class OverviewItem extends ListItem {

        private AssessmentQuestionGroup mQuestionGroup;

        public OverviewItem(AssessmentQuestionGroup questionGroup) {
            super();
            mQuestionGroup = questionGroup;
        }

        public AssessmentQuestionGroup getQuestionGroup() {
            return mQuestionGroup;
        }

        @Override
        public int getType() {
            return TYPE_OVERVIEW;
        }
    }

    /**
     * Row for one question, paired with the listener that opens its answer dialog.
     */
    private class QuestionItem extends ListItem {

        private AssessmentQuestion mQuestion;
        private View.OnClickListener mOnClickListener;

        public QuestionItem(AssessmentQuestion question, View.OnClickListener onClickListener) {
            super();
            mQuestion = question;
            mOnClickListener = onClickListener;
        }

        public AssessmentQuestion getQuestion() {
            return mQuestion;
        }

        public View.OnClickListener getOnClickListener() {
            return mOnClickListener;
        }

        @Override
        public int getType() {
            return TYPE_QUESTION;
        }
    }

    /**
     * Last row; its listener shows the results.
     */
    private class ButtonItem extends ListItem {

        private View.OnClickListener mOnClickListener;

        public ButtonItem(View.OnClickListener onClickListener) {
            super();
            mOnClickListener = onClickListener;
        }

        public View.OnClickListener getOnClickListener() {
            return mOnClickListener;
        }

        @Override
        public int getType() {
            return TYPE_BUTTON;
        }
    }

}
