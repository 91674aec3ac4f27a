/*
 * Single-select question shown as a spinner whose first entry is a default placeholder, followed
 * by the option values. When not on first launch, it preselects the first option whose key appears
 * in the saved answers map. getValues returns the chosen text, or an empty string for the
 * placeholder.
 */
package com.zenrera.soda.views.questions;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.questions.Question;
import com.zenrera.soda.utils.SodaSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleSelectionQuestionView extends BaseQuestionView {

    private Spinner mEntrySpinner;


    public SingleSelectionQuestionView(Context context, Question question) {
        super(context, question, R.layout.view_question_single_select);

        if (SodaSharedPreferences.getInstance().get(context, "pref_first_time_launch", true)) {
            initialize(question);
        } else {
            initialize(question, SodaSharedPreferences.getInstance().<String, String>get(context, "pref_selected_answers", new HashMap<String, String>()));
        }
    }

    private void initialize(Question question) {
        mEntrySpinner = (Spinner) findViewById(R.id.spinner);

        // The placeholder is prepended to the list from the question, so spinner positions are
        // option indexes shifted by one.
        List<String> optionValues = addDefaultValue(question.getOptionValues());
        ArrayAdapter<String> listViewAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item,
                optionValues);
        mEntrySpinner.setAdapter(listViewAdapter);
    }

    private void initialize(Question question, Map<String, String> selectedMap) {
        initialize(question);

        int selectedPosition = 0;
        List<String> entryKeys = question.getOptionKeys();
        // With the placeholder added, the spinner has one more row than there are options, so this
        // holds when every key has a row. E.g. with three keys and four rows, a saved key at index
        // 1 selects position 2.
        if (entryKeys.size() < mEntrySpinner.getCount()) {
            for (int i = 0; i < entryKeys.size(); i++) {
                String entryKey = entryKeys.get(i);
                if (selectedMap.containsKey(entryKey)) {
                    // Add +1 because the spinner starts with a default value.
                    selectedPosition = i + 1;
                    break;
                }
            }
        }
        // Position 0, the placeholder, stays selected when no key matches or the sizes disagree.
        mEntrySpinner.setSelection(selectedPosition);
    }

    @Override
    public List<String> getValues() {
        List<String> values = new ArrayList<>();
        if (mEntrySpinner.getCount() > 0) {
            // Position 0 is the placeholder and -1 means nothing is selected; both give an empty
            // string.
            values.add(mEntrySpinner.getSelectedItemPosition() < 1 ? "" : mEntrySpinner.getSelectedItem().toString());
        }
        return values;
    }

    private List<String> addDefaultValue(List<String> optionValues) {
        // Skips the insert when the first entry already equals the placeholder, so the same list
        // never gets it twice.
        if (!optionValues.get(0).equals(getResources().getString(R.string.single_select_default_val))) {
            optionValues.add(0, getResources().getString(R.string.single_select_default_val));
        }
        return optionValues;
    }


}
