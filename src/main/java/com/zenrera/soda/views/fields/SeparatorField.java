package com.zenrera.soda.views.fields;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.zenrera.soda.R;

/**
 * Thin horizontal line between rows: between form field groups, between details rows (audio and
 * video clips) and between the error messages of the menu/grid status area. It holds no value.
 */
public class SeparatorField extends BaseField {

    public SeparatorField(Context context) {
        super(context);
        setOrientation(VERTICAL);

        // The line is a child of a fixed height, so the field keeps it even when the list gives
        // the field itself wrap-content layout params. Same 2 px line as the form's group
        // separators.
        View line = new View(context);
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        line.setBackgroundColor(ContextCompat.getColor(context, R.color.separatorColor));
        addView(line);
    }

    /**
     * There is no value to send. setValue ignores its input and hasChanged is always false, so a
     * separator never marks the form as edited.
     */
    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void setValue(String value) {
    }

    @Override
    public boolean hasChanged(String value) {
        return false;
    }
}
