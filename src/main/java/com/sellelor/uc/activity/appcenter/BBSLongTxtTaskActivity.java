/*
 * Edits the answer to one BBS sub-task. The answer is plain text with a length counter, or rich
 * content when the sub-task's textType is 2, mixing text with image, video, audio and file items.
 * Stored content is a JSON array: parseContent turns it into TaskSpan-covered tag text in the
 * ChatEditText, and getFinalContent splits that text on the <bbs.media> marker to rebuild the
 * array before confirmSubmit hands it to DataLoadTask. New media arrives through activity results
 * and UploadTask, which inserts a placeholder span and swaps it for progress, finished or failed
 * spans. DownloadTask does the same for stored images, and the audio player and recorder callbacks
 * redraw audio spans by matching each span's obj.
 */
package com.sellelor.uc.activity.appcenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.external.touchgallery.TouchView.InputStreamWrapper;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.AlbumsActivity;
import com.sellelor.uc.activity.chat.ChatEditText;
import com.sellelor.uc.activity.chat.MediaCompressTask;
import com.sellelor.uc.activity.chat.VideoCaptureActivity;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.UCPermission;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.base.util.ViewUtil;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.sellelor.uc.thrift.MediaContent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图文任务activity
 */
public class BBSLongTxtTaskActivity extends BBSBaseActivity implements TextWatcher, View.OnFocusChangeListener, BBSAudioBar.OnAudioBarListener, BBSAudioPanel.OnAudioPanelListener,
        BBSMediaBar.OnMediaIconClickListener, TaskSpan.OnTaskSpanClickListener, ChatEditText.OnPasteListener {
    /**
     * Buttons in the picture and video panels that start picking or capturing media; only
     * rich-text mode registers their click listeners, in bindClickListeners.
     */
    private RelativeLayout icChoosePic;
    private RelativeLayout icShootPic;
    private RelativeLayout icChooseVideo;
    private RelativeLayout icShootVideo;

    private ChatEditText etInfo;
    /**
     * Area below the text. While its listener is set, only in editable or feedback mode, a tap
     * moves focus and the cursor to the end of the editor.
     */
    private View space;

    /**
     * Counter shown as length/maxSize. It becomes visible only for plain text with a positive
     * maxSize, the only case where the TextWatcher that updates it is attached.
     */
    private TextView tvTxtNum;

    /**
     * Toolbar of media icons. initData hides it, and showMediaBar shows it only in rich-text mode.
     */
    private BBSMediaBar mediaBar;
    /**
     * Recording panel. Its recording is paused when the phone rings and resumed when the call
     * state returns to idle, and saved recordings arrive in onAudioSave.
     */
    private BBSAudioPanel panelAudio;
    private LinearLayout panelPic;
    private LinearLayout panelVideo;
    /**
     * Audio player built in code and kept hidden. Its tag holds the full tag string of the item
     * being played, which onAudioPlay and onAudioProgressUpdate compare with span.obj to find that
     * item's span.
     */
    private BBSAudioBar audioBar;

    /**
     * Captured in bindClickListeners, before onModeChanged may set the editor's key listener to
     * null, so editing can be restored when the mode changes back.
     */
    private KeyListener keyListener; //解决点击disable状态的EditText弹出输入法的问题

    /**
     * Kept so onDestroy can unregister phoneStateListener from the same manager.
     */
    private TelephonyManager telManager;
    private PhoneStateListener phoneStateListener;

    /**
     * Shared by the audio upload stages: each stage dismisses the current popup before showing the
     * next, so only one is open at a time.
     */
    private PopupWindow pop;//上传提示

    /**
     * Draft saved by enterApprovalRecordMode. onModeChanged rebuilds the editor from it in
     * feedback mode, or when the sub-task has no stored content.
     */
    private String redoContent;

    /**
     * initViews and initData must run before bindClickListeners, which uses the views they set up.
     * onModeChanged comes last because it may need the key listener saved in bindClickListeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_long_txt_task);

        // Set before the first log call, because every log line in this class is tagged with it.
        logTag = BBSLongTxtTaskActivity.class.getSimpleName();
        LogUtil.i(logTag, "onCreate");
        initViews();
        initData();
        bindClickListeners();

        onModeChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, but the phone state listener is registered only once.
        initTelManager();
    }

    /**
     * Looks up the views, sets the soft input mode so the window resizes with the keyboard, and
     * builds the audio player in code.
     */
    @Override
    protected void initViews() {
        super.initViews();

        //设置软键盘弹出模式：跟随标题栏一起上升
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        etInfo = (ChatEditText) findViewById(R.id.et_info);
        space = findViewById(R.id.space);
        tvTxtNum = (TextView) findViewById(R.id.tv_txt_num);
        mediaBar = (BBSMediaBar) findViewById(R.id.media_bar);
        panelPic = (LinearLayout) findViewById(R.id.panel_pic);
        panelVideo = (LinearLayout) findViewById(R.id.panel_video);
        panelAudio = (BBSAudioPanel) findViewById(R.id.panel_audio);
        icChoosePic = (RelativeLayout) findViewById(R.id.rl_choose_pic);
        icShootPic = (RelativeLayout) findViewById(R.id.rl_shoot_pic);
        icChooseVideo = (RelativeLayout) findViewById(R.id.rl_choose_video);
        icShootVideo = (RelativeLayout) findViewById(R.id.rl_shoot_video);
        // The player is not taken from the layout. It is created here, gets a 1000 ms progress
        // period and is appended to descLayout, a container from the base class.
        audioBar = new BBSAudioBar(activityContext);
        audioBar.setProUpdatePeriod(1000); //1000ms更新一次播放进度
        audioBar.setVisibility(View.GONE);
        descLayout.addView(audioBar);

        // 2 * 60 * 60 * 1000 = 7,200,000 ms is passed as the recording limit.
        panelAudio.setMaxRecTime(2 * 60 * 60 * 1000);//语音录制最大时长2小时
    }

    /**
     * In both modes the media bar starts hidden. Rich-text mode also swaps in TaskMovementMethod
     * and a hint of its own.
     */
    @Override
    protected void initData() {
        super.initData();

        mediaBar.setVisibility(View.GONE);
        if (isRTF()) {
            etInfo.setMovementMethod(new TaskMovementMethod());
            etInfo.setHint(R.string.bbs_txt_task_input_rtf_tip);
        }
    }

    /**
     * Only textType 2 selects rich-text mode; every other value, including 0, gives the plain-text
     * path.
     */
    private boolean isRTF() {
        return subTask.textType == 2;
    }

    /**
     * Plain-text mode attaches only the counter watcher, and only when maxSize is positive, then
     * returns early. So in plain mode none of the media, span, paste or audio listeners are
     * registered.
     */
    @Override
    protected void bindClickListeners() {
        super.bindClickListeners();
        // Must be read before onModeChanged runs, because in read-only mode that method sets the
        // editor's key listener to null.
        keyListener = etInfo.getKeyListener();

        if (!isRTF()) {
            if (subTask.maxSize > 0) {
                tvTxtNum.setVisibility(View.VISIBLE);
                etInfo.addTextChangedListener(this);
            }
            return;
        }

        etInfo.setOnClickListener(this);
        mediaBar.setOnMediaIconClickListener(this);
        icChoosePic.setOnClickListener(this);
        icShootPic.setOnClickListener(this);
        icChooseVideo.setOnClickListener(this);
        icShootVideo.setOnClickListener(this);

        panelAudio.setOnAudioPanelListener(this);
        audioBar.setOnAudioBarListener(this);

        // Span clicks are registered through a static call on TaskSpan, not on this editor, so
        // onDestroy sets the listener back to null.
        TaskSpan.setOnTaskSpanClickListener(this);
        // Pastes are offered to onPasteEvent, which rebuilds copied media tag text as spans.
        etInfo.setOnPasteListener(this);
    }

    /**
     * Applies the current mode and reloads the editor. Editable and feedback modes both restore
     * the saved key listener, the cursor, and the space and focus listeners. Any other mode makes
     * the text read-only by removing all of them.
     */
    @Override
    protected void onModeChanged() {
        // Resets the counter to 0/maxSize, for example 0/500 when maxSize is 500. When the watcher
        // is attached, the text inserted below updates it to the real length.
        tvTxtNum.setText("0/" + subTask.maxSize);
        if (editable) {
            etInfo.setKeyListener(keyListener);
            etInfo.setCursorVisible(true);
            space.setOnClickListener(this);
            etInfo.setOnFocusChangeListener(this);
        } else if (feedbackMode) {
            etInfo.setKeyListener(keyListener);
            etInfo.setCursorVisible(true);
            space.setOnClickListener(this);
            etInfo.setOnFocusChangeListener(this);
        } else {
            etInfo.setKeyListener(null);
            etInfo.setCursorVisible(false);
            space.setOnClickListener(null);
            etInfo.setOnFocusChangeListener(null);
        }

        // Feedback mode, or a sub-task with no stored content, rebuilds from redoContent;
        // otherwise the stored content is shown. The editor is cleared first because parseContent
        // and insert add to whatever text is already there.
        if (feedbackMode || TextUtils.isEmpty(subTask.content)) {
            etInfo.setText(null);
            parseContent(redoContent);
        } else {
            etInfo.setText(null);
            parseContent(subTask.content);
        }
    }

    /**
     * Closes the panels and the bar, then saves the editor as JSON in redoContent before the base
     * class switches mode, so the next onModeChanged can bring the draft back.
     */
    @Override
    protected void enterApprovalRecordMode() {
        hideMediaPanel();
        hideMediaBar();
        redoContent = getFinalContent();
        super.enterApprovalRecordMode();
    }

    /**
     * 手机状态监听器，监听来电和通话状态
     */
    private void initTelManager() {
        if (phoneStateListener != null) {
            return;
        }
        telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Ringing pauses the recording and idle resumes it. Off-hook changes nothing, so a
                // call that is answered leaves the recording paused until the call ends and the
                // state returns to idle.
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        LogUtil.i(logTag, "onCallStateChanged -> CALL_STATE_IDLE");
                        panelAudio.recContinue();
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        LogUtil.i(logTag, "onCallStateChanged -> CALL_STATE_RINGING");
                        panelAudio.recPause();
                        break;
                }
            }
        };

        // Only call-state changes are requested; onDestroy later switches this listener to
        // LISTEN_NONE.
        telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Closes every panel and hides the keyboard, but only when a panel is open, so the keyboard is
     * left alone otherwise.
     */
    private void hideMediaPanel() {
        if (isMediaPanelShowing()) {
            showPanel(false, false, false, false, false);
        }
    }

    /**
     * True when any of the picture, video or audio panels is visible. The media bar and the
     * keyboard are not counted.
     */
    private boolean isMediaPanelShowing() {
        return panelPic.getVisibility() == View.VISIBLE || panelVideo.getVisibility() == View.VISIBLE || panelAudio.getVisibility() == View.VISIBLE;
    }


    /**
     * <p/>
     * 反向解析json字符串
     */
    private void parseContent(String json) {
        // Null or empty input only clears the editor. Otherwise the input must be a JSON array of
        // objects, each with type and data. Each known type is added at the cursor through insert
        // or through DownloadTask, and unknown types are skipped.
        if (TextUtils.isEmpty(json)) {
            etInfo.setText(null);
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object element throws and ends the loop in the catch. Items inserted
                // before it stay in the editor, and the whole input is logged.
                JSONObject _jsonObject = jsonArray.getJSONObject(i);
                String type = _jsonObject.optString("type");

                // Text items are inserted as plain strings without any span.
                if (type.equals("text")) {
                    JSONObject dataObject = _jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        String text;
                        if ((text = dataObject.optString("text")) != null) {
                            insert(new SpannableString(text));
                        }
                    }
                } else if (type.equals("audio")) {
                    JSONObject dataObject = _jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        String src = dataObject.optString("src");
                        if (!TextUtils.isEmpty(src)) {
                            int duration = dataObject.optInt("duration");
                            // The audio item is rebuilt as marker-wrapped tag text in the same
                            // format UploadTask writes. For example, src abc and duration 5000
                            // give
                            // <bbs.media>{"type":"audio","data":{"file_name":"1.amr","src":"abc","duration":5000}}<bbs.media>,
                            // covered by a span of type 11, the type onTaskSpanClick plays.
                            String tagContent = String.format("<bbs.media>{\"type\":\"audio\",\"data\":{\"file_name\":\"1.amr\",\"src\":\"%1$s\",\"duration\":%2$d}}<bbs.media>",
                                    src, duration);
                            insert(TaskSpan.getSpannableString(TaskSpan.getAudioSpan(activityContext, 11, tagContent, null, 0), tagContent));
                        }
                    }
                } else if (type.equals("file")) {
                    JSONObject dataObject = _jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        String src = dataObject.optString("src");
                        if (!TextUtils.isEmpty(src)) {
                            // File items keep src, file_name and size, and their data type is
                            // written as cloud. So a later click in onTaskSpanClick goes to
                            // previewCloudFile, not previewFsFile.
                            String tagContent = String.format("<bbs.media>{\"type\":\"file\",\"data\":{\"type\":\"cloud\",\"src\":\"%1$s\",\"file_name\":\"%2$s\",\"size\":%3$d}}<bbs.media>",
                                    src, dataObject.optString("file_name"), dataObject.optLong("size"));
                            insert(TaskSpan.getSpannableString(TaskSpan.getFileSpan(activityContext, tagContent), tagContent));
                        }
                    }
                } else if (type.equals("image")) {
                    JSONObject dataObject = _jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        String src = dataObject.optString("src");
                        if (!TextUtils.isEmpty(src)) {
                            // Images are not inserted here. DownloadTask inserts a placeholder
                            // holding this item's JSON and replaces it once the bitmap has loaded
                            // in the background; an empty src skips the item.
                            new DownloadTask(_jsonObject.toString(), -1).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, src);
                        }
                    }
                } else if (type.equals("video")) {
                    JSONObject dataObject = _jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        String src = dataObject.optString("src");
                        String thumb = dataObject.optString("thumb");
                        int duration = dataObject.optInt("duration");

                        // Videos missing either src or thumb are skipped, and nothing is inserted
                        // for them.
                        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(thumb)) {
                            continue;
                        }

                        MediaContent mc = new MediaContent();
                        mc.media_thumb = thumb;
                        // The stored duration is in milliseconds and MediaContent holds seconds,
                        // so 15000 becomes 15. The tag text keeps the millisecond value, so a
                        // later save writes back the same number.
                        mc.media_duration = duration / 1000;
                        mc.media_down_url = src;
                        String tagContent = String.format("<bbs.media>{\"type\":\"video\",\"data\":{\"file_name\":\"1.mp4\",\"src\":\"%1$s\",\"thumb\":\"%2$s\",\"duration\":%3$d}}<bbs.media>",
                                src, mc.media_thumb, duration);
                        // The span gets type 6, the case onTaskSpanClick handles by playing the
                        // MediaContent.
                        insert(TaskSpan.getSpannableString(TaskSpan.getVideoSpan(activityContext, 6, mc, 0), tagContent));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(logTag, "parseContent error, invalid json: %s", json);
        }
    }

    /**
     * The base handling runs first. A tap on the space focuses the editor, puts the cursor at the
     * end and shows the bar and keyboard. A tap on the editor does the same only in editable or
     * feedback mode. The four source buttons start the matching pick or capture flow.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.space) {
            etInfo.requestFocus();
            etInfo.setCursorVisible(true);
            // Places the cursor after the last character, for example at index 12 for 12
            // characters.
            etInfo.setSelection(etInfo.getText().toString().length());
            //1.显示多媒体工具栏
            showMediaBar();
            //2.仅显示软键盘
            showPanel(false, false, false, false, true);
        } else if (id == R.id.et_info) {
            if (editable || feedbackMode) {
                //1.显示多媒体工具栏
                showMediaBar();
                //2.仅显示软键盘
                showPanel(false, false, false, false, true);
            }
        } else if (id == R.id.rl_choose_pic) {
            choosePic();
        } else if (id == R.id.rl_shoot_pic) {
            shootPic();
        } else if (id == R.id.rl_choose_video) {
            chooseVideo();
        } else if (id == R.id.rl_shoot_video) {
            shootVideo();
        }
    }

    /**
     * Gaining focus shows the media bar (rich text only) and the keyboard, closing any open panel.
     * Losing focus changes nothing.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            //1.显示多媒体工具栏
            showMediaBar();
            //2.显示软键盘
            showPanel(false, false, false, false, true);
        }
    }

    /**
     * 隐藏多媒体工具栏
     */
    private void hideMediaBar() {
        // In plain-text mode the bar is never shown, so there is nothing to hide.
        if (isRTF()) {
            mediaBar.setVisibility(View.GONE);
        }
    }

    /**
     * 显示多媒体工具栏
     */
    private void showMediaBar() {
        // Limited to rich-text mode, so plain text never gets media icons even though the same
        // click paths call this.
        if (isRTF()) {
            mediaBar.setVisibility(View.VISIBLE);
        }
    }

    // ========================================ChatEditText换行文本限制========================================
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Counts the chars of the whole text, so 37 chars with maxSize 200 shows 37/200. The count can
     * go past maxSize here; finishWithResult cuts the text before saving.
     */
    @Override
    public void afterTextChanged(Editable s) {
        tvTxtNum.setText(s.toString().length() + "/" + subTask.maxSize);
    }
    // ========================================ChatEditText换行文本限制========================================

    // ========================================OnMediaIconClickListener========================================
    @Override
    public void onMediaIconClick(boolean showPic, boolean showVideo, boolean showAudio, boolean showCamera, boolean showKeyboard) {
        showPanel(showPic, showVideo, showAudio, showCamera, showKeyboard);

    }
    // ========================================OnMediaIconClickListener========================================

    // ========================================OnPasteListener========================================
    @Override
    public boolean onPasteEvent(CharSequence text) {
        String textStr = text.toString();
        if (textStr.startsWith("<bbs.media>") && textStr.endsWith("<bbs.media>")) {
            // For example, <bbs.media>{A}<bbs.media> splits into an empty piece and {A}. The empty
            // piece fails to parse and is dropped, and so is any plain text between items.
            String[] array = textStr.split("<bbs.media>");
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < array.length; i++) {
                String tmp = array[i];
                try {
                    jsonArray.put(new JSONObject(tmp));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            parseContent(jsonArray.toString());
            return true;
        } else if (textStr.contains("<bbs.media>")) {
            return true;
        }
        return false;
    }
    // ========================================OnPasteListener========================================

    // ========================================OnTaskSpanClickListener========================================
    @Override
    public void onTaskSpanClick(int type, Object obj) {
        if (obj == null) {
            LogUtil.w(logTag, "onTaskSpanClick -> span's obj is null, span type = %d", type);
            return;
        }

        String content = null;
        String[] array = null;

        switch (type) {
            case 6: //播放视频
                MediaContent mc = (MediaContent) obj;
                playVideo(mc, null);
                break;
            case 11: //播放语音
                audioBar.reset();
                // Sets the tag to the full tag string, the value the audio callbacks compare with
                // span.obj to find which span to redraw.
                audioBar.setTag(obj);
                // Splitting <bbs.media>{json}<bbs.media> gives an empty piece and then {json}, so
                // the JSON is read from index 1.
                array = ((String) obj).split("<bbs.media>");
                if (array.length < 1) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(array[1]);
                    JSONObject data = object.optJSONObject("data");
                    String src = data.optString("src");
                    audioBar.play(src);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 10: //预览文件
                array = ((String) obj).split("<bbs.media>");
                if (array.length < 1) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(array[1]);
                    JSONObject data = object.optJSONObject("data");
                    String file_name = data.optString("file_name");
                    long file_size = data.optLong("size");
                    String src_type = data.optString("type");
                    String src = data.optString("src");
                    // A local data type goes to previewFsFile with its name and size. Any other
                    // value, including the cloud type parseContent writes, goes to
                    // previewCloudFile.
                    if ("local".equals(src_type)) {
                        previewFsFile(src, file_name, file_size);
                    } else {
                        previewCloudFile(src);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 12: //中断播放
                audioBar.stopVoice();
                break;
            case -2: //重新下载图片
                // Here obj is read as bare JSON with no markers. Its src restarts DownloadTask
                // with the same text, so DownloadTask.onPreExecute finds this span of type -2 with
                // equal obj and replaces it in place instead of inserting a new item.
                content = (String) obj;
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    String src = dataObject.optString("src");
                    if (TextUtils.isEmpty(src)) {
                        return;
                    }
                    new DownloadTask(content, -1).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, src);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Posted, so the keyboard is hidden after the current click handling has finished.
        mediaBar.post(new Runnable() {
            @Override
            public void run() {
                hideSoftInput(etInfo);
            }
        });
    }
    // ========================================OnTaskSpanClickListener========================================

    // ========================================OnAudioBarListener========================================
    @Override
    public void onAudioPlay(boolean start, boolean finished) {
        if (start) {
            Editable etable = etInfo.getText();
            int len = etable.length();
            if (len <= 0) {
                return;
            }
            SpannableString spString = new SpannableString(etable);
            TaskSpan[] taskSpans = spString.getSpans(0, len, TaskSpan.class);
            for (TaskSpan span : taskSpans) {
                if (span.obj == null || !(span.obj instanceof String)) {
                    continue;
                }
                // Type 12 spans are the ones onAudioProgressUpdate creates. Resetting every one to
                // type 11 at the start leaves no older item showing progress while the new item
                // plays.
                if (span.type == 12) {
                    int start2 = spString.getSpanStart(span);
                    int end2 = spString.getSpanEnd(span);
                    String spanObj = (String) span.obj;
                    SpannableString ss = new SpannableString(spanObj);
                    TaskSpan _span = TaskSpan.getAudioSpan(activityContext, 11, spanObj, null, 0);
                    ss.setSpan(_span, 0, spanObj.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    replaceSpan(span, etable, start2, end2, ss);
                }
            }
        } else if (finished) {
            Editable etable = etInfo.getText();
            int len = etable.length();
            if (len <= 0) {
                return;
            }
            SpannableString spString = new SpannableString(etable);
            TaskSpan[] taskSpans = spString.getSpans(0, len, TaskSpan.class);
            for (TaskSpan span : taskSpans) {
                if (span.obj == null || !(span.obj instanceof String)) {
                    continue;
                }
                // On finish, only the first span whose obj equals the tag set in onTaskSpanClick
                // is reset, and the loop stops there.
                if (audioBar.getTag().equals(span.obj)) {
                    int start2 = spString.getSpanStart(span);
                    int end = spString.getSpanEnd(span);
                    String obj = (String) span.obj;
                    SpannableString ss = new SpannableString(obj);
                    TaskSpan _span = TaskSpan.getAudioSpan(activityContext, 11, obj, null, 0);
                    ss.setSpan(_span, 0, obj.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    replaceSpan(span, etable, start2, end, ss);
                    break;
                }
            }
        }
    }

    @Override
    public void onAudioProgressUpdate(int progress, int max, int percent) {
        Editable etable = etInfo.getText();
        int len = etable.length();
        if (len <= 0) {
            return;
        }
        SpannableString spString = new SpannableString(etable);
        TaskSpan[] taskSpans = spString.getSpans(0, len, TaskSpan.class);
        for (TaskSpan span : taskSpans) {
            if (span.obj == null || !(span.obj instanceof String)) {
                continue;
            }
            if (audioBar.getTag().equals(span.obj)) {
                int start = spString.getSpanStart(span);
                int end = spString.getSpanEnd(span);
                String obj = (String) audioBar.getTag();
                SpannableString ss = new SpannableString(obj);
                String currPro = DateUtil.getDurationTime(progress / 1000, false);
                String duration = DateUtil.getDurationTime(max / 1000, false);
                String audioAttr = duration + "/" + currPro;
                TaskSpan _span = TaskSpan.getAudioSpan(activityContext, 12, obj, audioAttr, percent);
                ss.setSpan(_span, 0, obj.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                replaceSpan(span, etable, start, end, ss);
                break;
            }
        }
    }
    // ========================================OnAudioBarListener========================================

    // ========================================OnAudioPanelListener========================================
    @Override
    public void onAudioSave(File audioFile) {
        if (audioFile == null || !audioFile.exists()) {
            LogUtil.e(logTag, "->onAudioSave: audioFile not exist!");
            return;
        }

        new UploadTask(SpanType.AUDIO, audioFile.getAbsolutePath()).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }
    // ========================================OnAudioPanelListener========================================

    /**
     * 显示mediaPanel
     *
     * @param showPic   是否显示图片面板
     * @param showVideo 是否显示视频面板
     * @param showAudio 是否显示录音面板
     * @param showExtra 未使用
     * @param showInput 是否显示输入法
     */
    private void showPanel(boolean showPic, boolean showVideo, boolean showAudio, boolean showExtra, boolean showInput) {
        // Each panel is set on its own, so several true flags show several panels at once, and
        // false flags hide panels that were open.
        panelPic.setVisibility(showPic ? View.VISIBLE : View.GONE);
        panelVideo.setVisibility(showVideo ? View.VISIBLE : View.GONE);
        panelAudio.setVisibility(showAudio ? View.VISIBLE : View.GONE);

        // Only the branch that shows the keyboard resets the bar icons, to the keyboard state;
        // hiding the keyboard leaves the icon styles unchanged.
        if (showInput) {
            showSoftInputPanel(etInfo);
            mediaBar.updateIconStyle(false, false, false, false, true);
        } else {
            hideSoftInput(etInfo);
        }
    }

    /**
     * 判断是否有图片或者视频正在上传
     */
    private boolean isUploading() {
        // Looks for the loading and uploading placeholder texts UploadTask writes before and
        // during an upload. A finished item carries its marker tag and a failed one a single
        // space, so neither of them matches.
        String etStr = etInfo.getText().toString();
        return etStr.contains("src=\"uploading\" />") || etStr.contains("src=\"loading\" />");
    }

    @Override
    protected void finishWithResult(final int action) {

        hideSoftInput(etInfo);

        // confirmSubmit sets loading before it starts the save, so repeated calls return here
        // without doing anything.
        if (loading) {
            return;
        }

        // Text that is only whitespace counts as empty and selects delete mode; confirmSubmit
        // sends editMode as the request's action.
        if (TextUtils.isEmpty(etInfo.getText().toString().trim())) {
            setDeleteMode();
        } else {
            setUpdateMode();
        }

        // Plain text over the limit is cut before getFinalContent reads it, for example 230 chars
        // with maxSize 200 keeps the first 200.
        if (!isRTF() && subTask.maxSize > 0) {
            String content = etInfo.getText().toString();
            if (content.length() > subTask.maxSize) {
                String str = content.substring(0, subTask.maxSize);
                etInfo.setText(str);
            }
        }

        // Confirming leaves through handleIntent without calling confirmSubmit, so the edit is not
        // saved; cancelling keeps the user on the screen.
        if (isRTF() && isUploading()) {
            resetSlidingFinish();
            PromptUtil.showAlertMessage(null, activityContext.getString(R.string.uc_bbs_upload_img_or_video_tip), activityContext, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    BBSTaskHelper.getInstance().handleIntent(activityContext, action, subTask);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, true);
            return;
        }

        // Confirming destroys the recorder, dropping the unsaved recording, and then goes on to
        // save.
        if (panelAudio.isInRecord()) {
            resetSlidingFinish();
            PromptUtil.showAlertMessage(null, activityContext.getString(R.string.uc_bbs_audio_not_saved_alert), activityContext, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    panelAudio.destroy();//销毁并停止录音
                    confirmSubmit(action);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, true);
            return;
        }

        confirmSubmit(action);
    }

    /**
     * Saves only in feedback mode, or when the editable content differs from subTask.content.
     * Otherwise it hands the action to BBSTaskHelper at once; for example, editable with unchanged
     * content sends nothing.
     */
    private void confirmSubmit(final int action) {
        String finalContent = getFinalContent();
        boolean doUpdate = feedbackMode || (editable && !finalContent.equals(subTask.content));
        if (!doUpdate) {
            BBSTaskHelper.getInstance().handleIntent(activityContext, action, subTask);
            return;
        }

        // Set before the task starts, so finishWithResult ignores any further calls while this
        // save runs.
        loading = true;

        JSONArray _array = new JSONArray();
        JSONObject _obj = new JSONObject();
        try {
            // An empty attachId leaves the id key out of the request entirely.
            if (!TextUtils.isEmpty(subTask.attachId)) {
                _obj.put("id", subTask.attachId);
            }
            _obj.put("content", finalContent);
            _obj.put("action", editMode);
            _array.put(_obj);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The request is a one-element array holding content, action and possibly id. If building
        // the object threw, the array may hold a partly filled object or none.
        new DataLoadTask(action).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, _array);
    }

    @Override
    protected void onDataSaved(ReturnMessage message, int action) {
        boolean doExit = false;
        if (message.isSuccessFul()) {
            BBSTaskHelper.getInstance().notifyRefreshWebView();
            // The success body is cast to JSONObject, so a successful message must carry one.
            JSONObject o = (JSONObject) message.body;
            LogUtil.i(logTag, "handleResult-> success, json = ", o.toString());
            JSONArray dataArray = o.optJSONArray("data");
            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.optJSONObject(i);
                    // Each entry overwrites both fields, so only the last entry in data remains.
                    subTask.attachId = dataObject.optString("id");
                    subTask.content = dataObject.optString("content");
                }
            }

            doExit = true;
            if (isDeleteMode()) {
                // After a delete, both fields become empty strings, so a later onModeChanged
                // rebuilds from redoContent.
                subTask.attachId = subTask.content = "";
            }
            BBSTaskHelper.getInstance().handleIntent(activityContext, action, subTask);
        } else {
            LogUtil.e(logTag, "handleResult->dataLoad failure, invalid resultCode= %d", message.errorCode);
            doExit = false;
            ErrorHandler.handleBBSTaskErrorCode(activityContext, message.errorCode, null);
        }

        // A failed save closes the activity only when the action is 0; other actions keep it open
        // for another try.
        if (!doExit && action == 0) {
            finish();
        }
    }

    @Nullable
    private String getFinalContent() {
        // Trimmed text that is empty gives "". confirmSubmit compares this value with
        // subTask.content, and enterApprovalRecordMode stores it as the content to rebuild
        // from.
        String etStr = etInfo.getText().toString().trim();
        if (TextUtils.isEmpty(etStr)) {
            return "";
        }

        // Splitting on the marker separates text runs from media JSON, so
        // hi<bbs.media>{...}<bbs.media>bye gives hi, {...} and bye. Pieces that parse as JSON
        // objects are kept unchanged. Every other piece becomes a text item with its trimmed
        // string, and all pieces are joined with commas inside brackets.
        String[] array = etStr.split("<bbs.media>");
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < array.length; i++) {
            String tmp = array[i];
            try {
                new JSONObject(tmp);
            } catch (JSONException e) {
                JSONObject object = new JSONObject();
                try {
                    object.put("type", "text");
                    JSONObject dataObject = new JSONObject();
                    // Trimming turns the newline insert places between two media items into an
                    // empty string, so such a gap is saved as a text item with empty text.
                    tmp = tmp.trim(); // 去掉首尾空格
                    dataObject.put("text", tmp);
                    object.put("data", dataObject);
                    array[i] = object.toString();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    array[i] = "";
                }
            }
            sb.append(array[i]);
            if (i != array.length - 1) {
                sb.append(",");
            }
        }
        sb.append("]");
        String finalContent = sb.toString();
        // 去除多媒体富文本标识
        finalContent = finalContent.replace("<bbs.media()>", "");
        LogUtil.i(logTag, "getFinalContent-> %s", finalContent);
        return finalContent;
    }

    /**
     * Set by shootPic to the camera's output file and checked when request 2 returns. A successful
     * preview on request 32 overwrites it with the path the preview screen returns.
     */
    private String photoPath;

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:// 拍照完成
                // A camera result counts only if the file the camera wrote exists. It then goes to
                // the preview screen on request 32 instead of straight to upload.
                if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(photoPath) && FileUtil.fileExists(photoPath)) {
                    Intent intent = new Intent(activityContext, BBSShootImagePreviewActivity.class);
                    intent.putExtra("extra_file_path", photoPath);
                    startActivityForResult(intent, 32);
                } else {
                    LogUtil.e(logTag, "onActivityResult -> shoot photo failed, resultCode: %d", resultCode);
                }
                break;
            case 100: // 取得各选项图片
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String[] resultPicUrls = data.getStringArrayExtra("picture_picken_data");
                    if (resultPicUrls == null) {
                        LogUtil.e(logTag, "onActivityResult -> get photo from gallery success, but url list = null");
                        return;
                    }
                    // Starts one UploadTask for each picked path, up to the 9 choosePic allows,
                    // and each inserts its own placeholder.
                    for (String picUrl : resultPicUrls) {
                        new UploadTask(SpanType.IMAGE, picUrl).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                    }
                } else {
                    LogUtil.e(logTag, "onActivityResult -> get photo from gallery failed, resultCode: %d", resultCode);
                    return;
                }
                break;
            case 4: {//拍摄视频
                if (resultCode == Activity.RESULT_OK && data != null) {
                    MediaContent mediaContent = (MediaContent) data.getSerializableExtra("extra_media_content");
                    // Result code 1 starts the capture again, and 2 shows the camera permission
                    // message.
                    new UploadTask(SpanType.VIDEO, mediaContent).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                } else if (resultCode == 1) {
                    shootVideo();
                } else if (resultCode == 2) {
                    PromptUtil.showAlertMessage(getString(R.string.uc_camera_shoot_start_failed), getString(R.string.no_camera_open_permission_operation_tip), activityContext);
                }
                break;
            }
            case 9: {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }
                ArrayList<MediaContent> contents = (ArrayList<MediaContent>) data.getSerializableExtra("picture_picken_media_content");
                if (contents != null && !contents.isEmpty()) {
                    // Only the first picked video is uploaded; chooseVideo allows one pick.
                    MediaContent content = contents.get(0);
                    new UploadTask(SpanType.VIDEO, content).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                }
                break;
            }
            case 32: {
                if (resultCode == Activity.RESULT_OK) {
                    photoPath = data.getStringExtra("extra_media_content");
                    if (!TextUtils.isEmpty(photoPath) && FileUtil.fileExists(photoPath)) {// 压缩并上传
                        // The photo is compressed first, and the upload uses the compressed file's
                        // media_down_url; if compression fails, nothing is uploaded.
                        new MediaCompressTask(this, 3, new OnTaskFinishListener<ReturnMessage>() {
                            @Override
                            public void onFinish(ReturnMessage result) {
                                if (!result.isSuccessFul()) {
                                    return;
                                }
                                MediaContent content = (MediaContent) result.body;

                                new UploadTask(SpanType.IMAGE, content.media_down_url).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                            }
                        }, true).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, photoPath);
                    } else {
                        LogUtil.e(logTag, "onActivityResult->preview image: content is null");
                    }
                } else if (resultCode == 1) {// 重拍
                    LogUtil.i(logTag, "onActivityResult->preview image: retake");
                    shootPic();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    LogUtil.i(logTag, "onActivityResult->preview image: canceled");
                }

                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Selects the placeholder text, the span matching rule and the tag format used in UploadTask.
     */
    public enum SpanType {IMAGE, VIDEO, AUDIO}

    /**
     * 插入spSpannableString
     *
     * @param spString
     */
    private void insert(SpannableString spString) {
        // With no cursor, or with the cursor at the end, the item is added after a newline unless
        // the editor is empty. Otherwise it is inserted at the cursor with a newline after it. For
        // example, text ab with the cursor at 1 gives a, the item, a newline, then b.
        int index = etInfo.getSelectionStart();
        Editable editable = etInfo.getEditableText();
        if (index < 0 || index >= editable.length()) {
            if (!TextUtils.isEmpty(etInfo.getText())) {
                editable.append("\n");
            }
            editable.append(spString);
        } else {
            editable.insert(index, spString);
            editable.insert(index + spString.length(), "\n");
        }
    }

    /**
     * 拍照
     */
    private void shootPic() {
        // Needs external storage and then camera permission; each missing one shows a denial toast
        // and stops.
        if (!DeviceUtil.hasSDCard()) {
            UCPermission.showDeniedToast(7);
            return;
        }

        if (!DeviceUtil.checkDeviceCameraPermission()) {
            UCPermission.showDeniedToast(6);
            return;
        }

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent shootIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A random .jpg name in the temp directory is used for the camera output. The empty file
        // is created first, and if creating it throws an IOException, that is logged and no camera
        // opens.
        photoPath = Configuration.getTempDirectoryPath() + UniqueKeyUtil.generateRandomUUID() + ".jpg";
        File photoFile = new File(photoPath);
        try {
            photoFile.createNewFile();
            Uri photoUri = Uri.fromFile(photoFile);
            shootIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 0);
            shootIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);//为拍摄的图片指定一个存储路径
            startActivityForResult(shootIntent, 2);
        } catch (IOException e) {
            LogUtil.e(logTag, "shootPic->io exception: %s", e.getMessage());
        }
    }

    /**
     * 选择图片
     */
    private void choosePic() {
        // Opens the album picker for compressed images only, without videos, showing a count. The
        // results come back on request 100.
        Intent intent = new Intent(activityContext, AlbumsActivity.class);
        intent.putExtra("extra_media_type", 1);
        intent.putExtra("extra_media_size_type", AlbumsActivity.MediaSizeType.COMPRESSED.getValue());
        intent.putExtra("extra_media_count", 9); //图片选择上限9张
        intent.putExtra("extra_albums_is_load_video", false);
        intent.putExtra("extra_albums_show_num", true);
        intent.putExtra("picture_picken_action_name", AlbumsActivity.PicturePickenAction.CHOOSE_IMG.getValue());
        startActivityForResult(intent, 100);
    }

    /**
     * 拍摄视频
     */
    private void shootVideo() {
        // Needs audio record permission; without it an alert is shown and no capture starts. The
        // result comes back on request 4.
        if (!DeviceUtil.checkAudioPermission(activityContext)) {
            PromptUtil.showAlertMessage(getString(R.string.uc_camera_shoot_start_failed), getString(R.string.uc_camera_shoot_no_record_permission), activityContext);
            return;
        }
        Intent intent = new Intent(activityContext, VideoCaptureActivity.class);
        startActivityForResult(intent, 4);
    }

    /**
     * 选择视频
     */
    private void chooseVideo() {
        // Opens the album picker for videos only, one at most, compressed. The result comes back
        // on request 9.
        Intent intent = new Intent(activityContext, AlbumsActivity.class);
        intent.putExtra("extra_media_size_type", AlbumsActivity.MediaSizeType.COMPRESSED.getValue());
        intent.putExtra("extra_media_count", 1); //视频选择上限1个
        intent.putExtra("picture_picken_action_name", AlbumsActivity.PicturePickenAction.TAKE_VIDEO.getValue());
        intent.putExtra("extra_albums_only_load_video", true);
        startActivityForResult(intent, 9);
    }

    /**
     * 按返回键时先隐藏媒体面板
     */
    @Override
    public void onBackPressed() {
        // Closing the panels also hides the keyboard, and only a press with no panel open runs the
        // base back handling.
        if (isMediaPanelShowing()) {
            showPanel(false, false, false, false, false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 多媒体上传结果任务
     */
    public class UploadTask extends AsyncTask<Object, Object, ReturnMessage> {
        private SpanType spanType;
        /**
         * The local file to send. For videos, uploadFile copies it from
         * mediaContent.media_down_url before sending.
         */
        private String filePath;
        private MediaContent mediaContent;//仅当type为Video时有效

        public UploadTask(SpanType spanType, String filePath) {
            this.spanType = spanType;
            this.filePath = filePath;
        }

        public UploadTask(SpanType spanType, MediaContent mediaContent) {
            this.spanType = spanType;
            this.mediaContent = mediaContent;
        }

        /**
         * Runs on the UI thread before the upload. Audio shows a progress popup over the recording
         * panel and inserts nothing yet. Images and videos insert a placeholder span whose text
         * holds loading, which isUploading detects until the upload finishes or fails.
         */
        @Override
        protected void onPreExecute() {
            TaskSpan span = null;
            String tmpTag = null;
            switch (spanType) {
                case AUDIO:
                    pop = PromptUtil.showProgressMsg(activityContext, panelAudio, getString(R.string.bbs_uploading));
                    pop.setOutsideTouchable(false);
                    break;
                case IMAGE: {
                    // Later updates find this image span by comparing span.obj with filePath.
                    span = TaskSpan.getImageSpan(activityContext, 1, filePath, 0);
                    tmpTag = "<bbs.media><img src=\"loading\" /><bbs.media>";
                    break;
                }
                case VIDEO: {
                    // Later updates find this video span by comparing the MediaContent obj's
                    // media_down_url.
                    span = TaskSpan.getVideoSpan(activityContext, 4, mediaContent, 0);
                    tmpTag = "<video src=\"loading\" />";
                    break;
                }
            }
            if (span != null && tmpTag != null) {
                LogUtil.i(logTag, "UploadTask -> onPreExecute(), span = %s", span.toString());
                insert(TaskSpan.getSpannableString(span, tmpTag));
            }
        }

        @Override
        protected ReturnMessage doInBackground(Object... args) {
            return uploadFile(args);
        }

        /**
         * Runs on the worker thread and blocks in fsUpload. The callback only forwards status
         * through publishProgress: flag 0 with the progress and fileId when errorCode is 0, or
         * flag 1 for any other code. All span changes then happen in onProgressUpdate on the UI
         * thread.
         */
        protected ReturnMessage uploadFile(Object... args) {
            // 多媒体上传
            int fsFileFormat = 8;
            if (spanType == SpanType.VIDEO) {
                this.filePath = mediaContent.media_down_url;
            }
            ReturnMessage message = FileTransportManager.instance().fsUpload(filePath, 0L, fsFileFormat, new FileTransportFS.FSUploadCallBack() {
                @Override
                public void callBack(long fileSize, String fileType, String filePath, int errorCode, int progress, String fileId, String msg) {
                    if (errorCode == 0) {
                        publishProgress(0, progress, fileId);
                    } else {
                        publishProgress(1);
                    }
                }
            });
            return message;
        }

        /**
         * Flag 0 with progress of 100 or more turns the item into a finished one tagged with the
         * server fileId. Flag 0 below 100 redraws the image or video placeholder with the
         * progress, and audio has no per-step change. Flag 1 marks the item as failed.
         */
        @Override
        protected void onProgressUpdate(Object... values) {
            int flag = (Integer) values[0];
            switch (flag) {
                case 0: {
                    int progress = (Integer) values[1];
                    String fileId = (String) values[2];
                    if (progress >= 100) {
                        // Finished audio replaces the progress popup with a success popup closed
                        // after 1000 ms and resets the recorder. Only now is the audio item
                        // inserted, with its duration read from the local file.
                        if (spanType == SpanType.AUDIO) {
                            pop.dismiss();
                            pop = PromptUtil.showSuccessMsg(activityContext, panelAudio, getString(R.string.uc_common_upload_success));
                            panelAudio.reset();
                            etInfo.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pop.dismiss();
                                }
                            }, 1000);
                            // Same tag format as parseContent writes, so an uploaded recording
                            // saves and reloads the same way as a stored one.
                            String tagContent = String.format("<bbs.media>{\"type\":\"audio\",\"data\":{\"file_name\":\"1.amr\",\"src\":\"%1$s\",\"duration\":%2$d}}<bbs.media>",
                                    fileId, VoiceUtil.getVoiceDuration(filePath));
                            SpannableString spannableString = new SpannableString(tagContent);
                            spannableString.setSpan(TaskSpan.getAudioSpan(activityContext, 11, tagContent, null, 0), 0, tagContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            insert(spannableString);
                        } else {
                            //replace taskspan obj
                            Editable etable = etInfo.getText();
                            int len = etable.length();
                            if (len <= 0) {
                                return;
                            }
                            SpannableString spString = new SpannableString(etable);
                            TaskSpan[] taskSpans = spString.getSpans(0, len, TaskSpan.class);
                            for (TaskSpan span : taskSpans) {
                                switch (spanType) {
                                    case IMAGE: {
                                        // Each image span whose obj text equals filePath gets the
                                        // final tag with the fileId and a type 3 span showing a
                                        // thumbnail. The loop does not stop at the first match.
                                        if (span.obj != null && filePath.equals(span.obj.toString())) {
                                            int start = spString.getSpanStart(span);
                                            int end = spString.getSpanEnd(span);
                                            String tagContent = String.format("<bbs.media>{\"type\":\"image\",\"data\":{\"file_name\":\"1.jpg\",\"src\":\"%1$s\"}}<bbs.media>",
                                                    fileId);
                                            SpannableString ss = new SpannableString(tagContent);
                                            // The thumbnail is decoded with the 1920 * 1080 =
                                            // 2,073,600 bound, for display only; the uploaded file
                                            // is not changed.
                                            Bitmap bitmap = ImageUtil.getImgThumb(filePath, 1920 * 1080); // 限定图片大小，仅用于显示缓存和显示
                                            TaskSpan _span = TaskSpan.getImageSpan(activityContext, 3, bitmap, 0);
                                            ss.setSpan(_span, 0, tagContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            replaceSpan(span, etable, start, end, ss);
                                        }
                                        break;
                                    }
                                    case VIDEO: {
                                        if (span.obj != null && span.obj instanceof MediaContent) {
                                            MediaContent mc = (MediaContent) span.obj;
                                            // Video spans are matched by media_down_url, then
                                            // given the final tag and a type 6 span at 100, the
                                            // type onTaskSpanClick plays.
                                            if (mediaContent.media_down_url.equals(mc.media_down_url)) {
                                                int start = spString.getSpanStart(span);
                                                int end = spString.getSpanEnd(span);
                                                // The duration goes back to milliseconds, so 15
                                                // seconds is written as 15000, the unit parseContent
                                                // divides by 1000.
                                                String tagContent = String.format("<bbs.media>{\"type\":\"video\",\"data\":{\"file_name\":\"1.mp4\",\"src\":\"%1$s\",\"thumb\":\"%2$s\",\"duration\":%3$d}}<bbs.media>",
                                                        fileId, mediaContent.media_thumb, mediaContent.media_duration * 1000);
                                                SpannableString ss = new SpannableString(tagContent);
                                                TaskSpan _span = TaskSpan.getVideoSpan(activityContext, 6, mediaContent, 100);
                                                ss.setSpan(_span, 0, tagContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                replaceSpan(span, etable, start, end, ss);
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        switch (spanType) {
                            case IMAGE: {
                                //replace taskspan obj
                                Editable etable = etInfo.getText();
                                int len = etable.length();
                                if (len <= 0) {
                                    return;
                                }
                                SpannableString spString = new SpannableString(etable);
                                TaskSpan[] taskSpans = spString.getSpans(0, len, TaskSpan.class);
                                for (TaskSpan span : taskSpans) {
                                    if (span.obj != null && filePath.equals(span.obj.toString())) {
                                        int start = spString.getSpanStart(span);
                                        int end = spString.getSpanEnd(span);
                                        // Each progress step replaces the placeholder with the
                                        // uploading text and a span carrying the percent. The
                                        // match key stays filePath, so the next step finds the
                                        // span again.
                                        SpannableString ss = new SpannableString("<img src=\"uploading\" />");
                                        TaskSpan _span = TaskSpan.getImageSpan(activityContext, 1, filePath, progress);
                                        ss.setSpan(_span, 0, "<img src=\"uploading\" />".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        replaceSpan(span, etable, start, end, ss);
                                    }
                                }
                                break;
                            }
                            case VIDEO: {
                                //replace taskspan obj
                                Editable etable = etInfo.getText();
                                int len = etable.length();
                                if (len <= 0) {
                                    return;
                                }
                                SpannableString spString = new SpannableString(etable);
                                TaskSpan[] taskSpans = spString.getSpans(0, len, TaskSpan.class);
                                for (TaskSpan span : taskSpans) {
                                    if (span.obj != null && span.obj instanceof MediaContent) {
                                        MediaContent mc = (MediaContent) span.obj;
                                        if (mediaContent.media_down_url.equals(mc.media_down_url)) {
                                            int start = spString.getSpanStart(span);
                                            int end = spString.getSpanEnd(span);
                                            SpannableString ss = new SpannableString("<video src=\"uploading\" />");
                                            TaskSpan _span = TaskSpan.getVideoSpan(activityContext, 4, mediaContent, progress);
                                            ss.setSpan(_span, 0, "<video src=\"uploading\" />".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            replaceSpan(span, etable, start, end, ss);
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                    break;
                }
                // On failure, audio shows a fail popup for 1000 ms and resets the recorder, with
                // nothing inserted. Images and videos are replaced by a single space with a span
                // of type 2 or 5, which isUploading no longer sees, so leaving the screen is not
                // blocked.
                case 1: {
                    switch (spanType) {
                        case AUDIO: {
                            pop.dismiss();
                            pop = PromptUtil.showFailMsg(activityContext, panelAudio, getString(R.string.uc_common_upload_failed));
                            panelAudio.reset();
                            etInfo.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pop.dismiss();
                                }
                            }, 1000);
                            break;
                        }
                        case IMAGE: {
                            //replace taskspan obj
                            Editable etable = etInfo.getText();
                            int len = etable.length();
                            if (len <= 0) {
                                return;
                            }
                            SpannableString spString = new SpannableString(etable);
                            TaskSpan[] taskSpans = spString.getSpans(0, len, TaskSpan.class);
                            for (TaskSpan span : taskSpans) {
                                if (span.obj != null && filePath.equals(span.obj.toString())) {
                                    int start = spString.getSpanStart(span);
                                    int end = spString.getSpanEnd(span);
                                    SpannableString ss = new SpannableString(" ");
                                    TaskSpan _span = TaskSpan.getImageSpan(activityContext, 2, filePath, 0);
                                    ss.setSpan(_span, 0, " ".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    replaceSpan(span, etable, start, end, ss);
                                }
                            }
                            break;
                        }
                        case VIDEO: {
                            //replace taskspan obj
                            Editable etable = etInfo.getText();
                            int len = etable.length();
                            if (len <= 0) {
                                return;
                            }
                            SpannableString spString = new SpannableString(etable);
                            TaskSpan[] taskSpans = spString.getSpans(0, len, TaskSpan.class);
                            for (TaskSpan span : taskSpans) {
                                if (span.obj != null && span.obj instanceof MediaContent) {
                                    MediaContent mc = (MediaContent) span.obj;
                                    if (mediaContent.media_down_url.equals(mc.media_down_url)) {
                                        int start = spString.getSpanStart(span);
                                        int end = spString.getSpanEnd(span);
                                        SpannableString ss = new SpannableString(" ");
                                        TaskSpan _span = TaskSpan.getVideoSpan(activityContext, 5, mediaContent, 0);
                                        ss.setSpan(_span, 0, " ".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        replaceSpan(span, etable, start, end, ss);
                                    }
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Replaces the range with the new spanned text, then removes the old span from the Editable,
     * so later getSpans calls see only the new one.
     */
    private void replaceSpan(ImageSpan span, Editable editable, int start, int end, SpannableString spString) {
        editable.replace(start, end, spString);
        editable.removeSpan(span);
    }

    /**
     * Loads one image item for the editor. A placeholder with the item's JSON is inserted on the
     * UI thread. The bitmap is then read from a local path or the cache, or downloaded, on the
     * worker thread. Finally the placeholder becomes the image, or a download result span if
     * loading failed.
     */
    private class DownloadTask extends AsyncTask<Object, Integer, Bitmap> {
        private String url;
        private String localPath;//大图参数
        /**
         * The item's JSON object text, used both to match the placeholder span and, between
         * markers, as its text, so getFinalContent reads it back as the image item.
         */
        private String data;
        /**
         * Every call in this class passes -1, and showBitmap replaces spans only when it is -1.
         */
        private int type;

        public DownloadTask(String data, int type) {
            this.data = data;
            this.type = type;
        }

        /**
         * A retry finds the existing span of type -2 with equal JSON and replaces it in place.
         * Otherwise the placeholder is inserted at the cursor like any new item.
         */
        @Override
        protected void onPreExecute() {
            String text = "<bbs.media>" + data + "<bbs.media>";
            Editable etable = etInfo.getText();
            int len = etable.length();
            SpannableString spString = new SpannableString(etable);
            boolean handled = false;
            TaskSpan[] taskSpans = spString.getSpans(0, len, TaskSpan.class);
            for (TaskSpan span : taskSpans) {
                if (span.type == -2 && span.obj != null && data.equals(span.obj.toString())) {
                    int start = spString.getSpanStart(span);
                    int end = spString.getSpanEnd(span);
                    TaskSpan _span = TaskSpan.getDownloadSpan(activityContext, type, data);
                    SpannableString ss = new SpannableString(text);
                    ss.setSpan(_span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    replaceSpan(span, etable, start, end, ss);
                    handled = true;
                    break;
                }
            }

            if (!handled) {
                TaskSpan _span = TaskSpan.getDownloadSpan(activityContext, type, data);
                SpannableString ss = new SpannableString(text);
                ss.setSpan(_span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                insert(ss);
            }
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }

        /**
         * A path starting with / is read as a local file. Anything else maps to a local cache path
         * from ImageUtil, which is read if the file exists or downloaded first. A failed download
         * returns null. The decoded bitmap is then rotated using localPath.
         */
        protected Bitmap loadBitmap(Object... params) {
            Bitmap bitmap = null;
            url = (String) params[0]; //url path
            if (TextUtils.isEmpty(url)) {
                return null;
            }

            if (url.startsWith("/")) {
                bitmap = loadBitmapFromURL("file://" + url, ImageUtil.getBitmapOptions(url, 1920 * 1080));
                localPath = url;
            } else {
                localPath = ImageUtil.getImageLocalPath(url); //本地地址
                if (FileUtil.fileExists(localPath)) {
                    bitmap = loadBitmapFromURL("file://" + localPath, ImageUtil.getBitmapOptions(localPath, 1920 * 1080));
                } else {
                    ReturnMessage message = downloadBitmap(url, localPath);
                    if (message.isSuccessFul()) {
                        bitmap = loadBitmapFromURL("file://" + localPath, ImageUtil.getBitmapOptions(localPath, 1920 * 1080));
                    } else {
                        return null;
                    }
                }
            }

            bitmap = ImageUtil.rotaingImageView(localPath, bitmap);
            return bitmap;
        }

        /**
         * On the UI thread, a null result with type -1 replaces the placeholder with the span type
         * from getDownloadResultType and keeps the item's tag text, so a click can retry through
         * onTaskSpanClick. Otherwise the image, scaled to screenWidth, replaces the placeholder as
         * a type 3 span, as UploadTask uses for finished images.
         */
        protected void showBitmap(Bitmap result) {
            if (result == null && type == -1) {
                //replace taskspan obj
                Editable etable = etInfo.getText();
                int len = etable.length();
                if (len <= 0) {
                    return;
                }
                SpannableString spString = new SpannableString(etable);
                TaskSpan[] taskSpans = spString.getSpans(0, len, TaskSpan.class);
                for (TaskSpan span : taskSpans) {
                    // Matches on the item's JSON text; only the first matching span is replaced.
                    if (span.obj != null && data.equals(span.obj.toString())) {
                        int start = spString.getSpanStart(span);
                        int end = spString.getSpanEnd(span);
                        int _type = TaskSpan.getDownloadResultType(type, false);
                        TaskSpan _span = TaskSpan.getDownloadSpan(activityContext, _type, data);
                        SpannableString spannableString = TaskSpan.getSpannableString(_span, "<bbs.media>" + data + "<bbs.media>");
                        replaceSpan(span, etable, start, end, spannableString);
                        break;
                    }
                }
                return;
            }

            //replace taskspan obj
            Editable etable = etInfo.getText();
            int len = etable.length();
            if (len <= 0) {
                return;
            }
            SpannableString spString = new SpannableString(etable);
            TaskSpan[] taskSpans = spString.getSpans(0, len, TaskSpan.class);
            for (TaskSpan span : taskSpans) {
                if (type == -1 && span.obj != null && data.equals(span.obj.toString())) {
                    int start = spString.getSpanStart(span);
                    int end = spString.getSpanEnd(span);
                    String text = "<bbs.media>" + data + "<bbs.media>";
                    //显示图片
                    SpannableString ss = new SpannableString(text);
                    Bitmap bitmap = AvatarUtil.getScaledBitmap(result, screenWidth);
                    TaskSpan _span = TaskSpan.getImageSpan(activityContext, 3, bitmap, 0);
                    ss.setSpan(_span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    replaceSpan(span, etable, start, end, ss);
                    break;
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onDownloadProgress(values);
        }

        /**
         * Receives the percent values published while decoding; the editor spans are not changed
         * here.
         */
        protected void onDownloadProgress(Integer... values) {

        }

        /**
         * Opens the URI with 10 * 1000 = 10,000 ms connect and read timeouts and decodes through
         * InputStreamWrapper with an 8192 buffer and the content length. Read progress is
         * published as a percent, so a fraction of 0.42 publishes 42. Any exception is printed and
         * gives null, and the stream is closed if it was opened.
         */
        private Bitmap loadBitmapFromURL(String uri, BitmapFactory.Options bitmapOptions) {
            Bitmap bitmap = null;
            InputStream stream = null;
            try {
                URL _url = new URL(uri);
                URLConnection conn = _url.openConnection();
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);
                conn.connect();
                stream = conn.getInputStream();
                int mLength = conn.getContentLength();
                InputStreamWrapper wrapper = new InputStreamWrapper(stream, 8192, mLength);
                wrapper.setProgressListener(new InputStreamWrapper.InputStreamProgressListener() {
                    @Override
                    public void onProgress(float progressFraction, long bytesRead, long totalBytes) {
                        publishProgress((int) (progressFraction * 100));
                    }
                });
                bitmap = BitmapFactory.decodeStream(wrapper, null, bitmapOptions);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return bitmap;
        }

        /**
         * The error code stays -1 when there is no downloader; otherwise it is whatever
         * downloader.download returns. loadBitmap reads the file only when the message reports
         * success.
         */
        private ReturnMessage downloadBitmap(String url, String path) {
            int errorCode = -1;
            ReturnMessage message;
            if (downloader != null) {
                errorCode = downloader.download(url, path);
            }
            message = new ReturnMessage(errorCode);
            return message;
        }
    }

    @Override
    protected void onDestroy() {
        if (telManager != null && phoneStateListener != null) {
            telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        panelAudio.destroy();
        TaskSpan.setOnTaskSpanClickListener(null);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (ViewUtil.isShouldHideInput(v, ev)) {
                hideInputMethodPanel();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
