/*
 * Backs a list of items of any type where each row shows an avatar image and a name, and leaves
 * filling both to an OnItemShowListener. The adapter keeps the very list given to its constructor
 * or setData, so add and remove change that caller's list and then call notifyDataSetChanged.
 * getView inflates or reuses a row, resets its avatar, and hands the two views plus the item to
 * the listener.
 */
package com.sellelor.library.im.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.library.im.R;

import java.util.ArrayList;
import java.util.List;

public class CheckedImgAdapter<T> extends BaseAdapter {
    private static final int DEFAULT_IMAGE = 1;

    private static final String TAG = "CheckedImgAdapter";
    private Context ctx;
    private List<T> data = new ArrayList<T>();
    private OnItemShowListener<T> listener;

    public int getCount() {
        return data.size();
    }

    public int size(){
        return data.size();
    }

    public T getItem(int position) {
        // Out-of-range positions such as -1 or size() give null instead of throwing, and getView
        // passes that null on to the listener.
        return (position >= 0 && position < data.size()) ? data.get(position) : null;
    }

    public List<T> getDataSet() {
        return (data == null) ? new ArrayList<T>(0) : data;
    }

    public void add(T t) {
        // Duplicates are judged by equals through contains; a repeated item is only logged and the
        // view is not refreshed.
        if (!data.contains(t)) {
            data.add(t);
            notifyDataSetChanged();
        } else {
            LogUtil.d(TAG, "add->item already exist: %s", t);
        }
    }
    public void setData(List<T> list){
        // Swaps the backing list without notifying, so the caller must call notifyDataSetChanged
        // for the view to show it.
        data = list;
    }
    public boolean contains(Object object){
        if(data.contains(object)){
            return true;
        }
        return false;
    }
    public void removeAll() {
        data.clear();
        notifyDataSetChanged();
    }

    public T remove(int position) {
        T t = null;
        if (position >= 0 && position < data.size()) {
            t = data.remove(position);
            // Only a non-null removed element triggers a refresh; a null stored at that position
            // is dropped silently.
            if (t != null) {
                notifyDataSetChanged();
            }
        }
        return t;
    }

    public void remove(T t) {
        if (data.remove(t)) {
            notifyDataSetChanged();
        }
    }


    public void clear() {
        data.clear();
        data = null;
        listener = null;
        ctx = null;
    }

    public void setOnItemShowListener(OnItemShowListener<T> listener){
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T t = getItem(position);
        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.im_common_select_bar_item, null);

            viewHolder.avatarIV = (ImageView) convertView.findViewById(R.id.choose_item_avatar);
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.choose_item_name);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Reset to the default portrait on every bind, so a reused row does not keep the previous
        // item's image unless the listener sets one.
        viewHolder.avatarIV.setImageResource(R.mipmap.im_contacter_card_default_portrait);

        if (listener != null) {
            listener.onItemShow(viewHolder.avatarIV, viewHolder.nameTV, t);
        }

        return convertView;
    }

    public CheckedImgAdapter(Context ctx, List<T> list, OnItemShowListener<T> listener){
        this.ctx = ctx;
        this.data = list;
        this.listener = listener;
    }


    static class ViewHolder{
        public ImageView avatarIV;
        public TextView nameTV;
    }

    public static interface OnItemShowListener<T>{
        /**
         * itemView receives the avatar ImageView, text the name TextView, and t the item, which is
         * null for an out-of-range position.
         */
        void onItemShow(View itemView, TextView text, T t);
    }
}
