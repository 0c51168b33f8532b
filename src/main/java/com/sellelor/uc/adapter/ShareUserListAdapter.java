/*
 * Lists contacts for choosing whose conferences to view. Row 0 always reads as the user's own
 * conferences, whatever contact is in that slot, and every other row formats the whose-conferences
 * string with the contact's realName. update swaps in the caller's list by reference and redraws.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.biz.contact.Contacter;

import java.util.List;

public class ShareUserListAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<Contacter> mContacters = null;

    public ShareUserListAdapter(Context context, List<Contacter> contacters) {
        mContacters = contacters;
        mContext = context;
    }

    public void update(List<Contacter> contacters) {
        mContacters = contacters;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // mContacters must be non-null, since no branch guards it here or in getItem.
        return mContacters.size();
    }

    @Override
    public Object getItem(int position) {
        return mContacters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the contact's userID, not the position.
        return mContacters.get(position).userID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.conf_share_user_list_item, null);
            ViewCache cache = new ViewCache();
            cache.textView = (TextView) v.findViewById(R.id.share_user_TV);
            v.setTag(cache);
        }
        Contacter contacter = mContacters.get(position);
        // Position 0 ignores the contact's name entirely.
        String name = position == 0 ? mContext.getString(R.string.my_conferences) :
                String.format(mContext.getString(R.string.whos_conferences), contacter.realName);
        ((ViewCache) v.getTag()).textView.setText(name);

        return v;
    }

    private class ViewCache {
        public TextView textView;
    }
}
