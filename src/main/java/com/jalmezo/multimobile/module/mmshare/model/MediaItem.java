package com.jalmezo.multimobile.module.mmshare.model;

/**
 * One song of the shared music list, from the media store or from a picked file (id -1).
 */
public class MediaItem {
    public final long id;
    public final long albumId;
    public final long artistId;
    public final String title;
    public final String artist;
    public final String album;
    public final int duration;
    public final int trackNumber;
    public final String path;
    public final long size;
    /**
     * The media kind that the share packets carry as mediaType; every audio item has the same one.
     */
    public final long shareId = 1;

    public MediaItem(long id, long albumId, long artistId, String title, String artist, String album,
                     int duration, int trackNumber, String path, long size) {
        this.id = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.trackNumber = trackNumber;
        this.path = path;
        this.size = size;
    }

    @Override
    public String toString() {
        return title + " (" + path + ")";
    }
}
