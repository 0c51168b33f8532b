/*
 * Backs a list of board messages: each Message is mapped to a row kind from its content class and,
 * for BBSInfo, its feed_type, then bound in getView. Feed rows render the feed's HTML elements in
 * a WebView. A tag check skips reloading the same content, and loading is held back while the list
 * flings or while useCache is false. Every mutator that can grow the list calls ensureLinkCapacity
 * before notifying, so link can hold, by position, each view getView returns. Clicks open a detail
 * screen through IntentUtil, and long clicks on preview messages pass a board id to the registered
 * listener.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.appcenter.ImageClickListener;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.JSONUtil;
import com.sellelor.uc.biz.appcenter.BBSInfo;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.biz.msgmgr.ComplexViewEngine;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.AppInfoMgr;
import com.sellelor.uc.thrift.APICustomizedContent;
import com.sellelor.uc.thrift.APIOAContent;
import com.sellelor.uc.thrift.APITextDetailType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BBSMsgListAdapter extends BaseAdapter {
    private static final String TAG = "BBSBoardListAdapter";
    protected List<Message> dataList;

    /**
     * Starts with 16 slots and is replaced by a larger, empty array when the list outgrows it;
     * getView stores each returned row at its position, and positions shift when items are
     * inserted or removed.
     */
    public View[] link = new View[16];
    /**
     * Public and never assigned here; getView compares it with SCROLL_STATE_FLING and skips HTML
     * loading while they are equal.
     */
    public int scrollState;
    /**
     * While false, feed rows neither load their HTML nor get a click listener.
     */
    public boolean useCache = true;
    private static final int TYPE_BBS = 0;
    private static final int TYPE_TASK = 1;
    private static final int TYPE_FORM = 2;
    private static final int TYPE_OLD_BBS = 3;
    private static final int TYPE_TASK_REPLY = 4;
    private static final int TYPE_TASK_AUDIT = 5;
    private static final int TYPE_TASK_CLOSE = 6;
    private Context context;
    private OnLongClickListener onLongClickListener;

    private boolean showTime = true;
    /**
     * Supplies the hour:minute part that follows DateUtil's date text in each row's time label.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    /**
     * Holds the feed_id of the last feed row clicked, or -1 before any click.
     */
    public long clickedFeedId = -1;
    private ImageClickListener imageListener;

    public BBSMsgListAdapter(Context context, ImageClickListener listener) {
        this.context = context;
        dataList = new ArrayList<Message>(0);
        imageListener = listener;
    }

    /**
     * Appends without sorting; a null message is ignored.
     */
    public void add(Message msg) {
        if (msg == null) {
            return;
        }
        dataList.add(msg);
        ensureLinkCapacity();
        notifyDataSetChanged();
    }

    /**
     * position must lie in 0..size, or ArrayList throws IndexOutOfBoundsException.
     */
    public void add(int position, Message msg) {
        if (msg == null) {
            return;
        }
        dataList.add(position, msg);
        ensureLinkCapacity();
        notifyDataSetChanged();
    }

    public List<Message> getDataList() {
        return dataList;
    }

    /**
     * The size does not change, so link needs no growth before notifying.
     */
    public void replace(int index, Message msg) {
        if (msg == null) {
            return;
        }
        dataList.set(index, msg);
        notifyDataSetChanged();
    }

    /**
     * Sorts the caller's list in place by Message's natural ordering, then splices it in at
     * position; items already in dataList are not re-sorted.
     */
    public void insert(List<? extends Message> msgList, int position) {
        if (msgList == null || msgList.isEmpty()) {
            LogUtil.w(TAG, "insertAll->invalid params of msgList " + "null or empty");
            return;
        }
        Collections.sort(msgList);
        dataList.addAll(position, msgList);
        ensureLinkCapacity();
        notifyDataSetChanged();
    }

    /**
     * Null input leaves the adapter empty and logs a warning; otherwise the copied items are
     * sorted by natural ordering.
     */
    public void setDataSet(Collection<? extends Message> collection) {
        dataList.clear();
        if (collection != null) {
            dataList.addAll(collection);
            Collections.sort(dataList);
        } else {
            LogUtil.w(TAG, "setDataSet->invalid param of collection " + "null or empty");
        }

        ensureLinkCapacity();
        notifyDataSetChanged();
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
        notifyDataSetChanged();
    }

    /**
     * Only grows, to size + 1, and drops the views stored before; for example, 16 slots and 17
     * messages give a new array of 18.
     */
    protected void ensureLinkCapacity() {
        if (link.length < dataList.size()) {
            link = new View[dataList.size() + 1];
        }
    }

    public void remove(Message msg) {
        if (msg == null) {
            return;
        }
        // Removal uses equals; the list is notified only when an element was actually removed.
        if (dataList.remove(msg)) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        LogUtil.i(TAG, "clear");
        dataList.clear();
        notifyDataSetChanged();
    }

    /**
     * Nulls dataList and context, after which getCount, getItem and getView would dereference
     * null, so the adapter is not usable afterwards.
     */
    public void recycle() {
        LogUtil.i(TAG, "recycle");
        if (dataList != null) {
            dataList.clear();
            dataList = null;
        }
        context = null;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Message getItem(int position) {
        // A negative position yields null, which getView relies on when it asks for the item
        // before position 0; positions at or past size still throw.
        if (position < 0) {
            return null;
        }
        return dataList.get(position);
    }

    public int getPosition(Message message) {
        if (message == null) {
            return -1;
        }
        // Returns -1 for null or for a message not found by equals.
        return dataList.indexOf(message);
    }

    public Message getFirstItem() {
        if (getCount() > 0) {
            return dataList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Ids of zero or less return null without scanning; otherwise the first message whose BBSUtil
     * feed id matches wins.
     */
    public Message getItemByFeedId(long feedID) {
        if (feedID <= 0) {
            return null;
        }

        for (Message msg : dataList) {
            long feedId = BBSUtil.getFeedIDByMsg(msg);
            if (feedID == feedId) {
                return msg;
            }
        }
        return null;
    }

    /**
     * The board id comes from the bbs_id field for BBSInfo, or from the "bbs_id" key of the JSON
     * in customizedData or data3 for the two API content types; other content never matches.
     */
    public Message getItemByBBSId(int bbsID) {
        if (bbsID <= 0) {
            return null;
        }
        for (Message msg : dataList) {
            if (msg.content instanceof BBSInfo) {
                int tempID = ((BBSInfo) msg.content).bbs_id;
                if (tempID == bbsID) {
                    return msg;
                }
            } else if (msg.content instanceof APIOAContent) {
                int tempID = JSONUtil.getIntValueByKey(((APIOAContent) msg.content).customizedData, "bbs_id");
                if (tempID == bbsID) {
                    return msg;
                }
            } else if (msg.content instanceof APICustomizedContent) {
                int tempID = JSONUtil.getIntValueByKey(((APICustomizedContent) msg.content).data3, "bbs_id");
                if (tempID == bbsID) {
                    return msg;
                }
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // One type for each TYPE_ constant, 0 through 6.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        // For BBSInfo, feed_type is matched ignoring case, so "TASKREPLY" gives TYPE_TASK_REPLY,
        // and an unlisted value falls back to TYPE_TASK. APIOAContent gives TYPE_OLD_BBS, and any
        // other content gives -1, which getView renders as an empty View.
        Message msg = getItem(position);
        if (msg.content instanceof BBSInfo) {
            BBSInfo bbs = (BBSInfo) msg.content;
            if ("bbs".equalsIgnoreCase(bbs.feed_type)) {
                return TYPE_BBS;
            }
            if ("task".equalsIgnoreCase(bbs.feed_type)) {
                return TYPE_TASK;
            }
            if ("form".equalsIgnoreCase(bbs.feed_type)) {
                return TYPE_FORM;
            }
            if ("taskReply".equalsIgnoreCase(bbs.feed_type)) {
                return TYPE_TASK_REPLY;
            }
            if ("taskAudit".equalsIgnoreCase(bbs.feed_type)) {
                return TYPE_TASK_AUDIT;
            }
            if ("taskClose".equalsIgnoreCase(bbs.feed_type)) {
                return TYPE_TASK_CLOSE;
            }
            return TYPE_TASK;
        } else if (msg.content instanceof APIOAContent) {
            return TYPE_OLD_BBS;
        }
        return -1;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup g) {
        int type = getItemViewType(i);
        View v = null;

        // The four task kinds share one layout; only TYPE_TASK shows the divider and the button.
        switch (type) {
            case TYPE_TASK:
            case TYPE_TASK_CLOSE:
            case TYPE_TASK_AUDIT:
            case TYPE_TASK_REPLY: {
                final ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    v = LayoutInflater.from(context).inflate(R.layout.app_bbs_feed_item, null);
                    holder.time = (TextView) v.findViewById(R.id.time);
                    holder.time.setVisibility(View.VISIBLE);
                    holder.webView = (WebView) v.findViewById(R.id.webview);
                    holder.line = v.findViewById(R.id.line);
                    // The divider and the button start hidden and are shown later only for
                    // TYPE_TASK. Each view type is recycled on its own, so reply, audit and close
                    // rows keep them hidden.
                    holder.line.setVisibility(View.GONE);
                    holder.button = (TextView) v.findViewById(R.id.button);
                    holder.button.setVisibility(View.GONE);
                    holder.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    holder.webView.getSettings().setDomStorageEnabled(true);
                    holder.webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            // The view's tag holds the elements string, and it is compared by
                            // reference with url.
                            if (view.getTag() == url) {
                                super.onPageStarted(view, url, favicon);
                            }
                        }
                    });
                    v.setTag(holder);
                } else {
                    v = convertView;
                    holder = (ViewHolder) v.getTag();
                }
                // The cast holds because getItemViewType returns these types only for BBSInfo
                // content.
                final BBSInfo feed = (BBSInfo) getItem(i).content;

                long seqDate = getItem(i).seq;
                // seq is treated as epoch milliseconds: DateUtil's date text, two spaces, then
                // HH:mm.
                holder.time.setText(DateUtil.formatToDate(context, seqDate) + "  " + format.format(new Date(seqDate)));
                if (useCache) {
                    if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        // Reference comparison: a recycled view whose tag is already this feed's
                        // elements string skips both the reload and the click-listener setup.
                        if (holder.webView.getTag() != feed.elements) {
                            holder.webView.setTag(feed.elements);
                            holder.webView.loadDataWithBaseURL("", feed.elements, "text/html", "utf-8", "");
                            setClickListener(v, i, feed, BBSUtil.isPreviewByMsg(getItem(i)));
                        }
                    }
                }

                if (type == TYPE_TASK) {
                    // The long click is consumed even when no listener is set or the message is
                    // not a preview.
                    v.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (null != onLongClickListener && BBSUtil.isPreviewByMsg(getItem(i))) {
                                onLongClickListener.onLongClick(feed.bbs_id);
                            }
                            return true;
                        }
                    });
                    holder.line.setVisibility(View.VISIBLE);
                    holder.button.setVisibility(View.VISIBLE);
                    Drawable arrow = context.getResources().getDrawable(R.drawable.arrow);
                    // setCompoundDrawables draws only within explicit bounds, so the arrow gets a
                    // fixed 20 by 35 pixel box.
                    arrow.setBounds(0, 0, 20, 35);
                    holder.button.setCompoundDrawables(null, null, arrow, null);
                    if (BBSUtil.isPreviewByMsg(getItem(i))) {
                        holder.button.setText(R.string.uc_bbs_preview_task);
                    } else {
                        holder.button.setText(R.string.uc_bbs_see_task_detail);
                    }
                }

                // With showTime off, the time, divider and button are hidden for every task kind.
                // Turning it back on restores only the time here, while TYPE_TASK re-shows its
                // divider and button above.
                if (!showTime) {
                    holder.time.setVisibility(View.GONE);
                    holder.line.setVisibility(View.GONE);
                    holder.button.setVisibility(View.GONE);
                } else {
                    holder.time.setVisibility(View.VISIBLE);
                }
                break;
            }

            // Same layout as the task rows, but the line and button visibility is left as
            // inflated.
            case TYPE_BBS: {
                final ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    v = LayoutInflater.from(context).inflate(R.layout.app_bbs_feed_item, null);
                    holder.time = (TextView) v.findViewById(R.id.time);
                    holder.webView = (WebView) v.findViewById(R.id.webview);
                    holder.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    holder.webView.getSettings().setDomStorageEnabled(true);
                    holder.webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            if (view.getTag() == url) {
                                super.onPageStarted(view, url, favicon);
                            }
                        }
                    });
                    v.setTag(holder);
                } else {
                    v = convertView;
                    holder = (ViewHolder) v.getTag();
                }

                final Message message = getItem(i);
                final BBSInfo feed = (BBSInfo) message.content;
                long seqDate = message.seq;
                holder.time.setText(DateUtil.formatToDate(context, seqDate) + "  " + format.format(new Date(seqDate)));
                if (useCache) {
                    if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        if (holder.webView.getTag() != feed.elements) {
                            holder.webView.setTag(feed.elements);
                            holder.webView.loadDataWithBaseURL("", feed.elements, "text/html", "utf-8", "");
                            setClickListener(v, i, feed, BBSUtil.isPreviewByMsg(message));
                        }
                    }
                }
                v.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (null != onLongClickListener && BBSUtil.isPreviewByMsg(message)) {
                            onLongClickListener.onLongClick(feed.bbs_id);
                        }
                        return true;
                    }
                });
                break;
            }
            case TYPE_OLD_BBS: {
                final Message message = getItem(i);
                final APIOAContent content = (APIOAContent) message.content;
                // A new view is inflated on every call, with no convertView reuse.
                // ComplexViewEngine also receives the previous message, which is null for position
                // 0.
                v = LayoutInflater.from(context).inflate(R.layout.app_complexmsg_view, null);
                v = ComplexViewEngine.buildView(v, context, LayoutInflater.from(context), message, getItem(i - 1),
                        imageListener, null, null, false);
                v.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (null != onLongClickListener && BBSUtil.isPreviewByMsg(message)) {
                            // The board id is read from the "bbs_id" key of customizedData at
                            // click time.
                            int bbs_id = JSONUtil.getIntValueByKey(content.customizedData, "bbs_id");
                            onLongClickListener.onLongClick(bbs_id);
                        }
                        return true;
                    }
                });
                break;
            }
            // Form rows and unknown types get an empty placeholder View.
            case TYPE_FORM:
            default: {
                v = new View(context);
                break;
            }
        }
        // Needs link.length greater than i, which ensureLinkCapacity keeps whenever the list
        // grows.
        link[i] = v;
        return v;
    }

    /**
     * position and feed are captured when the row is bound. A click records the feed id and opens
     * the detail screen with the feed's URL, auth flag, type and preview flag.
     */
    private void setClickListener(View v, final int position, final BBSInfo feed, final boolean preview) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int appId = ComplexViewEngine.getAppIdByMsg(getItem(position));
                AppInfoMgr.getInstance().getAppInfo(appId);
                String title = context.getString(R.string.uc_session_bbs_title);
                clickedFeedId = feed.feed_id;

                // The detail kind is the URL type, narrowed to a byte together with detailAuth.
                IntentUtil.showBBSDetailUI(context, null, (byte) APITextDetailType.URLType.getValue(), feed.detailURL,
                        (byte) feed.detailAuth, appId, title, feed.feed_type, 0, preview);
            }
        });
    }

    public static class ViewHolder {
        TextView time;
        WebView webView;
        View line;
        TextView button;
    }

    /**
     * Receives the bbs_id of a long-clicked preview message.
     */
    public interface OnLongClickListener {
        void onLongClick(int bbs_id);
    }

    public void setOnLongClickListener(OnLongClickListener l) {
        onLongClickListener = l;
    }

}
