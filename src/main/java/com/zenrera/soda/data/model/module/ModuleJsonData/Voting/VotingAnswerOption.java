package com.zenrera.soda.data.model.module.ModuleJsonData.Voting;

import android.text.TextUtils;

import com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia.Audio;
import com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia.SlideShow;
import com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia.Video;

import java.util.List;

/**
 * A ballot option with its label, picture and details (description, photos, audio, video), and
 * the voter's choice: isSelected, and for write-in options the text typed.
 */
public class VotingAnswerOption {
    public String tracking_id;
    public String label;
    public String sublabel;
    public String description;
    public String photo;
    public SlideShow photos;
    public List<Audio> audio;
    public List<Video> video;
    public boolean isSelected;
    public boolean isWriteIn;
    /**
     * The text the voter typed. It only has meaning when isWriteIn is set.
     */
    public String writeInString;

    /**
     * True when there is anything for the details page: a description, photos, audio or video.
     */
    public boolean isMoreInfoNeeded() {
        // Empty lists count as nothing, and photos count only when their isValid holds.
        return !TextUtils.isEmpty(description)
                || (photos != null && photos.isValid())
                || (audio != null && audio.size() > 0)
                || (video != null && video.size() > 0);
    }
}
