/*
 * Read-only value for one video: id, title, description, thumbnail URL and publish time, set once
 * in the constructor and exposed through getters.
 */
package com.zenrera.soda.data.model.youtube;

import com.google.api.client.util.DateTime;

public class YouTubeVideo {

    private String mId = "";
    private String mTitle = "";
    private String mDescription = "";
    private String mThumbnailURL = null;
    private DateTime mPublishedAt = null;


    /**
     * Id, title, thumbnail URL and publish time are stored as given and may be null; only the
     * description is guarded.
     */
    public YouTubeVideo(String id, String title, String desc, String thumbnailURL, DateTime publishedAt) {
        mId = id;
        mTitle = title;
        if (desc != null) { // keep empty description when none is given
            mDescription = desc;
        }
        mThumbnailURL = thumbnailURL;
        mPublishedAt = publishedAt;
    }

    public String getID() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getThumbnailURL() {
        return mThumbnailURL;
    }

    public DateTime getPublishedAt() {
        return mPublishedAt;
    }

}
