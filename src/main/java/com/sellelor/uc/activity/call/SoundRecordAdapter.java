/*
 * Backs a list of recorded call sounds with its own dataList, so the count, lookup, position and
 * mutator methods all read and write that list and call notifyDataSetChanged after each change.
 * getView inflates a row only when no recycled view is offered, caches its widgets in a
 * SoundRecordHolder stored as the view tag, and wires each button and the seek bar to the one
 * SoundRecordItemListener given to the constructor. Each bind sets a 1-based title, the duration
 * text and the seek bar maximum from record_ms, and resets the play time to zero.
 * updateBottomAreaState then shows or hides the playback area of one row.
 */
package com.sellelor.uc.activity.call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.biz.call.SoundRecordBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SoundRecordAdapter extends ArrayAdapter<SoundRecordBean> {
    private static final String TAG = "SoundRecordAdapter";
    /**
     * This list holds the rows; getCount, getItem and getPosition are overridden to read it, so
     * the list ArrayAdapter creates for itself is not the one these methods use.
     */
    private List<SoundRecordBean> dataList = new ArrayList<SoundRecordBean>();
    private SoundRecordItemListener itemListener;

    public SoundRecordAdapter(Context context, final SoundRecordItemListener listener) {
        // Passes resource 0 because the overridden getView inflates its own layout instead of
        // using an ArrayAdapter text-view resource.
        super(context, 0);
        this.itemListener = listener;
    }

    @Override
    public void remove(SoundRecordBean object) {
        dataList.remove(object);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public SoundRecordBean getItem(int position) {
        // Out-of-range positions return null instead of throwing; with 3 rows, both -1 and 3 give
        // null.
        if (position <0 || position >= getCount()) {
            return null;
        }

        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when rows change: after removing row 0, the former
        // row 1 has id 0.
        return position;
    }

    @Override
    public int getPosition(SoundRecordBean poi) {
        // Null maps to -1, the same value indexOf returns when nothing matches.
        if (null == poi) {
            return -1;
        }

        // Matching uses the bean's equals, so the first equal entry's index is returned.
        return dataList.indexOf(poi);
    }

    @Override
    public void addAll(Collection<? extends SoundRecordBean> collection) {
        dataList.addAll(collection);
        notifyDataSetChanged();
    }

    /**
     * Clears and refills the list before a single notification, so listeners see one change.
     */
    public void setDataSet(Collection<? extends SoundRecordBean> collection) {
        dataList.clear();
        dataList.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    /**
     * Releases the rows and the list reference; call it only once the adapter will no longer be
     * asked for rows.
     */
    public void recycle(){
        if (this.dataList != null){
            this.dataList.clear();
            this.dataList = null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SoundRecordHolder holder;

        // A row is inflated and its holder built only when there is no convertView; reused rows
        // get their holder back from the tag set below.
        if (convertView == null) {
            // Inflates with a null parent and attachToRoot false, so the layout params of the
            // row's root are not resolved against the list.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.call_sound_record_item, null, false);
            holder = new SoundRecordHolder();
            holder.bottomArea = convertView.findViewById(R.id.call_sound_item_bottom_area);
            holder.titleTV = (TextView) convertView.findViewById(R.id.call_sound_item_title_tv);
            holder.contentTV = (TextView) convertView.findViewById(R.id.call_sound_item_content_tv);
            holder.timeTV = (TextView) convertView.findViewById(R.id.call_sound_item_time_tv);
            holder.playBtn = (ImageView) convertView.findViewById(R.id.call_sound_item_play_btn);
            holder.seekBar = (SeekBar) convertView.findViewById(R.id.call_sound_item_progress_bar);
            holder.playTimeTV = (TextView) convertView.findViewById(R.id.call_sound_item_play_time_tv);
            holder.saveYunpanBtn = (ImageView) convertView.findViewById(R.id.call_sound_item_saveynnku_btn);
            holder.forwardBtn = (ImageView) convertView.findViewById(R.id.call_sound_item_forward_btn);
            holder.delBtn = (ImageView) convertView.findViewById(R.id.call_sound_item_del_btn);

            // The same listener instance receives events from every row's controls, so it has to
            // tell rows apart from the view it is given.
            holder.setListener(itemListener);
            convertView.setTag(holder);
        } else {
            holder = (SoundRecordHolder) convertView.getTag();
        }

        SoundRecordBean item = getItem(position);
        // The parsed value is treated as seconds and scaled to milliseconds; "12.5" gives a
        // duration of 12500.
        float second = StringUtil.parseStringToFloat(item.record_ms, 0);
        int duration = (int) (second * 1000);

        // The duration text and the seek bar maximum come from the same millisecond value, so the
        // bar spans the whole recording.
        String sound_desc = getContext().getString(R.string.call_sound_record_item_duration_desc, DateUtil.formatSecondDuration(duration));
        // Titles count from 1, so position 0 is shown as item 1.
        holder.titleTV.setText(getContext().getString(R.string.call_sound_record_item_title, position + 1));
        holder.contentTV.setText(sound_desc);
        holder.timeTV.setText(item.insert_time);
        // The play time is reset on every bind, so a recycled row does not keep another
        // recording's elapsed time.
        holder.playTimeTV.setText(DateUtil.formatSecondDuration(0));
        holder.seekBar.setMax(duration);

        return convertView;
    }


    /**
     * Caches one row's widgets; getView fills the fields once and reuses them each time that row
     * view is bound again.
     */
    public class SoundRecordHolder {

        public View bottomArea;

        public TextView titleTV;
        public TextView contentTV;
        public ImageView playBtn;
        public SeekBar seekBar;
        public TextView timeTV;

        public TextView playTimeTV;
        public ImageView saveYunpanBtn;
        public ImageView forwardBtn;
        public ImageView delBtn;



        /**
         * Call this only after the widget fields are assigned, because it uses each of them.
         */
        public void setListener(SoundRecordItemListener listener){
            forwardBtn.setOnClickListener(listener);
            delBtn.setOnClickListener(listener);
            saveYunpanBtn.setOnClickListener(listener);
            playBtn.setOnClickListener(listener);
            seekBar.setOnSeekBarChangeListener(listener);
        }

        /**
         * Both branches reset the play icon, elapsed time and progress to zero; they differ only
         * in whether the bottom area is visible (playing) or gone.
         */
        public void updateBottomAreaState(boolean playing){
            if(playing){
                playBtn.setImageResource(R.drawable.record_play_receive);
                playTimeTV.setText(DateUtil.formatSecondDuration(0));
                bottomArea.setVisibility(View.VISIBLE);
                seekBar.setProgress(0);
            }else{
                playBtn.setImageResource(R.drawable.record_play_receive);
                playTimeTV.setText(DateUtil.formatSecondDuration(0));
                bottomArea.setVisibility(View.GONE);
                seekBar.setProgress(0);
            }
        }
    }

    /**
     * Joins the click and seek-bar callbacks so one object can listen to all of a row's controls.
     */
    public interface SoundRecordItemListener extends View.OnClickListener, SeekBar.OnSeekBarChangeListener{

    }
}
