/*
 * Holds one collection entry's raw bytes, cover, video and gif file paths, plus video and draft
 * flags. getMediaPath uses the video flag to choose which stored path callers receive. All fields
 * start null or false until the setters run.
 */
package com.velneria.technologies.general.SnowCommon.client.model;

public class CollectionModel {

    private byte[] value;
    private boolean isVideo = false;
    private String coverPath;
    private String videoPath;
    private boolean isDraft = false;
    private String gifPath;

    public boolean isVideo() {
        return isVideo;
    }

    /**
     * The parameter is stored straight into isVideo, so it is the flag that getMediaPath reads.
     */
    public void setVideo(boolean isGif) {
        this.isVideo = isGif;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String path) {
        coverPath = path;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public void setDraft(boolean isDraft) {
        this.isDraft = isDraft;
    }

    public String getGifPath() {
        return gifPath;
    }

    public void setGifPath(String gifPath) {
        this.gifPath = gifPath;
    }

    /**
     * The flag picks the path. With isVideo true and videoPath "a.mp4", the result is "a.mp4".
     * With isVideo false it returns gifPath, which may still be null if it was never set.
     */
    public String getMediaPath() {
        return isVideo ? getVideoPath() : getGifPath();
    }
}
