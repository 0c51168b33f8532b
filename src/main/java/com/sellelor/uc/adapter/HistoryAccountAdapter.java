/*
 * ArrayAdapter over the HistoryAccount list given to the base class. For each row it builds a
 * fresh view from the supplied layout and loads the account's avatar URL into the portrait image.
 */
package com.sellelor.uc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.settings.HistoryAccount;

import java.util.List;

public class HistoryAccountAdapter extends ArrayAdapter<HistoryAccount> {
    private static final String TAG = HistoryAccountAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private int itemResourceID;

    public HistoryAccountAdapter(Context context, int resource, List<HistoryAccount> objects) {
        super(context, resource, objects);
        itemResourceID = resource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reads from the list passed to the ArrayAdapter constructor.
        HistoryAccount histryAccount = getItem(position);
        // Inflates a new view on every call and ignores convertView, which is why the ViewHolder
        // lint warning is suppressed. Every row therefore costs a full inflation.
        View rowView = inflater.inflate(itemResourceID, null);
        ImageView alphaIV = (ImageView) rowView.findViewById(R.id.common_portrait_iv);
        ImageView deleteIconIv = (ImageView) rowView.findViewById(R.id.portrait_delete_icon);


        Log.i(TAG, "IMAGE URL: " + histryAccount.avatarUrl);
        AvatarUtil.setContacterAvatar(alphaIV, null, histryAccount.avatarUrl);

        return rowView;
    }

}
