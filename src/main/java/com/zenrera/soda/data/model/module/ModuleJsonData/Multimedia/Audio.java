package com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia;

/**
 * An audio item: title, stream or file URL and a picture to show while it plays.
 */
public class Audio {
    public String title;
    public String media_url;
    /**
     * Picture shown while the audio plays. May be null.
     */
    public String image_url;
}
