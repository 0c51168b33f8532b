package com.sellelor.uc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.contact.AppLogoTask;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.activity.msgmgr.SessionLoadListener;
import com.sellelor.uc.activity.search.SessionHolder;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.biz.settings.AppInfoMgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 会话列表：置顶会话在前，其余按最后一条消息时间倒序。每行显示头像、标题、最后一条消息（有草稿时
 * 显示草稿，有人 @我 时加提示）、时间和未读数；免打扰的群只显示红点。
 */
public class SessionMsgAdapter extends ArrayAdapter<SessionInfo> {

    /** 会话行中的控件；搜索结果中的会话行（SessionHolder）也用它 */
    public static class SessionMsgItem {
        public long chatSessionID;
        public ImageView avatarIV;
        public ImageView userStateIV;
        public TextView newNumTV;
        public EmojiTextView contentTV;
        public TextView timeTV;
        public TextView titleTV;
        public View userAvatarArea;
        public View groupAvatarArea;
        public ImageView groupOwnerIV;
        public ImageView groupFirstMemIV;
        public View confMsgLogoArea;
        public ImageView confAvatarIV;
        public ImageView confPhoneIV;
        public TextView confStartDateTV;
        public ImageView arrowIV;
    }

    private final Context context;
    private final int resource;
    private final ListView listView;
    private List<SessionInfo> dataList = new ArrayList<SessionInfo>();
    private List<Integer> nodisturbList;
    private boolean canShowImage = true;

    public SessionMsgAdapter(Context context, int resource, ListView listView) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public SessionInfo getItem(int position) {
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    /** 按会话 ID 查找 */
    public SessionInfo getItem(long chatSessionID) {
        for (SessionInfo sInfo : dataList) {
            if (sInfo.getChatSessionID() == chatSessionID) {
                return sInfo;
            }
        }
        return null;
    }

    @Override
    public int getPosition(SessionInfo item) {
        return dataList.indexOf(item);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** SessionListActivity 按视图类型给行配滑动菜单：0 置顶和删除，1 只有置顶 */
    @Override
    public int getItemViewType(int position) {
        SessionInfo sInfo = getItem(position);
        return sInfo != null && sInfo.isSystemTopSession() ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SessionHolder holder;
        View view = convertView;
        if (view == null || !(view.getTag() instanceof SessionHolder)) {
            view = LayoutInflater.from(context).inflate(resource, parent, false);
            holder = new SessionHolder(false);
            holder.avatarIV = (ImageView) view.findViewById(R.id.common_portrait_iv);
            holder.userStateIV = (ImageView) view.findViewById(R.id.common_userstate_iv);
            holder.newNumTV = (TextView) view.findViewById(R.id.session_item_newnum_tv);
            holder.contentTV = (EmojiTextView) view.findViewById(R.id.session_item_content_tv);
            holder.timeTV = (TextView) view.findViewById(R.id.session_item_time_tv);
            holder.titleTV = (TextView) view.findViewById(R.id.session_item_title_tv);
            holder.userAvatarArea = view.findViewById(R.id.common_avatar_area);
            holder.groupAvatarArea = view.findViewById(R.id.common_group_avatar);
            holder.groupOwnerIV = (ImageView) view.findViewById(R.id.group_owner_avatar);
            holder.groupFirstMemIV = (ImageView) view.findViewById(R.id.group_first_member_avatar);
            holder.confMsgLogoArea = view.findViewById(R.id.conf_msg_logo_area);
            holder.confAvatarIV = (ImageView) view.findViewById(R.id.conf_avatar_iv);
            holder.confPhoneIV = (ImageView) view.findViewById(R.id.conf_avatar_phone_iv);
            holder.confStartDateTV = (TextView) view.findViewById(R.id.conf_start_date_tv);
            holder.arrowIV = (ImageView) view.findViewById(R.id.arrow_iv);
            view.setTag(holder);
        } else {
            holder = (SessionHolder) view.getTag();
        }

        final SessionInfo sInfo = getItem(position);
        holder.setItemValue(context, sInfo);
        holder.userStateIV.setVisibility(View.GONE);

        // 应用会话：应用已关闭时标题前加提示
        if (sInfo.getConversationType() == Constants.SESSION_TYPE_APPLY) {
            AppInfo appInfo = AppInfoMgr.getInstance().getAppInfo(sInfo.getIdentify());
            if (appInfo != null) {
                new SessionLoadListener<AppInfo>(holder, sInfo).onFinish(appInfo);
            }
        }

        // 草稿优先于最后一条消息；有人 @我 时在前面加提示
        CharSequence content = holder.contentTV.getText();
        if (!TextUtils.isEmpty(sInfo.lastDraft)) {
            content = prefix(context.getString(R.string.msg_session_draft_label), sInfo.lastDraft);
        }
        if (sInfo.atFlag) {
            content = prefix(context.getString(R.string.msg_session_at_label), content);
        }
        holder.contentTV.setText(content);

        boolean nodisturb = isNodisturb(sInfo);
        View nodisturbIV = view.findViewById(R.id.nodisturb_iv);
        if (nodisturbIV != null) {
            nodisturbIV.setVisibility(nodisturb ? View.VISIBLE : View.GONE);
        }
        if (sInfo.newMsgNum > 0) {
            holder.newNumTV.setVisibility(View.VISIBLE);
            MsgHolder.setContentForNewNumTV(holder.newNumTV, sInfo.newMsgNum, !nodisturb);
        } else {
            holder.newNumTV.setVisibility(View.GONE);
        }
        view.setBackgroundColor(sInfo.isTopSession() ? Color.rgb(0xF2, 0xF4, 0xF7) : Color.WHITE);
        return view;
    }

    private CharSequence prefix(String label, CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(label);
        builder.setSpan(new ForegroundColorSpan(Color.rgb(0xE6, 0x4C, 0x3C)), 0, label.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (text != null) {
            builder.append(text);
        }
        return builder;
    }

    private boolean isNodisturb(SessionInfo sInfo) {
        int type = sInfo.getConversationType();
        return nodisturbList != null
                && (type == Constants.SESSION_TYPE_GRPCHAT || type == Constants.SESSION_TYPE_CLUCHAT
                || type == Constants.SESSION_TYPE_CLOUDCHAT)
                && nodisturbList.contains(sInfo.getIdentify());
    }

    public List<SessionInfo> getDataList() {
        return dataList;
    }

    public void setDataSet(List<SessionInfo> list) {
        dataList = list != null ? list : new ArrayList<SessionInfo>();
        notifyDataSetChanged();
    }

    public SessionInfo getLastItem() {
        return dataList.isEmpty() ? null : dataList.get(dataList.size() - 1);
    }

    /** 新消息或会话更新：已有同一会话时替换，否则加入；然后重新排序 */
    public void addOrReplace(SessionInfo sInfo) {
        if (sInfo == null) {
            return;
        }
        int index = dataList.indexOf(sInfo);
        if (index >= 0) {
            dataList.set(index, sInfo);
        } else {
            dataList.add(sInfo);
        }
        Collections.sort(dataList);
        notifyDataSetChanged();
    }

    /** 置顶会话放到最前面 */
    public void addAtHead(List<SessionInfo> sInfos) {
        if (sInfos == null || sInfos.isEmpty()) {
            return;
        }
        List<SessionInfo> heads = new ArrayList<SessionInfo>(sInfos);
        dataList.removeAll(heads);
        dataList.addAll(0, heads);
        Collections.sort(dataList);
        notifyDataSetChanged();
    }

    @Override
    public void add(SessionInfo sInfo) {
        addOrReplace(sInfo);
    }

    /** 加载更早的会话：接在后面，已有的会话不重复 */
    @Override
    public void addAll(Collection<? extends SessionInfo> sInfos) {
        if (sInfos == null || sInfos.isEmpty()) {
            return;
        }
        for (SessionInfo sInfo : sInfos) {
            if (!dataList.contains(sInfo)) {
                dataList.add(sInfo);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void remove(SessionInfo sInfo) {
        dataList.remove(sInfo);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public List<Integer> getNodisturbList() {
        return nodisturbList;
    }

    public void setNodisturbList(List<Integer> nodisturbList) {
        this.nodisturbList = nodisturbList;
        notifyDataSetChanged();
    }

    /** 来自某个应用的会话 */
    public SessionInfo getAppItemByAppid(int appId) {
        for (SessionInfo sInfo : dataList) {
            if (sInfo.getConversationType() == Constants.SESSION_TYPE_APPLY && sInfo.getIdentify() == appId) {
                return sInfo;
            }
        }
        return null;
    }

    /** 会议室管理会话 */
    public SessionInfo getRoomManagerSession() {
        for (SessionInfo sInfo : dataList) {
            if (sInfo.getConversationType() == Constants.SESSION_TYPE_ROOM_MANAGER) {
                return sInfo;
            }
        }
        return null;
    }

    public boolean isCanShowImage() {
        return canShowImage;
    }

    /** 列表快速滑动时不加载头像，停下后再加载 */
    public void setCanShowImage(boolean canShowImage) {
        this.canShowImage = canShowImage;
    }

    /** 列表停下后重新显示可见的行（first 到 last），加载它们的标题和头像 */
    public void startSessionLoad(int first, int last) {
        if (listView == null) {
            notifyDataSetChanged();
            return;
        }
        int headers = listView.getHeaderViewsCount();
        for (int position = first; position <= last; position++) {
            View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
            int index = position - headers;
            if (row != null && index >= 0 && index < getCount()) {
                getView(index, row, listView);
            }
        }
    }

    /** 取回没有缓存的应用信息（应用状态决定标题的显示） */
    public void updateAppStatus() {
        for (SessionInfo sInfo : new ArrayList<SessionInfo>(dataList)) {
            if (sInfo.getConversationType() == Constants.SESSION_TYPE_APPLY
                    && !AppInfoMgr.getInstance().isAppInfoExist(sInfo.getIdentify())) {
                loadAppInfo(sInfo.getIdentify());
            }
        }
    }

    /** 应用变更通知：重新取该应用的信息 */
    public void syncAppInfo(Message message) {
        if (message != null && message.from != null) {
            loadAppInfo(message.from.userID);
        }
    }

    private void loadAppInfo(int appId) {
        new AppLogoTask(appId, new OnTaskFinishListener<AppInfo>() {
            @Override
            public void onFinish(AppInfo appInfo) {
                if (appInfo != null) {
                    AppInfoMgr.getInstance().putAppInfo(appInfo.appId, appInfo);
                    notifyDataSetChanged();
                }
            }
        }).executeOnExecutor(ThreadPool.AVATAR_THREAD_POOL);
    }
}
