/*
 * Adapter for chat media panel entries, each row showing the image and text resources of one
 * ChatMedia. Its notifyDataSetChanged first sorts the caller's list in place by ascending id, so
 * items are shown in id order whenever the data is refreshed.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatMediaPanel.ChatMedia;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatMediaPanelAdapter extends BaseAdapter {
	
    private Context context;
    /**
     * Held by reference and reordered in place on each notify.
     */
    private List<ChatMedia> list;
    
    public ChatMediaPanelAdapter(Context context, List<ChatMedia> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    
    public void notifyDataSetChanged(){
    	// Sorts by ascending id, for example ids 3, 1, 2 become 1, 2, 3; equal ids keep their
    	// relative order because Collections.sort is stable.
    	Collections.sort(list, new Comparator<ChatMedia>(){
    		public int compare(ChatMedia media1, ChatMedia media2){
                if (media1.id > media2.id) {
                    return 1;
                } else if (media1.id < media2.id) {
                    return -1;
                } else {
                    return 0;
                }
            }
            
    	});
    	super.notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the holder comes
        // from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.chat_media_panel_item, null);
            holder = new ViewHolder();
            holder.iv_chat_panel = (ImageView) convertView.findViewById(R.id.iv_chat_panel);
            holder.tv_chat_panel = (TextView) convertView.findViewById(R.id.tv_chat_panel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChatMedia magic = list.get(position);

        holder.iv_chat_panel.setImageResource(magic.imgId);
        // txtId is passed as a string resource id.
        holder.tv_chat_panel.setText(magic.txtId);

        return convertView;
    }
    
    public static class ViewHolder
    {
    	public ImageView iv_chat_panel;
    	public TextView tv_chat_panel;
    }
}
