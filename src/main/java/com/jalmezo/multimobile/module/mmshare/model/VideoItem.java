package com.jalmezo.multimobile.module.mmshare.model;

/**
 * One video of the shared video list, as the media store describes it; width and height stay
 * text, as the store gives them.
 */
public class VideoItem {
    public String path;
    public String title;
    public String album;
    public String artist;
    public String width;
    public String height;
    /** In milliseconds. */
    public long duration;
    /** The media store id. */
    public long mediaId;
}
