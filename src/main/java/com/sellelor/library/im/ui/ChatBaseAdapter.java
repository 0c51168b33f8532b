package com.sellelor.library.im.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.holder.BaseHolder;
import com.sellelor.library.im.listener.MsgEventListener;
import com.sellelor.library.im.listener.MsgEventListenerProxy;
import com.sellelor.library.im.listener.OnMsgShowListener;
import com.sellelor.library.im.util.ViewHolderUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Keeps messages in its own dataSet instead of ArrayAdapter's storage. dataSet stays null until
 * the first add, insert or setDataSet, and becomes null again after clear. Every access therefore
 * goes through getCount() or a null check.
 */
public class ChatBaseAdapter extends ArrayAdapter<BaseData> implements IChatDataCache {

    private static final String TAG = "ChatBaseAdapter";
    protected List<BaseData> dataSet;
    protected Context context;
    /**
     * not null
     */
    protected Map<Object, BaseHolder> viewHolderMap = new HashMap<>();
    private MsgEventListenerProxy listener;
    private OnMsgShowListener showListener;
    private String searchKeyWord;
    private ChatUIConfig uiConfig;

    /**
     * Constructor.
     *
     * @param context The current context.
     */
    public ChatBaseAdapter(Context context) {
        super(context, 0);
        this.context = context;
        // Auto-notify is off, so each mutator below calls notifyDataSetChanged() itself.
        this.setNotifyOnChange(false);
    }

    @Override
    public int getCount() {
        return null != dataSet ? dataSet.size() : 0;
    }

    @Override
    public BaseData getItem(int position) {
        // Out-of-range positions return null instead of throwing. getView relies on this:
        // getItem(position - 1) for the first row is null, which hides its date line.
        if (position < 0) {
            return null;
        }
        if (position >= getCount()) {
            return null;
        }
        return dataSet.get(position);
    }

    @Override
    public BaseData getLastItem() {
        int count = getCount();
        return count > 0 ? dataSet.get(count - 1) : null;
    }

    @Override
    public BaseData getFirstItem() {
        return getCount() > 0 ? dataSet.get(0) : null;
    }

    @Override
    public long getItemId(int position) {
        return position; // use position by default
    }

    @Override
    public int getPosition(BaseData item) {
        return null != dataSet ? dataSet.indexOf(item) : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseData baseData = getItem(position);
        BaseHolder holder;
        // if the view type is same, then reuse views to avoid of re-inflate views.
        if (canReuseView(convertView, baseData)) {
            holder = (BaseHolder) convertView.getTag();
        } else {
            holder = ViewHolderUtil.createMsgHolder(context, baseData);
            if (null == holder) {
                LogUtil.e(TAG, "getView->no view holder for msg: %s", baseData);
                // Returns a bare placeholder View. It has no msg_view_type tag, so canReuseView
                // never hands it back for reuse.
                return new View(context);
            }
            convertView = holder.createItemView(context, baseData);
            // The content layout id is the reuse key, so rows with different layouts are never
            // recycled into each other.
            convertView.setTag(R.id.msg_view_type, baseData.getContentLayoutResId());
        }

        holder.setItemListener(baseData, position, listener);
        holder.setItemValue(baseData, position, uiConfig, showListener);
        if (null != holder.msgDateTV) {
            setItemDateLineVisible(holder, baseData, getItem(position - 1));
        }
        // Maps each localId to the holder last bound to it; getViewHolder (used by
        // ChatSendHandler) reads from this map.
        viewHolderMap.values().remove(holder);
        viewHolderMap.put(baseData.localId, holder);
        return convertView;
    }

    private boolean canReuseView(View convertView, BaseData data) {
        if (null == convertView) {
            return false;
        }
        int currentViewType = data.getContentLayoutResId();
        Object convertViewType = convertView.getTag(R.id.msg_view_type);
        // Comparing through Integer.equals also returns false when the tag is missing (null).
        return Integer.valueOf(currentViewType).equals(convertViewType);
    }

    /**
     * Updates the unread count for the specified data set.
     *
     * @param unreadMap The unread count map for the specified data set.
     */
    public void updateUnreadCount(Map<String, Integer> unreadMap) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            BaseData data = dataSet.get(i);
            // Map keys are seq in decimal text, e.g. seq 42 is looked up as "42". Messages with no
            // entry keep their count.
            Integer unreadCount = unreadMap.get(Long.toString(data.seq));
            if (null != unreadCount && data.unreadNum != unreadCount) {
                data.unreadNum = unreadCount;
            }
        }
        // Notifies even when no count changed.
        this.notifyDataSetChanged();
    }

    public void updateUnreadCount(BaseData msg) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            BaseData data = dataSet.get(i);
            // Only the first message with the same seq is updated, and notify runs only when one
            // matches.
            if (data.seq == msg.seq) {
                data.unreadNum = msg.unreadNum;
                this.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Collects seqs of own, non-temporary, non-notice messages that have a server seq (> 0) and a
     * non-zero unread count. They are passed to showListener in one array. showListener must be
     * set whenever at least one qualifies; nothing is sent for an empty result.
     */
    protected void reportUnreadMessages(List<BaseData> msgList) {
        List<Long> reportList = new ArrayList<>();
        for (int i = 0; i < msgList.size(); i++) {
            BaseData data = msgList.get(i);
            if (!data.isFromMe()) {
                continue;
            }
            if (data.isLocalTempMsg() || data.isNoticeMsg()) {
                continue;
            }
            if (0 == data.unreadNum || data.seq <= 0) {
                continue;
            }
            reportList.add(data.seq);
        }
        if (reportList.isEmpty()) {
            return;
        }
        long[] seqArr = StrUtil.collectionsToLongArray(reportList);
        showListener.onInitUnreadCount(seqArr);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    // Lowers an earlier own message's unread count to that of a later one.
    private void checkUnreadCount() {
        // Example, unread counts oldest to newest 3, 5, 2: walking from the end keeps 2, then
        // lowers 5 and 3 to 2. Negative counts are skipped and never change the running minimum.
        int lastUnreadCount = -1; // default -1, for none
        for (int i = getCount() - 1; i >= 0; i--) {
            BaseData data = dataSet.get(i);
            if (null != data && data.isFromMe() && !data.isLocalTempMsg()) {
                int curUnread = data.unreadNum;
                if (curUnread >= 0) { // >= ZERO
                    if (lastUnreadCount < 0 || curUnread < lastUnreadCount) {
                        lastUnreadCount = curUnread;
                    } else {
                        if (curUnread > lastUnreadCount) { // # error data, fix for it.
                            data.unreadNum = lastUnreadCount;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void add(BaseData item) {
        if (null == item) {
            LogUtil.w(TAG, "Invalid params of msg null");
            return;
        }
        if (null == dataSet) {
            dataSet = new Vector<>();
        }
        // An item equal to one already held replaces it at the same position instead of being
        // appended twice.
        int index = getPosition(item);
        if (index >= 0) {
            dataSet.set(index, item);
        } else {
            dataSet.add(item);
        }
        this.notifyDataSetChanged(); // manual for notify
        reportUnreadMessages(Arrays.asList(item));
    }

    @Override
    public boolean contains(BaseData object) {
        return null != dataSet && dataSet.contains(object);
    }

    @Override
    public void addAll(Collection<? extends BaseData> collection) {
        // Inserts at the end. The new items are sorted among themselves, but the whole list is not
        // re-sorted.
        int size = getCount();
        insert(collection, size);
    }

    public void setDataSet(List<BaseData> msgList) {
        if (null == msgList) {
            LogUtil.e(TAG, "setDataSet->param of msgList is null", msgList);
            return;
        }
        // process for data set, first time ?
        if (null != dataSet) {
            dataSet.clear();
            dataSet.addAll(msgList);
        } else {
            dataSet = new Vector<>(msgList);
        }
        // Sorts by BaseData's natural order. The caller's list is reported in its own order.
        Collections.sort(dataSet);
        this.notifyDataSetChanged(); // manual for notify
        reportUnreadMessages(new ArrayList<>(msgList));
    }

    @Override
    public void insert(BaseData object, int index) {
        if (null == dataSet) {
            dataSet = new Vector<>();
        }
        if (null == object) {
            LogUtil.w(TAG, "insert->param of object is null");
            return;
        }
        // Clamps index into [0, count], e.g. 10 with 3 items becomes 3 and -2 becomes 0.
        index = Math.min(index, getCount());
        index = Math.max(0, index);
        dataSet.add(index, object);
        this.notifyDataSetChanged();
        reportUnreadMessages(Arrays.asList(object));
    }

    public void insert(Collection<? extends BaseData> collection, int index) {
        if (null == dataSet) {
            dataSet = new Vector<>();
        }
        if (null == collection || collection.size() <= 0) {
            LogUtil.w(TAG, "insert->param of msgList is null");
            return;
        }
        // The collection must be a List, or this cast throws ClassCastException. The caller's list
        // is sorted in place.
        Collections.sort((List<? extends BaseData>) collection);
        index = Math.min(index, getCount());
        index = Math.max(0, index);
        // Unlike add(BaseData), equal items already present are not replaced, so duplicates can
        // appear.
        dataSet.addAll(index, collection);
        this.notifyDataSetChanged();
        reportUnreadMessages(new ArrayList<>(collection));
    }

    @Override
    public void addAll(BaseData... items) {
        if (TxtUtil.isEmpty(items)) {
            return;
        }
        addAll(Arrays.asList(items));
    }

    @Override
    public void remove(BaseData object) {
        if (null == dataSet) {
            return;
        }
        dataSet.remove(object);
        // object must be non-null here, since its localId is read.
        viewHolderMap.remove(object.localId);
        this.notifyDataSetChanged();
    }

    public void removeMsgViewMap(BaseData msg) {
        viewHolderMap.remove(msg.localId); // clear cache
    }

    @Override
    public List<BaseData> getDataSet() {
        return dataSet;
    }

    @Override
    public void clear() {
        viewHolderMap.clear();
        if (dataSet != null) {
            dataSet.clear();
            // Back to null, so the next add or insert starts a new Vector.
            dataSet = null;
        }
        this.notifyDataSetChanged();
        super.clear();
    }

    @Override
    public BaseHolder getViewHolder(Object localId) {
        return viewHolderMap.get(localId);
    }

    public void setMessageEventListener(MsgEventListener listener) {
        // Keeps the same proxy so holders that already received it forward to the new listener.
        if (null != this.listener) {
            this.listener.setEventListener(listener);
        } else {
            this.listener = new MsgEventListenerProxy(listener);
        }
    }

    public void setShowListener(OnMsgShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public BaseData getItemByLocalId(Object localId) {
        if (getCount() <= 0) {
            return null;
        }
        // Compared with equals, so the key must have the same boxed type as localId (a Long never
        // equals an Integer).
        if (null == localId) {
            return null;
        }
        for (BaseData data : dataSet) {
            if (localId.equals(data.localId)) {
                return data;
            }
        }
        return null;
    }

    public BaseData getItemBySeq(long seq) {
        if (getCount() <= 0) {
            return null;
        }
        for (BaseData data : dataSet) {
            if (data.seq == seq) {
                return data;
            }
        }
        return null;
    }

    private void setItemDateLineVisible(BaseHolder holder, BaseData curData, BaseData preData) {
        if (preData == null) {
            holder.msgDateTV.setVisibility(View.GONE);
            return;
        }
        // Shows the date line only when the previous message falls on another day according to
        // DateUtil.isSameDay.
        boolean shouldShowDate = !DateUtil.isSameDay(preData.timestamp, curData.timestamp);
        if (shouldShowDate) {
            holder.msgDateTV.setVisibility(View.VISIBLE);
        } else {
            holder.msgDateTV.setVisibility(View.GONE);
        }
    }

    public String getSearchKeyWord() {
        return searchKeyWord;
    }

    public void setSearchKeyWord(String searchKeyWord) {
        this.searchKeyWord = searchKeyWord;
    }

    public ChatUIConfig getUiConfig() {
        return uiConfig;
    }

    public void setUiConfig(ChatUIConfig config) {
        this.uiConfig = config;
    }
}
