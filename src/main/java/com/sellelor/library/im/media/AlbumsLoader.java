package com.sellelor.library.im.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.sellelor.base.log.LogUtil;
import com.sellelor.library.im.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the albums and media of the picker from the media store.
 */
public class AlbumsLoader {
    private static final String TAG = "AlbumsLoader";
    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
    /** the newest files listed at most */
    private static final int MEDIA_LIMIT = 1000;

    /**
     * Folders holding media of the type, newest first; each with its newest file as cover and
     * its file count.
     */
    public static List<AlbumsMediaInfo> loadAlbumsList(Context context, int mediaType) {
        String[] columns = {"bucket_id", "media_type", "bucket_display_name", "_data", "_id"};
        Map<Integer, AlbumsMediaInfo> albums = new LinkedHashMap<Integer, AlbumsMediaInfo>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(FILES_URI, columns, "media_type = ?",
                    new String[]{String.valueOf(mediaType)}, "datetaken DESC");
            while (cursor != null && cursor.moveToNext()) {
                int bucketId = cursor.getInt(0);
                AlbumsMediaInfo album = albums.get(bucketId);
                if (album == null) {
                    album = new AlbumsMediaInfo();
                    album.albumsId = bucketId;
                    album.albumsType = cursor.getInt(1);
                    album.albumsName = cursor.getString(2);
                    album.data = cursor.getString(3);
                    album.id = cursor.getInt(4);
                    albums.put(bucketId, album);
                }
                album.count++;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "loadAlbumsList->exception: %s", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new ArrayList<AlbumsMediaInfo>(albums.values());
    }

    /**
     * One album of all MP4 videos, its newest one as cover; empty when there are none.
     */
    public static List<AlbumsMediaInfo> traverseVideoFolder(Context context) {
        String[] columns = {"bucket_id", "_data", "_id"};
        List<AlbumsMediaInfo> albums = new ArrayList<AlbumsMediaInfo>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                    "mime_type = ?", new String[]{MediaConstants.SUPPORT_VIDEO_FORMAT_MP4}, "datetaken DESC");
            if (cursor != null && cursor.moveToFirst()) {
                AlbumsMediaInfo album = new AlbumsMediaInfo();
                // shifted by one, so that it differs from an image folder with the same bucket id
                album.albumsId = cursor.getInt(0) + 1;
                album.data = cursor.getString(1);
                album.id = cursor.getInt(2);
                album.count = cursor.getCount();
                album.albumsName = context.getString(R.string.chat_mediaview_video_title);
                album.albumsType = 3;
                albums.add(album);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "traverseVideoFolder->exception: %s", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return albums;
    }

    /**
     * Media of one album (bucket -1: all images, and MP4 videos when isLoadVideo), newest first.
     * Videos need a size and a duration, images an existing file.
     */
    public static List<MediaInfo> loadMediaList(Context context, boolean isLoadVideo, int mediaType, int bucketID) {
        String[] columns = {"_id", "media_type", "_size", "_display_name", "duration", "_data"};
        String selection;
        String[] args;
        if (bucketID == -1) {
            if (isLoadVideo) {
                selection = "(media_type = ? and mime_type = ?) or media_type = ?";
                args = new String[]{"3", MediaConstants.SUPPORT_VIDEO_FORMAT_MP4, "1"};
            } else {
                selection = "media_type = ?";
                args = new String[]{"1"};
            }
        } else if (mediaType == 3) {
            selection = "media_type = ? and mime_type = ?";
            args = new String[]{"3", MediaConstants.SUPPORT_VIDEO_FORMAT_MP4};
        } else {
            selection = "media_type = ? and bucket_id = ?";
            args = new String[]{String.valueOf(mediaType), String.valueOf(bucketID)};
        }
        List<MediaInfo> mediaList = new ArrayList<MediaInfo>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(FILES_URI, columns, selection, args, "datetaken DESC");
            while (cursor != null && cursor.moveToNext() && mediaList.size() < MEDIA_LIMIT) {
                MediaInfo item = new MediaInfo();
                item.id = cursor.getInt(0);
                item.mediaType = cursor.getInt(1);
                item.size = cursor.getLong(2);
                item.fileName = cursor.getString(3);
                item.duration = cursor.getInt(4) / 1000;
                item.data = cursor.getString(5);
                if (item.mediaType == 3 ? (item.size <= 0 || item.duration <= 0) : !new File(item.data).exists()) {
                    continue;
                }
                mediaList.add(item);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "loadMediaList->exception: %s", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mediaList;
    }
}
