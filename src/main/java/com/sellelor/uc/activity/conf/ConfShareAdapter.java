/*
 * Lists contacts for choosing whose conferences to view, labelling the first row as the user's own
 * and later rows with each contact's name. A single selected user id drives which rows show the
 * check mark; it starts at 0 and is changed by updateSelected.
 */
package com.sellelor.uc.activity.conf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.biz.contact.Contacter;

import java.util.List;

/**
 * 功    能: 会议共享视图适配器
 */

public class ConfShareAdapter extends BaseAdapter{
    private Context context;
    private int resourceId;
    private List<Contacter> shareUserList;
    private int selectUserId;

    public ConfShareAdapter(Context _context, int _resourceId, List<Contacter> list) {
        context = _context;
        resourceId = _resourceId;
        shareUserList = list;
    }

    /**
     * Refreshes the list only when the tapped row's user differs from the current selection.
     */
    public void updateSelected(int position)
    {
        if(shareUserList.get(position).userID != selectUserId){
            selectUserId = shareUserList.get(position).userID;
            notifyDataSetChanged();
        }
    }

    public final class ConfShareHolder
    {
        TextView nameTv;
        ImageView selectedIv;
    }

    @Override
    public int getCount() {
        return shareUserList.size();
    }

    @Override
    public Object getItem(int position) {
        return shareUserList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null)
        {
            view = createView();
        }

        ConfShareHolder holder = (ConfShareHolder) view.getTag();

        Contacter shareUser = shareUserList.get(position);
        String displayName = shareUser.realName;
        // Row 0 always gets the "my conferences" text regardless of its contact's name.
        if(position == 0){
            displayName = context.getString(R.string.my_conferences);
        }else {
            displayName = String.format(context.getString(R.string.whos_conferences), displayName);
        }
        holder.nameTv.setText(displayName);

        if(shareUser.userID == selectUserId){
            holder.selectedIv.setVisibility(View.VISIBLE);
        }else {
            holder.selectedIv.setVisibility(View.GONE);
        }

        return view;
    }

    private View createView()
    {
        // The row holder is kept in the view's tag so recycled views in getView skip the lookups.
        View view = LayoutInflater.from(context).inflate(resourceId,  null);
        ConfShareHolder holder = new ConfShareHolder();
        holder.nameTv = (TextView) view.findViewById(R.id.tv_text);
        holder.selectedIv = (ImageView) view.findViewById(R.id.conf_share_selected_iv);

        view.setTag(holder);
        return view;
    }

    /**
     * Swaps in the given list itself; the selected id is kept, so a user still present stays
     * checked.
     */
    public void update(List<Contacter> shareUserList)
    {
        this.shareUserList = shareUserList;

        this.notifyDataSetChanged();
    }
}
