package com.sellelor.library.im.media;

/**
 * An album (media folder) of the picker: the IM library's album record, ordered for display:
 * camera, 100MEDIA, download, the video album, then the others.
 */
public class AlbumsMediaInfo extends com.sellelor.uc.base.media.AlbumsMediaInfo implements Comparable<AlbumsMediaInfo> {
    private static final long serialVersionUID = 3911526102459361215L;

    private int rank() {
        if (albumsId == MediaConstants.CAMERA_BUCKET_ID) {
            return 0;
        } else if (albumsId == MediaConstants.MEDIA100_BUCKET_ID) {
            return 1;
        } else if (albumsId == MediaConstants.DOWNLOAD_BUCKET_ID) {
            return 2;
        } else if (albumsType == 3) {
            return 3;
        }
        return 4;
    }

    @Override
    public int compareTo(AlbumsMediaInfo other) {
        return Integer.compare(rank(), other.rank());
    }
}
