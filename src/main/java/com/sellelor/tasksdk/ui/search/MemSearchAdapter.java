/*
 * Backs a member search result list: callers clear it, append members and set the search keyword,
 * and each row then shows the member's avatar, a name line and a department/position line. The
 * name line colors the first match of the keyword. When the member is the signed-in user, the name
 * is wrapped in the ts_search_member_me string. setKeyword does not notify the list, so a new
 * keyword shows only on rows bound after it is set.
 */
package com.sellelor.tasksdk.ui.search;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelor.base.widget.CircleImageView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.util.AvatarUtil;

import java.util.ArrayList;
import java.util.List;

public class MemSearchAdapter extends BaseAdapter {
  private List<Member> list;
  private Context context;
  private String keyword = "";
  
  public MemSearchAdapter(Context context) {
    this.context = context;
    this.list = new ArrayList<Member>();
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Member getItem(int position) {
    // Returns null rather than throwing for any position outside 0..getCount()-1.
    if (position < 0 || position >= getCount())
      return null;

    return list.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is the position, so it is not stable across clear and addDataSet.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    // Rows are inflated and their views looked up only on first use. Recycled rows reuse the
    // ViewHolder kept in the view's tag.
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.ts_search_mem_list_item, null);
      holder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
      holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
      holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    Member member = list.get(position);
    // 头像
    AvatarUtil.setMemberAvatar(holder.avatarView, member);
    // （我）、成员名称，显示与搜索关键字不同颜色
    String name = null;
    // For the signed-in user, userName is put into the ts_search_member_me format; other members
    // show userName unchanged.
    if (CacheManager.instance().getUserId() == member.userId) {
      name = context.getString(R.string.ts_search_member_me, member.userName);
    } else {
      name = member.userName;
    }

    ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.ts_keyword_highlight_green));
    SpannableStringBuilder builder = new SpannableStringBuilder(name);
    // The match is case-sensitive and only the first match is colored. For example, name "Wang Li"
    // with keyword "Li" gives startIndex 5 and a span over 5..7.
    int startIndex = name.indexOf(keyword);
    if (startIndex != -1) {
      builder.setSpan(span, startIndex, startIndex + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      holder.nameView.setText(builder);
    } else {
      // A plain string is set when nothing matches, so a recycled row drops its earlier highlight.
      holder.nameView.setText(name);
    }

    // 部门——岗位
    holder.descView.setText(context.getString(R.string.ts_search_member_desc, member.deptName, member.position));

    return convertView;
  }

  /**
   * The keyword must not be null, because getView passes it to indexOf.
   */
  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }

  public void clear() {
    list.clear();
    notifyDataSetChanged();
  }

  /**
   * Appends to the current results and refreshes; a null list is ignored. Call clear first to
   * start a new search.
   */
  public void addDataSet(List<Member> list) {
    if (list == null)
      return;

    this.list.addAll(list);
    notifyDataSetChanged();
  }

  public static class ViewHolder {
    CircleImageView avatarView;
    TextView nameView, descView;
  }

}
