/*
 * Backs a selection list that holds either contacts or chat sessions, kept sorted in data. A
 * parallel checkedList holds each row's state by index: 0 unchecked, 1 checked by the user, 2
 * checked by default. Both setData overloads rebuild the two lists together, and addAll,
 * checkItem, unCheckItem and deleteCheck address checkedList by the same positions, so every
 * change to data has to be matched there. Contact rows get alphabetical catalog headers. Session
 * rows get avatars by conversation type, and conference rows are loaded through a background task.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.ConferenceInfoTask;
import com.sellelor.uc.activity.msgmgr.SessionLoadListener;
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.biz.msgmgr.SessionInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 联系人适配器(单选/多多选)
 */
public class SelectContacterAdapter extends ArrayAdapter<Comparable> implements SectionIndexer {

    /**
     * 联系人项ViewHolder
     */
    public static class AddViewHolder {
        public RelativeLayout catalogArea; // 分组头布局
        public TextView catalogTV; // 分组文字
        public ImageView portraitIV; // 联系人头像
        public TextView nameTV;  // 联系人名字
        public TextView positionTV;  // 职位
        public TextView deptTV; // 部门
        public CheckBox checkCB; // 选中check
        /**
         * Holds two ImageViews, children 0 and 1, that form the two-part group avatar.
         */
        private ViewGroup groupArea;//群聊布局
        /**
         * Container for the conference avatar, phone icon and start-date views; it is shown only
         * for conference sessions.
         */
        public View confMsgLogoArea;
    }

    private Context mContext;
    /** 源数据 **/
    private List<Comparable> data;
    /** (采用索引形式)标志数据是否选中：0未选，1已选，2默认选中 **/
    private List<Integer> checkedList = new ArrayList<Integer>();
    /**
     * 数组，默认勾选的项
     */
    private int[] selectDefault;
    /**
     * When above 0, setData adds the login user and then removes the first contact with this id.
     * When 0 or below, isCurUserDefaultChecked draws the login user as checked by default.
     */
    int excludedUserId;// 排除掉的联系人
    private int mTextViewResourceID = 0;
    boolean multiSelect;// 多选/单选 标识位
    /**
     * Decides in getView whether the checkbox is visible at all.
     */
    boolean checkable;

    /**
     * 构造函数
     * @param context
     * @param textViewResourceId
     */
    public SelectContacterAdapter(Context context, int textViewResourceId, int[] exisetigIDs, int excludedUid,
            boolean isMultiSelect, boolean isCheckable) {
        // The rows live in data, not in ArrayAdapter's own storage. getCount, getItem,
        // getPosition, addAll and clear are all overridden to work on data.
        super(context, textViewResourceId);
        this.mTextViewResourceID = textViewResourceId;
        mContext = context;
        this.selectDefault = exisetigIDs;
        this.excludedUserId = excludedUid;
        this.multiSelect = isMultiSelect;
        this.checkable = isCheckable;
    }

    public List<Integer> getCheckedArray() {
        // Returns the live list, so a caller that edits it changes the adapter's row states
        // directly.
        return checkedList;
    }

    public List<Comparable> getData() {
        return data;
    }

    public boolean contains(Contacter contacter) {
        if (data != null) {
            // Matching goes through the element's equals.
            return data.contains(contacter);
        }

        return false;
    }

    public void setData(List<Contacter> data) {
        if (this.data == null) {
            this.data = new ArrayList<Comparable>();
        }
        // Working on a copy leaves the caller's list unchanged while the login user is added and
        // the excluded and null entries are removed.
        List<Contacter> normalData = new ArrayList<Contacter>();
        normalData.addAll(data);
        this.data.clear();
        // Example: with excludedUserId 7, the login user is appended with its pinyin initial. Then
        // the first contact with userID 7 is removed, which may be the login user itself.
        if (excludedUserId > 0) {
            Contacter user2 = MyApplication.getInstance().getLoginUser();
            user2.realPinyin = getRealPinyinByEn(user2.realNameEn);
            normalData.add(user2);
            // The break right after remove ends the for-each before its iterator is used again;
            // without it the next step would throw ConcurrentModificationException.
            for (Contacter contacter : normalData) {
                if (contacter.userID == excludedUserId) {
                    normalData.remove(contacter);
                    break;
                }
            }
        }

        for (Iterator<Contacter> iterator = normalData.iterator(); iterator.hasNext();) {
            Contacter contacter = iterator.next();
            if (contacter == null) {
                iterator.remove();
            }
        }

        this.data.addAll(normalData);

        // The sort uses Contacter's own ordering and must run before checkedList is built, because
        // the states are indexed by sorted position.
        Collections.sort(this.data);

        final int count = this.data.size();

        this.checkedList = new ArrayList<Integer>(count);
        for (int i = 0; i < count; i++) {
            // Every row added here is a Contacter, so the cast holds. Ids found in selectDefault
            // start in state 2, and all others start in state 0.
            if (isDefaultChecked(((Contacter) this.data.get(i)).userID)) {
                this.checkedList.add(i, 2);// 默认为勾上，且不可取消
            } else {
                this.checkedList.add(i, 0);// 默认为不勾上，可勾可不勾
            }
        }

        notifyDataSetChanged();
    }

    /**
     * 设置会话数据
     * @param rooms
     */
    public void setData(ArrayList<SessionInfo> rooms) {
        ArrayList<?> secondDatas = rooms;

        if (null == data) {
            data = new ArrayList<Comparable>();
        }
        data.clear();
        // A null list is treated as empty, so the adapter ends up with no rows and is still
        // notified.
        if (null == secondDatas) {
            secondDatas = new ArrayList<SessionInfo>(0);
        }
        data.addAll((Collection) secondDatas);
        Collections.sort(data);
        int count = data.size();

        checkedList = new ArrayList<Integer>(count);
        for (int i = 0; i < count; i++) {
            // Session rows always start unchecked; selectDefault is not consulted for them.
            checkedList.add(i, 0);
        }
        notifyDataSetChanged();
    }

    /**
     * 清除SelectStatus为checked
     * 如果存在于checkedData之中，则不修改其状态；如果不存在，则修改其状态
     */
    public void deleteCheck() {
        if (null == data) {
            return;
        }

        // Only rows in state 1 are examined. A row is reset to 0 when the store's checked UI data
        // no longer contains it, and rows in state 0 or 2 are left alone.
        List<?> checkedRealData = SelectedDataStore.getIntance().getCheckedUIData();
        for (int i = 0; i < data.size(); i++) {
            if (checkedList.get(i) == 1) {
                if (data.get(i) instanceof Contacter) {
                    if (!checkedRealData.contains(data.get(i))) {
                        checkedList.set(i, 0);
                    }
                }
                else if (data.get(i) instanceof SessionInfo) {
                    SessionInfo sessionInfo = (SessionInfo) data.get(i);
                    int sessionType = sessionInfo.getConversationType();
                    if (sessionType == Constants.SESSION_TYPE_CLUCHAT || sessionType == Constants.SESSION_TYPE_GRPCHAT
                        || sessionType == Constants.SESSION_TYPE_CONFERENCE) {
                        // Builds a probe object carrying the session's chat userID, so the
                        // contains check matches the store's entries by equals. Group, cluster and
                        // conference sessions are probed as Discussion, and single chats are
                        // probed as Contacter.
                        Discussion discussion = new Discussion();
                        discussion.ID = sessionInfo.getChatJID().userID;
                        if (!checkedRealData.contains(discussion)) {
                            checkedList.set(i, 0);
                        }
                    }
                    else if (sessionType == Constants.SESSION_TYPE_SINGLECHAT) {
                        Contacter contacter = new Contacter();
                        contacter.userID = ((SessionInfo) data.get(i)).getChatJID().userID;
                        if (!checkedRealData.contains(contacter)) {
                            checkedList.set(i, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断用户是否属于默认勾选项
     * @param uid
     * @return boolean
     */
    public boolean isDefaultChecked(int uid) {
        // 判断默认值
        boolean existing = false;
        // Performs a linear scan of the default ids; a null array gives false for every uid.
        int rangeCount = selectDefault != null ? selectDefault.length : 0;
        for (int i = 0; i < rangeCount; i++) {
            if (uid == selectDefault[i]) {
                existing = true;
                break;
            }
        }

        return existing;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public void addAll(Collection<? extends Comparable> collection) {
        // A null or empty collection is ignored.
        if (collection != null && collection.size() > 0) {
            if (getCount() > 0) {
                // startIndex is the current row count, since checkedList and data have the same
                // length. The appended rows are not sorted into place, and each one is cast to
                // Contacter.
                int startIndex = checkedList.size();
                int endIndex = startIndex + collection.size();
                data.addAll(collection);
                for (int i = startIndex; i < endIndex; i++) {
                    if (isDefaultChecked(((Contacter) data.get(i)).userID)) {
                        checkedList.add(i, 2);// 默认为勾上，且不可取消
                    } else {
                        checkedList.add(i, 0);// 默认为不勾上，可勾可不勾
                    }
                }
                notifyDataSetChanged();
            } else {
                // With no rows yet, the call falls back to the full setData path, which applies
                // exclusion, null removal and sorting.
                setData((List<Contacter>) collection);
            }
        }
    }

    @Override
    public void clear() {
        // Releases the rows and the states, after which getCount reports 0. setData rebuilds data
        // and checkedList.
        if (data != null) {
            data.clear();
            data = null;
        }
        checkedList = null;
        notifyDataSetChanged();
        System.gc();
    }

    @Override
    public int getCount() {
        if (data != null) {
            return data.size();
        } else {
            return 0;
        }
    }

    /**
     * @param name
     * @return
     */
    public String getRealPinyinByEn(String name) {
        // Returns the upper-cased first letter when it is A to Z, and "#" otherwise. For example,
        // "wang" gives "W", while "3abc", "" and null give "#".
        String pinyin = "#";
        if (name != null && !"".equals(name)) {
            String firstC = name.substring(0, 1).toUpperCase();
            if (firstC.matches("[A-Z]")) {
                pinyin = name.substring(0, 1).toUpperCase();
            }
        }
        return pinyin;
    }

    /**
     * 清除CheckedList的某一项
     */
    public void unCheckItem(Contacter item) {
        // The position comes from getPosition, which is -1 for unknown items, so those are
        // skipped.
        int i = this.getPosition(item);
        if (i >= 0) {
            checkedList.set(i, 0);
        }
    }

    /**
     * 勾选CheckedList的某一项
     */
    public void checkItem(Comparable item) {
        checkItem(this.getPosition(item));
    }

    /**
     * 勾选CheckedList的某一项
     */
    public void checkItem(int position) {
        if (position >= 0) {
            // Overwrites whatever state the row had, including 2. The view is not notified here.
            checkedList.set(position, 1);
        }
    }
    
    public void checkAllItem(List<Contacter> contatcters) {
        if (VerifyUtil.isNullOrEmpty(contatcters)) {
            return;
        }
        
        Iterator<Contacter> iterator = contatcters.iterator();
        while (iterator.hasNext()) {
            Contacter contacter = iterator.next();
            // The login user is skipped, so it is never added to the store through this path.
            if (contacter.userID == MyApplication.getInstance().getAppUserId()) {
                continue;
            }
            
            int position = getPosition(contacter);
            if (position >= 0) {
                // Each contact found in data is marked 1 and recorded in both the UI and real sets
                // of SelectedDataStore. Contacts not in data are ignored.
                checkedList.set(position, 1);
                SelectedDataStore.getIntance().addCheckedUIData(contacter);
                SelectedDataStore.getIntance().addCheckedRealData(contacter);
            }
        }
        
        notifyDataSetChanged();
    }

    @Override
    public int getPosition(Comparable item) {
        if (item != null) {
            // indexOf uses equals and returns the first match, or -1.
            return data != null ? data.indexOf(item) : -1;
        } else {
            return -1;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Comparable getItem(int position) {
        // Out-of-range positions give null rather than throwing.
        if (position >= 0 && position < getCount()) {
            return data.get(position);
        } else {
            return null;
        }
    }

    /**
     * 默认勾选当前登录用户
     * @return
     */
    public boolean isCurUserDefaultChecked(int userId) {
        boolean isCurUser = false;
        // Example: the login user's row, with excludedUserId 0, is drawn as checked by default
        // whatever checkedList holds for it.
        if (userId == MyApplication.getInstance().getAppUserId() && excludedUserId <= 0) {
            return true;
        }

        return isCurUser;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is stored under the R.id.tag_add key, so a recycled view without that tag is
        // inflated afresh.
        if (convertView == null || convertView.getTag(R.id.tag_add) == null) { // ConvertView为null,重先Inflate View.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.addressbook_contacter_select_item, null);
            AddViewHolder contactViewHolder = new AddViewHolder();
            contactViewHolder.catalogArea = (RelativeLayout) convertView.findViewById(R.id.swipe_item_head);
            contactViewHolder.catalogTV = (TextView) convertView.findViewById(R.id.contact_add_item_catalog_tv);
            contactViewHolder.portraitIV = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
            contactViewHolder.nameTV = (TextView) convertView.findViewById(R.id.contact_add_item_name_tv);
            contactViewHolder.positionTV = (TextView) convertView.findViewById(R.id.contact_add_item_post_tv);
            contactViewHolder.deptTV = (TextView) convertView.findViewById(R.id.contact_add_item_dep_tv);
            contactViewHolder.checkCB = (CheckBox) convertView.findViewById(R.id.contact_add_item_check_ck);
            contactViewHolder.groupArea = (ViewGroup) convertView.findViewById(R.id.common_group_avatar);
            contactViewHolder.confMsgLogoArea = convertView.findViewById(R.id.conf_msg_logo_area);
            convertView.setTag(R.id.tag_add, contactViewHolder);
        }

        AddViewHolder holder = (AddViewHolder) convertView.getTag(R.id.tag_add);
        if (checkable) {
            holder.checkCB.setVisibility(View.VISIBLE);
        } else {
            holder.checkCB.setVisibility(View.GONE);
        }
        Comparable each = getItem(position);
        if (each instanceof Contacter) {
            Contacter contacter = (Contacter) each;
            String currentCatalogName = "";
            if (contacter != null) {
                // 获取Item数据的分组属性
                if (contacter.realPinyin != null && contacter.realPinyin.length() > 0) {
                    currentCatalogName = contacter.realPinyin.substring(0, 1).toUpperCase();
                }
                if (contacter.isOrgMember) {
                    currentCatalogName = contacter.realPinyin;
                }

                // 根据分组属性，显示、隐藏Catalog View
                if (position == 0) {
                    holder.catalogArea.setVisibility(View.VISIBLE);
                    holder.catalogTV.setVisibility(View.VISIBLE);
                    holder.catalogTV.setText(currentCatalogName);
                } else {
                    Contacter preClast = (Contacter) getItem(position - 1);
                    String preCatalogName = "";
                    if (preClast.realPinyin != null && preClast.realPinyin.length() > 0) {
                        preCatalogName = preClast.realPinyin.substring(0, 1).toUpperCase();
                    }
                    if (preClast.isOrgMember) {
                        preCatalogName = preClast.realPinyin;
                    }
                    if (currentCatalogName != null && currentCatalogName.equals(preCatalogName)) {
                        holder.catalogArea.setVisibility(View.GONE);
                        holder.catalogTV.setVisibility(View.GONE);
                    } else {
                        holder.catalogArea.setVisibility(View.VISIBLE);
                        holder.catalogTV.setVisibility(View.VISIBLE);
                        holder.catalogTV.setText(currentCatalogName);
                    }

                }
                holder.nameTV.setText(contacter.realName);

                holder.deptTV.setText(contacter.deptName);
                holder.positionTV.setText(contacter.position);
                AvatarUtil.setContacterAvatar(holder.portraitIV, null, contacter.avatarUrl);

                // 默认是否选中
                if (isCurUserDefaultChecked(contacter.userID)) {
                    holder.checkCB.setBackgroundResource(R.drawable.app_radio_default_checked);
                    holder.checkCB.setChecked(true);
                }
                else {
                    switch (checkedList.get(position)) {
                        case 0:
                            holder.checkCB.setBackgroundResource(R.drawable.app_radio_not_checked);
                            holder.checkCB.setChecked(false);
                            break;
                        case 1:
                            holder.checkCB.setBackgroundResource(R.drawable.app_radio_checked);
                            holder.checkCB.setChecked(true);
                            break;
                        case 2:
                            holder.checkCB.setBackgroundResource(R.drawable.app_radio_default_checked);
                            holder.checkCB.setChecked(true);
                            break;
                    }
                }
            }
        } else if (each instanceof SessionInfo) {
            // 隐藏分组信息
            holder.catalogArea.setVisibility(View.GONE);
            // 显示群聊名字
            SessionInfo session = (SessionInfo) each;
            holder.nameTV.setText(session.sessionTitle);
            // Stores the session on the name view so that click handling can read it back.
            holder.nameTV.setTag(session);

            if (session.getConversationType() == Constants.SESSION_TYPE_CLUCHAT) {// 多人聊天
                if (!TextUtils.isEmpty(session.avatarUri)) {
                    holder.confMsgLogoArea.setVisibility(View.GONE);
                    // A comma in avatarUri means several avatar sources, so the two-image group
                    // area is shown; otherwise the single portrait is used.
                    if (session.avatarUri.contains(",")) {
                        holder.portraitIV.setVisibility(View.GONE);
                        holder.groupArea.setVisibility(View.VISIBLE);
                    } else {
                        holder.portraitIV.setVisibility(View.VISIBLE);
                        holder.groupArea.setVisibility(View.GONE);
                    }
                    AvatarUtil.setMultiChatAvatar((ImageView) holder.groupArea.getChildAt(0),
                        (ImageView) holder.groupArea.getChildAt(1), holder.portraitIV, session.avatarUri,
                        (int) session.getChatSessionID());
                } else {
                    holder.groupArea.setVisibility(View.VISIBLE);
                    holder.portraitIV.setVisibility(View.GONE);
                    holder.confMsgLogoArea.setVisibility(View.GONE);

                    SessionMsgAdapter.SessionMsgItem item = new SessionMsgAdapter.SessionMsgItem();
                    item.chatSessionID = session.getChatSessionID();
                    item.groupOwnerIV = (ImageView) holder.groupArea.getChildAt(0);
                    item.groupFirstMemIV = (ImageView) holder.groupArea.getChildAt(1);
                    item.groupAvatarArea = holder.groupArea;
                    item.titleTV = holder.nameTV;
                    // Without an avatarUri, the session's identify value is passed in its place to
                    // build the group avatar.
                    AvatarUtil.setMultiChatAvatar(item.groupOwnerIV, item.groupFirstMemIV, holder.portraitIV, session.getIdentify(), null);
                }
            } else if (session.getConversationType() == Constants.SESSION_TYPE_GRPCHAT) {// 讨论组
                holder.portraitIV.setVisibility(View.VISIBLE);
                holder.groupArea.setVisibility(View.GONE);
                holder.confMsgLogoArea.setVisibility(View.GONE);
                AvatarUtil.setProjectAvatar(holder.portraitIV, session.avatarUri);
            } else if (session.getConversationType() == Constants.SESSION_TYPE_SINGLECHAT) { // 单聊
                holder.portraitIV.setVisibility(View.VISIBLE);
                holder.groupArea.setVisibility(View.GONE);
                holder.confMsgLogoArea.setVisibility(View.GONE);
                // For single chats, the chat session id is the peer's user id. A non-empty avatar
                // from ContacterMgr overwrites avatarUri on the session object itself.
                int uid = (int) session.getChatSessionID();
                String url = ContacterMgr.getInstance().getAvatar(uid);
                if (!TextUtils.isEmpty(url)) {
                    session.avatarUri = url;
                }
                AvatarUtil.setContacterAvatar(holder.portraitIV, null, session.avatarUri);
            } else if (session.getConversationType() == Constants.SESSION_TYPE_CONFERENCE) { // 会议群聊
                holder.portraitIV.setVisibility(View.GONE);
                holder.groupArea.setVisibility(View.GONE);
                holder.confMsgLogoArea.setVisibility(View.VISIBLE);
                SessionMsgAdapter.SessionMsgItem item = new SessionMsgAdapter.SessionMsgItem();
                item.chatSessionID = session.getChatSessionID();
                item.titleTV = holder.nameTV;
                item.confAvatarIV = (ImageView) holder.confMsgLogoArea.findViewById(R.id.conf_avatar_iv);
                item.confPhoneIV = (ImageView) holder.confMsgLogoArea.findViewById(R.id.conf_avatar_phone_iv);
                item.confStartDateTV = (TextView) holder.confMsgLogoArea.findViewById(R.id.conf_start_date_tv);
                // Conference rows fill their logo, phone icon and date views through an
                // asynchronous load, so they appear after the row is bound.
                startConferenceLoad(item, session);
            }

            // Session rows have no login-user override; their look comes only from checkedList.
            switch (checkedList.get(position)) {
                case 0:
                    holder.checkCB.setBackgroundResource(R.drawable.app_radio_not_checked);
                    holder.checkCB.setChecked(false);
                    break;
                case 1:
                    holder.checkCB.setBackgroundResource(R.drawable.app_radio_checked);
                    holder.checkCB.setChecked(true);
                    break;
                case 2:
                    holder.checkCB.setBackgroundResource(R.drawable.app_radio_default_checked);
                    holder.checkCB.setChecked(true);
                    break;
            }
        }

        return convertView;
    }

    /**
     * 加载指定的会议信息
     * @param item
     * @param sessionInfo
     */
    public void startConferenceLoad(SessionMsgAdapter.SessionMsgItem item, SessionInfo sessionInfo) {
        // When the last message carries iCalendar text, the task is built from it. Otherwise a
        // conference id is packed into a long with one id in the high 32 bits and the other in the
        // low 32 bits.
        String iCalendar = MessageHelper.getIcalendarFromMsg(sessionInfo.lastMsg);
        SessionLoadListener<Conference> sessionLoadListener = new SessionLoadListener<Conference>(item, sessionInfo);

        if (!TextUtils.isEmpty(iCalendar)) {
            ConferenceInfoTask confInfoTask = new ConferenceInfoTask(iCalendar, sessionInfo.lastMsg, sessionLoadListener);
            confInfoTask.executeOnExecutor(ThreadPool.AVATAR_THREAD_POOL);
        } else {
            long confID = 0;
            if (sessionInfo.lastMsg == null) {
                confID =  sessionInfo.getIdentify();
                // Example: with no last message and identify 5, confID is 5 << 32, which splits
                // into 5 and 0 below.
                confID =  confID << 32;
            } else {
                confID = MessageHelper.getConfIdFromMsg(sessionInfo.lastMsg);
            }
            int chatSessID = sessionInfo.getChatJID().userID;
            // The shift by 32 gives the high half, and the int cast of the masked value keeps the
            // low 32 bits.
            ConferenceInfoTask confInfoTask = new ConferenceInfoTask((int) (confID>>32), (int) (confID&0x00ffffffff), chatSessID, sessionLoadListener);
            confInfoTask.executeOnExecutor(ThreadPool.AVATAR_THREAD_POOL);
        }
    }

    @Override
    public int getPositionForSection(int section) {
        String sectionStr;
        int rangeCount;

        rangeCount = data != null ? data.size() : 0;

        for (int i = 0; i < rangeCount; i++) {
            // Returns the first row whose realNameEn starts with the section's character,
            // upper-cased, with an empty or null name counting as "#". For example, section 'Z'
            // matches a first row named "zhang". It gives -1 when no row matches, and every row is
            // cast to Contacter.
            sectionStr = ((Contacter) data.get(i)).realNameEn;
            if (sectionStr != null && !"".equals(sectionStr)) {
                sectionStr = sectionStr.substring(0, 1);
            } else {
                sectionStr = "#";
            }

            if (sectionStr.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
