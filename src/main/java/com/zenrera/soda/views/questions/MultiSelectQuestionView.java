/*
 * Multi-select question shown as a list of option values. It restores earlier checks from the
 * saved answers map unless the first-time-launch flag is still set, and getValues maps the checked
 * positions back to option values.
 */
package com.zenrera.soda.views.questions;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.questions.Question;
import com.zenrera.soda.utils.SodaSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiSelectQuestionView extends BaseQuestionView {
    private WrappedListView mEntryListView;

    public MultiSelectQuestionView(Context context, Question question) {
        super(context, question, R.layout.view_question_multi_select);

        // The flag defaults to true, so with nothing stored the list starts with no items checked.
        if (SodaSharedPreferences.getInstance().get(context, "pref_first_time_launch", true)) {
            initialize(question);
        } else {
            initialize(question, SodaSharedPreferences.getInstance().<String, String>get(context, "pref_selected_answers", new HashMap<String, String>()));
        }
    }

    private void initialize(Question question) {
        mEntryListView = (WrappedListView) findViewById(R.id.entries);

        // Focus on the layout, not the list view itself
        mEntryListView.setFocusable(false);

        // Rows show option values in order, so position i in the list is option i.
        ArrayAdapter<String> listViewAdapter = new ArrayAdapter<>(getContext(), R.layout.item_question_multi_select, question.getOptionValues());
        mEntryListView.setAdapter(listViewAdapter);
        mEntryListView.setDivider(null);
    }

    private void initialize(Question question, Map<String, String> selectedMap) {
        initialize(question);

        List<String> entryKeys = question.getOptionKeys();
        // Restores only when the key count matches the row count, so index i means the same option
        // in both lists; a mismatch leaves every row unchecked.
        if (entryKeys.size() == mEntryListView.getCount()) {
            for (int i = 0; i < entryKeys.size(); i++) {
                String entryKey = entryKeys.get(i);
                // Only the presence of the key counts and its stored value is ignored; e.g. keys
                // [a, b, c] with a map holding b checks row 1.
                if (selectedMap.containsKey(entryKey)) {
                    mEntryListView.setItemChecked(i, true);
                }
            }
        }
    }

    @Override
    public List<String> getValues() {
        List<String> values = new ArrayList<>();
        List<String> options = mQuestion.getOptionValues();
        if (options != null && options.size() > 0) {
            // The array can hold positions with a false value after an item is unchecked, so each
            // entry's flag is tested before its option is added.
            SparseBooleanArray selectedPositions = mEntryListView.getCheckedItemPositions();
            for (int i = 0; i < selectedPositions.size(); i++) {
                int position = selectedPositions.keyAt(i);
                if (selectedPositions.get(position)) {
                    values.add(options.get(position));
                }
            }
        }
        return values;
    }

}
