/*
 * Hosts the chat screen: reuses or adds a ChatFragment in content_frame, attaches a ChatPresenter
 * to it and passes the user id from the "userId" intent extra. The activity stays registered with
 * EventBus from onCreate to onDestroy so it can react on the main thread to end-meeting and
 * finish-meeting events. Status bar colour and font shade follow the current skin.
 */
package com.cydelix.tangmeeting.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.cydelix.core.immersion.ImmersionBar;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.cydelix.reference.skin.manager.base.SkinBaseActivity;
import com.cydelix.reference.skin.manager.loader.SkinManager;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.EndMeetingDialog;
import com.cydelix.tangmeeting.rxbus.event.EndMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.FinishMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.NewAllMessageEvent;
import com.cydelix.tangmeeting.rxbus.event.NewMessageEvent;
import com.cydelix.tangmeeting.util.ActivityUtils;

public class ChatActivity extends SkinBaseActivity {

    private ChatPresenter mPresenter = null;
    /**
     * -1 means no user was given; the presenter is told the id only when it is 0 or more.
     */
    private long mUserId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gnet_activity_invitation);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Runs before EventBus registration, so the presenter exists by the time events start
        // arriving.
        initFragment();
        EventBus.getDefault().register(this);
        // Clears any retained new-message events when the chat screen opens.
        EventBus.getDefault().removeStickyEvent(NewMessageEvent.class);
        EventBus.getDefault().removeStickyEvent(NewAllMessageEvent.class);

        boolean isDark = SkinResourcesUtils.getBoolean(R.bool.gnet_status_bar_dark_font);
        // The 0.2 value is passed only together with dark status bar text; otherwise 0 is used.
        ImmersionBar.with(this)
                .statusBarColorInt(SkinManager.getInstance().getColor(R.color.gnet_status_bar_color))
                .statusBarDarkFont(isDark, isDark ? 0.2f : 0)
                .init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The default here is 0, not -1, so a new intent without the extra sets user 0 on the
        // presenter.
        mUserId = intent.getLongExtra("userId", 0);
        if (mPresenter != null) {
            mPresenter.setUserId(mUserId);
        }
    }

    protected void initFragment() {
        // On re-creation the existing fragment is found by container id, so only one is ever
        // added.
        ChatFragment chatFragment = (ChatFragment) getFragmentManager().findFragmentById(R.id.content_frame);
        if (chatFragment == null) {
            chatFragment = ChatFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getFragmentManager(), chatFragment, R.id.content_frame);
        }
        Intent intent = getIntent();
        if (null != intent) {
            mUserId = intent.getLongExtra("userId", -1);
        }
        mPresenter = new ChatPresenter(chatFragment, this);
        if (mUserId >= 0) {
            mPresenter.setUserId(mUserId);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endMeeting(EndMeetingEvent event) {
        // Shows the end-meeting dialog with the event's message.
        if (event != null) {
            EndMeetingDialog.getInstance().showDialog(this, event.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishMeeting(FinishMeetingEvent event) {
        if (event != null) {
            // Any non-null finish event closes the screen.
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so this activity no longer receives events after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
