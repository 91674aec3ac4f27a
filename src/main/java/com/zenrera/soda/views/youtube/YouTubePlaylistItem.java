/*
 * Shows one playlist as a titled, horizontally scrolling row of videos. Tapping a video asks the
 * fragment event listener to open a YouTubeVideoFragment for it. The constructor inflates the
 * layout and configures the list. setPlaylist then binds the data, building a fresh VideoAdapter
 * on each call or clearing the adapter when there are no videos. Each video cell is a
 * YouTubeVideoItem created by the nested adapter, and all cells share one click listener.
 */
package com.zenrera.soda.views.youtube;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.youtube.YouTubePlaylist;
import com.zenrera.soda.data.model.youtube.YouTubeVideo;
import com.zenrera.soda.views.OnFragmentEventListener;

import java.util.List;

public class YouTubePlaylistItem extends LinearLayout {

    Context mContext;
    OnFragmentEventListener mFragmentEventListener;

    YouTubePlaylist mPlaylist;

    TextView mPlaylistTitle;
    RecyclerView mRvVideoList;

    public YouTubePlaylistItem(Context context, OnFragmentEventListener fragmentEventListener) {
        super(context);
        mContext = context;
        mFragmentEventListener = fragmentEventListener;
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_youtube_playlist, this);
        mPlaylistTitle = findViewById(R.id.tv_playlist_title);
        mRvVideoList = findViewById(R.id.rv_list);
        // A span count of 1 with horizontal orientation gives a single row that scrolls sideways.
        mRvVideoList.setLayoutManager(new GridLayoutManager(mContext, 1, GridLayoutManager.HORIZONTAL, false));
    }

    /**
     * playlist must not be null, since its name is read immediately. Calling this again replaces
     * the adapter rather than updating it.
     */
    public void setPlaylist(YouTubePlaylist playlist) {
        mPlaylist = playlist;
        mPlaylistTitle.setText(mPlaylist.getName());
        List<YouTubeVideo> videos = mPlaylist.getVideos();
        // With no videos, any previously set adapter is removed.
        if (videos != null && videos.size() > 0) {
            // One listener serves every cell. It finds the tapped video from the view's adapter
            // position rather than capturing an index.
            VideoAdapter adapter = new VideoAdapter(mContext, videos, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = mRvVideoList.getChildAdapterPosition(view);
                    // A view that is no longer tied to an adapter position, for instance during a
                    // data change, is ignored.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    YouTubeVideo video = (YouTubeVideo) mPlaylist.getVideos().get(position);
                    YouTubeVideoFragment youTubeVideoFragment = YouTubeVideoFragment.newInstance(video.getID(), video.getTitle());
                    mFragmentEventListener.onNewFragment(youTubeVideoFragment, null, true);
                }
            });
            mRvVideoList.setAdapter(adapter);
        } else {
            mRvVideoList.setAdapter(null);
        }
    }

    /**
     * Minimal adapter. Each cell is a YouTubeVideoItem in playlist layout, and the holder just
     * wraps it.
     */
    private static class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

        public static class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View view) {
                super(view);
            }
        }

        private List<YouTubeVideo> mItems;
        private Context mContext;
        private View.OnClickListener mClickListener;

        public VideoAdapter(Context context, List<YouTubeVideo> items, View.OnClickListener clickListener) {
            mItems = items;
            mContext = context;
            mClickListener = clickListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The listener is attached once when the cell is created. Later binds only swap the
            // video shown.
            YouTubeVideoItem videoItem = new YouTubeVideoItem(mContext);
            videoItem.setOnClickListener(mClickListener);
            return new ViewHolder(videoItem);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ((YouTubeVideoItem) holder.itemView).setVideo(mItems.get(position));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

}
