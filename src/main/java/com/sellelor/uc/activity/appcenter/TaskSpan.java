/*
 * Builds inline placeholder spans for rich text. Each static factory inflates a layout, fills it
 * for one state code (thumbnail, tip text, progress, file card or audio bar), renders the view
 * into a BitmapDrawable through ViewUtil.convertViewToDrawable, sets its bounds and wraps it in a
 * TaskSpan holding the state code and a payload object. getSpannableString attaches a finished
 * span over a whole message string. Clicks go through onClick to one static listener shared by
 * every span. Download codes are negative and upload or playback codes are positive, and
 * getDownloadResultType maps an in-progress download code to its outcome code.
 */
package com.sellelor.uc.activity.appcenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ViewUtil;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.view.ProImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskSpan extends ImageSpan
{

    /**
     * Static, so one listener serves every TaskSpan; while it is null, clicks are ignored.
     */
    public static OnTaskSpanClickListener onTaskSpanClickListener;

    /**
     * Download states are negative, in triples of in-progress, failed and succeeded.
     */
    public static final int IMAGE_DN_ING = -1;
    public static final int IMAGE_DN_FAIL = -2;
    public static final int IMAGE_DN_SUC = -3;
    public static final int VIDEO_DN_ING = -4;
    public static final int VIDEO_DN_FAIL = -5;
    public static final int VIDEO_DN_SUC = -6;

    /**
     * Upload states are positive; 11 and 12 are audio playback states used only by getAudioSpan.
     */
    public static final int IMAGE_UP_ING = 1;
    public static final int IMAGE_UP_FAIL = 2;
    public static final int IMAGE_UP_SUC = 3;
    public static final int VIDEO_UP_ING = 4;
    public static final int VIDEO_UP_FAIL = 5;
    public static final int VIDEO_UP_SUC = 6;
    public static final int AUDIO_UP_LOADING = 7;
    public static final int AUDIO_UP_FAIL = 8;
    public static final int AUDIO_UP_SUC = 9;
    public static final int FILE_UP_SUC = 10;

    public static final int AUDIO_PLAY_NONE = 11;
    public static final int AUDIO_PLAY_ING = 12;

    /**
     * Width in dip subtracted from the screen width to size the full-width spans: image success,
     * video and audio.
     */
    public static final int LENGTH = 55;
    /**
     * State code chosen by the factory and handed to the listener on click.
     */
    public int type;
    /**
     * Payload whose kind depends on the factory: a path String or Bitmap for images, a
     * MediaContent for video, the raw message for file and audio spans.
     */
    public Object obj;

    public interface OnTaskSpanClickListener
    {
        public void onTaskSpanClick(int type, Object obj);
    }

    /**
     * Only IMAGE_DN_ING and VIDEO_DN_ING are mapped; any other input returns 0, which matches no
     * state constant. Example: (VIDEO_DN_ING, false) gives VIDEO_DN_FAIL, -5.
     */
    public static int getDownloadResultType(int type, boolean isSuc)
    {
        int result = 0;
        if (type == IMAGE_DN_ING)
        {
            result = isSuc ? IMAGE_DN_SUC : IMAGE_DN_FAIL;
        }
        else if (type == VIDEO_DN_ING)
        {
            result = isSuc ? VIDEO_DN_SUC : VIDEO_DN_FAIL;
        }
        return result;
    }

    public static TaskSpan getDownloadSpan(Context context, int type, Object obj)
    {
        View view = View.inflate(context, R.layout.bbs_dn_tag, null);
        ImageView ivTip = (ImageView) view.findViewById(R.id.iv_tip);
        TextView tvTip = (TextView) view.findViewById(R.id.tv_tip);
        switch (type)
        {
            // Any other type snapshots the layout unchanged.
            case IMAGE_DN_ING:
                ivTip.setImageResource(R.drawable.loading_01);
                tvTip.setText(R.string.bbs_loading);
                break;
            case IMAGE_DN_FAIL:
                ivTip.setImageResource(R.drawable.bbs_img_load_failed);
                String prefix = context.getString(R.string.bbs_img_download_fail);
                String suffix = context.getString(R.string.uc_common_please_retry);
                // The retry part is coloured with an HTML font tag, which Html.fromHtml turns into
                // styled text.
                String text = prefix + "<font color = \"#f96868\">" + suffix + "</font>";
                tvTip.setText(Html.fromHtml(text));
                break;
        }
        // The drawable keeps the rendered view's natural size, unlike the screen-width spans
        // below.
        BitmapDrawable drawable = (BitmapDrawable) ViewUtil.convertViewToDrawable(view);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return new TaskSpan(drawable, type, obj);
    }

    /**
     * Returns null for any type other than the three image upload states, and for IMAGE_UP_SUC
     * when obj is not a Bitmap.
     */
    public static TaskSpan getImageSpan(Context context, int type, Object obj, int progress)
    {
        BitmapDrawable drawable = null;
        switch (type)
        {
            case IMAGE_UP_ING:
            {
                View view = View.inflate(context, R.layout.bbs_image_tag, null);
                ProImageView ivThumb = (ProImageView) view.findViewById(R.id.iv_thumb);
                // Here obj must be a file path String, or the cast throws; 1920 * 1080 is passed
                // to the thumbnail helper.
                ivThumb.setImageBitmap(ImageUtil.getImgThumb((String) obj, 1920 * 1080));
                // Progress is baked into the snapshot, so showing a new percentage needs a newly
                // built span.
                ivThumb.setProgress(progress);
                drawable = (BitmapDrawable) ViewUtil.convertViewToDrawable(view);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
                break;
            case IMAGE_UP_FAIL:
            {
                View view = View.inflate(context, R.layout.bbs_image_tag, null);
                ProImageView ivThumb = (ProImageView) view.findViewById(R.id.iv_thumb);
                TextView tvTip = (TextView) view.findViewById(R.id.tv_tip);
                ivThumb.setImageBitmap(ImageUtil.getImgThumb((String) obj, 1920 * 1080));
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setTextColor(context.getResources().getColor(R.color.grape_fruit));
                tvTip.setText(R.string.bbs_img_upload_fail);
                drawable = (BitmapDrawable) ViewUtil.convertViewToDrawable(view);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
                break;
            case IMAGE_UP_SUC:
            {
                // The bitmap is scaled to the content width while keeping its aspect ratio.
                // Example: a 1000x500 bitmap gives scale 0.5; with a 1080 px screen and dip2px
                // returning 165, width is 915 and height is 457.
                if (obj instanceof Bitmap)
                {
                    drawable = new BitmapDrawable((Bitmap) obj);
                    // Intrinsic sizes now follow the display density; context must be an Activity
                    // because of the cast on the next lines.
                    drawable.setTargetDensity(MyApplication.getInstance().getResources().getDisplayMetrics());
                    float imageH = drawable.getIntrinsicHeight();
                    float imageW = drawable.getIntrinsicWidth();
                    float scale = imageH / imageW;
                    int width = DeviceUtil.getScreenWidth((Activity) context) - DeviceUtil.dip2px(context, LENGTH);
                    int height = (int) (width * scale);
                    drawable.setBounds(0, 0, width, height);
                    // Returns at once; the null check after the switch covers the two in-progress
                    // and failed cases.
                    return new TaskSpan(drawable, type, obj);
                }
            }
                break;
        }
        if (drawable != null)
        {
            return new TaskSpan(drawable, type, obj);
        }
        return null;
    }

    /**
     * Returns null when mediaContent is null or the type is not one of the three video upload
     * states; every video span gets the same width-based box whatever the thumbnail's shape.
     */
    public static TaskSpan getVideoSpan(Context context, int type, MediaContent mediaContent, int percent)
    {
        if (mediaContent != null)
        {
            BitmapDrawable drawable = null;
            View view = View.inflate(context, R.layout.bbs_video_tag, null);
            ImageView ivThumb;
            ImageView ivPlay;
            ImageView ivEmpty;
            TextView tvTip;
            switch (type)
            {
                case VIDEO_UP_ING:
                    ivThumb = (ImageView) view.findViewById(R.id.iv_thumb);
                    tvTip = (TextView) view.findViewById(R.id.tv_tip);
                    // If no thumbnail can be decoded, the layout's default image stays.
                    Bitmap thumb = ImageUtil.getThumbFromBase64Data(mediaContent.media_thumb);
                    if (thumb != null)
                    {
                        ivThumb.setImageBitmap(thumb);
                    }
                    tvTip.setVisibility(View.VISIBLE);
                    tvTip.setTextColor(context.getResources().getColor(R.color.white));
                    if (percent > 0)
                    {
                        // Turns the percentage into bytes done. Example: media_filesize 10,000,000
                        // and percent 25 give 2,500,000, and both figures are formatted with 2
                        // decimals as "done/total". A percent of 0 or less shows the plain
                        // uploading text.
                        long finishSize = (long) (mediaContent.media_filesize * (percent / 100.0f));
                        tvTip.setText(context.getString(R.string.bbs_uploading_with_progress, StringUtil.getFileLength(
                                finishSize, 2) + "/" + StringUtil.getFileLength((long) (mediaContent.media_filesize),
                                2)));
                    }
                    else
                    {
                        tvTip.setText(R.string.bbs_uploading);
                    }
                    drawable = (BitmapDrawable) ViewUtil.convertViewToDrawable(view);
                    drawable.setTargetDensity(MyApplication.getInstance().getResources().getDisplayMetrics());
                    break;
                case VIDEO_UP_FAIL:
                    ivThumb = (ImageView) view.findViewById(R.id.iv_thumb);
                    tvTip = (TextView) view.findViewById(R.id.tv_tip);
                    Bitmap thumb1 = ImageUtil.getThumbFromBase64Data(mediaContent.media_thumb);
                    if (thumb1 != null)
                    {
                        ivThumb.setImageBitmap(thumb1);
                    }
                    tvTip.setVisibility(View.VISIBLE);
                    tvTip.setTextColor(context.getResources().getColor(R.color.grape_fruit));
                    tvTip.setText(R.string.bbs_video_upload_fail);
                    drawable = (BitmapDrawable) ViewUtil.convertViewToDrawable(view);
                    drawable.setTargetDensity(MyApplication.getInstance().getResources().getDisplayMetrics());
                    break;
                case VIDEO_UP_SUC:
                    ivThumb = (ImageView) view.findViewById(R.id.iv_thumb);
                    ivPlay = (ImageView) view.findViewById(R.id.iv_play);
                    ivEmpty = (ImageView) view.findViewById(R.id.iv_empty);
                    // Only the success state hides the empty placeholder and shows the play icon.
                    ivEmpty.setVisibility(View.GONE);
                    ivPlay.setVisibility(View.VISIBLE);
                    Bitmap thumb2 = ImageUtil.getThumbFromBase64Data(mediaContent.media_thumb);
                    if (thumb2 != null)
                    {
                        ivThumb.setImageBitmap(thumb2);
                    }
                    drawable = (BitmapDrawable) ViewUtil.convertViewToDrawable(view);
                    drawable.setTargetDensity(MyApplication.getInstance().getResources().getDisplayMetrics());
                    break;
                default:
                    return null;
            }
            int width = DeviceUtil.getScreenWidth((Activity) context) - DeviceUtil.dip2px(context, LENGTH);
            // Fixed ratio: a width of 915 gives a height of 549.
            int height = (int) (width * 0.6f);
            drawable.setBounds(0, 0, width, height);
            return new TaskSpan(drawable, type, mediaContent);
        }
        return null;
    }

    /**
     * The message must hold the "<bbs.media>" marker followed by JSON whose "data" object carries
     * file_name and size. The span is always FILE_UP_SUC and its payload is the raw message.
     */
    public static TaskSpan getFileSpan(Context context, String message)
    {
        View view = View.inflate(context, R.layout.bbs_file_listview_item, null);
        ImageView ivImg = (ImageView) view.findViewById(R.id.summary_document_iv);
        TextView tvName = (TextView) view.findViewById(R.id.summary_item_title_tv);
        TextView tvSize = (TextView) view.findViewById(R.id.summary_item_size_tv);
        TextView tvSuffix = (TextView) view.findViewById(R.id.summary_document_format_tv);
        ImageView ivMore = (ImageView) view.findViewById(R.id.iv_more);
        LinearLayout llContainer = (LinearLayout) view.findViewById(R.id.ll_container);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llContainer.getLayoutParams();
        // The margin and rounded background must be set before the snapshot, because the drawable
        // captures the view as it is then.
        layoutParams.topMargin = DeviceUtil.dip2px(context, 15.0f);
        llContainer.setLayoutParams(layoutParams);
        llContainer.setBackgroundResource(R.drawable.common_white_corner_6dp_bg);

        // The font is loaded from assets again on every call.
        tvSuffix.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/DIN Condensed Bold.ttf"));
        try
        {
            // Uses the text after the first marker. Only JSONException is caught; then the card is
            // still rendered, with whatever fields were set before the error.
            String[] array = message.split("<bbs.media>");
            String jsonStr = array[1];
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONObject dataObj = jsonObj.optJSONObject("data");
            String fileName = dataObj.optString("file_name");
            // A missing size gives 0 and a missing file_name gives an empty string, because of the
            // opt getters.
            long fileSize = dataObj.optLong("size");
            ivMore.setVisibility(View.GONE);
            AvatarUtil.setFileIcon(ivImg, tvSuffix, fileName);
            tvName.setText(fileName);
            tvSize.setText(StringUtil.getFileLength(fileSize));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        BitmapDrawable drawable = (BitmapDrawable) ViewUtil.convertViewToDrawable(view);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return new TaskSpan(drawable, FILE_UP_SUC, message);
    }

    /**
     * AUDIO_PLAY_ING draws the playing bar from the caller's position and time. AUDIO_PLAY_NONE
     * reads the duration from the message JSON. Any other type renders the layout unchanged, and
     * the message is kept as the payload.
     */
    public static TaskSpan getAudioSpan(Context context, int type, String message, String time, int position)
    {
        View view = View.inflate(context, R.layout.bbs_audio_bar_tag, null);
        LinearLayout llBg = (LinearLayout) view.findViewById(R.id.ll_bg);
        ImageView ivPlay = (ImageView) view.findViewById(R.id.iv_play);
        ImageView ivStop = (ImageView) view.findViewById(R.id.iv_stop);
        TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
        ProgressBar pvProgress = (ProgressBar) view.findViewById(R.id.progress_bar);
        switch (type)
        {
            case AUDIO_PLAY_ING:
                pvProgress.setProgress(position);
                ivPlay.setVisibility(View.GONE);
                ivStop.setVisibility(View.VISIBLE);
                llBg.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.blue_bg_50dp_corner_no_border));
                tvTime.setTextSize(12);
                tvTime.setText(time);
                break;
            case AUDIO_PLAY_NONE:
                try
                {
                    String[] array = message.split("<bbs.media>");
                    String jsonStr = array[1];
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONObject dataObj = jsonObj.optJSONObject("data");
                    int duration = dataObj.optInt("duration");
                    tvTime.setTextSize(15);
                    // The duration is in milliseconds and is divided by 1000 before formatting.
                    // Example: 65000 becomes 65 seconds.
                    tvTime.setText(DateUtil.getDurationTime(duration / 1000, false));
                    pvProgress.setProgress(0);
                    ivPlay.setVisibility(View.VISIBLE);
                    ivStop.setVisibility(View.GONE);
                    llBg.setBackgroundDrawable(context.getResources().getDrawable(
                            R.drawable.grey_bg_50dp_corner_no_border));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;
        }
        BitmapDrawable drawable = (BitmapDrawable) ViewUtil.convertViewToDrawable(view);
        drawable.setTargetDensity(MyApplication.getInstance().getResources().getDisplayMetrics());
        int width = DeviceUtil.getScreenWidth((Activity) context) - DeviceUtil.dip2px(context, LENGTH);
        // The ratio is about 4/15; a width of 915 gives a height of 244.
        int height = (int) (width * 0.26666668f);
        drawable.setBounds(0, 0, width, height);
        return new TaskSpan(drawable, type, message);
    }

    /**
     * The span covers the whole message, so the drawable takes the place of all its text. With
     * EXCLUSIVE_EXCLUSIVE, text typed at either edge is not covered, and an empty message gives a
     * zero-length span.
     */
    public static SpannableString getSpannableString(TaskSpan span, String message)
    {
        SpannableString sb;
        sb = new SpannableString(message);
        sb.setSpan(span, 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Private, so spans are built only through the static factories.
     */
    private TaskSpan(Drawable d, int type, Object obj)
    {
        super(d);
        this.type = type;
        this.obj = obj;
    }

    /**
     * ImageSpan has no click callback, so this runs only when called directly; it forwards this
     * span's type and payload to the shared listener, if one is set.
     */
    public void onClick(View widget)
    {
        if (onTaskSpanClickListener != null)
        {
            onTaskSpanClickListener.onTaskSpanClick(type, obj);
        }
    }

    public static void setOnTaskSpanClickListener(OnTaskSpanClickListener listener)
    {
        // Replaces the listener for every existing and future span; passing null turns clicks off.
        onTaskSpanClickListener = listener;
    }
}
