/*
 * A horizontal bar of tags found by keyword through the task service. show reuses the current
 * items when the keyword repeats and the adapter holds items; otherwise it stores the keyword and
 * starts queryTagList. The result comes back later through onTagQueryResult, which works because
 * the view registers with the task listener in init and unregisters in recycle or finalize. A
 * non-empty result refills the adapter and shows the bar; an empty or failed one clears it and
 * hides it. A tapped row passes its Tag to OnTagItemSelectedListener.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.widget.HorizontalListView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Tag;
import com.sellelor.tasksdk.core.event.TaskEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 标签列表
 */
public class TagListView extends RelativeLayout
        implements AdapterView.OnItemClickListener, TaskEvent.ITagQueryEvent {

    private static final String TAG = "TagListView";

    private HorizontalListView mListView;

    private ImageView mBackBtn;

    private TagAdapter mAdapter;

    /** 上次请求时的关键字，不为null表示上次有请求过 */
    private String lastKeyword;

    private OnTagItemSelectedListener listener;

    /**
     * Orders tags with nulls last, then by frequency from high to low, then by name. Example:
     * frequencies 5 and 3 put the 5 first; at equal frequency "a" comes before "b".
     */
    private class TagComparator implements Comparator<Tag> {

        @Override
        public int compare(Tag lhs, Tag rhs) {
            if (lhs == null) {
                return 1;
            } else if (rhs == null) {
                return -1;
            }

            if (lhs.frequency > rhs.frequency) {
                return -1;
            } else if (lhs.frequency < rhs.frequency) {
                return 1;
            } else {
                return String.valueOf(lhs.tagName).compareTo(rhs.tagName);
            }
        }
    }

    public TagListView(Context context) {
        this(context, null);
    }

    public TagListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Attaching to this layout during inflation is what lets the findViewById calls in init
        // find the children, so inflation must come before init.
        layoutInflater.inflate(R.layout.ts_tag_list_bar, this, true);
        init();
    }

    private void init() {
        mListView = (HorizontalListView) findViewById(R.id.ts_tag_list);
        mBackBtn = (ImageView) findViewById(R.id.ts_common_back_btn);
        mListView.setOnItemClickListener(this);
        mListView.setAutoScrollToRight(false);
        mAdapter = new TagAdapter(getContext());
        mListView.setAdapter(mAdapter);

        // Registration happens at construction, so results are received from then on until recycle
        // is called.
        registerEvent();
    }

    public AdapterView.OnItemClickListener getItemClickListener() {
        return mListView.getOnItemClickListener();
    }

    /**
     * Replacing this view as the list's item listener means onItemClick, and so
     * OnTagItemSelectedListener, no longer run.
     */
    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    /**
     * A null collection is logged and ignored, and the old items stay. Otherwise the adapter is
     * cleared and set on the list again before the new items are added.
     */
    private void setDataSet(Collection<? extends Tag> collection) {
        if (collection == null) {
            LogUtil.e(TAG, "setDataSet->invalid param of collection null");
            return;
        }
        this.mAdapter.clear();
        mListView.setAdapter(mAdapter);
        this.mAdapter.addAll(collection);
        LogUtil.i(TAG, "setDataSet, size= %d", collection.size());
    }

    /**
     * After this the view receives no query results. lastKeyword is kept, but the empty adapter
     * makes the next show query again.
     */
    public void recycle() {
        unregisterEvent();
        mAdapter.clear();
        LogUtil.i(TAG, "recycle");
    }

    public void show(String keyword) {
        // Both conditions are needed. An earlier empty result leaves the adapter empty, so that
        // keyword is queried again. A null keyword becomes "null" here, which never equals a null
        // lastKeyword, so show(null) queries every time.
        if (mAdapter.getCount() > 0 && String.valueOf(keyword).equals(lastKeyword)) {
            LogUtil.i(TAG, "keyword equals to the last:%s, no need to reload tag list", lastKeyword);
            // Only the cached path shows the bar at once; a new query shows it when the result
            // arrives.
            setVisibility(View.VISIBLE);
            return;
        }
        lastKeyword = keyword;
        loadData(keyword);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void loadData(String keyword) {
        // The returned callId is only logged. onTagQueryResult doesn't compare callIds, so it
        // applies any tag query result it receives.
        int callId = ServiceFactory.instance().getTaskService().queryTagList(keyword,
                1, 1000);
        LogUtil.i(TAG, "loadData->callId = %d", callId);
    }

    @Override
    public void onTagQueryResult(int callId, ReturnData<List<Tag>> rs) {
        LogUtil.i(TAG, "onTagQueryResult->callId = %d, rs = %s", callId, rs);
        if (rs.isOK()) {
            List<Tag> list = rs.getData();
            // An empty or failed result hides the view and clears the earlier items from the
            // adapter.
            if (list.isEmpty()) {
                LogUtil.i(TAG, "query tag list result empty");
                mAdapter.clear();
                setVisibility(GONE);
            } else {
                setDataSet(list);
                setVisibility(VISIBLE);
            }
        } else {
            LogUtil.e(TAG, "onTAgQueryResult->invalid resultCode = %d", rs.getCode());
            mAdapter.clear();
            setVisibility(GONE);
        }
    }

    private List<Tag> sortTag(List<Tag> tagList) {
        Collections.sort(tagList, new TagComparator());
        return tagList;
    }

    public void setBackBtnVisible(boolean visible) {
        mBackBtn.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBackClickListener(OnClickListener listener) {
        mBackBtn.setOnClickListener(listener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.i(TAG, "position = %d, uid = %d", position, id);
        // Row positions map directly to adapter items, so this is the Tag shown in the tapped row.
        Tag tag = mAdapter.getItem(position);
        if (tag == null) {
            LogUtil.e(TAG, "unexpected tag null at position %d", position);
            return;
        }
        if (listener != null) {
            listener.onTagItemSelected(tag);
        }
    }

    private class TagAdapter extends ArrayAdapter<Tag> {
        private final String TAG = TagAdapter.class.getSimpleName();

        public TagAdapter(Context context) {
            super(context, 0);
            // Each clear and addAll then refreshes the list at once.
            setNotifyOnChange(true);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView contentTV;
            // The row's TextView is kept in the view's tag, so a reused row skips findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.ts_tag_item,
                        null, false);
                contentTV = (TextView) convertView.findViewById(R.id.ts_tag_item_content_tv);
                convertView.setTag(contentTV);
            } else {
                contentTV = (TextView) convertView.getTag();
            }
            Tag tag = getItem(position);
            contentTV.setText(tag.getFormatTagName());
            return convertView;
        }
    }

    public interface OnTagItemSelectedListener {
        void onTagItemSelected(Tag tag);
    }

    private void registerEvent() {
        ServiceFactory.instance().getTaskListener().registerEvent(this);
    }

    private void unregisterEvent() {
        ServiceFactory.instance().getTaskListener().unregisterEvent(this);
    }

    public OnTagItemSelectedListener getOnItemSelectedListener() {
        return listener;
    }

    public void setOnItemSelectedListener(OnTagItemSelectedListener l) {
        listener = l;
    }

    @Override
    protected void finalize() throws Throwable {
        unregisterEvent();
        super.finalize();
    }
}
