package com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia;

/**
 * A video item: title, stream or file URL and a preview picture.
 */
public class Video {
    public String title;
    public String media_url;
    /**
     * Preview picture. May be null.
     */
    public String image_url;
}
