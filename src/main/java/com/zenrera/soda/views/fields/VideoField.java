package com.zenrera.soda.views.fields;

import android.content.Context;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia.Video;

/**
 * Details row for one video of a record or voting option: the video title with a video camera
 * icon. The row keeps its video so the click listener can open it in MediaPlayerFragment.
 */
public class VideoField extends TextField {

    private Video mVideo;

    public VideoField(Context context) {
        super(context);
    }

    /**
     * The video is kept for getVideo, and its title becomes the row text. getVideo is null before
     * this call.
     */
    public void configure(Video video) {
        mVideo = video;
        setValue(video.title);
        setIcon(R.drawable.ic_videocam_black_24dp);
    }

    public Video getVideo() {
        return mVideo;
    }
}
