package com.zenrera.soda.views.questions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that is as tall as all of its rows. The question views sit in a scrolling page, where a
 * normal ListView would get the height of a single row and scroll inside the page; this one wraps
 * its content so every option of a multi-select question is shown and the page does the
 * scrolling.
 */
public class WrappedListView extends ListView {

    public WrappedListView(Context context) {
        super(context);
    }

    public WrappedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrappedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a MeasureSpec holds makes ListView measure every row and
        // report their total height.
        int expandedHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Only the height spec is replaced; the width keeps the parent's constraint, so rows are
        // still laid out at the page's width.
        super.onMeasure(widthMeasureSpec, expandedHeightSpec);
    }
}
