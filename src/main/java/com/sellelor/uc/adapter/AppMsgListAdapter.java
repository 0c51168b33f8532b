/*
 * Backs a message list that shows app and OA messages, either all of them or only those matching a
 * FilterType. Incoming messages go through add, addAll or insert into dataList, are de-duplicated
 * by seq or local key, and refreshDataByType then rebuilds showList, which getCount, getItem and
 * getView read. While a filter is active, needUpdateCnt tallies new messages hidden by it into
 * newMsgCount. OA messages with status 11 or higher are also queued in oaStaReqList so their
 * status receipts can be sent with getOaStaReqList. getView records which view holder currently
 * shows each message's local key so getViewHolder can find it later.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.appcenter.ImageClickListener;
import com.sellelor.uc.activity.chat.MsgEventListener;
import com.sellelor.uc.activity.contact.AppLogoTask;
import com.sellelor.uc.activity.msgmgr.MessageViewCache;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.msgmgr.ComplexViewEngine;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.OaActionHelper;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.biz.settings.AppInfoMgr;
import com.sellelor.uc.thrift.APIMessageId;
import com.sellelor.uc.thrift.APIOAContent;
import com.sellelor.uc.thrift.AppId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppMsgListAdapter extends ArrayAdapter<Message> implements MessageViewCache {
    /**
     * The int values double as indexes into newMsgCount, so DEFAULT's slot 0 holds the total and
     * slots 1 to 3 hold the per-filter counts.
     */
    public enum FilterType {
        DEFAULT(0),         // 默认
        PROCESSED(1),         // 已办
        UNPROCESS(2),       // 待处理
        OTHER(3);            // 单向通知

        private final int intVal;

        private FilterType(int intVal) {
            this.intVal = intVal;
        }

        public int getValue() {
            return intVal;
        }

        /**
         * Turns a stored int back into a filter; any value outside 0 to 3 gives null.
         */
        public static FilterType buildAction(int actionVal) {
            switch (actionVal) {
                case 0:
                    return DEFAULT;
                case 1:
                    return PROCESSED;
                case 2:
                    return UNPROCESS;
                case 3:
                    return OTHER;
                default:
                    return null;
            }
        }
    }

    private final String TAG = AppMsgListAdapter.class.getSimpleName();

    private LayoutInflater inflater; //消息视图加载器
    private MsgEventListener listener; //消息操作监听器
    private Context context;
    private List<Message> dataList; //消息列表原始数据
    /**
     * A holder can appear under only one key, because getView removes its old entries before it
     * adds the new one.
     */
    private LongSparseArray<MsgHolder.ChatViewHolder> msgViewMap = new LongSparseArray<MsgHolder.ChatViewHolder>(); //消息本地KEY ->对应的View
    /**
     * Keyed by local key, so a message is queued once no matter how often addAll delivers it.
     */
    private LongSparseArray<JSONObject> oaStaReqList = new LongSparseArray<JSONObject>(); //OA消息状态（已办、待办）和 消息编号的数组
    private int userID;
    /**
     * Under DEFAULT this is the same list object as dataList; under any other filter it is a
     * filtered copy built by refreshDataByType.
     */
    private List<Message> showList; //显示列表

    private ImageClickListener imageClickListener;
    private OaActionHelper.IOaActionListener oaListener;

    //消息类型
    public final int TYPE_1 = 1; //mine text msg
    public final int TYPE_2 = 2; //other text msg
    public final int TYPE_3 = 3; //mine image msg
    public final int TYPE_4 = 4; //other image msg
    public final int TYPE_5 = 5; //mine file msg
    public final int TYPE_6 = 6; //other file msg
    public final int TYPE_7 = 7; //OA subtype msg
    /**
     * ListView requires view types to lie between 0 and count minus 1, so the count must be larger
     * than the highest type used, TYPE_7.
     */
    private static int MAX_VIEWTYPE = 8; //总的类型数量

    private FilterType filterType = FilterType.DEFAULT;
    /**
     * Holds new messages that arrived while hidden by the active filter, indexed by FilterType
     * value.
     */
    private int[] newMsgCount = new int[4];
    /**
     * Position whose date header getView hides; -1 means no position is hidden.
     */
    private int invisibleIndex = -1;

    public AppMsgListAdapter(Context context, ImageClickListener imageClickListener, OaActionHelper.IOaActionListener oaListener) {
        super(context, 0);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.userID = MyApplication.getInstance().getAppUserId();
        this.imageClickListener = imageClickListener;
        this.oaListener = oaListener;
    }

    @Override
    public Message getFirstMessage() {
        int count = showList != null ? showList.size() : 0;
        if (count > 0) {
            return showList.get(0);
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return MAX_VIEWTYPE;
    }

    /**
     * Returns TYPE_1 to TYPE_6 for API text, image and file messages, split by whether the current
     * user sent them. TYPE_7 is returned only for OA messages from someone else, and every other
     * case returns -1.
     */
    @Override
    public int getItemViewType(int position) {
        Message message = getItem(position);
        boolean isMine = (message.from.userID == userID); //是否是自己发送的
        if (message.appid == AppId.AppAPI.getValue()) {
            if (message.protocolid == APIMessageId.Text.getValue()) {
                return isMine ? TYPE_1 : TYPE_2;
            }
            else if (message.protocolid == APIMessageId.Image.getValue()) {
                return isMine ? TYPE_3 : TYPE_4;
            }
            else if (message.protocolid == APIMessageId.File.getValue()) {
                return isMine ? TYPE_5 : TYPE_6;
            }
            else if (!isMine && message.protocolid == APIMessageId.OA.getValue()) {
                return TYPE_7;
            }
        }

        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Message message = getItem(position);
        boolean isMyMsg = message.from.userID == userID; //判断是不是自己发的消息
        int viewType = getItemViewType(position);
        // OA messages take a separate path: the shared layout is inflated once and
        // ComplexViewEngine fills it. The item at position 0 has no previous message, because
        // getItem returns null for -1.
        if (viewType == TYPE_7) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.app_complexmsg_view, null);
            }
            ComplexViewEngine.buildView(convertView, context, inflater, message, getItem(position - 1), imageClickListener, oaListener, listener, invisibleIndex == position);
            return convertView;
        }

        MsgHolder.ChatViewHolder viewHolder;
        View itemView = convertView;
        // A recycled view is reused only if its stored view type matches, so a text layout is
        // never filled with an image message.
        if ((itemView == null) ||  !Integer.valueOf(viewType).equals(itemView.getTag(R.id.msg_view_type))) {
            viewHolder = MsgHolder.createChatViewHolder(message);
            // MsgHolder has no holder for this message, so an empty placeholder view is returned.
            if(viewHolder == null){
                LogUtil.e(TAG, "getView->no view holder for msg: %s", message);
                return new View(context);
            }
            itemView = viewHolder.createItemView(inflater, message, isMyMsg);
            itemView.setTag(R.id.msg_view_type, Integer.valueOf(viewType));
        }
        else {
            viewHolder = (MsgHolder.ChatViewHolder) itemView.getTag();
        }
        viewHolder.setItemListener(message, listener);
        viewHolder.setItemValue(context, message, isMyMsg);

        if (viewHolder.msgTimeTV != null) {
            if (position == invisibleIndex) {
                viewHolder.msgTimeTV.setVisibility(View.GONE);
            } else {
                setItemTimeVisible(viewHolder, message, getItem(position - 1));
            }
        }

        // The recycled holder may still be mapped to the message it showed before. Its old keys
        // are dropped so getViewHolder never returns a holder that now shows another message.
        int staleIndex;
        while ((staleIndex = msgViewMap.indexOfValue(viewHolder)) >= 0) {
            msgViewMap.removeAt(staleIndex);
        }
        msgViewMap.put(message.getLocalKey(), viewHolder);
        LogUtil.d(TAG, "getView->position = %d, msg.msgID = %d", position, message.id);
        return itemView;
    }

    /**
     * The date header is shown only when the message starts a new day. For example, two messages
     * on the same day leave the second header hidden, and the first item (preMessage null) always
     * shows it.
     */
    public void setItemTimeVisible(MsgHolder.ChatViewHolder viewHolder, Message message, Message preMessage) {
        if (preMessage != null && DateUtil.isSameDayOfMillis(preMessage.timestamp, message.timestamp)) {
            viewHolder.msgTimeTV.setVisibility(View.GONE);
        } else {
            viewHolder.msgTimeTV.setVisibility(View.VISIBLE);
        }
    }

    public void setItemTimeInVisible(int index) {
        this.invisibleIndex = index;
        notifyDataSetChanged();
    }

    public void setMessageClickListener(MsgEventListener clickListener) {
        this.listener = clickListener;
    }

    public List<Message> getDataSet() {
        return dataList;
    }

    public List<Message> getMessageDataSet() {
        return dataList;
    }

    public Message getMsgBySeq(long seq) {
        if (seq == 0) {
            return null;
        }

        if (dataList != null) {
            for (Message message : dataList) {
                if (message.seq == seq) {
                    return message;
                }
            }
        }
        return null;
    }

    /**
     * Builds the request body {app_id, seq, status} for the message with this local key. app_id is
     * the other party: the recipient when the current user sent the message, otherwise the sender.
     * Returns null when no message matches.
     */
    public JSONObject getOaUpdataeParamsByLocalKey(long localKey, int status) {
        if (dataList != null) {
            for (Message message : dataList) {
                if (message.getLocalKey() == localKey) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject();
                        if (message.from.userID == userID) {
                            object.put("app_id", message.to.userID);
                        } else {
                            object.put("app_id", message.from.userID);
                        }
                        object.put("seq", message.seq);
                        object.put("status", status);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return object;
                }
            }
        }
        return null;
    }

    public Message getMessageByLocalKey(long localKey) {
        if (dataList != null) {
            for (Message message : dataList) {
                if (message.getLocalKey() == localKey) {
                    return message;
                }
            }
        }
        return null;
    }

    @Override
    public Message getItem(int position) {
        if (showList != null && showList.size() > position && position >= 0) {
            return showList.get(position);
        }
        return null;
    }

    public Message getListItem(int position) {
        if (dataList != null && dataList.size() > position && position >= 0) {
            return dataList.get(position);
        }
        return null;
    }

    /**
     * Replaces an existing copy in place if one is found, else appends. A match is looked up by
     * getPosition first, then by seq, then by local key.
     */
    @Override
    public void add(Message message) {
        if (message != null) {
            if (dataList == null) {
                dataList = new ArrayList<Message>();
            }

            int index = getPosition(message);
            if (index < 0) {
                Message msg = getMsgBySeq(message.seq);
                if (msg == null) {
                    msg = getMessageByLocalKey(message.getLocalKey());
                }
                index = dataList.indexOf(msg);
            }

            // A message with seq 0 forces the DEFAULT filter before the list is rebuilt.
            doSwitchDefaultFilter(message);
            if (index >= 0) {
                dataList.remove(index);
                dataList.add(index, message);
            }
            else {
                dataList.add(message);
            }
            refreshDataByType();
        }
    }

    /**
     * Drops existing copies of the incoming messages by seq, appends them, sorts the whole list
     * with Message's natural order, rebuilds showList and queues OA receipts. Only the first
     * message's app is checked for cached info.
     */
    @Override
    public void addAll(Collection<? extends Message> messages) {
        if (messages == null || messages.size() <= 0) {
            return;
        }
        LogUtil.d(TAG, "addAll->size = %d", messages.size());
        if (dataList == null) {
            dataList = new ArrayList<Message>(messages.size() + 10);
        }

        removeDuplicate(messages);
        dataList.addAll(messages);

        Message message = dataList.get(0);
        if (!AppInfoMgr.getInstance().isAppInfoExist(ComplexViewEngine.getAppIdByMsg(message))) {
            // The app info is fetched on the avatar pool; when it arrives it is cached and the
            // list is redrawn so the logo appears.
            new AppLogoTask(null, ComplexViewEngine.getAppIdByMsg(message), new OnTaskFinishListener<AppInfo>() {
                @Override
                public void onFinish(AppInfo appInfo) {
                    AppInfoMgr.getInstance().putAppInfo(appInfo.appId, appInfo);
                    AppMsgListAdapter.this.notifyDataSetChanged();
                }
            }).executeOnExecutor(ThreadPool.AVATAR_THREAD_POOL);
        }

        Collections.sort(dataList);
        refreshDataByType();
        //记录微应用消息状态回执数据
        addOaStaReq(messages);
    }

    @Override
    public int getCount() {
        return showList != null ? showList.size() : 0;
    }

    @Override
    public void clear() {
        super.clear();
    }

    /**
     * Inserts a sorted batch at a given index. The index is clamped to 0 through getCount(), the
     * size of showList; for example, 50 with 10 items shown becomes 10. Duplicates by seq are
     * removed first.
     */
    public void insert(Collection<Message> messageList, int index) {
        if (dataList == null) {
            dataList = new ArrayList<Message>(0);
        }

        if (messageList == null || messageList.size() <= 0) {
            LogUtil.w(TAG, "insert->param of msgList is null");
            return;
        }

        removeDuplicate(messageList);
        Collections.sort((List<Message>)messageList);
        index = Math.max(0, Math.min(index, getCount()));
        dataList.addAll(index, messageList);

        refreshDataByType();
        LogUtil.d(TAG, "insert msg at index = %d", index);
    }

    @Override
    public void remove(Message message) {
        dataList.remove(message);
        showList.remove(message);
        msgViewMap.remove(message.getLocalKey());
        LogUtil.d(TAG, "remove->");
        notifyDataSetChanged();
    }

    @Override
    public MsgHolder.ChatViewHolder getViewHolder(long localKey) {
        return msgViewMap.get(localKey);
    }

    @Override
    public Message getMsg(int msgId, int msgType) {
        if (dataList != null) {
            for (Message message : dataList) {
                if (message.id == msgId) {
                    int uid = userID;
                    if(uid == message.from.userID){
                        return message;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public Message getLastMessage() {
        int count = this.showList != null ? this.showList.size() : 0;
        if (count > 0) {
            return this.showList.get(count - 1);
        }

        return null;
    }

    @Override
    public boolean contains(Message message) {
        return (dataList != null) && dataList.contains(message);
    }

    /**
     * Queues only OA messages from the API app whose status is 11 or more. Each entry holds app_id
     * (the other party) and seq and stays until removeOaStaReqByKey is called.
     */
    private void addOaStaReq(Collection<? extends Message> messages) {
        for (Message message : messages) {
            if (message.appid == AppId.AppAPI.getValue() && message.protocolid == APIMessageId.OA.getValue()) {
                APIOAContent content = (APIOAContent) message.content;
                if (content != null && 11 <= content.status) {
                    long localKey = message.getLocalKey();
                    if (oaStaReqList.indexOfKey(localKey) < 0) {
                        JSONObject object = new JSONObject();
                        try {
                            if (message.from.userID == userID) {
                                object.put("app_id", message.to.userID);
                            } else {
                                object.put("app_id", message.from.userID);
                            }
                            object.put("seq", message.seq);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        oaStaReqList.put(localKey, object);
                    }
                }
            }
        }
    }

    /**
     * Copies the pending receipts into a JSONArray in ascending local-key order, which is how
     * LongSparseArray keeps them.
     */
    public JSONArray getOaStaReqList() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < oaStaReqList.size(); i++) {
            array.put(oaStaReqList.valueAt(i));
        }
        return array;
    }

    public void removeOaStaReqByKey(long localKey) {
        oaStaReqList.remove(localKey);
    }

    /**
     * For each incoming message, any stored message with the same seq is removed so the new copy
     * replaces it. getMsgBySeq returns null for seq 0, so such messages are never removed here.
     */
    private void removeDuplicate(Collection<? extends Message> messageList) {
        Message res = null;
        for (Message message : messageList) {
            if (message != null) {
                res = getMsgBySeq(message.seq);
                if (dataList.indexOf(res) >= 0) {
                    dataList.remove(res);
                }
            }
        }
    }

    /**
     * Skips the work when the filter is unchanged. With no data, only the field changes and
     * showList is left as it was.
     */
    public void setFilterType(FilterType type) {
        if (filterType.equals(type)) {
            return;
        }

        filterType = type;
        if (dataList != null && dataList.size() > 0) {
            refreshDataByType();
        }
    }

    public FilterType getFilterType() {
        return filterType;
    }

    /**
     * DEFAULT shows everything and clears all new counts. Any other filter copies the matching
     * messages and moves its count out of the total. For example, counts [5,2,1,2] with PROCESSED
     * become [3,0,1,2].
     */
    private void refreshDataByType() {

        if (filterType.equals(FilterType.DEFAULT)) {
            showList = dataList;
            for (int i = FilterType.DEFAULT.intVal; i <= FilterType.OTHER.intVal; i++) {
                newMsgCount[i] = 0;
            }
        } else {
            showList = new ArrayList<Message>();
            for (Message message : dataList) {
                if (isValidByFilter(message, filterType)) {
                    showList.add(message);
                }
            }
            newMsgCount[FilterType.DEFAULT.intVal] -= newMsgCount[filterType.intVal];
            newMsgCount[filterType.intVal] = 0;
        }

        notifyDataSetChanged();
    }

    /**
     * OA status ranges decide the filter: 1 to 10 is processed, and 0 or 11 to 20 is pending.
     * OTHER takes every non-OA message. An OA message with a status outside 0 to 20 matches no
     * filter except DEFAULT.
     */
    public boolean isValidByFilter(Message message, FilterType type) {
        APIOAContent oaContent = null;
        switch (type) {
            case DEFAULT:
                return true;
            case PROCESSED:
                if (message.protocolid == APIMessageId.OA.getValue()) {
                    oaContent = (APIOAContent) message.content;
                    if (1 <= oaContent.getStatus()
                            && oaContent.getStatus() <= 10) {
                        return true;
                    }
                }
                break;
            case UNPROCESS:
                if (message.protocolid == APIMessageId.OA.getValue()) {
                    oaContent = (APIOAContent) message.content;
                    if (oaContent.getStatus() == 0
                            || (11 <= oaContent.getStatus()
                            && oaContent.getStatus() <= 20)) {
                        return true;
                    }
                }
                break;
            case OTHER:
                if (message.protocolid != APIMessageId.OA.getValue()) {
                    return true;
                }
                break;
            default:
                break;
        }

        return false;
    }

    public boolean hasValidFilterData(List<Message> messageList) {
        if (messageList != null && messageList.size() > 0) {
            for (Message message : messageList) {
                if (isValidByFilter(message, filterType)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Counts a new message only when the active filter hides it. It adds 1 to the total and to the
     * first category it fits, then returns true. Under DEFAULT every message passes, so this
     * always returns false.
     */
    public boolean needUpdateCnt(Message message) {
        if (!isValidByFilter(message, filterType)) {
            newMsgCount[FilterType.DEFAULT.intVal]++;
        } else {
            return false;
        }

        if (isValidByFilter(message, FilterType.PROCESSED)) {
            newMsgCount[FilterType.PROCESSED.intVal]++;
        } else if (isValidByFilter(message, FilterType.UNPROCESS)) {
            newMsgCount[FilterType.UNPROCESS.intVal]++;
        } else if (isValidByFilter(message, FilterType.OTHER)) {
            newMsgCount[FilterType.OTHER.intVal]++;
        }

        return true;
    }

    /**
     * True when the message's showList index lies within the inclusive range. A message not in
     * showList gets -1 and fails for any non-negative firstIndex.
     */
    public boolean isVisible(int firstIndex, int lastIndex, Message message) {
        int msgIndex = showList != null ? showList.indexOf(message) : -1;
        return msgIndex >= firstIndex && msgIndex <= lastIndex;
    }

    private void doSwitchDefaultFilter(Message message) {
        if (message.seq == 0) {
            setFilterType(FilterType.DEFAULT);
        }
    }

    /**
     * Returns the live array, so callers see later updates and their own writes change the
     * adapter's counts.
     */
    public int[] getNewMsgCount() {
        return newMsgCount;
    }

    public int validFilterDataNumber(List<Message> messageList) {
        int validCount = 0;
        if (messageList != null && messageList.size() > 0) {
            for (Message message : messageList) {
                if (isValidByFilter(message, filterType)) {
                    validCount++;
                }
            }
        }

        return validCount;
    }
}
