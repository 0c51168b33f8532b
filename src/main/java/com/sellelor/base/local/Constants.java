/*
 * Holds fixed values for the base module: the preferred-APN content URI, carrier and network type
 * numbers with APN name strings, a preference key, charset names, millisecond time spans, media
 * limits and uppercase file type names. Every member is a compile-time constant except the URI,
 * which is parsed once when the class loads.
 */
package com.sellelor.base.local;

import android.net.Uri;

/**
 * 基础常量定义
 */
public class Constants {


    /**
     * APN URI
     */
    public static final Uri DEFAULT_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * Network type codes run from 1 to 7 with no gaps or repeats, so each value names exactly one
     * kind.
     */
    public static final int TYPE_3G_CM = 1;//移动设备

    public static final int TYPE_3G_UNI = 2;//联通设备

    public static final int TYPE_3G_CT = 3;//电信设备

    public static final int TYPE_CM_CU_WAP = 4;

    public static final int TYPE_CT_WAP = 5;

    public static final int TYPE_OTHER_NET = 6;

    public static final int TYPE_2G_NET = 7;

    public static final String WAP_3G = "3gwap";

    public static final String UNIWAP = "uniwap";

    public static final String CMWAP = "cmwap";

    /**
     * 电信wap接入点名称
     */
    public static final String CTWAP = "ctwap";

    /**
     * Wifi休眠策略配置名称
     */
    public static final String CONFIG_WIFI_SLEEP_POLICY_DEFAULT = "wifi_sleep_policy_default";

    public static final String PREF_KEY_LAST_QUIT_CRASH = "base_last_quit_crash";

    // 字符集UTF-8
    public static final String CHARSET_UTF8 = "UTF-8";
    // 字符集ISO-8859-1
    public static final String CHARSET_ISO88591 = "ISO-8859-1";
    // 字符集GB2312
    public static final String CHARSET_GB2312 = "GB2312";

    /**
     * Time spans are in milliseconds and built from each other: ONE_SECOND is 1000, so ONE_MINUTE
     * is 60000, ONE_HOUR 3600000 and ONE_DAY 86400000.
     */
    public static final long ONE_SECOND = 1 * 1000;

    public static final long ONE_MINUTE = ONE_SECOND * 60;

    public static final long ONE_HOUR = ONE_MINUTE * 60;

    public static final long ONE_DAY = ONE_HOUR * 24;
    /**
     * 15 x 60000 gives 900000 ms, and THIRTY_MINUTE below gives 1800000 ms.
     */
    public static final long FIFTEEN_MINUTE = ONE_MINUTE * 15;
    public static final long THIRTY_MINUTE = ONE_MINUTE * 30;

    /**
     * These are pixel counts, not side lengths: 960 x 960 is 921600 pixels for a full image, and
     * 200 x 200 is 40000 for a thumbnail.
     */
    public static final int IMAGE_MAX_PIXELS = 960 * 960;
    public static final int IMAGE_THUMB_MAX_PIXELS = 200 * 200;

    /**
     * 缩略图最大宽度
     */
    public static final int IMAGE_THUMB_MAX_WIDTH_HEIGHT = 200;
    /**
     * 发送视频最大时长
     */
    public static final int MEDIA_MAX_DURATION = 60; // 60s
    /**
     * 视频的最大大小
     */
    public static final int MEDIA_MAX_SIZE = 1024 * 1024 * 200; // 200mb
    /**
     * Video thumbnails are 100 by 100 pixels. MEDIA_MAX_DURATION above is in seconds, while
     * VOICE_MAX_DURATION below is in milliseconds.
     */
    public static final int VIDEO_THUMB_WIDTH = 100;

    public static final int VIDEO_THUMB_HEIGHT = 100;

    /**
     * 录制语音最大时长(ms)
     */
    public static final int VOICE_MAX_DURATION = 60 * 1000;

    /**
     * //ppt; 2007-- pptx; //word;2007;--docx; //excel;2007--xlsx; //(.rar .pdf .txt .zip .gknote)
     */
    public static final String FILE_TYPE_ISO = "ISO";

    /**
     * Type names are uppercase extensions with no leading dot. Word, Excel and PowerPoint each
     * have a pre-2007 form and a 2007 form.
     */
    public static final String FILE_TYPE_TXT = "TXT";

    public static final String FILE_TYPE_PDF = "PDF";

    public static final String FILE_TYPE_PPT = "PPT";

    public static final String FILE_TYPE_PPT2007 = "PPTX";

    public static final String FILE_TYPE_WORD = "DOC";

    public static final String FILE_TYPE_WORD2007 = "DOCX";

    public static final String FILE_TYPE_EXCEL = "XLS";

    public static final String FILE_TYPE_EXCEL2007 = "XLSX";

    public static final String FILE_TYPE_APK = "APK";

    public static final String FILE_TYPE_RAR = "RAR";

    public static final String FILE_TYPE_ZIP = "ZIP";

    public static final String FILE_TYPE_DMG = "DMG";

    public static final String FILE_TYPE_GKNOTE = "GKNOTE";

    public static final String FILE_TYPE_IPA = "IPA";

    public static final String FILE_TYPE_CorelDRAW = "CDR";

    public static final String FILE_TYPE_AI = "AI";

    public static final String FILE_TYPE_PSD = "PSD";

    public static final String FILE_TYPE_HTML = "HTML";

    public static final String FILE_TYPE_RTF = "RTF";

    public static final String FILE_TYPE_MARKDOWN = "MD";
}
