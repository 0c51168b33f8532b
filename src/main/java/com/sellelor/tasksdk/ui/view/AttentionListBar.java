/*
 * Shows avatars of followed members in a horizontal list, at most four, and fetches them from the
 * attention service. The bar registers itself for attention events when it is built, so calling
 * loadData starts an asynchronous query whose result arrives in onAttenMemQueryEvent. A successful
 * result replaces the adapter contents and the cached list, and any outcome is then passed on to
 * the optional OnAttentionDataLoadListener. recycle clears the cached data and unregisters the
 * bar, and finalize unregisters it too.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.widget.HorizontalListView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.event.AttentionEvent;
import com.sellelor.tasksdk.util.AvatarUtil;
import com.sellelor.tasksdk.util.UserUtil;

import java.util.List;

public class AttentionListBar extends RelativeLayout implements AttentionEvent.IAttentionQueryEvent {
    private static final String TAG = AttentionListBar.class.getSimpleName();

    /**
     * Receives every query result, success or failure, after the data set has been updated.
     */
    private OnAttentionDataLoadListener attenLoadListener;

    /**
     * Set to true only in setDataSet, when a successful non-null list is applied. recycle does not
     * reset it, but setDataInited can.
     */
    private boolean isDataInited; //数据是否已初始化（有无拉取过数据）
    private HorizontalListView mListView;
    private AttentionAdapter mAdapter;
    /**
     * Holds the very list passed to setDataSet rather than a copy, so recycle clears the caller's
     * ReturnData list in place.
     */
    private List<Member> attenMemberList;

    public AttentionListBar(Context context) {
        this(context, null);
    }

    public AttentionListBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The int is passed through as RelativeLayout's third constructor argument. The layout is
     * attached to this view so that init can find its children.
     */
    public AttentionListBar(Context context, AttributeSet defStyleAttr, int defStyleRes) {
        super(context, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.ts_atten_member_bar, this, true);
        init();
    }

    private void init() {
        mListView = (HorizontalListView) findViewById(R.id.ts_attention_listview);
        mAdapter = new AttentionAdapter(getContext());
        mListView.setAdapter(mAdapter);
        // Registering in the constructor means every bar receives query events from creation until
        // recycle or finalize unregisters it.
        registerEvent();
    }

    public OnAttentionDataLoadListener getAttenLoadListener() {
        return attenLoadListener;
    }

    public void setAttenLoadListener(OnAttentionDataLoadListener attenLoadListener) {
        this.attenLoadListener = attenLoadListener;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener goes to the inner list view, not to this layout, so taps on the avatar row
        // reach the caller.
        mListView.setOnClickListener(l);
    }

    public boolean isDataInited() {
        return isDataInited;
    }

    public void setDataInited(boolean dataInited) {
        isDataInited = dataInited;
    }

    /**
     * 内部设置数据
     * @param memberList
     */
    private void setDataSet(List<Member> memberList) {
        // A null list is logged and ignored, which leaves the shown avatars, the cached list and
        // isDataInited unchanged.
        if (memberList == null) {
            LogUtil.e(TAG, "setDataSet->invalid param of collection null");
            return;
        }
        isDataInited = true;
        // The adapter notifies on change, so clearing and then adding redraws the list with only
        // the new members.
        mAdapter.clear();
        mAdapter.addAll(memberList);
        this.attenMemberList = memberList;
        LogUtil.i(TAG, "setDataSet, size= %d", memberList.size());
    }

    public List<Member> getAttenMemberList() {
        return attenMemberList;
    }

    public long[] getAttenMemberIds() {
        return UserUtil.parseMemberIdsFromMembers(attenMemberList);
    }

    /**
     * 释放资源
     */
    public void recycle() {
        if (attenMemberList != null) {
            attenMemberList.clear();
        }
        unregisterEvent();
        mAdapter.clear();
        LogUtil.i(TAG, "recycle");
    }

    /**
     * 拉取关注人数据
     */
    public void loadData(String key) {
        // The 4 passed here matches the adapter's display cap. The returned callId is only logged,
        // and the callback applies whichever result arrives without comparing ids.
        int callId = ServiceFactory.instance().getAttenService().queryAttenMembers(key, 1, 4);
        LogUtil.i(TAG, "loadData->callId = %d", callId);
    }

    @Override
    public void onAttenMemQueryEvent(int callId, ReturnData<List<Member>> rt) {
        LogUtil.i(TAG, "onAttenMemQueryEvent->callId = %d, rs = %s", callId, rt);

        // On failure the previous list stays on screen, but the listener below is still told, so
        // callers hear of errors too.
        if (rt.isOK()) {
            setDataSet(rt.getData());
        } else {
            LogUtil.e(TAG, "onAttenMemQueryEvent->invalid resultCode = %d", rt.getCode());
        }

        if (attenLoadListener != null) {
            attenLoadListener.onAttentionDataLoadOver(rt);
        } else {
            LogUtil.i(TAG, "not found attenLoadListener");
        }
    }

    private void registerEvent() {
        ServiceFactory.instance().getAttenListener().registerEvent(this);
    }

    private void unregisterEvent() {
        ServiceFactory.instance().getAttenListener().unregisterEvent(this);
    }

    @Override
    protected void finalize() throws Throwable {
        // Unregisters here as well, in case recycle was never called.
        unregisterEvent();
        super.finalize();
    }

    /**
     * 注册容器回调接口
     */
    public interface OnAttentionDataLoadListener {
        void onAttentionDataLoadOver(ReturnData<List<Member>> rt);
    }

    //--------------区域：私有类定义-------------------------------------------------------------------------------------------------------------------------

    private class AttentionAdapter extends ArrayAdapter<Member> {
        private final String TAG = AttentionAdapter.class.getSimpleName();

        public AttentionAdapter(Context context) {
            super(context, 0);
            setNotifyOnChange(true);
        }

        @Override
        public int getCount() {
            int size = super.getCount();
            // Caps the rows shown. For example, with 7 members getCount returns 4, while
            // getAttenMemberList still holds all 7.
            return size > 4 ? 4 : size; //最多显示4个
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv = null;
            // The avatar ImageView is stored as the row's tag, so recycled rows skip findViewById.
            if (null == convertView) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.ts_atten_mem_item, null, false);
                iv = (ImageView) convertView.findViewById(R.id.ts_common_avatar_iv);
                convertView.setTag(iv);
            } else {
                iv = (ImageView) convertView.getTag();
            }
            //显示对象头像
            Member member = getItem(position);
            AvatarUtil.setMemberAvatar(iv, member);
            return convertView;
        }

    }
}
