/*
 * Shows forum board entries, each with a board name, latest post title, avatar, time and unread
 * badge. Entries are kept in the adapter's own dataList instead of ArrayAdapter's storage, which
 * is why add, insert, remove, clear, getCount, getItem and getPosition are all overridden. Each
 * method that changes the list ends with notifyDataSetChanged, and getView reads rows back through
 * getItem. addAll and setDataSet sort by BBSBoardMsg's natural order, while add, insert and update
 * place entries directly without sorting.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.appcenter.BBSBoardMsg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/*
 *版面回复数据适配器
 */
public class BBSBoardListAdapter extends ArrayAdapter<BBSBoardMsg> {
    private static final String TAG = "BBSBoardListAdapter";

    private List<BBSBoardMsg> dataList;
    private Context context;

    public BBSBoardListAdapter(Context context){
        super(context, 0);
        this.context = context;
        this.dataList = new ArrayList<BBSBoardMsg>(0);
    }

    @Override
    public void add(BBSBoardMsg boardMsg) {
        if(boardMsg == null){
            return;
        }

        dataList.add(boardMsg);
        notifyDataSetChanged();
    }

    /**
     * Clamps the index into 0 through size. For example, -3 becomes 0, and 12 with 5 items becomes
     * 5, which appends.
     */
    @Override
    public void insert(BBSBoardMsg boardMsg, int index) {
        if(boardMsg == null){
            return;
        }

        if(index < 0){
            index = 0;
        }
        if(index > dataList.size()){
            index = dataList.size();
        }

        dataList.add(index, boardMsg);
        notifyDataSetChanged();
    }

    /**
     * Moves an entry, matched with equals, to the top, or adds it there if it is new. It does not
     * sort, so the top spot holds even against the natural order.
     */
    public void update(BBSBoardMsg boardMsg) {
        if(boardMsg == null){
            return;
        }

        int index = dataList.indexOf(boardMsg);
        if(index >= 0){
            dataList.remove(index);
        }

        dataList.add(0, boardMsg);
        notifyDataSetChanged();
    }

    /**
     * Adds only entries not already present by equals, then re-sorts the whole list.
     */
    @Override
    public void addAll(Collection<? extends BBSBoardMsg> temp) {
        if(temp == null || temp.isEmpty()){
            LogUtil.w(TAG, "addAll->invalid param of collection null or empty");
            return;
        }

        LogUtil.i(TAG, "addAll-> size is " + temp.size());

        for(BBSBoardMsg v : temp){
            if(!dataList.contains(v)){
                dataList.add(v);
            }
        }
        Collections.sort(dataList);

        notifyDataSetChanged();
    }

    /**
     * Replaces the contents; null leaves the list empty but still redraws.
     */
    public void setDataSet(Collection<? extends BBSBoardMsg> temp){
        this.dataList.clear();
        if(temp == null){
            LogUtil.w(TAG, "setDataSet->invalid param of collection null or empty");
        }else{
            LogUtil.i(TAG, "setDataSet-> size is " + temp.size());
            this.dataList.addAll(temp);
            Collections.sort(this.dataList);
        }

        notifyDataSetChanged();
    }

    @Override
    public void remove(BBSBoardMsg boardMsg) {
        if(boardMsg == null){
            return;
        }
        if(dataList.remove(boardMsg)){
            notifyDataSetChanged();
        }
    }

    @Override
    public void clear() {
        LogUtil.i(TAG, "clear");
        dataList.clear();
        notifyDataSetChanged();
    }

    /**
     * Inflates the row once and caches its child views in a BoardViewHolder tag, so recycled rows
     * skip findViewById.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        BoardViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.app_bbs_board_item, null, false);
            viewHolder = new BoardViewHolder();
            viewHolder.titleTV = (TextView) view.findViewById(R.id.bbs_board_item_title_tv);
            viewHolder.contentTV = (TextView) view.findViewById(R.id.bbs_board_item_content_tv);
            viewHolder.avatarIV = (ImageView) view.findViewById(R.id.common_portrait_iv);
            viewHolder.unreadCountTV = (TextView) view.findViewById(R.id.bbs_board_item_newnum_tv);
            viewHolder.timeTV = (TextView) view.findViewById(R.id.bbs_board_item_time_tv);

            view.setTag(viewHolder);
        }else
            viewHolder = (BoardViewHolder) view.getTag();

        BBSBoardMsg boardMsg = getItem(position);
        viewHolder.titleTV.setText(boardMsg.boardName);
        String avatarUrl = boardMsg.avatar;
        AvatarUtil.setContacterAvatar(viewHolder.avatarIV, null, avatarUrl);
        viewHolder.contentTV.setText(boardMsg.bbsTitle);
        viewHolder.timeTV.setText(DateUtil.formatMsgTime(context, boardMsg.bbsCreateTime));
        //未读消息个数
        MsgHolder.setContentForNewNumTV(viewHolder.unreadCountTV, boardMsg.unreadCount, true);

        return view;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    /**
     * Out-of-range positions are logged and return null instead of throwing.
     */
    @Override
    public BBSBoardMsg getItem(int position) {
        if(position < 0 || position >= getCount()){
            LogUtil.w(TAG, "getItem->Invalid position: %d", position);
            return null;
        }

        return dataList.get(position);
    }

    @Override
    public int getPosition(BBSBoardMsg boardMsg) {
        if(boardMsg == null){
            return -1;
        }

        return dataList.indexOf(boardMsg);
    }

    public BBSBoardMsg getLastItem(){
        int count = getCount();
        if(count > 0){
            return dataList.get(count - 1);
        }
        return null;
    }

    public BBSBoardMsg getFirstItem(){
        if(this.getCount() > 0){
            return dataList.get(0);
        }
        return null;
    }

    /**
     * Ids of 0 or less are treated as absent; otherwise the first entry with that board id is
     * returned.
     */
    public BBSBoardMsg getItemByBoardId(int boardId){
        if(boardId <= 0){
            return null;
        }
        for(BBSBoardMsg v : dataList){
            if(boardId == v.boardId){
                return v;
            }
        }
        return null;
    }

    private class BoardViewHolder {
        public TextView titleTV;
        public TextView contentTV;
        public ImageView avatarIV;
        public TextView unreadCountTV;
        public TextView timeTV;
    }
}
