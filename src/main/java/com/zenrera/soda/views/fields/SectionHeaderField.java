package com.zenrera.soda.views.fields;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleField;

/**
 * Bold title that opens a section: a HEADER field or a subfield group of a form, or a block of a
 * details page (for example "Audio" above the audio clips). It holds no value.
 */
public class SectionHeaderField extends BaseField {

    private TextView mTitleView;

    public SectionHeaderField(Context context) {
        super(context);
        initializeViews(context);
    }

    public SectionHeaderField(Context context, ModuleField field) {
        super(context, field);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        int horizontalPadding = (int) (16 * density);
        int verticalPadding = (int) (8 * density);
        // The top padding is double the bottom: 16 dp above and 8 dp below. This places the title
        // closer to the rows it opens than to the section before it.
        setPaddingRelative(horizontalPadding, verticalPadding * 2, horizontalPadding, verticalPadding);

        mTitleView = new TextView(context);
        mTitleView.setTextAppearance(context, R.style.TextAppearance_ContentBoldLarge);
        mTitleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(mTitleView);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * The header has no value. setValue ignores its input and hasChanged is always false, so a
     * header never marks the form as edited.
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
