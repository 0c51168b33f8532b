/*
 * Shows a list of conference summaries, recordings and shared documents, one row each, from a list
 * held by reference. The add, addAll, remove and setDataSet methods change that list directly and
 * then refresh the view. getView picks the time label by whether the item was updated, and it
 * fills the subject and the recording preview according to the item's type. It looks up the
 * creator's name through the contact manager singleton. New rows are inflated with the Activity's
 * inflater, so the context must be an Activity.
 */
package com.sellelor.uc.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.msgmgr.ConfVideoInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Row views are cached as ViewCache tags, and row contents come only from summaryList, not from
 * the base ArrayAdapter's storage.
 */
public class ConfSummaryAdapter extends ArrayAdapter<ConfSummary> {

    public static final String TAG = "ConfSummaryAdapter";

    public class ViewCache {
        public TextView confSummaryTime;
        public TextView confSummarySubject;
        public TextView confSummaryCreator;
        public TextView confSummaryItemUnread;
        public View arrow;
        public RelativeLayout record_rl;
    }

    Context context;
    /**
     * The caller's list object itself, so changes made here and by the caller are shared.
     */
    List<ConfSummary> summaryList;
    /**
     * When true, summary items add the meeting date to their subject.
     */
    boolean showConfDate;

    /**
     * Sets no list or context, so getCount reports 0 for this adapter.
     */
    public ConfSummaryAdapter(Context context, int textViewResourceId) {
        super(context, R.layout.conf_summary_list_item);
    }

    public ConfSummaryAdapter(Context context, List<ConfSummary> summaryList, boolean showConfDate) {
        super(context, R.layout.conf_summary_list_item);
        this.context = context;
        this.summaryList = summaryList;
        this.showConfDate = showConfDate;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getCount() {
        return summaryList != null ? summaryList.size() : 0;
    }

    @Override
    public ConfSummary getItem(int position) {
        if (position >= 0 && position < getCount()) {
            return summaryList.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * If an equal item is already present, the new one is inserted at that item's index, ahead of
     * it; otherwise it is appended to the end.
     */
    @Override
    public void add(ConfSummary object) {
        if (object == null) {
            return;
        }

        int index = summaryList.indexOf(object);
        if (index >= 0) {
            summaryList.add(index, object);
        } else {
            summaryList.add(object);
        }

        notifyDataSetChanged();
    }

    /**
     * A null or empty collection changes nothing and triggers no refresh.
     */
    @Override
    public void addAll(Collection<? extends ConfSummary> collection) {
        if (VerifyUtil.isNullOrEmpty(collection)) {
            return;
        }

        summaryList.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public void remove(ConfSummary object) {
        if (object == null) {
            return;
        }

        summaryList.remove(object);
        notifyDataSetChanged();
    }

    /**
     * A null collection clears the list, and the same list object is kept so the caller's
     * reference stays current.
     */
    public void setDataSet(Collection<? extends ConfSummary> collection) {
        Collection<? extends ConfSummary> temp = collection == null ? new ArrayList<ConfSummary>() : collection;
        summaryList.clear();
        summaryList.addAll(temp);
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first item with a matching summaryId, or null if none matches.
     */
    public ConfSummary getItemById(long id) {
        if (summaryList == null) {
            return null;
        }

        for (ConfSummary summary : summaryList) {
            if (summary.summaryId == id) {
                return summary;
            }
        }

        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup Vgroup) {

        View view = convertView;
        if (view == null) {
            view = createConverView();
        }
        // Every view, whether new or recycled, was created by createConverView, so its tag is
        // always a ViewCache.
        ViewCache viewHolder = (ViewCache) view.getTag();
        ConfSummary summaryItem = summaryList.get(position);
        // Timestamps are scaled by 1000 as long values before formatting.
        String createTime = DateUtil.formatSummaryUpdateTime(context, summaryItem.createTime * 1000L);

        String updateTime = DateUtil.formatSummaryUpdateTime(context, summaryItem.updateTime * 1000L);

        // 已更新则显示更新时间，否则显示创建时间
        String timetext = summaryItem.isUpdated() ? String.format(this.context.getString(R.string.chatoption_summary_update_label), updateTime)
                : String.format(this.context.getString(R.string.chatoption_summary_create_label), createTime);

        viewHolder.confSummaryTime.setText(timetext);

        String subject = "";
        // Recording rows show the preview block in place of the arrow.
        if (summaryItem.isConfRecordType()) {
            ConfVideoInfo confVideo = summaryItem.confVideoInfo;

            viewHolder.record_rl.setVisibility(View.VISIBLE);
            viewHolder.arrow.setVisibility(View.GONE);
            viewHolder.record_rl.setBackgroundColor(this.context
                    .getResources().getColor(R.color.chat_bar_border));
            // The thumbnail is base64 text. When it decodes, it fills the block's background and
            // the shadowed record icon goes on top. When the text is empty or fails to decode, the
            // icon without shadow is used and the background stays plain.
            if (!TextUtils.isEmpty(confVideo.thumbnail)) {
                // 解码base64格式的缩略图
                Bitmap decodeBitmapFromStr = ImageUtil.getThumbFromBase64Data(confVideo.thumbnail);
                // The block's first child must be the ImageView and its second the TextView,
                // because both are reached by index.
                if (decodeBitmapFromStr != null) {
                    viewHolder.record_rl
                            .setBackgroundDrawable(new BitmapDrawable(
                                    this.context.getResources(),
                                    decodeBitmapFromStr));
                    ((ImageView) viewHolder.record_rl.getChildAt(0))
                            .setImageBitmap(BitmapFactory.decodeResource(
                                    this.context.getResources(),
                                    R.drawable.record));
                } else {
                    ((ImageView) viewHolder.record_rl.getChildAt(0))
                            .setImageBitmap(BitmapFactory.decodeResource(
                                    this.context.getResources(),
                                    R.drawable.record_no_shadow));
                }

            } else {
                ((ImageView) viewHolder.record_rl.getChildAt(0))
                        .setImageBitmap(BitmapFactory.decodeResource(
                                this.context.getResources(),
                                R.drawable.record_no_shadow));
            }
            if (confVideo.videoLength > 0) {
                // Splits seconds into minutes and seconds, each padded to two digits: 125 gives
                // "02:05" and 600 gives "10:00". A length of zero or less shows no text.
                int secondStr = confVideo.videoLength % 60;
                int minuteStr = confVideo.videoLength / 60;
                ((TextView) viewHolder.record_rl.getChildAt(1))
                        .setText((minuteStr > 9 ? minuteStr : "0" + minuteStr)
                                + ":"
                                + (secondStr > 9 ? secondStr : "0" + secondStr));
            } else {
                ((TextView) viewHolder.record_rl.getChildAt(1)).setText("");
            }
            subject = this.context
                    .getString(R.string.project_team_confdoc_share_label);
        } else if (summaryItem.isConfDocType() || summaryItem.isCloudFileType()) {
            // Both document and cloud-file items take their subject from documentInfo.
            subject = summaryItem.documentInfo.title;
            viewHolder.record_rl.setVisibility(View.GONE);
            viewHolder.arrow.setVisibility(View.VISIBLE);
        } else if (summaryItem.isConfSummaryType()) {
            // With showConfDate the subject is the summary label followed by the meeting date in
            // brackets; otherwise only the label is shown.
            subject = showConfDate ? this.context
                    .getString(R.string.project_team_summary_share_label)
                    + "("
                    + String.format(
                    this.context
                            .getString(R.string.project_team_summary_which_conf),
                    DateUtil.getYearMonthDayWeekString(this.context,
                            summaryItem.startTime, false, false)) + ")"
                    : this.context
                    .getString(R.string.project_team_summary_share_label);
            viewHolder.record_rl.setVisibility(View.GONE);
            viewHolder.arrow.setVisibility(View.VISIBLE);
        }

        // An item of none of the checked types keeps an empty subject, and the record block and
        // arrow keep whatever visibility the recycled view had.
        viewHolder.confSummaryCreator.setText(getCreatorName(summaryItem.creator));
        viewHolder.confSummarySubject.setText(subject);

        return view;
    }

    /**
     * Returns an empty name when the contact manager has no entry for the id.
     */
    private String getCreatorName(int creatorId) {
        Contacter contactor = ContacterMgr.getInstance().getContacter(creatorId);
        if (contactor != null) {
            return contactor.realName;
        }
        return "";
    }

    private View createConverView() {
        // Casts the context to Activity, so the adapter must be built with an Activity context.
        LayoutInflater Inflater = ((Activity) this.context).getLayoutInflater();

        View view = Inflater.inflate(R.layout.conf_summary_list_item, null);

        ViewCache viewHolder = new ViewCache();
        viewHolder.confSummaryTime = ((TextView) view.findViewById(R.id.tv_summary_creattime));
        viewHolder.confSummarySubject = ((TextView) view.findViewById(R.id.tv_summary_title));
        viewHolder.confSummaryCreator = ((TextView) view.findViewById(R.id.tv_summary_creator));
        viewHolder.record_rl = ((RelativeLayout) view.findViewById(R.id.record_rl));
        viewHolder.arrow = view.findViewById(R.id.contacter_card_arrow_iv);
        view.setTag(viewHolder);

        return view;
    }

}
