package com.sellelor.tasksdk.ui.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.util.AvatarUtil;
import com.sellelor.tasksdk.util.NumUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人列表：按索引字母分组显示成员及其任务数、过期任务数
 */
public class MemAdapter extends BaseAdapter {
    private Context context;
    private List<Member> dataList = new ArrayList<>(0);
    private Map<Long, Integer> totalNumMap = new HashMap<>(0);
    private Map<Long, Integer> expireNumMap = new HashMap<>(0);

    public MemAdapter(Context context) {
        this.context = context;
    }

    public void setDataSet(Collection<Member> members) {
        dataList.clear();
        dataList.addAll(members);
        notifyDataSetChanged();
    }

    /**
     * @param totalNum  <memberId, 任务数>
     * @param expireNum <memberId, 过期任务数>
     */
    public void setNum(Map<Long, Integer> totalNum, Map<Long, Integer> expireNum) {
        totalNumMap = totalNum != null ? totalNum : new HashMap<Long, Integer>(0);
        expireNumMap = expireNum != null ? expireNum : new HashMap<Long, Integer>(0);
        notifyDataSetChanged();
    }

    /**
     * 索引字母对应分组的第一行，没有该分组时为-1
     */
    public int getPositionForSection(char section) {
        for (int i = 0; i < dataList.size(); i++) {
            String letter = dataList.get(i).sortLetter;
            if (letter != null && letter.length() > 0 && letter.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= dataList.size()) {
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ts_mem_list_item, parent, false);
            holder = new ViewHolder();
            holder.letter = (TextView) convertView.findViewById(R.id.ts_mem_item_letter_tv);
            holder.avatar = (ImageView) convertView.findViewById(R.id.ts_common_item_avatar_iv);
            holder.title = (TextView) convertView.findViewById(R.id.ts_common_item_title_tv);
            holder.totalNum = (TextView) convertView.findViewById(R.id.ts_common_item_num_tv);
            holder.expireNum = (TextView) convertView.findViewById(R.id.ts_mf_item_expire_num_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Member member = dataList.get(position);
        // 每组第一行显示索引字母
        boolean first = position == 0 || !String.valueOf(member.sortLetter).equals(dataList.get(position - 1).sortLetter);
        holder.letter.setVisibility(first ? View.VISIBLE : View.GONE);
        holder.letter.setText(member.sortLetter);
        holder.title.setText(member.userName);
        AvatarUtil.setMemberAvatar(holder.avatar, member);
        Integer total = totalNumMap.get(member.userId);
        Integer expire = expireNumMap.get(member.userId);
        NumUtil.setTotalNum(holder.totalNum, total == null ? 0 : total);
        NumUtil.setExpireNum(holder.expireNum, expire == null ? 0 : expire);
        return convertView;
    }

    private static class ViewHolder {
        TextView letter;
        ImageView avatar;
        TextView title;
        TextView totalNum;
        TextView expireNum;
    }
}
