/*
 * Shows a chat history list with a title, back button, loading views above and below the list, and
 * a date line for the top visible message. onCreate builds the views and adapter first, then reads
 * the start time, end time and keyword from the intent and passes them to onDataQueryInit.
 * onScroll records whether the list touches its top or bottom and refreshes the date line. When
 * scrolling comes to rest and loading is false, reaching the top calls onDataQueryHistory with the
 * first item's timestamp, and reaching the bottom calls onDataQueryUpdate with the last item's
 * timestamp.
 */
package com.sellelor.library.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.ui.BaseSlideActivity;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.DimenUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.listener.MsgEventListener;
import com.sellelor.library.im.listener.OnDataQueryListener;
import com.sellelor.library.im.listener.OnMsgShowListener;
import com.sellelor.library.im.widget.ChatDateLineText;
import com.sellelor.library.im.widget.VoicePlayer;

public abstract class ChatHistoryActivity extends BaseSlideActivity implements
        View.OnClickListener, AbsListView.OnScrollListener, MsgEventListener,
        OnDataQueryListener, OnMsgShowListener {

    protected Context context;
    protected ListView listView;
    protected TextView titleTv;
    protected View headerView;
    protected View footerView;
    protected TextView countTv;
    protected ChatDateLineText dateLineText;
    protected ChatBaseAdapter adapter;
    protected VoicePlayer voicePlayer;
    /**
     * While true, onScrollStateChanged starts no further query, so one load runs at a time.
     */
    protected boolean loading; // if in loading next history data.
    protected boolean atTop;
    protected boolean atBottom;
    /**
     * Day shown in dateLineText; it starts at 0, so the first item from a different day sets the
     * text.
     */
    private long topDateTime;
    private String keyWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_history_room);
        context = this;

        // init views.
        initViews();

        // read intent params.
        readIntentParams();
    }

    protected void initViews() {
        listView = (ListView) findViewById(R.id.chat_room_list_view);
        titleTv = (TextView) findViewById(R.id.common_chat_title_tv);
        titleTv.setText(getString(R.string.setting_chat_record));
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Header and footer use the same loading layout and stay hidden until a load shows them.
        headerView = inflater.inflate(R.layout.im_common_loading_progress, null, false);
        footerView = inflater.inflate(R.layout.im_common_loading_progress, null, false);
        dateLineText = (ChatDateLineText) findViewById(R.id.chat_date_line_tv);
        countTv = (TextView) findViewById(R.id.common_chat_count_tv);

        View backBtn = findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        // The header counts as a list position, so updateTopDateLine subtracts the header count to
        // get an adapter index.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        headerView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);

        this.adapter = new ChatBaseAdapter(this);
        adapter.setMessageEventListener(this);
        adapter.setShowListener(this); // register show listener.
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);

        ChatUIConfig uiConfig = new ChatUIConfig();
        uiConfig.setShowFrom(true);
        uiConfig.setShowUnread(false);
        uiConfig.setSingleSession(false);
        adapter.setUiConfig(uiConfig);

        // create footer view, to avoid list item over the screen.
        View view = new View(getApplicationContext());
        // A 2 dp spacer footer.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DimenUtil.dip2px(this, 2));
        view.setLayoutParams(layoutParams);
        listView.addFooterView(view);

        voicePlayer = new VoicePlayer(this, adapter, null);
    }

    protected void readIntentParams() {
        Intent intent = getIntent();
        // Missing extras default to 0, and a missing keyword leaves keyWord null.
        long startTime = intent.getLongExtra("extra_start_time", 0);
        long endTime = intent.getLongExtra("extra_end_time", 0);
        keyWord = intent.getStringExtra("extra_keyword");
        adapter.setSearchKeyWord(keyWord);
        onDataQueryInit(startTime, endTime);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_back_btn) {
            this.onBackPressed();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (null == adapter) {
            return;
        }
        // Loads start only once the list is idle, not on every scroll frame.
        if (scrollState != SCROLL_STATE_IDLE) {
            return;
        }

        if (loading) {
            return;
        }
        // If every row fits on screen, atTop and atBottom are both true; the top check wins, so
        // older history is requested.
        if (atTop) {
            BaseData data = adapter.getItem(0);
            // With an empty adapter, the query starts from timestamp 0.
            long startTime = 0;
            if (data != null) {
                startTime = data.timestamp;
            }
            onDataQueryHistory(startTime);
        } else if (atBottom) {
            BaseData data = adapter.getLastItem();
            long endTime = 0;
            if (data != null) {
                endTime = data.timestamp;
            }
            onDataQueryUpdate(endTime);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        atTop = (firstVisibleItem == 0);
        // totalItemCount includes the header and both footers; with 1 header, 10 items and 2
        // footers (13), first 8 and 5 visible gives 13, so atBottom is true.
        atBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
        updateTopDateLine(firstVisibleItem);
    }

    protected void updateTopDateLine(int firstVisibleItem) {
        if (adapter.isEmpty()) {
            return;
        }
        // With one header, firstVisibleItem 3 maps to item 2; position 0, the header itself,
        // clamps to item 0.
        BaseData data = adapter.getItem(Math.max(0, firstVisibleItem - listView.getHeaderViewsCount()));
        if (null == data) {
            LogUtil.w("ChatHistoryActivity", "updateFirstItemTime->not found item at %d", firstVisibleItem);
            return;
        }
        // The text is rewritten only when the top item's day differs from the day already shown.
        boolean isToday = DateUtil.isSameDay(topDateTime, data.timestamp);
        if (!isToday) {
            topDateTime = data.timestamp;
            dateLineText.setText(DateUtil.formatMonthDay(this, data.timestamp));
        }
    }

    protected void showHeadLoading() {
        headerView.setVisibility(View.VISIBLE);
        // The date line is hidden while the top loader shows; hideHeadLoading restores it only
        // when there are items.
        dateLineText.setVisibility(View.GONE);
    }

    protected void hideHeadLoading() {
        headerView.setVisibility(View.GONE);
        if (adapter.getCount() > 0) {
            dateLineText.setVisibility(View.VISIBLE);
        }
    }

    protected void showFooterLoading() {
        footerView.setVisibility(View.VISIBLE);
    }

    protected void hideFooterLoading() {
        footerView.setVisibility(View.GONE);
    }

    /**
     * Returns the top pixel of a visible row, so the list can be put back at the same place. At
     * atPos 0 it measures child 1 rather than child 0, which is the header at the top of the list.
     * It returns 0 when that child does not exist. The row's date line height and margins are
     * added only if the line is visible and sourceData and targetData fall on the same day.
     */
    protected int computeTopOffset(int atPos, BaseData sourceData, BaseData targetData) {
        View targetView;

        if (atPos == 0) {
            targetView = listView.getChildAt(1);
        } else {
            targetView = listView.getChildAt(0);
        }
        if (null == targetView) {
            return 0;
        }
        int top = targetView.getTop();
        View dateV = targetView.findViewById(R.id.chat_date_line_tv);
        if (null != dateV && View.VISIBLE == dateV.getVisibility()) {
            // add the visible date line's height and margins.
            if (null != sourceData && null != targetData) {
                if (DateUtil.isSameDay(targetData.timestamp, sourceData.timestamp)) {
                    // This cast needs the date line's parent to be a LinearLayout.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dateV.getLayoutParams();
                    top += (dateV.getHeight() + lp.topMargin + lp.bottomMargin);
                }
            }
        }
        return top;
    }

}
