/*
 * Shows the setup questions carried in the authentication response as single- or multi-select
 * views, collects the answers into a key/value map and saves it. onCreate settles the title and
 * sets it on the activity, and onCreateView builds the layout while loadQuestions fills the
 * container; update refills it while the fragment is attached. onFinish walks the container's
 * children, sends analytics events for each question and answer, and stores the map. In startup
 * mode it then completes immediately; otherwise it sends push registration with this fragment as
 * listener, and the success or failure callback decides what the user sees.
 */
package com.zenrera.soda.views.setup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.zenrera.soda.R;
import com.zenrera.soda.api.soda.responses.AuthenticateResponse;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.model.questions.Question;
import com.zenrera.soda.push.PushTokenManager;
import com.zenrera.soda.utils.AnalyticsUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.questions.BaseQuestionView;
import com.zenrera.soda.views.questions.MultiSelectQuestionView;
import com.zenrera.soda.views.questions.SingleSelectionQuestionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class QuestionsFragment extends BaseSetupFragment implements PushTokenManager.DeviceRegisterResultListener {

    private ViewGroup mQuestionsContainer;
    private String mTitle;
    private Map<String, String> mAnswerDictionary;
    private boolean mStartup;

    public static QuestionsFragment newQuestionsFragment(boolean startup, boolean lastFragment, boolean lastSetup, String title){
        QuestionsFragment fragment = new QuestionsFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("arg_full_screen", startup);
        arguments.putBoolean("arg_last_fragment", lastFragment);
        arguments.putBoolean("arg_last_setup", lastSetup);
        // A null title leaves the key absent, so onCreate falls back to the default title string.
        if(title != null){
            arguments.putString("arg_title", title);
        }

        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String titleText = getArguments().getString("arg_title", null);
        if(titleText != null){
            mTitle = titleText;
        }else{
            mTitle = getString(R.string.setup_questions_title);
        }
        // The title is settled in onCreate so that mTitle is ready before onCreateView and for the
        // dialog and snackbar texts used after submission.
        getActivity().setTitle(mTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_questions, container, false);

        ImageView icon = (ImageView) result.findViewById(R.id.iv_icon);
        icon.setImageResource(R.drawable.baseline_question_answer_black_24);

        TextView title = (TextView) result.findViewById(R.id.tv_title);
        if(mTitle != null){
            title.setText(mTitle);
        }else {
            title.setText(getString(R.string.setup_questions_title));
        }

        mQuestionsContainer = result.findViewById(R.id.container);

        AppCompatButton btnNext = (AppCompatButton) result.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinish();
            }
        });

        mStartup = getArguments().getBoolean("arg_full_screen", false);
        boolean lastFragment = getArguments().getBoolean("arg_last_fragment", false);
        boolean lastSetup = getArguments().getBoolean("arg_last_setup", false);
        if(!mStartup && lastFragment){
            btnNext.setText(getString(R.string.submit_button_label));
        }else if(lastFragment && lastSetup){
            btnNext.setText(getString(R.string.done_button_label));
        }

        LinearLayout headerView = result.findViewById(R.id.header_view);

        if(!mStartup){
            headerView.setVisibility(View.GONE);
        }

        loadQuestions();

        return result;
    }

    private void loadQuestions() {
        // The container is cleared first so that a refresh through update does not append a second
        // copy of every question.
        mQuestionsContainer.removeAllViews();
        AuthenticateResponse authenticateResult = DataManager.getInstance().getAuthenticateResponse();

        if (authenticateResult != null) {
            int i = 0;
            for(Question question : authenticateResult.questions){
                Timber.d(question.id);
                BaseQuestionView questionView = null;

                // Types are matched ignoring case. Any other type gets no view and is skipped
                // entirely, with no spacer.
                if(question.type.equalsIgnoreCase("SINGLE_SELECT")){
                    questionView = new SingleSelectionQuestionView(getActivity(), question);
                }else if(question.type.equalsIgnoreCase("MULTI_SELECT")){
                    questionView = new MultiSelectQuestionView(getActivity(), question);
                }

                if(questionView != null) {
                    // i counts views actually added, not questions, so spacers only fall between
                    // rendered views. For example, the types SINGLE_SELECT, TEXT and MULTI_SELECT
                    // produce view, spacer, view.
                    if (i > 0) {
                        Space spacer = new Space(getActivity());
                        spacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getActivity().getResources().getDimension(R.dimen.startup_questions_vertical_gap)));
                        mQuestionsContainer.addView(spacer);
                    }

                    mQuestionsContainer.addView(questionView);
                    i++;
                }
            }
        }
    }

    @Override
    protected void update() {
        if(isAdded()) {
            loadQuestions();
        }
    }

    private void onFinish(){

        mAnswerDictionary = new HashMap<>();

        for(int i = 0; i < mQuestionsContainer.getChildCount(); i++) {
            View view = mQuestionsContainer.getChildAt(i);
            // The instanceof check skips the spacers mixed in among the question views.
            if(view instanceof BaseQuestionView) {
                BaseQuestionView questionView = (BaseQuestionView)view;

                List<String> answers = questionView.getValues();

                Question question = questionView.getQuestion();
                int answerCount = 0;
                // A single select counts as answered only if its first value is non-empty;
                // otherwise its answers become one empty string, so the question is still logged
                // and still gets a map entry. For example, a multi-select returning [a, b] gives
                // an answerCount of 2 and two answer events.
                if (view instanceof SingleSelectionQuestionView) {
                    if (answers != null && answers.size() > 0 && !TextUtils.isEmpty(answers.get(0))) {
                        answerCount = 1;
                    } else {
                        answers = new ArrayList<>();
                        answers.add("");
                    }
                }else if(view instanceof MultiSelectQuestionView){
                    if(answers != null && answers.size() > 0){
                        answerCount = answers.size();
                    } else {
                        answers = new ArrayList<>();
                        answers.add("");
                    }
                }

                // Automatically log that the user answered the questions
                if(answers.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("question_" + question.id, question.prompt);
                    bundle.putString("answer_count_" + question.id, Integer.toString(answerCount));
                    AnalyticsUtils.sendEvent(getActivity(), "user_question", bundle);

                    // Each answer sends its own event and adds a map entry keyed by getAnswerKey.
                    // Answers that produce the same key overwrite each other in the HashMap.
                    for (String str : answers) {
                        bundle = new Bundle();
                        bundle.putString("answer_" + question.id, str);
                        AnalyticsUtils.sendEvent(getActivity(), "user_question", bundle);

                        mAnswerDictionary.put(question.getAnswerKey(str), str);
                    }
                }
            }

        }

        Timber.d("Sending questions and answers to API ...");
        // The answers are saved before any network call, so they persist even if registration
        // later fails.
        SodaSharedPreferences.getInstance().put(getActivity(), "pref_selected_answers", mAnswerDictionary);
        // Outside startup, completion waits for the registration callbacks below instead of
        // happening here.
        if(!mStartup) {
            PushTokenManager.getInstance().sendRegistrationToServer(this);
        }else{
            mSetupFragmentEventListener.onComplete();
        }
    }

    @Override
    public void onDeviceRegisterResultSuccess() {
        Timber.d("Questions submitted");
        // The dialog is shown only while the fragment is visible and the activity can host it.
        // Both OK and cancel complete the step, but if the check fails, onComplete is not called
        // from here.
        if(isVisible() && canDisplayDialog(getActivity())) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.pref_title_user_questionnaire_changed, mTitle))
                    .setMessage(getString(R.string.pref_user_questionnaire_change_success, mTitle))
                    .setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mSetupFragmentEventListener.onComplete();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mSetupFragmentEventListener.onComplete();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onDeviceRegisterResultFailure() {
        Timber.d("Failed to submit to API");
        // On failure the step is not completed, so the user stays on the questions and can submit
        // again. The snackbar appears only while the fragment is visible.
        if(isVisible()) {
            displaySnackbar(mQuestionsContainer, getString(R.string.error_question_update_failed, mTitle));
        }
    }
}
