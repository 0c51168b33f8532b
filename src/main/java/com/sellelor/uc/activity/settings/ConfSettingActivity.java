/*
 * Shows the account's conference settings fetched from the server and opens
 * ConfSettingDetailActivity to change one of them. onCreate binds the rows, wires the clicks and
 * starts DataLoadTask. A successful load stores the returned ContentValues in values and renders
 * every row through setTextValue. Clicking a row launches the detail screen with the setting key
 * and its current value, and a RESULT_OK reply writes the new value into values and renders again.
 * values stays null until the load succeeds, so until then rows open with -1, the password row is
 * ignored and returned results are dropped.
 */
package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.rest.UCClient;

/**
 * 会议设置项列表
 */
public class ConfSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ConfSettingActivity.class.getSimpleName();

    /**
     * Set to the activity in onCreate and cleared in onDestroy; DataLoadTask checks it to skip UI
     * work after the screen is gone.
     */
    private Context instance;

    private RelativeLayout rlPassType; // 会议密码类型
    private TextView tvPassType;
    private RelativeLayout rlRelieveMute; // 解除会议静音权限
    private TextView tvRelieveMute;
    private RelativeLayout rlShareVideo; // 共享视频权限
    private TextView tvShareVideo;
    private RelativeLayout rlChat; // 会议聊天事件方式
    private TextView tvChat;
    private RelativeLayout rlDocument; // 回传文档(保存屏幕截图)
    private TextView tvDocument;
    private RelativeLayout rlComment; // 图片标注
    private TextView tvComment;
    private RelativeLayout rlTurnPage; // 图片翻页
    private TextView tvTurnPage;
    private TextView tvEmail; // 邮件语言设置
    /**
     * Container of the permission rows, made visible by setTextValue once values are rendered.
     */
    private View permissionLL;

    private TextView titleTV;
    private ImageView backBtn;

    /**
     * Latest settings keyed by setting name; null until DataLoadTask succeeds, then also updated
     * from detail screen results.
     */
    private ContentValues values;

    private static final int REQUEST_CONF_SETTING_MODIFIED = 1; // 会议设置项被修改

    /**
     * Last rendered value of each setting; setTextValue keeps it when the matching key is missing
     * from values.
     */
    private int pass_type = 0;
    private int relieve_mute = 0;
    private int share_video = 0;
    private int chat = 0;
    private int document = 0;
    private int comment = 0;
    private int turn_page = 0;
    private int securityPass = 0;
    /**
     * Starts at 1, so a missing email_lang key shows the first language label.
     */
    private int email_lang = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_conf);
        LogUtil.i(TAG, "onCreate");
        instance = this;
        initView();
        initListener();
        initData();
    }

    /**
     * <p>Title: initData</p>
     * <p>Description: 网络请求最新数据</p>
     */
    public void initData() {
        DataLoadTask dataLoadTask = new DataLoadTask();
        // Runs on the shared pool; the result is handled back on the UI thread in onPostExecute.
        dataLoadTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Void[0]);
    }

    private void initView() {
        titleTV = (TextView) this.findViewById(R.id.common_title_tv);
        backBtn = (ImageView) this.findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        titleTV.setText(R.string.uc_conf_setting_title);

        //会议密码类型
        rlPassType = (RelativeLayout) findViewById(R.id.rl_pass_type);
        tvPassType = (TextView) findViewById(R.id.tv_pass_type);

        //解除会议静音权限
        rlRelieveMute = (RelativeLayout) findViewById(R.id.rl_relieve_mute);
        tvRelieveMute = (TextView) findViewById(R.id.tv_relieve_mute);

        //共享视频权限
        rlShareVideo = (RelativeLayout) findViewById(R.id.rl_share_video);
        tvShareVideo = (TextView) findViewById(R.id.tv_share_video);

        //会议聊天事件方式
        rlChat = (RelativeLayout) findViewById(R.id.rl_chat);
        tvChat = (TextView) findViewById(R.id.tv_chat);

        //回传文档(保存屏幕截图)
        rlDocument = (RelativeLayout) findViewById(R.id.rl_document);
        tvDocument = (TextView) findViewById(R.id.tv_document);

        //图片标注
        rlComment = (RelativeLayout) findViewById(R.id.rl_comment);
        tvComment = (TextView) findViewById(R.id.tv_comment);

        //图片翻页
        rlTurnPage = (RelativeLayout) findViewById(R.id.rl_turn_page);
        tvTurnPage = (TextView) findViewById(R.id.tv_turn_page);

        //权限设置
        permissionLL = findViewById(R.id.permission_ll);

        //邮件语言设置
        tvEmail = (TextView) findViewById(R.id.tv_email);

    }

    private void initListener() {
        backBtn.setOnClickListener(this);
        rlPassType.setOnClickListener(this);
        rlRelieveMute.setOnClickListener(this);
        rlShareVideo.setOnClickListener(this);
        rlChat.setOnClickListener(this);
        rlDocument.setOnClickListener(this);
        rlComment.setOnClickListener(this);
        rlTurnPage.setOnClickListener(this);

        //邮件语言设置
        findViewById(R.id.email_setting_rl).setOnClickListener(this);
    }

    /**
     * <p>Description: CONF设置各子选项的点击时间监听。</p>
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_back_btn) {
            this.finish();
        } else {
            // Stays null for an id not listed below, in which case nothing is launched.
            String confSettingType = null;
            int typeValue;
            Intent intent = new Intent(instance, ConfSettingDetailActivity.class);
            if (id == R.id.rl_pass_type) {
                confSettingType = "pass_type";
                // The password row needs the fixed passwords from the loaded settings, so it does
                // nothing until they exist.
                if (values == null) {
                    return;
                }
                // Missing passwords are sent as 0; the detail screen formats both into its
                // fixed-password hint.
                long hostPass = values.getAsLong("host_pass") == null ? 0 : values.getAsLong("host_pass");//主持人固定密码
                long attendPass = values.getAsLong("attend_pass") == null ? 0 : values.getAsLong("attend_pass");//参会人固定密码
                intent.putExtra("host_pass", hostPass);
                intent.putExtra("attend_pass", attendPass);
            } else if (id == R.id.rl_relieve_mute) {
                confSettingType = "relieve_mute";
            } else if (id == R.id.rl_share_video) {
                confSettingType = "share_video";
            } else if (id == R.id.rl_chat) {
                confSettingType = "chat";
            } else if (id == R.id.rl_document) {
                confSettingType = "document";
            } else if (id == R.id.rl_comment) {
                confSettingType = "comment";
            } else if (id == R.id.rl_turn_page) {
                confSettingType = "turn_page";
            } else if (id == R.id.email_setting_rl) {
                confSettingType = "email_lang";
            }

            if (confSettingType == null)
                return;

            // Becomes -1 when settings are not loaded or the key is absent. Example: with chat = 1
            // in values, the detail screen opens with 1 as extra_conf_setting_value.
            typeValue = (values != null && values.getAsInteger(confSettingType) != null) ? values.getAsInteger(confSettingType) : -1;

            intent.putExtra("extra_conf_setting_type", confSettingType);
            intent.putExtra("extra_conf_setting_value", typeValue);
            // The reply comes back in onActivityResult under REQUEST_CONF_SETTING_MODIFIED.
            startActivityForResult(intent, REQUEST_CONF_SETTING_MODIFIED);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are dropped while settings are unloaded, since there is no map yet to write them
        // into.
        if (resultCode != Activity.RESULT_OK || data == null || values == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CONF_SETTING_MODIFIED:
                String type = data.getStringExtra("extra_conf_setting_type");
                // Writing into the cached map means reopening this row later passes the new value
                // to the detail screen.
                int value = data.getIntExtra("extra_conf_setting_value", 0);
                values.put(type, value);
                setTextValue(values);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // Tells pending tasks that the activity is destroyed.
        instance = null;
        super.onDestroy();
    }

    /**
     * <p>Title: setTextValue</p>
     * <p>Description: 更新设置项</p>
     * @param values 最新的设置信息
     */
    private void setTextValue(ContentValues values) {
        // Unlike the other settings, a missing security_pass resets to 0 instead of keeping the
        // old value.
        securityPass = values.getAsInteger("security_pass") == null ? 0 : values.getAsInteger("security_pass");
        // Example: security_pass 2 shows the row; 0, 1 or a missing key hide it.
        rlPassType.setVisibility(securityPass == 2 ? View.VISIBLE : View.GONE);//仅在密码为“混合模式”下显示“会议密码类型”项

        pass_type = values.getAsInteger("pass_type") == null ? pass_type : values.getAsInteger("pass_type");
        // Each two-choice setting maps 0 to its first option label and any other value to the
        // second, matching the row order in ConfSettingDetailActivity.
        tvPassType.setText(pass_type == 0 ? R.string.conf_fixed_code : R.string.conf_security_code);

        relieve_mute = values.getAsInteger("relieve_mute") == null ? relieve_mute : values.getAsInteger("relieve_mute");
        tvRelieveMute.setText(relieve_mute == 0 ?
                R.string.conf_audio_permission_only_master_release : R.string.conf_audio_permission_not_allow_attendee);

        share_video = values.getAsInteger("share_video") == null ? share_video : values.getAsInteger("share_video");
        tvShareVideo.setText(share_video == 0 ?
                R.string.conf_video_permission_not_allow_attendee : R.string.conf_video_permission_allow_attendee);

        chat = values.getAsInteger("chat") == null ? chat : values.getAsInteger("chat");
        tvChat.setText(chat == 0 ? R.string.conf_chat_only_with_master : R.string.conf_chat_freedom);

        document = values.getAsInteger("document") == null ? document : values.getAsInteger("document");
        tvDocument.setText(document == 0 ? R.string.conf_save_share_off : R.string.conf_save_share_on);

        comment = values.getAsInteger("comment") == null ? comment : values.getAsInteger("comment");
        tvComment.setText(comment == 0 ? R.string.conf_comment_off : R.string.conf_comment_on);

        turn_page = values.getAsInteger("turn_page") == null ? turn_page : values.getAsInteger("turn_page");
        tvTurnPage.setText(turn_page == 0 ? R.string.conf_turn_page_off : R.string.conf_turn_page_on);

        // email_lang counts from 1: the values 1 and 2 pick their own labels, and any other value,
        // such as 3, shows the third label.
        email_lang = this.values.getAsInteger("email_lang") == null ? email_lang : this.values.getAsInteger("email_lang");
        if (email_lang == 1) {
            tvEmail.setText(getString(R.string.conf_invite_email_lang_1));
        } else if (email_lang == 2) {
            tvEmail.setText(getString(R.string.conf_invite_email_lang_2));
        } else {
            tvEmail.setText(getString(R.string.conf_invite_email_lang_3));
        }
        // Shown here so the permission rows appear once real values have been written into them.
        permissionLL.setVisibility(View.VISIBLE);
    }

    /**
     * <p>Title: DataLoadTask</p>
     * <p>Description: 网络请求“会议设置项列表”的异步任务</p>
     */
    public class DataLoadTask extends AsyncTask<Object, Void, Object> {
        protected Object doInBackground(Object... params) {
            // Runs on the pool thread; only the network call happens here, and all view work waits
            // for onPostExecute.
            return requestSettings((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleSettingsResult((ReturnMessage) result);
        }

        protected ReturnMessage requestSettings(Void... params) {
            return UCClient.getInstance().requestConfSettingsMap();
        }

        protected void handleSettingsResult(ReturnMessage r) {
            // The request can finish after the user has left; onDestroy nulls instance, and that
            // case is logged and ignored.
            if (instance == null) {
                LogUtil.w(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            }

            // 0 means success and body holds the settings map; 170 shows the network error message
            // with code 170, and any other code shows the timeout message with -1.
            switch (r.errorCode) {
                case 0:
                    values = (ContentValues) r.body;
                    setTextValue(values);
                    break;
                case 170:
                    PromptUtil.showProgressResult(instance, instance.getString(R.string.common_network_error_msg), 170, null);
                    break;
                default:
                    PromptUtil.showProgressResult(instance, instance.getString(R.string.login_network_timeout_msg), -1, null);
                    break;
            }
        }
    }
}
