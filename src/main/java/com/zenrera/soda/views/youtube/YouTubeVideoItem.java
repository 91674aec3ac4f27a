/*
 * Renders one video as a row with a title, an optional thumbnail loaded through Picasso, and an
 * optional publish date. The layout is picked at construction from the type: the search-result
 * layout for TYPE_SEARCHED_VIDEO, and the playlist-video layout otherwise. setVideo binds a video
 * into whichever views that layout contains.
 */
package com.zenrera.soda.views.youtube;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.youtube.YouTubeVideo;
import com.zenrera.soda.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class YouTubeVideoItem extends LinearLayout {

    /**
     * These values choose the inflated layout. Any type other than TYPE_SEARCHED_VIDEO falls back
     * to the playlist layout.
     */
    public static int TYPE_PLAYLIST_VIDEO = 0;
    public static int TYPE_SEARCHED_VIDEO = 1;

    Context mContext;
    YouTubeVideo mVideo;

    int mType;

    TextView mTitle;
    ImageView mThumbnail;
    TextView mDate;

    public YouTubeVideoItem(Context context) {
        super(context);
        mContext = context;
        mType = TYPE_PLAYLIST_VIDEO;
        initializeViews(context);
    }

    public YouTubeVideoItem(Context context, int type) {
        super(context);
        mContext = context;
        mType = type;
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // mType must already be set when this runs, which both constructors ensure.
        if (mType == TYPE_SEARCHED_VIDEO) {
            inflater.inflate(R.layout.item_youtube_search_result, this);
        } else {
            inflater.inflate(R.layout.item_youtube_video, this);
        }
        mThumbnail = findViewById(R.id.iv_thumbnail);
        mTitle = findViewById(R.id.tv_title);
        // findViewById returns null if the inflated layout has no tv_date, and setVideo checks for
        // that.
        mDate = findViewById(R.id.tv_date);
    }

    public void setVideo(YouTubeVideo video) {
        mVideo = video;
        mTitle.setText(mVideo.getTitle());
        // An empty or null URL hides the thumbnail instead of loading it.
        if (!TextUtils.isEmpty(mVideo.getThumbnailURL())) {
            mThumbnail.setVisibility(View.VISIBLE);
            Picasso.get().load(mVideo.getThumbnailURL()).into(mThumbnail);
        } else {
            mThumbnail.setVisibility(View.GONE);
        }
        if (mDate != null && mVideo.getPublishedAt() != null) {
            // getValue is passed to Date(long), so it is treated as milliseconds since the epoch.
            Date date = new Date(mVideo.getPublishedAt().getValue());
            mDate.setText(mContext.getString(R.string.youtube_published_at, DateUtils.sDateFormat.format(date)));
        }
    }

}
