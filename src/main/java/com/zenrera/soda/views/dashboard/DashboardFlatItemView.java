/*
 * Renders one full-width dashboard entry as a photo with a title and subtitle over an optional
 * background color. configure stores the entry as the view's tag beside the click listener. The
 * entry styles its own title and subtitle views after their text has been set.
 */
package com.zenrera.soda.views.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleJsonData.Dashboard.DashboardEntry;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

public class DashboardFlatItemView extends RelativeLayout {

    private ImageView mPhotoView;
    private TextView mTitleView;
    private TextView mSubtitleView;

    public DashboardFlatItemView(Context context) {
        super(context);

        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_dashboard_flat_item, this);

        mPhotoView = (ImageView) findViewById(R.id.iv_photo);
        mTitleView = (TextView) findViewById(R.id.tv_title);
        mSubtitleView = (TextView) findViewById(R.id.tv_subtitle);
    }

    public void configure(DashboardEntry entry, OnClickListener listener) {
        setOnClickListener(listener);
        // The tag lets a listener shared across items recover the clicked entry from the view it
        // is given.
        setTag(entry);

        if (!TextUtils.isEmpty(entry.image_url)) {
            // Picasso scales the image to 1000 pixels wide; a target height of 0 keeps the aspect
            // ratio. An empty URL leaves the photo view unchanged.
            Picasso.get().load(Uri.parse(entry.image_url)).resize(1000, 0).into(mPhotoView);
        }
        mTitleView.setText(entry.title);
        entry.configureTitleView(mTitleView);

        mSubtitleView.setText(entry.subtitle);
        entry.configureSubtitleView(mSubtitleView);

        if (!TextUtils.isEmpty(entry.background_color)) {
            // Color.parseColor throws on a string it cannot read; the error is only logged as a
            // warning and the background keeps its previous value.
            try {
                setBackgroundColor(Color.parseColor(entry.background_color));
            } catch (Throwable t) {
                Timber.w(t);
            }
        }
    }
}
