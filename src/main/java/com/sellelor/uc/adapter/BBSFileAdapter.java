/*
 * Shows a list of documents, each with an icon, a title, a size and an optional "more" button
 * whose clicks go to a listener. It extends ArrayAdapter but keeps its own list and overrides
 * count, item lookup and every mutation, so the superclass storage is not used by these methods.
 * Every notifyDataSetChanged also tells the listener whether to show the empty/add view, comparing
 * the item count with maxNum.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BBSFileAdapter extends ArrayAdapter<DocumentInfo>
{
    private final String TAG = BBSFileAdapter.class.getSimpleName();

    private Context context;
    private List<DocumentInfo> list;
    private OnMoreMenuClickListener onMoreMenuClickListener;
    /**
     * This is 0 by default. With 0, showEmptyView is always told true. Any other value hides the
     * empty view once that many documents are listed.
     */
    private int maxNum;

    /**
     * This is read on each bind, so changing it needs a notify, which setShowMoreIcon performs.
     */
    private boolean showMoreIcon = true;

    public BBSFileAdapter(Context context)
    {
        // The layout resource is passed as 0 because getView inflates its own layout and never
        // uses ArrayAdapter's default view.
        super(context, 0);
        this.context = context;
        list = new ArrayList<DocumentInfo>(0);
    }

    public List<DocumentInfo> getData()
    {
        return list;
    }

    @Override
    public void add(DocumentInfo object)
    {
        if (object != null)
        {
            list.add(object);
            notifyDataSetChanged();
        }
    }

    public void update(List<DocumentInfo> files)
    {
        // The caller's list itself is stored, not a copy. Later changes the caller makes to it
        // appear at the next notify, and getData returns that same list.
        list = (files == null) ? new ArrayList<DocumentInfo>(0) : files;
        notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection<? extends DocumentInfo> collection)
    {
        // This appends at the current end by delegating to the indexed overload. Null and empty
        // collections are ignored there.
        addAll(getCount(), collection);
    }

    public void addAll(int index, Collection<? extends DocumentInfo> collection)
    {
        if (collection != null && collection.size() > 0)
        {
            list.addAll(index, collection);
            notifyDataSetChanged();
        }
    }

    @Override
    public void clear()
    {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();

        if (null == onMoreMenuClickListener)
        {
            return;
        }

        if (0 != maxNum)
        {
            // Example with maxNum 3: at sizes 0 to 2 the listener gets true, and at size 3 or more
            // it gets false.
            onMoreMenuClickListener.showEmptyView((list.size() >= maxNum) ? false : true);
        }
        else
        {
            onMoreMenuClickListener.showEmptyView(true);
        }
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public DocumentInfo getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they change whenever items are inserted or removed before them.
        return position;
    }

    @Override
    public int getPosition(DocumentInfo item)
    {
        return list.indexOf(item);
    }

    @Override
    public void insert(DocumentInfo object, int index)
    {
        // Only a negative index and a null object are rejected here. Any other index goes straight
        // to List.add.
        if (index >= 0 && object != null)
        {
            list.add(index, object);
            notifyDataSetChanged();
        }
    }

    @Override
    public void remove(DocumentInfo object)
    {
        boolean flag = list.remove(object);
        if (flag)
        {
            notifyDataSetChanged();
        }
        else
        {
            LogUtil.i(TAG, "remove->not found doc object: %s", object);
        }
    }

    public void remove(int index)
    {
        if (index >= 0 && index < list.size())
        {
            list.remove(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.bbs_file_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iconIV = (ImageView) convertView.findViewById(R.id.summary_document_iv);
            viewHolder.titleTV = (TextView) convertView.findViewById(R.id.summary_item_title_tv);
            viewHolder.sizeTV = (TextView) convertView.findViewById(R.id.summary_item_size_tv);
            viewHolder.formatTV = (TextView) convertView.findViewById(R.id.summary_document_format_tv);
            viewHolder.moreIV = (ImageView) convertView.findViewById(R.id.iv_more);
            // The font asset is loaded only when a new row is inflated. Recycled rows keep the
            // typeface already set on formatTV.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/DIN Condensed Bold.ttf"); // 设置字体
            viewHolder.formatTV.setTypeface(tf);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.moreIV.setVisibility(showMoreIcon ? View.VISIBLE : View.GONE);

        // This is reset on every bind so a recycled row does not show a stale format label. For
        // code-type files it stays hidden, because only the other branch passes formatTV on.
        viewHolder.formatTV.setVisibility(View.GONE);
        DocumentInfo item = getItem(position);

        if (item.isCodeType())
        {
            viewHolder.iconIV.setBackgroundResource(R.drawable.file_type_code);
        }
        else
        {
            AvatarUtil.setFileIcon(viewHolder.iconIV, viewHolder.formatTV, item.title);
        }

        // Example: with a non-empty format, the title is put through the
        // chatoption_summary_name_label format string. With an empty format, the raw title is
        // shown.
        String title = !TextUtils.isEmpty(item.format) ? (String.format(
                context.getString(R.string.chatoption_summary_name_label), item.title)) : item.title;

        viewHolder.titleTV.setText(title);
        viewHolder.sizeTV.setText(StringUtil.getFileLength(item.size));

        // The listener is replaced on each bind so that a recycled row reports the position it
        // currently shows. The click is ignored if no listener is set at click time.
        viewHolder.moreIV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (null == onMoreMenuClickListener)
                {
                    return;
                }

                onMoreMenuClickListener.onMenuClick(position);
            }
        });

        return convertView;
    }

    public void setOnMoreMenuClickListener(OnMoreMenuClickListener listener)
    {
        onMoreMenuClickListener = listener;
    }

    public void setMaxNum(int max)
    {
        maxNum = max;
    }

    public static class ViewHolder
    {
        ImageView iconIV;
        TextView titleTV;
        TextView sizeTV;
        TextView formatTV;
        ImageView moreIV;
    }

    public void setShowMoreIcon(boolean showMoreIcon)
    {
        this.showMoreIcon = showMoreIcon;
        notifyDataSetChanged();
    }

    /**
     * onMenuClick gets the adapter position of the clicked row. showEmptyView is called after
     * every notifyDataSetChanged, with the result of the maxNum comparison.
     */
    public interface OnMoreMenuClickListener
    {
        void onMenuClick(int position);

        void showEmptyView(boolean isNeedShow);
    }

}
