/*
 * Shows file comments in a list, with each row giving the author's avatar and name, the
 * URL-decoded content and a formatted time. The adapter keeps its own comments list and overrides
 * the ArrayAdapter list methods (insert, remove, clear, getPosition, getCount, getItem) to use it,
 * since the superclass holds no objects. update swaps the list, while addAll and addNewCmt grow
 * it; each change calls notifyDataSetChanged.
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
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.biz.msgmgr.FileComments;

import java.util.ArrayList;
import java.util.List;

public class DocCommentsAdapter extends ArrayAdapter<FileComments> {
    private final String TAG = "DocCommentsAdapter";
    private LayoutInflater inflater;
    private List<FileComments> comments;
    private int itemResId;
    private Context context;

    private class CommentHolder {
        ImageView portraitIv;
        TextView userNameTv;
        TextView createTimeTv;
        EmojiTextView contentTv;
    }

    public DocCommentsAdapter(Context context, int resourceId) {
        // The resource 0 given to the superclass is never used to inflate rows; getView inflates
        // itemResId itself.
        super(context, 0);
        this.itemResId = resourceId;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        comments = new ArrayList<FileComments>(0);
    }

    public List<FileComments> getCommentList() {
        return comments;
    }

    /**
     * Keeps the given list by reference. A null list becomes an empty one, so getCount never sees
     * null.
     */
    public void update(List<FileComments> datas) {
        if (datas == null) {
            comments = new ArrayList<FileComments>(0);
        } else {
            comments = datas;
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, which may be the caller's own list passed to update. A null
     * argument adds nothing but still redraws.
     */
    public void addAll(List<FileComments> news) {
        if (comments == null) {
            comments = new ArrayList<FileComments>(0);
        }

        if (news == null) {
            news = new ArrayList<FileComments>(0);
        }

        comments.addAll(news);
        notifyDataSetChanged();
    }

    /**
     * New comments go to the top at index 0. getPosition uses indexOf, so a comment already
     * present by equals is not added again, though the list still redraws.
     */
    public void addNewCmt(FileComments comment) {
        if (comment == null) {
            return;
        }
        if (getPosition(comment) < 0) {
            comments.add(0, comment);
        }
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        comments.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public FileComments getItem(int position) {
        // Positions out of range return null instead of throwing.
        if (comments == null || position < 0 || position >= getCount())
            return null;
        return comments.get(position);
    }

    @Override
    public void insert(FileComments object, int index) {
        // Only negative indexes and null items are ignored; an index larger than the size is
        // passed on to List.add.
        if (index < 0 || object == null) {
            return;
        }
        this.comments.add(index, object);
        notifyDataSetChanged();
    }

    @Override
    public void remove(FileComments object) {
        // Redraws only when something was actually removed.
        if (this.comments.remove(object)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getPosition(FileComments item) {
        if (this.comments == null) {
            return -1;
        }
        return this.comments.indexOf(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FileComments comment = getItem(position);
        CommentHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(itemResId, null);
            holder = new CommentHolder();
            holder.portraitIv = (ImageView) convertView.findViewById(R.id.common_portrait_area);
            holder.userNameTv = (TextView) convertView.findViewById(R.id.comments_user_name_tv);
            holder.createTimeTv = (TextView) convertView.findViewById(R.id.comments_create_time_tv);
            holder.contentTv = (EmojiTextView) convertView.findViewById(R.id.comments_content_tv);
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }

        // set the ui value with data
        holder.userNameTv.setText(comment.userName);
        AvatarUtil.setContacterAvatar(holder.portraitIv, comment.userId);
        holder.contentTv.setText(StringUtil.urlDecode(comment.content));

        holder.createTimeTv.setText(DateUtil.getDocUpdateDateString(comment.time));
        return convertView;

    }

}
