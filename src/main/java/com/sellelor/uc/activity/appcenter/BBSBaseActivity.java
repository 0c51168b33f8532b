/*
 * Shows one sub-task of a BBS task: it reads the sub-task id from the intent, looks the sub-task
 * up in BBSTaskHelper, and fills a shared header, title, audit view and bottom bar. A JSON
 * description array is turned into child views of descLayout (text, audio bars, file rows, images
 * and video thumbnails). A collapse arrow animates descLayout between a 250dp height and the
 * measured content height. The screen switches between feedback mode and approval-record mode, and
 * the back button's tag records which mode is active. Subclasses call initViews before
 * bindClickListeners and initData, because both dereference the views it binds. DataLoadTask saves
 * answers off the main thread and writes the returned status and reply id back into subTask.
 */
package com.sellelor.uc.activity.appcenter;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sellelor.external.common.FSBitmapDownloader;
import com.sellelor.external.common.FSDownloader;
import com.sellelor.external.touchgallery.TouchView.InputStreamWrapper;
import com.sellelor.external.touchgallery.TouchView.InputStreamWrapper.InputStreamProgressListener;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.appcenter.BBSAudioBar.OnAudioBarListener;
import com.sellelor.uc.activity.chat.FileReceiveActivity;
import com.sellelor.uc.activity.chat.VideoPlayActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.DimenUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.widget.SildingFinishLayout;
import com.sellelor.uc.biz.appcenter.BBSConstants;
import com.sellelor.uc.biz.appcenter.BBSManager;
import com.sellelor.uc.biz.appcenter.BBSSubTask;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BBSBaseActivity extends BaseActivity implements OnClickListener
{
    /**
     * Tag passed to every LogUtil call in this class and its subclasses.
     */
    protected static String logTag = "BBSBaseActivity";

    /**
     * Set to this in onCreate; initData also casts it to Activity to read the screen width.
     */
    protected Context activityContext;

    /**
     * Resolved in initData from subTaskId. When the lookup fails the activity finishes, so the
     * other methods here dereference it on the assumption that initData succeeded.
     */
    protected BBSSubTask subTask;

    /**
     * Read from the "extra_bbs_sub_task_id" intent extra, and 0 when the extra is absent.
     */
    protected long subTaskId;

    /**
     * Set once any "image" element appears in the description; requestDescHeight then skips its
     * automatic collapse.
     */
    protected boolean hasImages;
    
    /**
     * Holds "update" or "delete"; initData starts it at "update" and the setters below switch it.
     */
    protected String editMode;

    /**
     * Registered in onCreate and unregistered in onDestroy, so its lifetime matches the activity.
     */
    protected BroadcastReceiver netReceiver;

    protected BroadcastReceiver secondReceiver;

    /**
     * Created lazily on the first disconnect and shown again on later ones instead of being
     * rebuilt.
     */
    protected Dialog netChangeDialog;
    
    /**
     * Its tag always mirrors the drawable it shows: common_backbtn means approval-record mode, any
     * other value means feedback mode. onClick and onBackPressed branch on it.
     */
    protected ImageView backButton;

    protected TextView titleView;

    /**
     * Stays false until initData runs, so connectivity broadcasts that arrive earlier are ignored
     * by onNetworkChanged.
     */
    protected boolean editable;

    protected boolean feedbackMode;

    /**
     * Width in pixels, also copied into BBSConstants.SCREEN_WIDTH; images are scaled to it.
     */
    protected int screenWidth;
    
    protected TextView optionText;
    
    protected View optionButton;

    protected TextView numView;

    protected TextView taskTitleView;

    protected TextView descView;

    protected TextView dateView;

    protected View bottomBar;

    protected Button preButton;

    protected Button nextButton;

    protected Button redoButton;
    
    protected LinearLayout descLayout;
    
    protected View arrowView;
    
    protected boolean pending;

    /**
     * True from DataLoadTask.onPreExecute until onSaveResult.
     */
    protected boolean loading;
    
    protected boolean previewMode;
    
    protected View auditView;

    /**
     * Created in initData; ImageLoadTask uses it to fetch remote images that are not cached
     * locally.
     */
    protected FSDownloader downloader;
    
    /**
     * Full content height of descLayout measured by requestDescHeight; it is the expanded end of
     * the collapse animation.
     */
    private int descHeight;

    /**
     * Collapsed height in pixels (250dp). It is also the threshold at or above which the arrow is
     * shown.
     */
    private int MIN_HEIGHT = DimenUtil.dp2px(250);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The receiver is registered here, before any view exists, and is paired with
        // unregisterReceiver in onDestroy.
        super.onCreate(savedInstanceState);
        activityContext = this;
        registerNetReceiver();
    }

    /**
     * findViewById returns null for ids absent from the subclass layout. dateView, descLayout and
     * arrowView are null-checked later and so may be missing; the other views are used unchecked.
     */
    protected void initViews()
    {
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        optionText = (TextView) findViewById(R.id.common_option_tv);
        optionButton = findViewById(R.id.common_option_btn);
        optionButton.setVisibility(View.INVISIBLE);
        titleView = (TextView) findViewById(R.id.common_title_tv);
        numView = (TextView) findViewById(R.id.tv_num);
        taskTitleView = (TextView) findViewById(R.id.tv_title);
        descView = (TextView) findViewById(R.id.tv_desc);
        dateView = (TextView) findViewById(R.id.tv_date);
        auditView = findViewById(R.id.ibroad_audit);
        bottomBar = findViewById(R.id.bottom_bar);
        preButton = (Button) findViewById(R.id.btn_pre);
        nextButton = (Button) findViewById(R.id.btn_next);
        redoButton = (Button) findViewById(R.id.btn_redo);
        descLayout = (LinearLayout) findViewById(R.id.ll_desc);
        arrowView = findViewById(R.id.arrow);
        
        // The screen starts with the feedback look. The tag is set together with the image because
        // onClick and onBackPressed read the tag, not the drawable.
        backButton.setVisibility(View.VISIBLE);
        optionText.setVisibility(View.GONE);
        backButton.setImageResource(R.drawable.head_cancel_black_btn);
        backButton.setTag(R.drawable.head_cancel_black_btn);
        titleView.setText(R.string.uc_bbs_task_feedback);
        optionText.setTextColor(getResources().getColor(R.color.common_text_color));
        optionText.setText(R.string.bbs_show_approval);
        optionText.setTextSize(15f);
    }

    /**
     * Every listener goes to onClick, so the views must already be bound by initViews.
     */
    protected void bindClickListeners()
    {
        backButton.setOnClickListener(this);
        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        optionText.setOnClickListener(this);
    }

    protected void initData()
    {
        // Stored both locally and in BBSConstants for code that reads the static value.
        screenWidth = DeviceUtil.getScreenWidth((Activity) activityContext);
        BBSConstants.SCREEN_WIDTH = screenWidth;

        downloader = new FSBitmapDownloader();
        // The downloader's file size cap comes from DeviceUtil.getMemorySizeOfApp with a 0.125f
        // factor.
        downloader.updateMaxFileSize(DeviceUtil.getMemorySizeOfApp(activityContext, 0.125f));
        
        editMode = "update";

        Intent intent = getIntent();
        subTaskId = intent.getLongExtra("extra_bbs_sub_task_id", 0l);
        subTask = BBSTaskHelper.getInstance().getSubTaskByUid(subTaskId);
        // Finishing here skips the rest of initData, so titles, description and bottom bar stay
        // unset for a missing sub-task.
        if (subTask == null)
        {
            LogUtil.e(logTag, "initData -> get subTask error, this activity must finish. subTask id = " + subTaskId);
            finish();
            return;
        }
        LogUtil.i(logTag, "initData -> current subTask = " + subTask.toString());

        // The number shown is 1-based: the third item in the data set shows "3". A sub-task not in
        // the set gives indexOf -1 and shows "0".
        String indexStr = String.valueOf(BBSTaskHelper.getInstance().getDataSet().indexOf(subTask) + 1);
        numView.setText(indexStr);
        if (subTask.isRequired)
        {
            // The span covers only index 0 to 1, so only the leading "*" turns red; for title
            // "Name" the text is "* Name".
            SpannableString span = new SpannableString("* " + subTask.title);
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.delete_red)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            taskTitleView.setText(span);
        }
        else
        {
            taskTitleView.setText(subTask.title);
        }

        //Desc数据有可能为null
        if (!TextUtils.isEmpty(subTask.description) && descLayout != null)
        {
            initDescView(activityContext, descLayout, subTask.description);
        }

        previewMode = BBSTaskHelper.getInstance().isPreview();
        // Editing needs all three: the sub-task allows editing, preview mode is off, and canModify
        // is set.
        editable = subTask.canEdit() && !previewMode && subTask.canModify;

        // BBSTaskHelper decides visibility and text of the pre, next and redo buttons and the
        // audit result for this sub-task.
        BBSTaskHelper.getInstance().initBottomBar(preButton, nextButton, redoButton, subTask);
        BBSTaskHelper.getInstance().setAuditResult(auditView, subTask);
    }

    private void registerNetReceiver()
    {
        // getActiveNetworkInfo can return null when no network is active; the null is passed
        // through and onNetworkChanged treats it as disconnected.
        netReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                onNetworkChanged(activeNetInfo, context);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netReceiver, filter);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.common_back_btn:
                // The tag was set in initViews, so unboxing the Integer here does not meet a null.
                int drawableId = (Integer) backButton.getTag();
                // In approval-record mode the back arrow returns to feedback mode instead of
                // leaving the screen.
                if (R.drawable.common_backbtn == drawableId)
                {
                    enterFeedbackMode();
                }
                else
                {
                    onBackPressed();
                }
                break;

            case R.id.common_option_tv:
                enterApprovalRecordMode();
                break;
                
            case R.id.btn_redo:
                // An expired task only shows an alert; redo enters feedback mode only while the
                // task is still open.
                if (BBSTaskHelper.getInstance().isExpired())
                {
                    PromptUtil.showCustomAlertMessage(null, getString(R.string.uc_bbs_task_delayed_cannot_commit_alert), getString(R.string.uc_common_ok), null, activityContext, null, null, true);
                }
                else
                {
                    enterFeedbackMode();
                }
                break;

            case R.id.btn_pre:
            // The clicked button's id becomes the result code, so finishWithResult can tell
            // previous from next.
            case R.id.btn_next:
                finishWithResult(v.getId());
                break;

            default:
                break;
        }
    }
    
    /**
     * The inverse of enterApprovalRecordMode: it shows the bottom bar and the "show approval"
     * option and hides the audit view and redo button. Subclasses react last, through
     * onModeChanged.
     */
    protected void enterFeedbackMode()
    {
        feedbackMode = true;
        bottomBar.setVisibility(View.VISIBLE);
        auditView.setVisibility(View.GONE);
        optionText.setVisibility(View.VISIBLE);
        optionButton.setVisibility(View.INVISIBLE);
        redoButton.setVisibility(View.GONE);
        
        if (dateView != null)
        {
            dateView.setVisibility(View.GONE);
        }
        
        titleView.setText(R.string.uc_bbs_task_feedback);
        backButton.setImageResource(R.drawable.head_cancel_black_btn);
        // Updating the tag together with the image is what makes the next back press leave the
        // screen.
        backButton.setTag(R.drawable.head_cancel_black_btn);
        
        if (dateView != null)
        {
            dateView.setVisibility(View.GONE);
        }
        
        onModeChanged();
    }
    
    /**
     * Shows the audit result and the approval time, and switches the back button to an arrow whose
     * tag turns back presses into a return to feedback mode.
     */
    protected void enterApprovalRecordMode()
    {
        feedbackMode = false;
        bottomBar.setVisibility(View.GONE);
        auditView.setVisibility(View.VISIBLE);
        optionText.setVisibility(View.GONE);
        redoButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.bbs_approval_record);
        backButton.setImageResource(R.drawable.common_backbtn);
        backButton.setTag(R.drawable.common_backbtn);
        if (dateView != null)
        {
            dateView.setVisibility(View.VISIBLE);
            // The format is chosen by UI language; subTask.auditAt is passed to
            // DateUtil.formatTimeByUnix and the result fills the approval-time string.
            boolean isEn = "en".equals(DeviceUtil.getLanguage(activityContext));
            String timeFormat = isEn ? "yyyy-MM-dd HH:mm" : "yyyy年MM月dd日 HH:mm";
            String date = DateUtil.formatTimeByUnix(timeFormat, subTask.auditAt);
            dateView.setText(getString(R.string.bbs_task_approval_time, date));
            // INVISIBLE keeps the button's space in the header while GONE removes it; the English
            // layout drops it.
            optionButton.setVisibility(isEn ? View.GONE : View.INVISIBLE);
        }
        
        onModeChanged();
    }
    
    /**
     * Hook called at the end of both mode switches, after all shared views have been updated.
     */
    protected void onModeChanged()
    {
        
    }

    /**
     * editMode is only read back through isUpdateMode and isDeleteMode below.
     */
    protected void setDeleteMode()
    {
        editMode = "delete";
    }
    
    protected void setUpdateMode()
    {
        editMode = "update";
    }
    
    protected boolean isUpdateMode()
    {
        return editMode == "update";
    }
    
    protected boolean isDeleteMode()
    {
        return editMode == "delete";
    }

    /**
     * Read-only screens never show the dialog, since nothing can be saved from them.
     */
    protected void onNetworkChanged(NetworkInfo netInfo, Context context)
    {
        if (!editable)
        {
            return;
        }

        // A null netInfo counts as disconnected, as does a network that is present but not
        // connected.
        boolean netState = netInfo != null && netInfo.isConnected();
        if (netState)
        {
            hideNetChangeDialog();
        }
        else
        {
            showNetChangeDialog(context);
        }

        LogUtil.i(logTag, "onReceive -> network state changed, is connected = " + netState);
    }

    /**
     * The isShowing check makes this safe to call when no dialog exists yet or it is already
     * dismissed.
     */
    private void hideNetChangeDialog()
    {
        if (netChangeDialog != null && netChangeDialog.isShowing())
        {
            netChangeDialog.dismiss();
        }
    }

    /**
     * Hiding first means repeated disconnect broadcasts reuse the one dialog instead of stacking
     * new ones.
     */
    private void showNetChangeDialog(final Context context)
    {
        hideNetChangeDialog();
        if (netChangeDialog != null)
        {
            netChangeDialog.show();
        }
        else
        {
            // The dialog returned by PromptUtil is kept so later disconnects can show it again.
            netChangeDialog = PromptUtil.showCustomAlertMessage(null, getString(R.string.uc_bbs_audio_task_no_net_tip), getString(R.string.uc_common_ok), null, activityContext, null, null, true);
        }
    }

    /**
     * The system back key follows the same tag rule as the header button; leaving passes result
     * code 0.
     */
    @Override
    public void onBackPressed()
    {
        int drawableId = (Integer) backButton.getTag();
        if (R.drawable.common_backbtn == drawableId)
        {
            enterFeedbackMode();
        }
        else
        {
            finishWithResult(0);
        }
    }

    /**
     * Receives btn_pre or btn_next as the code from those buttons, and 0 from back presses and the
     * swipe gesture.
     */
    protected abstract void finishWithResult(int resultCode);

    /**
     * Called by DataLoadTask after each save, whether or not it succeeded, with the position the
     * task was created with.
     */
    protected abstract void onDataSaved(ReturnMessage message, int position);

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // The swipe always finishes through finishWithResult(0): it hides the keyboard, resets the
        // layout's finish flag and, unlike onBackPressed, does not check the mode.
        getSildingFinishLayout().setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener()
        {
            @Override
            public void onSildingFinish()
            {
                hideInputMethodPanel();
                getSildingFinishLayout().setFinish(false);
                finishWithResult(0);
            }
        });
    }

    /**
     * desc is a JSON array of objects with "type" and "data"; each element becomes a child view
     * appended in array order. A parse error is logged and leaves whatever was already added.
     */
    private void initDescView(Context context, final LinearLayout descLayout, String desc)
    {
        try
        {
            JSONArray descArray = new JSONArray(desc);
            // An empty array hides the whole description area and skips the arrow setup.
            if (descArray.length() == 0)
            {
                descLayout.setVisibility(View.GONE);
                return;
            }
            else
            {
                descLayout.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < descArray.length(); i++)
            {
                JSONObject element = descArray.getJSONObject(i);
                String type = element.optString("type");
                // optString returns an empty string for a missing key; that matches none of the
                // branches below, so elements without a type add nothing.
                if (type == null)
                    continue;
                else if (type.equals("text"))
                {
                    JSONObject data = element.optJSONObject("data");
                    if (data != null)
                    {
                        String content = data.optString("text");
                        TextView tv = new TextView(context);
                        tv.setText(content);
                        tv.setTextSize(15f);
                        tv.setTextColor(context.getResources().getColor(R.color.doc_comment_content_color));

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Every element except the last gets a 15dp gap: for three elements,
                        // indexes 0 and 1 get the margin and index 2 does not.
                        if (i != descArray.length() - 1)
                        {
                            params.bottomMargin = DimenUtil.dp2px(15);
                        }
                        tv.setLayoutParams(params);
                        descLayout.addView(tv);
                    }
                }
                else if (type.equals("audio"))
                {
                    JSONObject data = element.optJSONObject("data");
                    if (data != null)
                    {
                        final String audioDownUrl = data.optString("src");
                        if (!TextUtils.isEmpty(audioDownUrl))
                        {
                            // The duration is given in milliseconds and the bar takes seconds:
                            // 65000 becomes 65.
                            final int duration = data.optInt("duration");
                            final BBSAudioBar audioBar = new BBSAudioBar(context);
                            audioBar.setUrl(audioDownUrl);
                            audioBar.setDuration(duration / 1000);
                            audioBar.setOnAudioBarListener(new OnAudioBarListener()
                            {
                                @Override
                                public void onAudioProgressUpdate(int newProgress, int newDuration, int audioState)
                                {
                                }

                                @Override
                                public void onAudioPlay(boolean autoPlay, boolean firstPlay)
                                {
                                    // Tagging this bar with its own url first lets releaseAudio
                                    // skip it while stopping every other bar, so only one
                                    // description clip plays at a time.
                                    audioBar.setTag(audioDownUrl);
                                    releaseAudio(audioDownUrl, descLayout);
                                    if (firstPlay)
                                    {
                                        audioBar.setDuration(duration / 1000);
                                    }
                                }
                            });

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            if (i != descArray.length() - 1)
                            {
                                params.bottomMargin = DimenUtil.dp2px(15);
                            }
                            audioBar.setLayoutParams(params);
                            descLayout.addView(audioBar);
                        }
                    }
                }
                else if (type.equals("file"))
                {
                    JSONObject data = element.optJSONObject("data");
                    if (data != null)
                    {
                        final String fileDownUrl = data.optString("src");
                        if (!TextUtils.isEmpty(fileDownUrl))
                        {
                            // A "local" file type opens through previewFsFile; any other value
                            // goes to previewCloudFile.
                            final String fileType = data.optString("type");
                            final String fileName = data.optString("file_name");
                            final long fileSize = data.optLong("size");

                            View view = View.inflate(context, R.layout.bbs_file_listview_item, null);
                            ImageView iconIv = (ImageView) view.findViewById(R.id.summary_document_iv);
                            TextView titleTv = (TextView) view.findViewById(R.id.summary_item_title_tv);
                            TextView sizeTv = (TextView) view.findViewById(R.id.summary_item_size_tv);
                            TextView formatTv = (TextView) view.findViewById(R.id.summary_document_format_tv);
                            ImageView moreIv = (ImageView) view.findViewById(R.id.iv_more);
                            LinearLayout llContainer = (LinearLayout) view.findViewById(R.id.ll_container);

                            // The condensed font from assets is used for the format label on each
                            // file row.
                            Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/DIN Condensed Bold.ttf"); //字体
                            formatTv.setTypeface(typeFace);
                            moreIv.setVisibility(View.GONE);

                            // AvatarUtil picks the icon and format label from the file name.
                            AvatarUtil.setFileIcon(iconIv, formatTv, fileName);
                            titleTv.setText(fileName);
                            sizeTv.setText(StringUtil.getFileLength(fileSize));

                            llContainer.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    if ("local".equals(fileType))
                                    {
                                        previewFsFile(fileDownUrl, fileName, fileSize);
                                    }
                                    else
                                    {
                                        previewCloudFile(fileDownUrl.toString());
                                    }
                                }
                            });

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            if (i != descArray.length() - 1)
                            {
                                params.bottomMargin = DimenUtil.dp2px(15);
                            }
                            view.setLayoutParams(params);
                            descLayout.addView(view);
                        }
                    }
                }
                else if (type.equals("image"))
                {
                    // Before looking at the URL, scan the remaining elements to learn whether this
                    // image is the final one. For [image, text, image] the first image gets false
                    // and the second gets true. The last image triggers the collapse check after
                    // it loads.
                    hasImages = true;
                    boolean isLastImage = true;
                    for (int j = i + 1; j < descArray.length(); j++)
                    {
                        JSONObject tmpObj = descArray.getJSONObject(j);
                        if (tmpObj.optString("type") != null && tmpObj.optString("type").equals("image"))
                        {
                            isLastImage = false;
                        }
                    }

                    JSONObject data = element.optJSONObject("data");
                    if (data != null)
                    {
                        String imgDownUrl = data.optString("src");
                        if (!TextUtils.isEmpty(imgDownUrl))
                        {
                            ImageView imageView = new ImageView(context);
                            imageView.setScaleType(ScaleType.CENTER_CROP);
                            // The view is added at a fixed 190dp height with a default bitmap;
                            // ImageLoadTask later resizes it to the image's aspect ratio.
                            descLayout.addView(imageView);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtil.dp2px(190));
                            if (i != descArray.length() - 1)
                            {
                                params.bottomMargin = DimenUtil.dp2px(15);
                            }
                            imageView.setLayoutParams(params);
                            imageView.setImageBitmap(AvatarUtil.getDefaultBBSImgBitmap());
                            // The argument order (url, view, isLastImage) must match the casts in
                            // ImageLoadTask.loadImage.
                            new ImageLoadTask().execute(imgDownUrl, imageView, isLastImage);
                        }
                    }
                }
                else if (type.equals("video"))
                {
                    JSONObject data = element.optJSONObject("data");
                    if (data != null)
                    {
                        final String mediaDownUrl = data.optString("src");
                        if (!TextUtils.isEmpty(mediaDownUrl))
                        {
                            String thumb = data.optString("thumb");
                            int duration = data.optInt("duration");
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            if (i != descArray.length() - 1)
                            {
                                params.bottomMargin = DimenUtil.dp2px(15);
                            }
                            View videoLayout = View.inflate(context, R.layout.bbs_video_desc, null);
                            ImageView thumbImg = (ImageView) videoLayout.findViewById(R.id.iv_thumb);
                            ImageView playImg = (ImageView) videoLayout.findViewById(R.id.iv_play);
                            playImg.setVisibility(View.VISIBLE);
                            // ImageUtil.getThumbFromBase64Data turns the thumb field into a
                            // bitmap; when that yields null the default album icon is shown.
                            Bitmap bitmap = ImageUtil.getThumbFromBase64Data(thumb);
                            if (bitmap != null)
                            {
                                thumbImg.setImageBitmap(bitmap);
                            }
                            else
                            {
                                thumbImg.setImageResource(R.drawable.albums_default_icon);
                            }

                            final MediaContent content = new MediaContent();
                            content.media_down_url = mediaDownUrl;
                            content.media_thumb = thumb;
                            // Milliseconds converted to seconds, as for audio.
                            content.media_duration = duration / 1000;
                            content.media_type = ChatMediaType.MediaTypeVideo;

                            playImg.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // A null url equals no bar's tag, so this stops every audio
                                    // bar before the video starts.
                                    releaseAudio(null, descLayout);
                                    playVideo(content, null);
                                }
                            });

                            videoLayout.setLayoutParams(params);
                            descLayout.addView(videoLayout);
                        }
                    }
                }
            }
            
            // Layouts without an arrow are never collapsed and never measured.
            if (arrowView == null)
            {
                return;
            }
            
            // The description starts expanded, so the arrow starts pointing up; the tag mirrors
            // the drawable so the click handler can read the state.
            final ImageView arrowImg = (ImageView) arrowView.findViewById(R.id.iv_arrow);
            final TextView arrowText = (TextView) arrowView.findViewById(R.id.tv_arrow);
            arrowImg.setImageResource(R.drawable.bbs_arrow_up);
            arrowImg.setTag(R.drawable.bbs_arrow_up);
            arrowText.setText(R.string.bbs_task_click_to_pack_up);
            arrowView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // An up arrow means the layout is expanded and this click collapses it from
                    // descHeight to MIN_HEIGHT; a down arrow means the reverse.
                    int tag = (Integer) arrowImg.getTag();
                    final ViewGroup.LayoutParams params = descLayout.getLayoutParams();
                    ValueAnimator animator = null;
                    if (tag == R.drawable.bbs_arrow_up)
                    {
                        arrowImg.setImageResource(R.drawable.bbs_arrow_down);
                        arrowImg.setTag(R.drawable.bbs_arrow_down);
                        arrowText.setText(R.string.bbs_task_click_to_spread);
                        // 收缩
                        animator = ValueAnimator.ofInt(descHeight, MIN_HEIGHT);
                    }
                    else
                    {
                        arrowImg.setImageResource(R.drawable.bbs_arrow_up);
                        arrowImg.setTag(R.drawable.bbs_arrow_up);
                        arrowText.setText(R.string.bbs_task_click_to_pack_up);
                        // 展开
                        animator = ValueAnimator.ofInt(MIN_HEIGHT, descHeight);
                    }

                    // Over 300ms the layout height is set on every frame, reusing the same params
                    // object, which moves the views below it smoothly.
                    animator.setDuration(300);
                    animator.addUpdateListener(new AnimatorUpdateListener()
                    {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation)
                        {
                            int value = (Integer) animation.getAnimatedValue();
                            params.height = value;
                            descLayout.setLayoutParams(params);
                        }
                    });
                    animator.start();
                }
            });
            // Measures only after all children are added, so the measured height covers every
            // description element.
            requestDescHeight(descLayout);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            LogUtil.e(logTag, "initDescView -> JSONException, desc = %s", desc);
        }
    }

    /**
     * Only direct children of descLayout are checked. Any BBSAudioBar whose tag is not a String
     * equal to url is stopped, so a null url stops them all.
     */
    private void releaseAudio(String url, LinearLayout descLayout)
    {
        int count = descLayout.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View view = descLayout.getChildAt(i);
            if (view instanceof BBSAudioBar)
            {
                BBSAudioBar audioBar = (BBSAudioBar) view;
                if (audioBar.getTag() instanceof String && audioBar.getTag().equals(url))
                {
                    continue;
                }

                audioBar.stopVoice();
            }
        }
    }

    /**
     * Called once after the description is built and again after each image resizes, since the
     * content height changes each time.
     */
    private void requestDescHeight(final LinearLayout descLayout)
    {
        if (arrowView == null )
        {
            return;
        }
        
        descLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Posting defers this until after a layout pass, so the width is known. The full
                // content height is measured, since a collapsed layout's own height is only 250dp.
                descLayout.measure(View.MeasureSpec.makeMeasureSpec(descLayout.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                descHeight = descLayout.getMeasuredHeight();
                // For example, content measuring 400dp is at least 250dp and shows the arrow;
                // 200dp hides it because collapsing would not shorten it.
                if (descHeight >= MIN_HEIGHT)
                {
                    arrowView.setVisibility(View.VISIBLE);
                }
                else
                {
                    arrowView.setVisibility(View.GONE);
                }

                // 当高度大于限定高度时，默认是收缩显示，若有图片则不默认收缩
                if (!hasImages && arrowView.getVisibility() == View.VISIBLE)
                {
                    // Without images this runs once, from the expanded start state, so the
                    // simulated click collapses the text.
                    arrowView.performClick();
                }
            }
        });
    }
    
    /**
     * Used after a save whose response carries no status; only status 2 is changed to 9 and every
     * other status is kept.
     */
    protected void updateSubTaskStatus()
    {
        if (subTask.status == 2)
            subTask.status = 9;
    }

    /**
     * Resets every audio bar in the description when the activity is destroyed.
     */
    private void destroyDescView(LinearLayout descLayout)
    {
        int count = descLayout.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View view = descLayout.getChildAt(i);
            if (view instanceof BBSAudioBar)
            {
                BBSAudioBar audioBar = (BBSAudioBar) view;
                audioBar.reset();
            }
        }
    }

    public void previewCloudFile(String url)
    {

    }

    /**
     * Packs url, title and size into a DocumentInfo and opens FileReceiveActivity with the
     * "extra_from_bbs" flag set.
     */
    public void previewFsFile(String url, String title, long size)
    {
        DocumentInfo docInfo = new DocumentInfo();
        docInfo.size = size;
        docInfo.title = title;
        docInfo.url = url;
        Intent intent = new Intent(activityContext, FileReceiveActivity.class);
        intent.putExtra("extra_from_bbs", true);
        intent.putExtra("extra_data", docInfo);
        startActivity(intent);
    }

    /**
     * A non-empty filePath replaces the remote URL. Only the URL and the video type are copied
     * into the message passed to VideoPlayActivity.
     */
    public void playVideo(final MediaContent mediaContent, String filePath)
    {
        if (mediaContent == null)
        {
            LogUtil.e(logTag, "playVideo -> error, mediaContent is null!");
            return;
        }

        final Message msg = new Message();

        MediaContent imageSource = new MediaContent();
        imageSource.media_down_url = TextUtils.isEmpty(filePath) ? mediaContent.media_down_url : filePath;
        imageSource.media_type = ChatMediaType.MediaTypeVideo;
        msg.content = imageSource;

        Intent videoIntent = new Intent(activityContext, VideoPlayActivity.class);
        videoIntent.putExtra("extra_message", msg);
        startActivity(videoIntent);
    }

    /**
     * Saves one sub-task's answers; position is carried through unchanged to onDataSaved so the
     * subclass knows which step was saved.
     */
    public class DataLoadTask extends AsyncTask<JSONArray, Integer, ReturnMessage>
    {
        int position;

        public DataLoadTask(int position)
        {
            this.position = position;
        }

        @Override
        protected void onPreExecute()
        {
            loading = true;
        }

        @Override
        protected ReturnMessage doInBackground(JSONArray... params)
        {
            // Runs on the background thread; subclasses can override saveSubTask and onSaveResult
            // to change what is sent or how results are handled.
            return saveSubTask(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            onSaveResult(result);
        }

        protected ReturnMessage saveSubTask(JSONArray... params)
        {
            // params[0] is the answer array. The reply ids come from subTask, so a save after a
            // successful one uses the id that onSaveResult stored.
            return BBSManager.getInstance().saveBBSSubTask(subTask.taskId, subTaskId, subTask.replyId, subTask.subTaskReplyId, params[0]);
        }

        protected void onSaveResult(ReturnMessage result)
        {
            loading = false;
            // On success the body is read as a JSONObject. A server "status" replaces the local
            // status; otherwise updateSubTaskStatus adjusts it. optLong gives 0 when "id" is
            // absent.
            if (result.isSuccessFul())
            {
                JSONObject resultObj = (JSONObject) result.body;
                if (resultObj.has("status"))
                {
                    subTask.status = resultObj.optInt("status");
                }
                else
                {
                    updateSubTaskStatus();
                }
                subTask.subTaskReplyId = resultObj.optLong("id");
            }

            // Called on failure too, so subclasses must check the result themselves.
            onDataSaved(result, position);
        }
    }

    @Override
    protected void onDestroy()
    {
        LogUtil.i(logTag, "onDestroy");
        // The null check covers a receiver that was never created; registration otherwise happens
        // in onCreate.
        if (netReceiver != null)
        {
            unregisterReceiver(netReceiver);
        }

        // Stops and resets the description's audio bars before the activity goes away.
        if (descLayout != null)
        {
            destroyDescView(descLayout);
        }

        super.onDestroy();
    }

    protected void resetSlidingFinish()
    {
        // Puts the swipe-to-finish layout back at its starting scroll position.
        getSildingFinishLayout().scrollOrigin();
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout()
    {
        return true;
    }

    /**
     * Hook called after an image load resizes its view; for the last image it is called twice.
     */
    protected void onDescContentChanged()
    {

    }

    /**
     * The fields are filled by loadImage on the background thread and read by showBitmap on the
     * main thread after doInBackground returns.
     */
    private class ImageLoadTask extends AsyncTask<Object, Integer, Bitmap>
    {
        private ImageView imageView;

        private String url;

        private String localPath;
        
        private boolean isLastImage;

        @Override
        protected Bitmap doInBackground(Object... params)
        {
            return loadImage(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            showBitmap(bitmap);
        }

        protected Bitmap loadImage(Object... params)
        {
            // An empty url returns before the other fields are set; showBitmap then returns on the
            // null bitmap without touching them.
            url = (String) params[0];
            if (TextUtils.isEmpty(url))
            {
                return null;
            }
            imageView = (ImageView) params[1];
            isLastImage = (Boolean) params[2];
            
            Bitmap bitmap = null;
            // Bitmap options are computed for at most 1920 × 1080 pixels, which bounds decode
            // memory.
            int maxPixel = 1920 * 1080;
            
            // An absolute path is read directly. A remote URL maps to a cache path, which is read
            // if it exists and downloaded first otherwise.
            if (url.startsWith("/"))
            {
                bitmap = loadBitmapFromURL("file://" + url, ImageUtil.getBitmapOptions(url, maxPixel));
                localPath = url;
            }
            else
            {
                localPath = ImageUtil.getImageLocalPath(url);
                if (FileUtil.fileExists(localPath))
                {
                    bitmap = loadBitmapFromURL("file://" + localPath, ImageUtil.getBitmapOptions(localPath, maxPixel));
                }
                else
                {
                    ReturnMessage message = downloadBitmap(url, localPath);
                    if (message.isSuccessFul())
                    {
                        bitmap = loadBitmapFromURL("file://" + localPath, ImageUtil.getBitmapOptions(localPath, maxPixel));
                    }
                    else
                    {
                        // A failed download leaves the 190dp placeholder in place, since
                        // showBitmap ignores null.
                        return null;
                    }
                }
            }

            // Rotation is worked out from the local file, which exists on every path that reaches
            // this line.
            return ImageUtil.rotaingImageView(localPath, bitmap);
        }

        protected void showBitmap(Bitmap bitmap)
        {
            if (bitmap == null)
            {
                return;
            }
            
            // The bitmap is scaled to the screen width before its size is used for the view's
            // aspect ratio.
            final Bitmap scaled = AvatarUtil.getScaledBitmap(bitmap, screenWidth);
            imageView.setImageBitmap(scaled);
            imageView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The screen may be left while its images load, and Glide throws for a
                    // destroyed activity.
                    if (isDestroyed())
                    {
                        return;
                    }
                    LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
                    int width = imageView.getWidth();
                    // Multiplying before dividing keeps integer precision: width 1080 with a
                    // 1080×720 bitmap gives 720.
                    int scaledHeight = width * scaled.getHeight() / scaled.getWidth();
                    LayoutParams params = new LayoutParams(width, scaledHeight);
                    // The new params keep the 15dp gap set when the view was created.
                    params.bottomMargin = layoutParams.bottomMargin;
                    
                    imageView.setLayoutParams(params);
                    requestDescHeight(descLayout);
                    onDescContentChanged();
                    
                    imageView.setScaleType(ScaleType.FIT_XY);
                    
                    // Glide then loads the URL into the view, using the bitmap just set as both
                    // placeholder and error image, so the picture never blanks.
                    Glide.with(activityContext).load(url)
                        .placeholder(imageView.getDrawable())
                        .error(imageView.getDrawable())
                        .into(imageView);
                    
                    // This post is queued after the one from requestDescHeight on the same view,
                    // so the arrow visibility it checks already reflects the new height.
                    if (isLastImage && arrowView != null)
                    {
                        onDescContentChanged();
                        descLayout.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (arrowView.getVisibility() == View.VISIBLE)
                                {
                                    arrowView.performClick();
                                }
                            }
                        });
                    }
                }
            });
        }

        private Bitmap loadBitmapFromURL(String imageUrl, Options options)
        {
            Bitmap bitmap = null;
            InputStream inputStream = null;
            try
            {
                URL url = new URL(imageUrl);

                URLConnection urlConn = url.openConnection();
                urlConn.setConnectTimeout(10000);
                urlConn.setReadTimeout(10000);
                urlConn.connect();
                inputStream = urlConn.getInputStream();
                // getContentLength is -1 when the length is unknown; the wrapper receives it as
                // the total size for its progress reports.
                int totalSize = urlConn.getContentLength();
                InputStreamWrapper inputStreamWrapper = new InputStreamWrapper(inputStream, 8192, totalSize);
                inputStreamWrapper.setProgressListener(new InputStreamProgressListener()
                {
                    @Override
                    public void onProgress(float progress, long curSize, long totalSize)
                    {
                        // Progress arrives as a fraction and is published as a whole percent, for
                        // example 0.42 becomes 42.
                        publishProgress((int)(progress * 100));
                    }
                });
                bitmap = BitmapFactory.decodeStream(inputStreamWrapper, null, options);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Only the inner stream is closed; the wrapper reads from it.
                if (inputStream != null)
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            return bitmap;
        }

        /**
         * Without a downloader the result code stays -1 and becomes a ReturnMessage for loadImage
         * to test.
         */
        private ReturnMessage downloadBitmap(String serverPath, String localPath)
        {
            int resultCode = -1;
            if (downloader != null)
            {
                resultCode = downloader.download(serverPath, localPath);
            }
            return new ReturnMessage(resultCode);
        }
    }
}
