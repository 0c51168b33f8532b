/*
 * Shows document summaries in a list, keeping them in summaryList instead of ArrayAdapter's
 * internal storage. For that reason each mutating override (add, both addAll forms, varargs
 * addAll, insert, remove, clear) edits summaryList directly and then notifies the view. getView
 * builds a row from a DocumentInfo: the icon by file type, a cloud label whose text depends on a
 * permission read once in the constructor, the title, the uploader, a comment badge capped at 99+,
 * the creation time converted from seconds to milliseconds when needed, and the size.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SummaryListAdapter extends ArrayAdapter<DocumentInfo> {
    private final String TAG = SummaryListAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Layout inflated for every row in getView; ArrayAdapter itself receives 0.
     */
    private int itemResourceId;
    private List<DocumentInfo> summaryList;
    /**
     * Read once from the login user's config; it stays true when there is no user or no config.
     */
    private boolean hasCloudPermit = true;
    /**
     * showComment 是否显示评论数
     */
    private boolean showComment = true;

    public SummaryListAdapter(Context context, int textViewResourceId) {
        super(context, 0);

        itemResourceId = textViewResourceId;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        summaryList = new ArrayList<>(0);


        UserInfo userInfo = MyApplication.getInstance().getLoginUser();
        // Only an explicit canUseCloud() of false turns the permission off.
        if (userInfo != null && userInfo.config != null && !userInfo.config.canUseCloud()) {
            hasCloudPermit = false;
        }
    }

    /**
     * @param showComment 是否显示评论数
     */
    public SummaryListAdapter(Context context, int textViewResourceId, boolean showComment) {
        this(context, textViewResourceId);
        this.showComment = showComment;
    }

    public List<DocumentInfo> getSummaryList() {
        return summaryList;
    }

    @Override
    public void add(DocumentInfo object) {
        if (object != null) {
            summaryList.add(object);
            this.notifyDataSetChanged();
        }
    }

    public void update(List<DocumentInfo> group) {
        // Keeps the caller's list by reference, so later add or remove calls change that list too;
        // null becomes an empty list.
        summaryList = (group == null ? new ArrayList<DocumentInfo>(0) : group);
        this.notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection<? extends DocumentInfo> collection) {
        // Appends at the end through the indexed overload; a null or empty collection neither adds
        // nor notifies.
        this.addAll(getCount(), collection);
    }

    public void addAll(int index, Collection<? extends DocumentInfo> collection) {
        if ((collection != null) && (collection.size() > 0)) {
            summaryList.addAll(index, collection);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void addAll(DocumentInfo... items) {
        if ((items != null) && (items.length > 0)) {
            // Null entries inside the array are added, unlike add(object), which drops null.
            for (DocumentInfo docItem : items) {
                summaryList.add(docItem);
            }
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void clear() {
        summaryList.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return summaryList.size();
    }

    @Override
    public DocumentInfo getItem(int position) {
        return summaryList.get(position);
    }

    @Override
    public int getPosition(DocumentInfo item) {
        return summaryList.indexOf(item);
    }

    @Override
    public void insert(DocumentInfo object, int index) {
        // A negative index or null item is ignored; an index above the size is passed to List.add,
        // which throws.
        if ((index < 0) || (object == null)) {
            return;
        }
        summaryList.add(index, object);
        this.notifyDataSetChanged();
    }

    public DocumentInfo getItemById(long id) {
        if (summaryList == null) {
            return null;
        }
        // Linear search that returns the first item whose id matches, or null.
        for (DocumentInfo docItem : summaryList) {
            if (docItem.id == id) {
                return docItem;
            }
        }
        return null;
    }

    @Override
    public void remove(DocumentInfo object) {
        // Matches by equals; when nothing is removed it only logs and does not notify.
        if (summaryList.remove(object)) {
            this.notifyDataSetChanged();
        } else {
            LogUtil.i(TAG, "remove->not found doc object: %s", object);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after inserts and removals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup pview) {
        SummaryHolder holder;

        DocumentInfo docItem = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(itemResourceId, null);

            holder = new SummaryHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.summary_document_iv);
            holder.titleView = (TextView) convertView.findViewById(R.id.summary_item_title_tv);
            holder.commentsView = (TextView) convertView.findViewById(R.id.summary_item_comments_tv);
            holder.sizeView = (TextView) convertView.findViewById(R.id.summary_item_size_tv);
            holder.fromView = (TextView) convertView.findViewById(R.id.summary_item_from_tv);
            holder.updateTimeView = (TextView) convertView.findViewById(R.id.summary_item_update_time_tv);
            holder.formatView = (TextView) convertView.findViewById(R.id.summary_document_format_tv);
            holder.cloudFileView = (TextView) convertView.findViewById(R.id.cloud_file);

            // The font asset is loaded once per inflated row, not on every rebind.
            Typeface mgTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DIN Condensed Bold.ttf");
            holder.formatView.setTypeface(mgTypeface);

            convertView.setTag(holder);
        } else {
            holder = (SummaryHolder) convertView.getTag();
        }

        // format show or not
        holder.formatView.setVisibility(View.GONE);

        // get file icon
        if (docItem.isCodeType()) {
            // The format label is hidden on each bind before the icon is chosen, so a recycled row
            // starts without the previous file's label; code-type files get a fixed icon, others
            // get one from the title through AvatarUtil, which also receives the label view.
            holder.iconView.setBackgroundResource(R.drawable.file_type_code);
        } else {
            AvatarUtil.setFileIcon(holder.iconView, holder.formatView, docItem.title);
        }

        // cloud file mark
        if (docItem.isCloudFileType()) {
            holder.cloudFileView.setVisibility(View.VISIBLE);
            // Without cloud permission, the no-permission text is appended to the cloud label.
            if (hasCloudPermit) {
                holder.cloudFileView.setText(context.getString(R.string.yunpan_title));
            } else {
                holder.cloudFileView.setText(context.getString(R.string.yunpan_title) +
                        context.getString(R.string.has_no_yunpan_permit));
            }
        } else {
            holder.cloudFileView.setVisibility(View.GONE);
        }

        //document title tv
        String title = "";
        // A non-empty format wraps the title in the summary-name label string; otherwise the bare
        // title is shown.
        if (!TextUtils.isEmpty(docItem.format)) {
            title = String.format(context.getString(R.string.chatoption_summary_name_label), docItem.title);
        } else {
            title = docItem.title;
        }
        holder.titleView.setText(title);

        //from cached username or contactMgr
        if (!TextUtils.isEmpty(docItem.uploadUserName)) {
            // A cached uploader name wins; otherwise the name is looked up by uploader ID.
            holder.fromView.setText(docItem.uploadUserName);
        } else {
            holder.fromView.setText(ContacterMgr.getInstance().getName(docItem.uploadUserId, true));
        }

        // comments view
        if (showComment) {
            holder.commentsView.setVisibility(View.VISIBLE);
            // Example: 150 comments shows "99+", 42 shows "42", and 0 or fewer shows blank text on
            // the no-comments background.
            if (docItem.commentsCount > 0) {
                holder.commentsView.setBackgroundDrawable(this.context.getResources()
                        .getDrawable(R.drawable.comments_num));
                if (docItem.commentsCount > 99) {
                    holder.commentsView.setText("99+");
                } else {
                    holder.commentsView.setText(String.valueOf(docItem.commentsCount));
                }
            } else {
                holder.commentsView.setText("");
                holder.commentsView.setBackgroundDrawable(this.context.getResources()
                        .getDrawable(R.drawable.no_comments_num));
            }
        } else {
            // INVISIBLE keeps the badge's space, so rows line up whether or not comments are
            // shown.
            holder.commentsView.setVisibility(View.INVISIBLE);
        }

        String timeMills = docItem.createTime + "";
        // Values of up to 10 digits are taken as seconds. Example: 12345 becomes 12345000, while a
        // 13-digit value passes through unchanged before parsing.
        if (timeMills.length() <= 10) {// time in seconds: convert to milliseconds
            timeMills = docItem.createTime * 1000L + "";
        }
        long time = Long.parseLong(timeMills);
        //time
        holder.updateTimeView.setText(DateUtil.formatSummaryUpdateTime(this.context, time));
        //size view
        holder.sizeView.setText(StringUtil.getFileLength(docItem.size));

        return convertView;
    }

    /**
     * Cached per row through the view tag so rebinding skips findViewById.
     */
    class SummaryHolder {
        ImageView iconView;
        TextView titleView;
        TextView sizeView;
        TextView fromView;
        TextView commentsView;
        TextView updateTimeView;
        TextView formatView;
        TextView cloudFileView;
    }
}
