package com.zenrera.soda.views.fields;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zenrera.soda.R;
import com.zenrera.soda.utils.GeneralUtils;

/**
 * A text line without a title (layout view_field_text_only), such as a product's display text and
 * description on the payment form. The text may carry HTML; its links become clickable once the
 * caller sets a movement method on getValueView().
 */
public class TextOnlyField extends BaseField {

    private TextView mValueView;
    private String mValue;

    public TextOnlyField(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_field_text_only, this);
        mValueView = findViewById(R.id.value);
    }

    public TextView getValueView() {
        return mValueView;
    }

    @Override
    public String getValue() {
        return mValue;
    }

    /**
     * The raw text is kept in mValue, so getValue and hasChanged work on the HTML source, not the
     * rendered text. A null or empty value shows a blank line.
     */
    @Override
    public void setValue(String value) {
        mValue = value;
        if (TextUtils.isEmpty(value)) {
            mValueView.setText("");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mValueView.setText(Html.fromHtml(value, Html.FROM_HTML_MODE_COMPACT));
        } else {
            mValueView.setText(Html.fromHtml(value));
        }
    }

    @Override
    public boolean hasChanged(String compareTo) {
        return !GeneralUtils.isStringEqual(compareTo, getValue(), true, true);
    }
}
