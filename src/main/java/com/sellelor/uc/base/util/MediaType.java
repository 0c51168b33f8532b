package com.sellelor.uc.base.util;

import java.util.Locale;

/**
 * 根据扩展名判断媒体文件类型
 */
public class MediaType {
    private static final String[] IMAGE = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
    private static final String[] AUDIO = {".mp3", ".amr", ".wav", ".aac", ".m4a", ".ogg", ".wma", ".flac"};
    private static final String[] VIDEO = {".mp4", ".3gp", ".avi", ".mov", ".mkv", ".wmv", ".flv", ".rmvb", ".m4v"};

    private static boolean endsWith(String path, String[] suffixes) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.US);
        int q = lower.indexOf('?');
        if (q >= 0) {
            lower = lower.substring(0, q);
        }
        for (String s : suffixes) {
            if (lower.endsWith(s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImageFileType(String path) {
        return endsWith(path, IMAGE);
    }

    public static boolean isAudioFileType(String path) {
        return endsWith(path, AUDIO);
    }

    public static boolean isVideoFileType(String path) {
        return endsWith(path, VIDEO);
    }
}
