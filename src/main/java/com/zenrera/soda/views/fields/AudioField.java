package com.zenrera.soda.views.fields;

import android.content.Context;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia.Audio;

/**
 * Details row for one audio clip of a record or voting option: the clip title with a headset
 * icon. The row keeps its clip so the click listener can open it in MediaPlayerFragment.
 */
public class AudioField extends TextField {

    private Audio mAudio;

    public AudioField(Context context) {
        super(context);
    }

    /**
     * The clip is kept for getAudio, and its title becomes the row text. getAudio is null before
     * this call.
     */
    public void configure(Audio audio) {
        mAudio = audio;
        setValue(audio.title);
        setIcon(R.drawable.ic_headset_black_24dp);
    }

    public Audio getAudio() {
        return mAudio;
    }
}
