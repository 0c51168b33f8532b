package com.sellelor.base.local;

import java.util.HashMap;
import java.util.Locale;

/**
 * 由文件名后缀判断多媒体文件类型和MIME类型
 */
public class MediaType {

    public static final int FILE_TYPE_AUDIO = 1;
    public static final int FILE_TYPE_VIDEO = 2;
    public static final int FILE_TYPE_IMAGE = 3;

    public static class MediaFileType {
        public final int fileType;
        public final String mimeType;

        MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    private static final HashMap<String, MediaFileType> FILE_TYPE_MAP = new HashMap<String, MediaFileType>();

    static {
        addFileType("MP3", FILE_TYPE_AUDIO, "audio/mpeg");
        addFileType("M4A", FILE_TYPE_AUDIO, "audio/mp4");
        addFileType("WAV", FILE_TYPE_AUDIO, "audio/x-wav");
        addFileType("AMR", FILE_TYPE_AUDIO, "audio/amr");
        addFileType("AWB", FILE_TYPE_AUDIO, "audio/amr-wb");
        addFileType("WMA", FILE_TYPE_AUDIO, "audio/x-ms-wma");
        addFileType("OGG", FILE_TYPE_AUDIO, "audio/ogg");
        addFileType("AAC", FILE_TYPE_AUDIO, "audio/aac");
        addFileType("FLAC", FILE_TYPE_AUDIO, "audio/flac");
        addFileType("APE", FILE_TYPE_AUDIO, "audio/ape");
        addFileType("MID", FILE_TYPE_AUDIO, "audio/midi");

        addFileType("MP4", FILE_TYPE_VIDEO, "video/mp4");
        addFileType("M4V", FILE_TYPE_VIDEO, "video/mp4");
        addFileType("3GP", FILE_TYPE_VIDEO, "video/3gpp");
        addFileType("3GPP", FILE_TYPE_VIDEO, "video/3gpp");
        addFileType("3G2", FILE_TYPE_VIDEO, "video/3gpp2");
        addFileType("WMV", FILE_TYPE_VIDEO, "video/x-ms-wmv");
        addFileType("ASF", FILE_TYPE_VIDEO, "video/x-ms-asf");
        addFileType("AVI", FILE_TYPE_VIDEO, "video/avi");
        addFileType("MKV", FILE_TYPE_VIDEO, "video/x-matroska");
        addFileType("MOV", FILE_TYPE_VIDEO, "video/quicktime");
        addFileType("RMVB", FILE_TYPE_VIDEO, "video/vnd.rn-realvideo");
        addFileType("RM", FILE_TYPE_VIDEO, "video/vnd.rn-realvideo");
        addFileType("FLV", FILE_TYPE_VIDEO, "video/x-flv");

        addFileType("JPG", FILE_TYPE_IMAGE, "image/jpeg");
        addFileType("JPEG", FILE_TYPE_IMAGE, "image/jpeg");
        addFileType("GIF", FILE_TYPE_IMAGE, "image/gif");
        addFileType("PNG", FILE_TYPE_IMAGE, "image/png");
        addFileType("BMP", FILE_TYPE_IMAGE, "image/x-ms-bmp");
        addFileType("WBMP", FILE_TYPE_IMAGE, "image/vnd.wap.wbmp");
        addFileType("WEBP", FILE_TYPE_IMAGE, "image/webp");
    }

    private static void addFileType(String extension, int fileType, String mimeType) {
        FILE_TYPE_MAP.put(extension, new MediaFileType(fileType, mimeType));
    }

    /**
     * 由路径(或".后缀")的后缀取类型; 未知时返回null
     */
    public static MediaFileType getFileType(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        return FILE_TYPE_MAP.get(path.substring(dot + 1).toUpperCase(Locale.ROOT));
    }

    public static boolean isAudioFileType(String path) {
        MediaFileType type = getFileType(path);
        return type != null && type.fileType == FILE_TYPE_AUDIO;
    }

    public static boolean isVideoFileType(String path) {
        MediaFileType type = getFileType(path);
        return type != null && type.fileType == FILE_TYPE_VIDEO;
    }

    public static boolean isImageFileType(String path) {
        MediaFileType type = getFileType(path);
        return type != null && type.fileType == FILE_TYPE_IMAGE;
    }
}
