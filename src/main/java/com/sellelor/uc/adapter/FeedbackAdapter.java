/*
 * Shows a list of feedback attachments followed by an add tile. The tile is a single FeedAttach
 * with fileType 2. notifyDataSetChanged removes it and puts it back at the end only while the list
 * holds fewer than maxCount items, so it disappears once the limit is reached. getView draws the
 * tile as a button that calls addImage, and other items as thumbnails with preview and delete
 * taps; all taps are passed to OnAttachClickListener.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.settings.FeedAttach;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAdapter extends BaseAdapter {
    private List<FeedAttach> list;
    private OnAttachClickListener onAttachClickListener;
    private Context context;
    private FeedAttach addAttach;
    private int maxCount;

    /**
     * Callbacks for the three taps. The adapter only reports them and does not change its own
     * list.
     */
    public interface OnAttachClickListener {
        public void addImage();

        public void previewImage(FeedAttach attach);

        public void delImage(FeedAttach attach);
    }

    /**
     * maxCount includes the add tile: with maxCount 3 and two images the list holds both images
     * plus the tile, and with three images there is no tile. The list starts empty with no tile
     * until setDataSet or notifyDataSetChanged runs.
     */
    public FeedbackAdapter(Context context, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
        list = new ArrayList<FeedAttach>();
        addAttach = new FeedAttach();
        // fileType 2 marks the add tile, and getView tests this value, so a real attachment with
        // type 2 would be drawn as an add tile.
        addAttach.fileType = 2;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FeedAttach getItem(int location) {
        if (location < 0 || location >= getCount()) {
            return null;
        }
        return list.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setDataSet(List<FeedAttach> list) {
        // A null list leaves the current list as it is and does not redraw.
        if (list == null) {
            return;
        }
        // Copies into the adapter's own list, so the add tile is never added to the caller's list.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // The tile is removed first so it always ends up last and appears at most once, then added
        // back only while there is room.
        if (list.contains(addAttach)) {
            list.remove(addAttach);
        }
        if (list.size() < maxCount) {
            list.add(addAttach);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.feedback_attach_item, null);
            holder = new ViewHolder();
            holder.imageIv = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.noteTv = (TextView) convertView.findViewById(R.id.tv_note);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are set on every bind because a recycled view keeps the listeners of the row
        // it showed before.
        final FeedAttach attach = list.get(position);
        if (attach.fileType == 2) {
            holder.imageIv.setImageResource(R.drawable.uc_feedback_add_pic);
            holder.iconIv.setVisibility(View.GONE);
            holder.noteTv.setVisibility(View.VISIBLE);
            holder.imageIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAttachClickListener != null)
                        onAttachClickListener.addImage();
                }
            });
        } else {
            AvatarUtil.setCacheAvatar(holder.imageIv, attach.filePath);
            holder.iconIv.setVisibility(View.VISIBLE);
            holder.noteTv.setVisibility(View.GONE);
            holder.imageIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAttachClickListener != null)
                        onAttachClickListener.previewImage(attach);
                }
            });
            holder.iconIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAttachClickListener != null)
                        onAttachClickListener.delImage(attach);
                }
            });
        }

        return convertView;
    }

    public void setOnAttachClickListener(OnAttachClickListener onAttachClickListener) {
        this.onAttachClickListener = onAttachClickListener;
    }

    public static class ViewHolder {
        ImageView imageIv;
        ImageView iconIv;
        TextView noteTv;
    }
}
