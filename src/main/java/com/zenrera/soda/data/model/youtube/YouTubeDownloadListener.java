package com.zenrera.soda.data.model.youtube;

/**
 * Told when a YouTube channel download of one category starts and finishes.
 */
public interface YouTubeDownloadListener {
    /**
     * success and info are passed at the start too, so a start can already report failure.
     */
    void downloadStarted(boolean success, String category, String info);

    void downloadFinished(boolean success, String category, String info);
}
