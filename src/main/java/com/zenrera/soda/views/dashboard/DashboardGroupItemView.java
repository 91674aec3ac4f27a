/*
 * Renders one tile of a dashboard group row as a photo, title and subtitle; the parent sizes it
 * through layout parameters. configure tags the view with its entry for the shared listener. It
 * routes the subtitle text to one of the two text views, then lets the entry style them and
 * applies an optional background color.
 */
package com.zenrera.soda.views.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleJsonData.Dashboard.DashboardEntry;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

public class DashboardGroupItemView extends LinearLayout {

    private ImageView mPhotoView;
    private TextView mTitleView;
    private TextView mSubtitleView;

    public DashboardGroupItemView(Context context) {
        super(context);

        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_dashboard_group_item, this);

        mPhotoView = (ImageView) findViewById(R.id.iv_photo);
        mTitleView = (TextView) findViewById(R.id.tv_title);
        mSubtitleView = (TextView) findViewById(R.id.tv_subtitle);
    }

    public void configure(DashboardEntry entry, OnClickListener listener) {
        setOnClickListener(listener);
        setTag(entry);

        if (!TextUtils.isEmpty(entry.image_url)) {
            // Unlike the flat view, this load does no resizing, so the layout and the image view
            // decide the displayed size.
            Picasso.get().load(Uri.parse(entry.image_url)).into(mPhotoView);
        }

        // Points at the view that will get the subtitle text: the subtitle view normally, or the
        // title view when the title is empty.
        TextView subtitleView = mSubtitleView;
        if (!TextUtils.isEmpty(entry.title)) {
            mTitleView.setText(entry.title);
        } else {
            // Without a title, the subtitle text is shown in the title view instead
            mSubtitleView.setText(" ");
            subtitleView = mTitleView;
        }

        entry.configureTitleView(mTitleView);

        // An empty subtitle becomes a single space in the chosen view. For example, an empty title
        // and an empty subtitle put a space in both views.
        if (TextUtils.isEmpty(entry.subtitle)) {
            subtitleView.setText(" ");
        } else {
            subtitleView.setText(entry.subtitle);
            subtitleView.setText(entry.subtitle);
        }

        // Subtitle styling always targets the subtitle view, whichever view received the subtitle
        // text.
        entry.configureSubtitleView(mSubtitleView);

        if (!TextUtils.isEmpty(entry.background_color)) {
            try {
                // A malformed color string is logged and leaves the background unchanged.
                setBackgroundColor(Color.parseColor(entry.background_color));
            } catch (Throwable t) {
                Timber.w(t);
            }
        }
    }
}
