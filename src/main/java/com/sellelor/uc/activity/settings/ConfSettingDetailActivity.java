/*
 * Lets the user choose one option for a single conference setting and saves it on the server. The
 * caller passes the setting key and its current value, and for the password type also the two
 * fixed passwords. initView labels two rows, or three for email_lang, and checks the current one.
 * Row taps only move the check mark through selectedIndex; Save sends the choice through
 * UpdateSettingTask when it differs from the starting row. On success the key and new value go
 * back to the caller as RESULT_OK and the screen closes; failures show a toast and keep the screen
 * open.
 */
package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
 * 单个会议设置项的选择与保存
 */
public class ConfSettingDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ConfSettingDetailActivity.class.getSimpleName();

    /**
     * Cleared in onDestroy so UpdateSettingTask can tell the screen is gone.
     */
    private Context instance;

    private RelativeLayout itemFirst; //第一条
    private TextView tvFirst;
    private RelativeLayout itemSecond; //第二条
    private TextView tvSecond;
    private RelativeLayout itemThird; //第三条
    private TextView tvThird;
    /**
     * Check marks for the three rows; setChecked shows one of them and hides the other two.
     */
    private ImageView arrowFirst; //框框
    private ImageView arrowSecond;
    private ImageView arrowThird;

    private TextView tvStr;//下面描述文字
    private TextView titleTV;
    private ImageView backBtn;
    private Button commitBtn;

    /**
     * Row the user has marked, counted from 0; commit compares it with index to decide whether
     * anything changed.
     */
    private int selectedIndex; //选中
    private String type;
    /**
     * Starting row, counted from 0 after initView; -1 when the caller had no value.
     */
    private int index;

    private long hostPass;
    private long attendPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_conf_detail);
        LogUtil.i(TAG, "onCreate");
        instance = this;
        initExtra();
        initView();
    }

    /**
     * <p>Title: initExtra</p>
     * <p>Description: 初始化传入数据</p>
     */
    private void initExtra() {
        // These are the setting codes the caller holds; for email_lang they start at 1 and
        // initView shifts them.
        index = getIntent().getIntExtra("extra_conf_setting_value", -1); //选中项的序号
        type = getIntent().getStringExtra("extra_conf_setting_type");//设置项类型
        hostPass = getIntent().getLongExtra("host_pass", 0);//主持人固定密码
        attendPass = getIntent().getLongExtra("attend_pass", 0);//参会人固定密码
    }

    private void initView() {
        itemFirst = (RelativeLayout) findViewById(R.id.rl_first);
        itemSecond = (RelativeLayout) findViewById(R.id.rl_second);
        itemThird = (RelativeLayout) findViewById(R.id.rl_third);
        tvFirst = (TextView) findViewById(R.id.tv_first);
        tvSecond = (TextView) findViewById(R.id.tv_second);
        tvThird = (TextView) findViewById(R.id.tv_third);

        titleTV = (TextView) this.findViewById(R.id.common_title_tv);
        backBtn = (ImageView) this.findViewById(R.id.common_back_btn);

        arrowFirst = (ImageView) this.findViewById(R.id.common_right_imgone);
        arrowSecond = (ImageView) this.findViewById(R.id.common_right_imgtwo);
        arrowThird = (ImageView) this.findViewById(R.id.common_right_imgthree);

        tvStr = (TextView) this.findViewById(R.id.tv_str);


        backBtn.setVisibility(View.VISIBLE);

        //保存按钮
        commitBtn = (Button) this.findViewById(R.id.common_complete_btn);
        commitBtn.setText(R.string.uc_common_save);
        commitBtn.setVisibility(View.VISIBLE);

        backBtn.setOnClickListener(this);
        itemFirst.setOnClickListener(this);
        itemSecond.setOnClickListener(this);
        itemThird.setOnClickListener(this);
        commitBtn.setOnClickListener(this);

        // Each case sets the title and row labels. Only email_lang has a third option, so only it
        // shows the third row and its divider line.
        switch (type) {
            case "pass_type":
                titleTV.setText(R.string.conf_code);
                tvFirst.setText(R.string.conf_fixed_code);
                tvSecond.setText(R.string.conf_security_code);
                break;
            case "relieve_mute":
                titleTV.setText(R.string.conf_relieve_mute);
                tvFirst.setText(R.string.conf_audio_permission_only_master_release);
                tvSecond.setText(R.string.conf_audio_permission_not_allow_attendee);
                break;
            case "share_video":
                titleTV.setText(R.string.conf_video_permission);
                tvFirst.setText(R.string.conf_video_permission_not_allow_attendee);
                tvSecond.setText(R.string.conf_video_permission_allow_attendee);
                break;
            case "chat":
                titleTV.setText(R.string.conf_chat);
                tvFirst.setText(R.string.conf_chat_only_with_master);
                tvSecond.setText(R.string.conf_chat_freedom);
                break;
            case "document":
                titleTV.setText(R.string.conf_save_share);
                tvFirst.setText(R.string.conf_save_share_off);
                tvSecond.setText(R.string.conf_save_share_on);
                break;
            case "comment":
                titleTV.setText(R.string.conf_comment);
                tvFirst.setText(R.string.conf_comment_off);
                tvSecond.setText(R.string.conf_comment_on);
                break;
            case "turn_page":
                titleTV.setText(R.string.conf_turn_page);
                tvFirst.setText(R.string.conf_turn_page_off);
                tvSecond.setText(R.string.conf_turn_page_on);
                break;
            case "email_lang":
                titleTV.setText(R.string.conf_invite_email_lang_tip);
                tvFirst.setText(R.string.conf_invite_email_lang_1);
                tvSecond.setText(R.string.conf_invite_email_lang_2);
                tvThird.setText(R.string.conf_invite_email_lang_3);
                itemThird.setVisibility(View.VISIBLE);
                findViewById(R.id.line).setVisibility(View.VISIBLE);
                // email_lang codes start at 1 but rows count from 0: code 2 becomes index 1, the
                // second row.
                index = index - 1;
                break;
        }

        // 未点选时保存不应改动当前值
        selectedIndex = index;
        setChecked(index);
    }

    /**
     * <p>Title: setChecked</p>
     * <p>Description: 设置选中项目</p>
     * @param index 选中序号
     */
    private void setChecked(int index) {
        // An index outside 0 to 2, such as -1 when the caller had no value, changes no check mark.
        if (index == 0) {
            if ("pass_type".equals(type)) {
                // Only the password type fills the hint text: the fixed choice shows the host and
                // attendee passwords, and the other choice shows a fixed message.
                tvStr.setText(getString(R.string.conf_code_setting_fixed_pass_tip, hostPass, attendPass));
            }
            arrowFirst.setVisibility(View.VISIBLE);
            arrowSecond.setVisibility(View.GONE);
            arrowThird.setVisibility(View.GONE);
        } else if (index == 1) {
            if ("pass_type".equals(type)) {
                tvStr.setText(R.string.conf_code_setting_auto_pass_tip);
            }
            arrowFirst.setVisibility(View.GONE);
            arrowSecond.setVisibility(View.VISIBLE);
            arrowThird.setVisibility(View.GONE);
        } else if (index == 2) {
            arrowFirst.setVisibility(View.GONE);
            arrowSecond.setVisibility(View.GONE);
            arrowThird.setVisibility(View.VISIBLE);
        }
    }

    /**
     * <p>Description: CONF子设置项各类型的点击事件监听。</p>
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_back_btn) {
            onBackPressed();
        } else if (id == R.id.common_complete_btn) {
            commit();
        } else if (id == R.id.rl_first) {
            selectedIndex = 0;
            setChecked(selectedIndex);
        } else if (id == R.id.rl_second) {
            selectedIndex = 1;
            setChecked(selectedIndex);
        } else if (id == R.id.rl_third) {
            selectedIndex = 2;
            setChecked(selectedIndex);
        }

    }

    public void commit() {
        // Nothing changed since the screen opened, so it closes without a request and the caller
        // gets no result.
        if (index == selectedIndex) {
            this.finish();
            return;
        }
        //提交修改
        int tmp = 0;
        // Adds back the 1 removed in initView: picking the third email row sends 3.
        if ("email_lang".equals(type))
            tmp = 1;
        UpdateSettingTask updateSettingTask = new UpdateSettingTask(type, selectedIndex + tmp);

        updateSettingTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Void[0]);
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        instance = null;
        super.onDestroy();
    }

    /**
     * <p>Title: UpdateSettingTask</p>
     * <p>Description: 网络请求提交会议设置修改的异步任务</p>
     */
    private class UpdateSettingTask extends AsyncTask<Object, Void, Object> {
        /**
         * Code sent to the server and echoed back to the caller; for email_lang it already counts
         * from 1.
         */
        private int code;
        /**
         * Hides the activity's own type field; set once by the constructor.
         */
        private String type;

        public UpdateSettingTask(String type, int code) {
            this.type = type;
            this.code = code;
        }

        protected Object doInBackground(Object... params) {
            return sendSetting((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleSettingResult((ReturnMessage) result);
        }

        protected ReturnMessage sendSetting(Void... params) {
            return UCClient.getInstance().updateConfSetting(type, code);
        }

        protected void handleSettingResult(ReturnMessage r) {
            if (instance == null) {
                LogUtil.w(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            }
            if (r.isSuccessFul()) {
                // These keys match the ones ConfSettingActivity reads in onActivityResult, so it
                // can store the new value without reloading.
                Intent data = new Intent();
                data.putExtra("extra_conf_setting_type", type);
                data.putExtra("extra_conf_setting_value", code);
                setResult(Activity.RESULT_OK, data);
                ConfSettingDetailActivity.this.finish();
            } else {
                // Two server codes get their own messages. Any other code gets the generic failure
                // toast, and the screen stays open for another try.
                if (r.errorCode == 13603) {
                    PromptUtil.showToastMessage(getString(R.string.conf_account_not_exist), instance, true);
                } else if (r.errorCode == 13604) {
                    PromptUtil.showToastMessage(getString(R.string.conf_account_is_in_meeting), instance, true);
                } else {
                    PromptUtil.showToastMessage(getString(R.string.common_operate_failure_msg), instance, true);
                }

            }
        }

    }
}
