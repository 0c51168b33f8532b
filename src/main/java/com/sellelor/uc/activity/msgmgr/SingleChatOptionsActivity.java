/*
 * Options screen for a one-to-one chat: it shows the peer's name and avatar, lets the user pin or
 * unpin the session with a switch, search this chat's messages, open the peer's card, or start a
 * group chat that begins with both users. Startup reads the peer id, the pin state and a no-data
 * flag from the launching intent. It then fills the header from ContacterMgr's cache or, on a
 * cache miss, from a background DataLoadTask. Switch changes start SessionTopTask,
 * SessionUnTopTask or GetLastMsgTask on the shared thread pool, and a failure flips the switch
 * back with its listener detached. Back returns the final switch state as the activity result.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnAsyncTaskFinishListener;
import com.sellelor.uc.activity.chat.task.GetLastMsgTask;
import com.sellelor.uc.activity.chat.task.SessionTopTask;
import com.sellelor.uc.activity.chat.task.SessionUnTopTask;
import com.sellelor.uc.activity.contact.ContacterCardActivity;
import com.sellelor.uc.activity.search.SearchFromSpecifiedMsg;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromSingleChatAdd;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.ViewUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;

import java.util.List;

public class SingleChatOptionsActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    final String logTag = SingleChatOptionsActivity.class.getSimpleName();

    ImageView backBtn;
    TextView titleTV;
    RelativeLayout contactInfoLayout;
    TextView nameTV;
    ImageView avatarIV;
    RelativeLayout groupChatLayout;
    RelativeLayout searchLayout;
    private Switch chatSettopSwitch;
    /**
     * Peer user id from the intent; it is 0 when the extra is missing, and then the search entry
     * in onClick does nothing because it needs a positive id.
     */
    int contacterId;

    /**
     * Peer profile from the cache or DataLoadTask; it can stay null, in which case
     * selectChatMember stores a placeholder here.
     */
    Contacter contacter;
    Context context;
    /**
     * Initial pin state from the intent only; afterwards the switch itself holds the live state,
     * which onBackPressed reads.
     */
    private boolean isTopSession;
    /**
     * When true, pinning first checks through GetLastMsgTask that the chat has at least one
     * message.
     */
    private boolean noData;

    /**
     * The order matters: initView must run first because initListener and initData dereference the
     * view fields it assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_singlechat_options);
        context = this;

        initView();
        initListener();
        initData();
    }

    private void initView() {
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        nameTV = (TextView) findViewById(R.id.contactor_name_tv);
        avatarIV = (ImageView) findViewById(R.id.single_avatar__iv);
        contactInfoLayout = (RelativeLayout) findViewById(R.id.show_contact_info_rl);
        groupChatLayout = (RelativeLayout) findViewById(R.id.start_group_chat_rl);
        searchLayout = (RelativeLayout) findViewById(R.id.search_chat_content_rl);
        chatSettopSwitch = (Switch) findViewById(R.id.sessiontop_switch);
    }

    private void initListener() {
        backBtn.setOnClickListener(this);
        contactInfoLayout.setOnClickListener(this);
        groupChatLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
    }

    private void initData() {
        backBtn.setVisibility(View.VISIBLE);
        titleTV.setText(R.string.chat_setting_label);

        Intent intent = getIntent();
        // Missing extras fall back to 0, false and false.
        contacterId = intent.getIntExtra("extra_contacter_id", 0);
        isTopSession = intent.getBooleanExtra("extra_session_top", false);
        noData = intent.getBooleanExtra("extra_uc_message", false);
        chatSettopSwitch.setChecked(isTopSession);

        contacter = ContacterMgr.getInstance().getContacter(contacterId);
        // Cache miss: the name and avatar are filled in later by DataLoadTask on the UI thread.
        if (contacter == null) {
            new DataLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        } else {
            nameTV.setText(contacter.realName);

            AvatarUtil.setContacterAvatar(avatarIV, null, contacter.avatarUrl);
        }

        // The listener is attached only after setChecked above, so restoring the initial state
        // does not send a pin request.
        chatSettopSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Handles user toggles: checked pins the session and unchecked unpins it. Results arrive
     * asynchronously, and every failure path reverts the switch while its listener is detached, so
     * the revert does not send the opposite request.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (!noData) {
                sessionTop();
            } else {
                // With noData set, this asks for the latest message between the app user and the
                // peer and pins only if the body is a non-empty List; an empty list or a non-list
                // body leaves the switch off and shows the unavailable toast.
                GetLastMsgTask task = new GetLastMsgTask(MyApplication.getInstance().getAppUserId(), contacterId, 0, "0", new OnAsyncTaskFinishListener<ReturnMessage>() {
                    @Override
                    public void onFinish(ReturnMessage returnMessage, Object extraObject) {
                        if (returnMessage.isSuccessFul()) {
                            List messageList;
                            if (returnMessage.body instanceof List) {
                                messageList = (List) returnMessage.body;
                            } else {
                                messageList = null;
                            }
                            if (messageList != null && !messageList.isEmpty()) {
                                sessionTop();
                            } else {
                                // Detach, reset, reattach: setChecked fires onCheckedChanged, so
                                // without detaching, this revert would start an unpin request.
                                chatSettopSwitch.setOnCheckedChangeListener(null);
                                chatSettopSwitch.setChecked(false);
                                chatSettopSwitch.setOnCheckedChangeListener(SingleChatOptionsActivity.this);
                                PromptUtil.showToastMessage(getString(R.string.msg_sessiontop_unavailable), false);
                            }
                        } else {
                            // A failed lookup is treated like a failed pin: the switch goes back
                            // off with the general pin-failure toast.
                            chatSettopSwitch.setOnCheckedChangeListener(null);
                            chatSettopSwitch.setChecked(false);
                            chatSettopSwitch.setOnCheckedChangeListener(SingleChatOptionsActivity.this);
                            PromptUtil.showToastMessage(getString(R.string.msg_sessiontop_fail), false);
                        }
                    }
                });
                task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }
        } else {
            // Only failure is handled; on success the switch already shows the new state.
            SessionUnTopTask unTopTask = new SessionUnTopTask(this, contacterId, 0, null, new OnAsyncTaskFinishListener<ReturnMessage>() {
                @Override
                public void onFinish(ReturnMessage returnMessage, Object extraObject) {
                    if (!returnMessage.isSuccessFul()) {
                        PromptUtil.showToastMessage(getString(R.string.msg_sessionuntop_fail), false);
                        chatSettopSwitch.setOnCheckedChangeListener(null);
                        // Reverting to checked with the listener detached keeps this from
                        // re-running the pin path.
                        chatSettopSwitch.setChecked(true);
                        chatSettopSwitch.setOnCheckedChangeListener(SingleChatOptionsActivity.this);
                    }
                }
            });
            unTopTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        }
    }

    /**
     * Sends the pin request for this peer. It is reached both directly from the switch and from
     * the GetLastMsgTask callback; success needs no UI change because the switch is already on.
     */
    public void sessionTop() {
        SessionTopTask topTask = new SessionTopTask(this, contacterId, 0, null, new OnAsyncTaskFinishListener<ReturnMessage>() {
            @Override
            public void onFinish(ReturnMessage returnMessage, Object extraObject) {
                if (!returnMessage.isSuccessFul()) {
                    // 13002: the maximum number of pinned sessions has been reached
                    if (returnMessage.errorCode == 13002) {
                        PromptUtil.showToastMessage(getString(R.string.msg_sessionuntop_fail_max), false);
                    } else {
                        PromptUtil.showToastMessage(getString(R.string.msg_sessiontop_fail), false);
                    }
                    // The same detached revert as in onCheckedChanged, done after either toast.
                    chatSettopSwitch.setOnCheckedChangeListener(null);
                    chatSettopSwitch.setChecked(false);
                    chatSettopSwitch.setOnCheckedChangeListener(SingleChatOptionsActivity.this);
                }
            }
        });
        topTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    /**
     * Dispatches clicks by view id. Two actions each have two ids: the contact card opens from the
     * avatar or the info row, and the member picker opens from the add button or the group-chat
     * row.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.chat_member_add_btn) {
            selectChatMember();
        } else if (id == R.id.chat_member_avatar_iv) {
            showContacterCard();
        } else if (id == R.id.common_back_btn) {
            onBackPressed();
        } else if (id == R.id.show_contact_info_rl) {
            showContacterCard();
        } else if (id == R.id.start_group_chat_rl) {
            selectChatMember();
        } else if (id == R.id.search_chat_content_rl) {
            // Search is limited to this peer's messages; with the default id 0 the click is
            // ignored.
            if (contacterId > 0) {
                IntentUtil.showSearchUI(context, new SearchFromSpecifiedMsg(contacterId, -1));
            }
        }
    }

    /**
     * Opens the contact picker with the peer and the current user listed under extra_userid_list;
     * for example, peer 42 and user 7 give [42, 7].
     */
    private void selectChatMember() {
        int[] useridlist = new int[2];
        useridlist[0] = contacterId;
        useridlist[1] = MyApplication.getInstance().getAppUserId();
        Intent intent = new Intent(context, SelectContacterActivity.class);
        intent.putExtra("extra_userid_list", useridlist);
        // If the profile never loaded, a placeholder with the peer id and an empty name is kept in
        // the field, so SelectFromSingleChatAdd always gets a non-null contacter and later calls
        // reuse it.
        if (contacter == null) {
            contacter = new Contacter();
            contacter.userID = contacterId;
            contacter.realName = "";
        }
        intent.putExtra("extra_select_from", new SelectFromSingleChatAdd(contacterId, contacter));
        startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses a card activity already on top instead of stacking another;
     * a missing activity is logged rather than crashing.
     */
    private void showContacterCard() {
        Intent intent = new Intent(this, ContacterCardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_contacter_id", contacterId);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException exceptione) {
            LogUtil.e(logTag, "onClick->contacter activity not found, exception: %s", exceptione.getMessage());
        }
    }

    /**
     * setResult must come before super.onBackPressed, which finishes the activity; the exit
     * animation is overridden after that so it applies to this finish.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("extra_is_top", chatSettopSwitch.isChecked());
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    @Override
    protected void onActivityPostCreate(Activity activity) {
        ViewUtil.setStatusBarBg(activity, R.color.base_bg_dark_blue);
    }

    /**
     * Loads the peer's card off the UI thread after a cache miss, then updates the header on the
     * UI thread; on failure or a null body the name and avatar stay empty.
     */
    class DataLoadTask extends AsyncTask<Integer, Integer, ReturnMessage> {
        ProgressDialog progressDialog = null;

        @Override
        protected ReturnMessage doInBackground(Integer... params) {
            return loadContacterCard(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            handleCardResult(result);
        }

        protected ReturnMessage loadContacterCard(Integer... params) {
            return ContacterMgr.getInstance().getContacterCard(contacterId);
        }

        /**
         * Stores the loaded card in the activity's contacter field, so later actions such as
         * selectChatMember use it instead of a placeholder.
         */
        protected void handleCardResult(ReturnMessage ret) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (ret.isSuccessFul()) {
                contacter = (Contacter) ret.body;
                if (contacter != null) {
                    nameTV.setText(contacter.realName);
                    AvatarUtil.setContacterAvatar(avatarIV, null, contacter.avatarUrl);
                }
            }
            super.onPostExecute(ret);
        }
    }
}
