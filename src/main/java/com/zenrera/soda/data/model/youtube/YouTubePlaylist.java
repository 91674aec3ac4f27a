package com.zenrera.soda.data.model.youtube;

import android.text.TextUtils;

import java.util.ArrayList;

public class YouTubePlaylist {

    private String mId = "";
    private String mName = "";
    private ArrayList<YouTubeVideo> mVideos = null;

    private String mFilter = null;
    private ArrayList<YouTubeVideo> mFullyMatchedFilteredVideos = null;
    private ArrayList<YouTubeVideo> mPartiallyMatchedFilteredVideos = null;

    public YouTubePlaylist(String id, String name, ArrayList<YouTubeVideo> videos) {
        mId = id;
        mName = name;
        mVideos = videos;

        mFullyMatchedFilteredVideos = new ArrayList<>();
        mPartiallyMatchedFilteredVideos = new ArrayList<>();
    }

    public String getName() {
        return mName;
    }

    public void setFilter(String filter) {
        mFilter = filter;

        // Splits before the empty check, so a null filter throws here; a leading space yields an
        // empty first term.
        String[] keywords = mFilter.split("\\s+"); // split keywords by spaces

        // An empty filter leaves the previous results in place instead of clearing them.
        if (!TextUtils.isEmpty(filter)) {
            mFullyMatchedFilteredVideos.clear();
            mPartiallyMatchedFilteredVideos.clear();

            // filter videos by any matching keyword entered
            if (mVideos != null && mVideos.size() > 0) {

                for (YouTubeVideo video : mVideos) {

                    // video title and description
                    String videoString = (video.getTitle() != null ? video.getTitle().toLowerCase() : "")
                            + (video.getDescription() != null ? video.getDescription().toLowerCase() : "");

                    // match number of terms against video
                    int matchCount = 0;
                    for (String term : keywords) {
                        // Empty terms never match, so a filter with a leading space can never
                        // fully match, since the count falls short of keywords.length.
                        if (!TextUtils.isEmpty(term) && video.getTitle() != null && videoString.contains(term.toLowerCase())) {
                            matchCount++;
                        }
                    }

                    // add to fully matched if video matches all terms
                    if (matchCount == keywords.length) {
                        mFullyMatchedFilteredVideos.add(video);
                    }

                    // add to partially matched if video matches at least one term
                    else if (matchCount > 0) {
                        mPartiallyMatchedFilteredVideos.add(video);
                    }

                }

            }

        }

    }

    /**
     * The same list the constructor received; it may be null.
     */
    public ArrayList<YouTubeVideo> getVideos() { // unfiltered
        return mVideos;
    }

    public ArrayList<YouTubeVideo> getFullyMatchedVideos() { // filtered and fully matched videos (contains all terms)
        return mFullyMatchedFilteredVideos;
    }

    public ArrayList<YouTubeVideo> getPartiallyMatchedVideos() { // filtered and partially matched videos (match at least one term)
        return mPartiallyMatchedFilteredVideos;
    }

}
