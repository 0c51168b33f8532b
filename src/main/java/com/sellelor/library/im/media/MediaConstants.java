package com.sellelor.library.im.media;

import android.app.Activity;
import android.os.Environment;

import java.util.Locale;

/**
 * Intent extra keys and shared values for picking, capturing and previewing media.
 */
public class MediaConstants {

    /**
     * Several keys below share string values with each other, so they address the same Bundle
     * entry.
     */
    public static final String EXTRA_MEDIA_DATA = "extra_media_data";
     /**
     * key of local album's bucket id
     */
    public static final String EXTRA_ALBUMS_BUCKETID = "extra_albums_bucketid";
    /**
     * extra key of selected media result, value is string list
     */
    public static final String EXTRA_MEDIA_SELECT_RESULT = "extra_media_select_result";
    /**
     * extra key of max-selected media count, value is integer
     */
    public static final String EXTRA_MEDIA_SELECT_MAX_COUNT = "extra_media_max_count";
    /**
     * extra key of max duration for video
     */
    public static final String EXTRA_MEDIA_MAX_DURATION = "extra_media_max_duration";
    /**
     * extra key of data for preview, value is media-list
     */
    public static final String EXTRA_MEDIA_DATA_LIST = "extra_media_data_list";
    /**
     * extra key of media type, value is type id
     */
    public static final String EXTRA_MEDIA_TYPE = "extra_media_type";
    /**
     * extra key of file path for preview, value is string
     */
    public static final String EXTRA_FILE_PATH = "extra_file_path";
    /**
     * extra key of whether show the bottom bar, value is boolean
     */
    public static final String EXTRA_MEDIA_SHOW_BOTTOM_BAR = "extra_media_show_bottom_bar";
    /**
     * extra key of image data for preview, value is string list
     */
    public static final String EXTRA_IMAGE_VIEW_DATA_LIST = "extra_media_data_list";
    /**
     * extra key of child image clicked index, can be got from the child activity's result data
     */
    public static final String EXTRA_IMAGE_VIEW_CHILD_INDEX = "extra_child_index";
    /**
     * extra key of external url for auto copy, value is string
     */
    public static final String EXTRA_IMAGE_VIEW_AUTO_COPY = "extra_auto_copy";
    /**
     * The value is a Serializable SelectForWhat, read by the preview screen to choose how a
     * confirmed selection is returned.
     */
    public static final String EXTRA_SELECT_FOR_WHAT = "extra_select_for_what";
    /**
     * extra key of single data for preview, value is string
     */
    public static final String EXTRA_IMAGE_VIEW_ITEM = "extra_data_item";
    /**
     * extra key of flag which indicates whether call activity from hybird module, value is boolean
     */
    public static final String EXTRA_IMAGE_VIEW_FROM_HYBIRD = "extra_from_hybird";
    /**
     * extra key of preview clicked position in all images, value is integer (IMAGE_PREVIEW_TYPE_CLICK)
     */
    public static final String EXTRA_PREVIEW_CLICKED_POSITION = "extra_preview_clicked_position";
    /**
     * extra key of preview all medialist, value is media-list (TRANSER By MemoryCache)
     */
    public static final String EXTRA_PREVIEW_ALL_MEDIALIST = "extra_preview_all_medialist";
    /**
     * extra key of select medialist, value is media-list (TRANSER By MemoryCache)
     */
    public static final String EXTRA_PREVIEW_SELECTED_MEDIALIST = "extra_preview_selected_medialist";
    /**
     * extra key of image preview type
     */
    public static final String EXTRA_IMAGE_PREVIEW_TYPE = "extra_image_preview_type";
    /**
     * extra key of video preview type
     */
    public static final String EXTRA_VIDEO_PREVIEW_TYPE = "extra_video_preview_type";
    /**
     * extra quick capture， for capture video or image
     */
    public static final String EXTRA_QUICK_CAPTURE = "android.intent.extra.quickCapture";

    public static final String EXTRA_PICK_ACTION = "picture_picken_action_name";

    /**
     * Tells whether a thumbnail value is a URL (0) or Base64 data (1).
     */
    public static final int MEDIA_THUMB_TYPE_URL = 0;
    public static final int MEDIA_THUMB_TYPE_BASE64 = 1;

    /**
     * 0 hands the selection to a callback; 1 returns it as an activity result.
     */
    public static final int MEDIA_SELECT_RETURN_ACTION_CALLBACK = 0;
    public static final int MEDIA_SELECT_RETURN_ACTION_SET_RESULT = 1;

    /**
     * Used when the caller passes no count extra.
     */
    public static final int MEDIA_SELECT_DEFAULT_MAX_COUNT = 8;//default max select count is 8
    /**
     * 200 * 1024 * 1024 = 209,715,200 bytes, well inside the int range.
     */
    public static final int MEDIA_SELECT_DEFAULT_MAX_SIZE = 200 * 1024 * 1024;// default size 200m
    /**
     * Used when the caller passes no duration extra; it is compared directly with
     * MediaInfo.duration.
     */
    public static final int MEDIA_SELECT_DEFAULT_MAX_DURATION = 60;
    /**
     * Progress runs from 0 to this value, as a percentage.
     */
    public static final int MEDIA_PROGRESS_MAX = 100;
    public static final String SUPPORT_VIDEO_FORMAT_MP4 = "video/mp4";
    public static final String EXTERNAL_MEDIA_VOLUME = "external";
    public static final String DEFAULT_IMAGE_SUFFIX = ".jpg";
    public static final String DEFAULT_VIDEO_SUFFIX = ".mp4";
    public static final String DEFAULT_VOICE_SUFFIX = ".amr";


    /**
     * Bucket ids are the hashCode of the lower-cased folder path, computed once at class load.
     * They therefore depend on the device's external storage path and its default locale.
     */
    public static final int CAMERA_BUCKET_ID = (Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera").toLowerCase(Locale.getDefault()).hashCode();//camera bucket id
    public static final int MEDIA100_BUCKET_ID = (Environment.getExternalStorageDirectory().toString() + "/DCIM/100MEDIA").toLowerCase(Locale.getDefault()).hashCode();
    public static final int DOWNLOAD_BUCKET_ID = (Environment.getExternalStorageDirectory().toString() + "/download").toLowerCase(Locale.getDefault()).hashCode();

    /**
     * The preview screen treats 1 as the default when no type is given.
     */
    public static final int IMAGE_PREVIEW_TYPE_CLICK = 0;
    public static final int IMAGE_PREVIEW_TYPE_SELECTED = 1;

    /**
     * Separates a video picked from the album (1) from one just recorded (2).
     */
    public static final int VIDEO_PREVIEW_TYPE_CHOOSE = 1;
    public static final int VIDEO_PREVIEW_TYPE_SHOOT = 2;


    /**
     * Request codes 16 to 22 must stay distinct so onActivityResult can tell each request apart.
     */
    public static final int REQUESTCODE_CAPTURE_VIDEO = 16;
    public static final int REQUESTCODE_CAPTURE_IMAGE = 17;
    public static final int REQUESTCODE_SELECT_IMAGE = 18;
    public static final int REQUESTCODE_PREVIEW_SELECTED_ITEM = 19;
    public static final int REQUESTCODE_PREVIEW_CAPTURE_IMAGE = 20;
    public static final int REQUESTCODE_PREVIEW_CAPTURE_VIDEO = 21;
    public static final int REQUESTCODE_CAPTURE_VIDEO_SYSTEM = 22;

    /**
     * RESULT_FIRST_USER is 1, so this differs from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULTCODE_CAPTURE_RETAKE = Activity.RESULT_FIRST_USER;

}
