package com.sellelor.library.im.media;

/**
 * A media file whose thumbnail is shown: its path and media store id.
 */
public class ThumbnailInfo {
    public long id;
    public String data;
}
