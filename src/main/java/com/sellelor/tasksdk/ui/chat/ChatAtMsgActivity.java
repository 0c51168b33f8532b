/*
 * Shows a task's chat history around the messages that mention the user, with a tips widget
 * listing the remaining @ messages. readIntentParams takes the @ list and the task uid from the
 * intent, picks a starting message, and loads from just below its seq; clicking a tip loads
 * another. An @ message leaves the list, and a delete request goes to the notify service, when it
 * is loaded or shown. onAtMsgDel prunes the seqs that the service reports deleted. All loads go
 * through queryMsgListByTaskId, guarded by the shared loading flag. dataloadType records which
 * kind of load onNotifyQuery is answering.
 */
package com.sellelor.tasksdk.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.NumberUtil;
import com.sellelor.base.util.ToastUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.library.im.data.AtData;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.library.im.data.FileData;
import com.sellelor.library.im.data.HybirdTextData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.ui.ChatHistoryActivity;
import com.sellelor.library.im.widget.ChatRightTips;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.AtMsg;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.core.event.NotifyEvent;
import com.sellelor.tasksdk.ui.task.FileReceiveActivity;
import com.sellelor.tasksdk.util.AtMsgUtil;
import com.sellelor.tasksdk.util.AvatarUtil;
import com.sellelor.tasksdk.util.ImDataUtil;
import com.sellelor.tasksdk.util.UserUtil;

import java.util.Iterator;
import java.util.List;

/**
 * @class_name ChatAtMsgActivity
 * @desc 任务@消息
 */
public class ChatAtMsgActivity extends ChatHistoryActivity
        implements NotifyEvent.INotifyAtMsgEvent, NotifyEvent.INotifyQueryEvent {

    private ChatRightTips chatAtDataTips;
    private List<AtData> atMessageList;
    private String taskUid;

    private RelativeLayout commomTopBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEvent();
    }

    @Override
    protected void initViews() {
        super.initViews();
        chatAtDataTips = (ChatRightTips) findViewById(R.id.chat_at_message_tips);
        chatAtDataTips.setVisibility(View.VISIBLE);

        commomTopBar = (RelativeLayout)findViewById(R.id.common_top_bar);
        commomTopBar.setVisibility(View.GONE);

        chatAtDataTips.setUserShowListener(this);

        chatAtDataTips.setClickTipsListener(new ChatRightTips.ClickTipsListener() {
            @Override
            public void clickTips(AtData data) {
                LogUtil.i("ChatHistoryActivity", "clicked atmsg tips: %s", data);
                loadMessage(data);
            }
        });

        // A touch that ends less than 20 pixels vertically from where it began counts as a tap and
        // closes the screen. For example, down at 300 and up at 312 differ by 12, so it closes.
        // Larger moves return false, so the list still scrolls.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    touchMoveY = event.getY();
                    if (Math.abs(touchMoveY - touchDownY) < 20) {
                        onBackPressed();
                        return true;
                    }
                    break;
                default:
                    break;
                }
                return false;
            }
        });

        // 根据用户权限设置云空间功能
        User user = CacheManager.instance().getUser();
        // With no cached user, cloud file permission stays false.
        boolean bYk = false;
        if (user != null) {
            bYk = user.hasYunkuPermission();
        }

        adapter.getUiConfig().setHasCloudPermission(bYk);
    }

    private float touchDownY;
    private float touchMoveY;

    private void registerEvent() {
        ServiceFactory.instance().getNotifyListener().registerEvent(this);
    }

    private void unregisterEvent() {
        ServiceFactory.instance().getNotifyListener().unregisterEvent(this);
    }

    @Override
    protected void readIntentParams() {
        // The page size is set first because this method can start a query through loadMessage.
        // That path also uses chatAtDataTips, so initViews must already have run.
        notifyPageCount = 10;

        Intent i = getIntent();
        atMessageList = i.getParcelableArrayListExtra("extra_at_data_list");
        taskUid = i.getStringExtra("extra_task_uid");
        AtData data = i.getParcelableExtra("extra_at_data");

        // A missing or empty @ list hides the tips and loads no messages.
        if (TxtUtil.isEmpty(atMessageList)) {
            chatAtDataTips.setVisibility(View.GONE);
            return;
        }

        // Without an explicit starting item, the first @ message is taken out of the list and
        // used, so it does not appear among the tips.
        if (data == null) {
            data = atMessageList.remove(0);
        }

        chatAtDataTips.setAtList(atMessageList);

        loadMessage(data);
    }

    private void loadMessage(AtData data) {
        // The query starts one below the @ message's seq, for example 119 for seq 120. A negative
        // return means a load is already running; in that case the item stays in the list and no
        // delete is sent.
        if (onDataQueryInit(data.seq - 1, 0L) < 0) {
            return;
        }
        this.atMessageList.remove(data);

        refreshAtTips();
        ServiceFactory.instance().getNotifyService().deleteAtMsg(taskUid, new long[] {data.seq});
    }

    //region 消息项的操作
    @Override
    public void onUnreadClick(View view, int position) {
    }

    @Override
    public void onAvatarClick(View view, int position) {
    }

    @Override
    public void onAvatarLongClick(View view, int position) {
    }

    @Override
    public void onMsgClick(View view, int position) {
        LogUtil.i("ChatHistoryActivity", "onMsgClick->position: %d", position);
        BaseData data = adapter.getItem(position);
        // A voice message toggles playback through playOrPauseMessage while the player is busy;
        // otherwise the player is given this message and started.
        if (data instanceof VoiceData) {
            VoiceData voiceData = (VoiceData) data;
            if (voicePlayer.isPlaying()) {
                voicePlayer.playOrPauseMessage(voiceData);
            } else {
                voicePlayer.setData(context, adapter, voiceData);
                voicePlayer.start();
            }
        } else if (data instanceof ImageData) {
            TaskChatHelper.showImageView(context, data, 0, false, adapter);
        } else if (data instanceof VideoData) {
            TaskChatHelper.showVideoView(context, (VideoData) data);
        } else if (data instanceof FileData) {
            FileData fileData = (FileData) data;
            Intent intent = new Intent(context, FileReceiveActivity.class);
            intent.putExtra("extra_attach", ImDataUtil.parseAttachFromFileData(fileData));
            context.startActivity(intent);
        } else if (data instanceof CloudFileData) {
            CloudFileData yunkuData = (CloudFileData) data;
            UCExtAPI.instance().previewCloudFile(context, yunkuData.fileUrl);
        } else if (data instanceof HybirdTextData && (view instanceof ImageView)) {
            HybirdTextData hybridData = (HybirdTextData) data;
            Object posObj = view.getTag(R.id.common_item_pos_index_tag);
            int imagePos = 0;
            if (posObj instanceof Integer) {
                imagePos = (Integer) posObj;
            }
            TaskChatHelper.showImageView(context, data, imagePos, false, adapter);
        } else {
            LogUtil.w("ChatHistoryActivity", "unknown data: %s", data);
        }
    }

    @Override
    public void onMsgLongClick(View view, int position) {
    }

    @Override
    public void onResendClick(View view, int position) {
    }

    @Override
    public void onCancelSendClick(View view, int position) {
    }
    //endregion

    //region 消息项数据操作
    @Override
    public boolean isMsgSending(BaseData data) {
        return false;
    }

    @Override
    public void onMsgShowing(BaseData data) {
        // Messages that AtMsgUtil.isAtMe rejects are ignored. Each accepted one is dropped from
        // the tips as soon as it is displayed.
        if (!AtMsgUtil.isAtMe(data)) {
            return;
        }

        removeAtData(data.seq);
    }

    /**
     * Hides the tips once no @ message is left, or shows those that are.
     */
    private void refreshAtTips() {
        if (TxtUtil.isEmpty(atMessageList)) {
            chatAtDataTips.setVisibility(View.GONE);
        } else {
            chatAtDataTips.setAtList(atMessageList);
        }
    }

    /**
     * Only the first item with a matching seq is removed. If no item matches, nothing is refreshed
     * or deleted.
     */
    private void removeAtData(long msgSeq) {
        if (TxtUtil.isEmpty(atMessageList)) {
            return;
        }

        Iterator<AtData> it = atMessageList.iterator();
        while (it.hasNext()) {
            AtData item = it.next();
            if (item.seq == msgSeq) {
                it.remove();
                refreshAtTips();
                ServiceFactory.instance().getNotifyService().deleteAtMsg(taskUid, new long[] {msgSeq});
                break;
            }
        }
    }

    @Override
    public void onUserInfoShow(ImageView imgUserAvatar, TextView txtUserName, long userId) {
        UserUtil.setMemberInfo(imgUserAvatar, txtUserName, userId, true);
    }

    @Override
    public void onUserAvatarShow(ImageView imgUserAvatar, String avatarUrl) {
        AvatarUtil.setAvatar(imgUserAvatar, avatarUrl);
    }
    //endregion

    //region @消息Tips操作
    @Override
    public void onAtTipsClicked(AtData data) {
    }

    @Override
    public void onAtMsgFrom(BaseData data) {
    }
    //endregion

    //region Audio
    @Override
    public void onInitUnreadCount(long[] seqs) {
    }

    @Override
    public void onPlayStart(VoiceData data) {
    }

    @Override
    public void onPlayFinish(VoiceData data) {
    }
    //endregion

    @Override
    public void onAtMsgListQuery(int callId, ReturnData<List<AtMsg>> rs) {
    }

    @Override
    public void onAtMsgDel(int callId, ReturnData<long[]> rs) {
        // Every listed item whose seq appears in the returned array is removed, then the tips are
        // reset with what remains.
        if (!rs.isOK()) {
            return;
        }

        if (TxtUtil.isEmpty(atMessageList)) {
            return;
        }

        if (NumberUtil.isEmpty(rs.getData())) {
            return;
        }

        long[] seqs = rs.getData();
        Iterator<AtData> it = atMessageList.iterator();
        while (it.hasNext()) {
            AtData item = it.next();
            if (NumberUtil.contains(seqs, item.seq)) {
                it.remove();
            }
        }

        chatAtDataTips.setAtList(atMessageList);
    }

    /**
     * notifyPageCount is the page size for every query. dataloadType is 0 for the initial load, 2
     * for older history and 3 for newer updates; onNotifyQuery also accepts 1, which this class
     * never sets.
     */
    private int notifyPageCount;
    private int dataloadType;

    //region 数据加载操作
    @Override
    public int onDataQueryInit(long seq, long last) {
        // Returns -1 while a query is pending, because loading is cleared only in onNotifyQuery.
        if (loading) {
            LogUtil.w("ChatHistoryActivity", "data is already loading, loadType = %d", dataloadType);
            return -1;
        }

        dataloadType = 0;
        loading = true;

        // Loads forward from seq, with last set to 0.
        int callId = ServiceFactory.instance().getNotifyService().queryMsgListByTaskId(taskUid, seq, last, notifyPageCount, true);
        LogUtil.i("ChatHistoryActivity", "onDataQueryInit->callId = %d", callId);
        return callId;
    }

    /**
     * Refresh is not supported; it returns 0 and starts no query.
     */
    @Override
    public int onDataQueryRefresh() {
        LogUtil.i("ChatHistoryActivity", "onDataQueryRefresh->unsupported action");
        return 0;
    }

    @Override
    public int onDataQueryHistory(long seq) {
        if (loading) {
            LogUtil.w("ChatHistoryActivity", "data is already loading, loadType = %d", dataloadType);
            return -1;
        }

        dataloadType = 2;

        loading = true;
        showHeadLoading();

        // History loads backward, with seq 0 and the given seq passed as the last bound.
        return ServiceFactory.instance().getNotifyService().queryMsgListByTaskId(taskUid, 0, seq, notifyPageCount, false);
    }
    @Override
    public int onDataQueryUpdate(long seq) {
        if (loading) {
            LogUtil.w("ChatHistoryActivity", "data is already loading, loadType = %d", dataloadType);
            return -1;
        }

        dataloadType = 3;
        loading = true;
        showFooterLoading();

        return ServiceFactory.instance().getNotifyService().queryMsgListByTaskId(taskUid, seq, 0, notifyPageCount, true);

    }

    @Override
    public void onNotifyQuery(int callId, ReturnData<List<Notify>> rs) {
        LogUtil.i("ChatHistoryActivity", "callId = %d, rs.code = %d", callId, rs.getCode());
        // The flag and both spinners are reset before the result is checked, so a failed query
        // still allows the next load.
        loading = false;
        hideHeadLoading();
        hideFooterLoading();
        if (!rs.isOK()) {
            return;
        }

        List<BaseData> list = ImDataUtil.parseUIDataList(rs.getData());

        switch (dataloadType) {
        case 0:
        case 1:
            adapter.setDataSet(list);
            if (TxtUtil.isEmpty(list)) {
                ToastUtil.showToast(context, getString(R.string.common_load_empty_msg));
            } else {
                dateLineText.setVisibility(View.VISIBLE);
                updateTopDateLine(0);
                int headerViewsCount = listView.getHeaderViewsCount();
                // A positive offset from computeTopOffset positions the first item just past the
                // header views at that offset.
                int topOffset = computeTopOffset(listView.getFirstVisiblePosition(), list.get(0), null);
                if (topOffset > 0) {
                    listView.setSelectionFromTop(headerViewsCount, topOffset);
                }
            }
            break;
        case 2:
            if (TxtUtil.isEmpty(list)) {
                ToastUtil.showToast(context, getString(R.string.chat_no_more_msg));
                return;
            }

            // The viewport is kept steady across the insert. The offset is measured before
            // inserting, then the selection moves past the headers and the new rows. For example,
            // 2 headers and 10 inserted items give position 12.
            BaseData firstVisibleData = adapter.getFirstItem();
            BaseData insertedFirstData = null;
            int insertCount = list == null ? 0 : list.size();
            if (insertCount > 0) {
                insertedFirstData = list.get(0);
            }
            int headerCount = listView.getHeaderViewsCount();
            int oldTopOffset = computeTopOffset(listView.getFirstVisiblePosition(), firstVisibleData, insertedFirstData);
            adapter.insert(list, 0);
            if (oldTopOffset > 0) {
                listView.setSelectionFromTop(headerCount + insertCount, oldTopOffset);
            }
            break;
        case 3:
            // Newer messages are appended to the end of the adapter.
            adapter.addAll(list);
            if (TxtUtil.isEmpty(list)) {
                ToastUtil.showToast(context, getString(R.string.common_load_empty_msg));
            } else {
                dateLineText.setVisibility(View.VISIBLE);
                updateTopDateLine(0);
            }
            break;
        default:
            break;
        }
    }
    //endregion

    @Override
    protected void onDestroy() {
        unregisterEvent();
        // The adapter and voice player are cleared and nulled before super.onDestroy runs.
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        if (voicePlayer != null) {
            voicePlayer.clear();
            voicePlayer = null;
        }
        super.onDestroy();
    }
}
