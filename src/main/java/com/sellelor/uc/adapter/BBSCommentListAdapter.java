/*
 * Shows top-level comments and their replies as a two-level expandable list. Each top-level
 * comment in commentList is a group, and its replies are children read through BBSComment.getReply
 * and getReplyCount. Group rows and child rows use different layouts but share one ViewHolder type
 * and one binding routine, setItemValue. The board info and group_id change how editor-authored
 * rows look. The mutation methods change either commentList or a group's own replies, depending on
 * rootId, and then call notifyDataSetChanged so the list view rebinds.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.biz.appcenter.BBSBoardMsg;
import com.sellelor.uc.biz.appcenter.BBSComment;
import com.sellelor.uc.biz.msgmgr.MessageHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BBSCommentListAdapter extends BaseExpandableListAdapter
{
    private static final String TAG = "BBSCommentListAdapter";

    /**
     * When this is 0, editor-authored rows also show a label telling an editor comment apart from
     * an editor reply.
     */
    private int group_id;

    /**
     * This is null until setBoardInfo is called. When it is set, editor-authored rows show the
     * board's avatar and name instead of the author's contact details.
     */
    private BBSBoardMsg boardInfo;

    private Context context;
    /**
     * Holds only the top-level comments, one per group. Replies stay inside each BBSComment and
     * are never copied in here.
     */
    private List<BBSComment> commentList;

    public BBSCommentListAdapter(Context context, int group_id)
    {
        this.context = context;
        this.commentList = new ArrayList<BBSComment>(0);
        this.group_id = group_id;
    }

    /**
     * Both row layouts fill this holder. findViewById yields null for any id a layout lacks, and
     * setItemValue uses contentTV, timeTV and editorTV on every bind, so both layouts need at
     * least those views.
     */
    private class ViewHolder
    {
        private ImageView avatarIV;
        private TextView nameTV;
        private EmojiTextView contentTV;
        private TextView editorTV;
        private TextView timeTV;
        private ViewGroup respondArea;
        private TextView respondTV;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        if (convertView == null)
        {
            // Only newly inflated rows build a holder. Recycled rows reuse the one stored in their
            // tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.uc_bbs_comment_item, null);
            viewHolder = createViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getGroup returns null for an out-of-range position. In that case the row is returned
        // with whatever content it was last bound to.
        BBSComment item = (BBSComment) getGroup(groupPosition);
        if (item == null)
        {
            return convertView;
        }

        setItemValue(viewHolder, item);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        if (convertView == null)
        {
            // Reply rows use their own layout but the same holder fields, so this layout needs the
            // same view ids.
            convertView = LayoutInflater.from(context).inflate(R.layout.uc_bbs_comment_reply_item, null);
            viewHolder = createViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BBSComment item = (BBSComment) getChild(groupPosition, childPosition);
        if (item == null)
        {
            return convertView;
        }

        setItemValue(viewHolder, item);

        return convertView;
    }

    private ViewHolder createViewHolder(View sourceView)
    {
        ViewHolder holder = new ViewHolder();
        holder.avatarIV = (ImageView) sourceView.findViewById(R.id.common_portrait_iv);
        holder.nameTV = (TextView) sourceView.findViewById(R.id.uc_bbscmt_item_title_tv);
        holder.contentTV = (EmojiTextView) sourceView.findViewById(R.id.uc_bbscmt_item_content_tv);
        holder.editorTV = (TextView) sourceView.findViewById(R.id.uc_bbscmt_item_editor_tv);
        holder.timeTV = (TextView) sourceView.findViewById(R.id.uc_bbscmt_item_time_tv);
        holder.respondArea = (ViewGroup) sourceView.findViewById(R.id.uc_bbscmt_item_respond_area);
        holder.respondTV = (TextView) sourceView.findViewById(R.id.uc_bbscmt_item_respond_tv);
        return holder;
    }

    private void setItemValue(ViewHolder holder, BBSComment item)
    {

        holder.contentTV.setText(MessageHelper.filterHtmlTags(item.content));

        holder.timeTV.setText(DateUtil.formatCommonMsgTime(context, item.createTime));

        // 管理员标志
        holder.editorTV.setVisibility(View.GONE);
        // editorTV is hidden just above because rows are recycled. Only the editor branch with
        // group_id 0 makes it visible again, so a row reused from an editor comment does not keep
        // its label.
        if (item.isEditor)
        {
            if (boardInfo != null)
            {
                AvatarUtil.setContacterAvatar(holder.avatarIV, null, boardInfo.avatar);
                holder.nameTV.setText(boardInfo.boardName);
            }
            else
            {
                AvatarUtil.setContacterInfo(holder.avatarIV, holder.nameTV, item.userId);
            }

            // The label is the comment variant when item.isEditorComment() is true, and the
            // respond variant otherwise.
            if (group_id == 0)
            {
                int resId = R.string.uc_bbs_comment_editor_cmt_label;
                if (!item.isEditorComment())
                {
                    resId = R.string.uc_bbs_comment_editor_respond_label;
                }
                holder.editorTV.setText(context.getString(resId));
                holder.editorTV.setVisibility(View.VISIBLE);
            }

            holder.respondArea.setVisibility(View.GONE);
        }
        else
        {
            AvatarUtil.setContacterInfo(holder.avatarIV, holder.nameTV, item.userId);
        }

    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // The list view reads these ids as stable (see hasStableIds), so each comment's id should
        // be unique among groups. A missing group yields 0.
        BBSComment item = (BBSComment) getGroup(groupPosition);
        if (item == null)
        {
            return 0;
        }
        return item.id;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        BBSComment item = (BBSComment) getChild(groupPosition, childPosition);
        if (item == null)
        {
            return 0;
        }
        return item.id;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // A child exists only under a group that exists. The reply itself comes from the group's
        // own reply list.
        BBSComment group = (BBSComment) getGroup(groupPosition);
        if (group == null)
        {
            return null;
        }
        return group.getReply(childPosition);
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        // This bounds check lets every caller pass any position and receive null instead of an
        // exception.
        if (groupPosition < 0 || groupPosition >= getGroupCount())
        {
            return null;
        }
        return commentList.get(groupPosition);
    }

    public BBSComment getLastGroupItem()
    {
        // Calling this with no groups makes commentList.get(-1) throw IndexOutOfBoundsException,
        // so callers must make sure at least one group exists first.
        return commentList.get(getGroupCount() - 1);
    }

    @Override
    public int getGroupCount()
    {
        return commentList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        BBSComment group = (BBSComment) getGroup(groupPosition);
        if (group == null)
        {
            return 0;
        }
        return group.getReplyCount();
    }

    public void setDataSet(List<BBSComment> dataSet)
    {
        // A null list is logged and ignored. An empty list is accepted and clears every group.
        if (dataSet == null)
        {
            LogUtil.e(TAG, "setDataSet->Invalid dataSet null");
            return;
        }
        // The elements are copied into the adapter's own list, so later changes to dataSet do not
        // reach the adapter.
        commentList.clear();
        commentList.addAll(dataSet);
        notifyDataSetChanged();
    }

    public void addAll(List<BBSComment> dataSet)
    {
        // This appends at the end without sorting, unlike insert, so the caller supplies the
        // order. Null and empty input are logged and ignored.
        if (VerifyUtil.isNullOrEmpty(dataSet))
        {
            LogUtil.w(TAG, "addAll->Invalid param of dataSet empty");
            return;
        }
        commentList.addAll(dataSet);
        notifyDataSetChanged();
    }

    /**
     * 根据转发帖的id获取adapter中的转发帖对象
     */
    public BBSComment getGroupItemById(long id)
    {
        if (getGroupCount() <= 0)
        {
            return null;
        }

        // This is a linear scan over groups. If ids repeat, the first match wins.
        for (Iterator localIterator = commentList.iterator(); localIterator.hasNext();)
        {
            BBSComment comment = (BBSComment) localIterator.next();
            if (comment.id == id)
            {
                return comment;
            }
        }
        return null;
    }

    /**
     * 根据转发帖id跟评论id获取adapter中的评论帖对象
     */
    public BBSComment getChildItemById(long rootId, long id)
    {
        if (getGroupCount() <= 0)
        {
            return null;
        }

        // The search finds the parent group first and then looks up the reply inside it. Either
        // one missing gives null.
        BBSComment group = getGroupItemById(rootId);
        if (group != null)
        {
            return group.getReplyById(id);

        }
        return null;
    }

    public void insert(BBSComment item)
    {
        if (item == null)
        {
            LogUtil.w(TAG, "insert->invalid param of comment null");
            return;
        }

        // A positive rootId marks a reply, which goes into its parent group's reply list. A reply
        // whose parent is not loaded is logged and dropped, and the view is not notified.
        if (item.rootId > 0)
        {
            BBSComment parent = getGroupItemById(item.rootId);
            if (parent != null)
            {
                parent.insert(item);
                notifyDataSetChanged();
            }
            else
            {
                LogUtil.e(TAG, "insert->not found group by rootId = %d", item.rootId);
            }
        }
        else
        {
            // A new top-level comment is put at the front and the list is then re-sorted by
            // BBSComment's natural ordering. The final position therefore depends on compareTo,
            // not on where it was added.
            commentList.add(0, item);
            Collections.sort(commentList);
            notifyDataSetChanged();
        }
    }

    public boolean remove(BBSComment item)
    {
        if (item == null)
        {
            LogUtil.w(TAG, "insert->invalid param of comment null");
            return false;
        }

        // Removal is routed the same way as insert. Replies are removed from their parent group,
        // and top-level comments from commentList.
        if (item.rootId > 0)
        {
            BBSComment parent = getGroupItemById(item.rootId);
            if (parent == null)
            {
                LogUtil.e(TAG, "insert->not found group by rootId = %d", item.rootId);
                return false;
            }
            boolean sucess = parent.remove(item);
            if (sucess)
            {
                notifyDataSetChanged();
            }
            else
            {
                LogUtil.w(TAG, "remove->remove comment failed: %s", item);
            }
            return sucess;
        }
        else
        {
            // List.remove matches by BBSComment.equals. The view is notified only when something
            // was actually removed.
            boolean sucess = commentList.remove(item);
            if (sucess)
            {
                notifyDataSetChanged();
            }
            return sucess;
        }
    }

    public boolean updateGroup(BBSComment item)
    {
        if (item == null)
        {
            LogUtil.w(TAG, "insert->invalid param of comment null");
            return false;
        }

        // The element equal to item is replaced by the given instance, so the adapter keeps the
        // caller's copy from then on.
        int index = commentList.indexOf(item);
        if (index >= 0)
        {
            commentList.set(index, item);
            notifyDataSetChanged();
            return true;
        }
        else
        {
            LogUtil.w(TAG, "updateGroup->comment not found  in list: %s", item);
        }
        return false;
    }

    public BBSComment remove(int groupIndex)
    {
        if (groupIndex < 0 || groupIndex >= getGroupCount())
        {
            LogUtil.w(TAG, "remove->Invalid param of groupIndex %d out of range", groupIndex);
            return null;
        }

        // This removes by position, not by id. Every later group then shifts down by one index.
        BBSComment item = commentList.remove(groupIndex);
        LogUtil.i(TAG, "remove->group item at position:%d has been removed", groupIndex);
        notifyDataSetChanged();
        return item;
    }

    public BBSComment remove(int groupIndex, int childIndex)
    {
        BBSComment group = (BBSComment) getGroup(groupIndex);
        if (group == null)
        {
            LogUtil.w(TAG, "remove->not found group item at index: %d", groupIndex);
            return null;
        }

        // Removing the reply at childIndex is handled by the group itself. The view is notified
        // whether or not a reply was returned.
        BBSComment item = group.remove(childIndex);
        LogUtil.i(TAG, "remove->remove child item at groupPos = %d, childPos = %d, item: %s", groupIndex, childIndex,
                item);
        notifyDataSetChanged();
        return item;
    }

    public void expandAll(ExpandableListView listView)
    {
        // This expands groups 0 through size minus 1 in the given list view, using the current
        // group count.
        int groupCnt = commentList.size();
        for (int i = 0; i < groupCnt; i++)
            listView.expandGroup(i);
    }

    @Override
    public boolean isEmpty()
    {
        return commentList.isEmpty();
    }

    public void clear()
    {
        commentList.clear();
        notifyDataSetChanged();
    }

    public void recycle()
    {
        // No notification is sent here. Because context is nulled, later row inflation and string
        // lookups in this adapter would have no context to use.
        commentList.clear();
        context = null;
    }

    public void setBoardInfo(BBSBoardMsg boardInfo)
    {
        this.boardInfo = boardInfo;
    }
}
