/*
 * Builds a chat list row that shows a message time and an HTML snippet from the message's JSON
 * text in a WebView, and makes the whole row open a detail page on tap. createItemView inflates
 * the layout and sets up the WebView once per holder; setItemValue runs on every bind to refresh
 * the time, the HTML and the click action. The WebView's tag remembers the last bound message so
 * the same message does not reload its HTML. A tap opens the detail URL either in an external
 * browser, with the logged-in user's account and session folded into the URL, or in the app's own
 * detail screen.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.APITextDetailType;
import com.sellelor.uc.thrift.TextContent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class BBSMsgHolder extends MsgHolder.ChatViewHolder {

    private static final String TAG = "BBSMsgHolder";
    /**
     * Pattern gives only hour and minute, so messages from different days show the same kind of
     * label, e.g. "09:05".
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    View rootView;
    TextView timeText;
    WebView webView;
    View dividerLine;
    TextView actionButton;

    @Override
    public View createItemView(LayoutInflater inflater, final Message message, boolean isSend) {
        // The holder is stored as the row's tag at the end so a list adapter can get it back from
        // a recycled view.
        rootView = inflater.inflate(R.layout.app_bbs_feed_item, null);
        bindCheckboxArea(rootView);
        timeText = (TextView) rootView.findViewById(R.id.time);
        webView = (WebView) rootView.findViewById(R.id.webview);
        dividerLine = rootView.findViewById(R.id.line);
        actionButton = (TextView) rootView.findViewById(R.id.button);
        // Cached resources are used even when stale and the network is only hit when nothing is
        // cached; DOM storage is on for pages that use localStorage.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (view.getTag() == url) {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (view.getTag() == url) {
                    super.onPageFinished(view, url);
                }
            }
        });
        rootView.setTag(this);
        return rootView;
    }

    @Override
    public void setItemValue(final Context context, final Message message, boolean isSend, Object... args) {
        // message.seq is read as epoch milliseconds here.
        timeText.setText(format.format(new Date(message.seq)));
        try {
            // A content that is not TextContent, malformed JSON or any missing required key lands
            // in the catch below, leaving the time shown but the row not clickable.
            TextContent content = (TextContent) message.content;
            JSONObject jsonObj = new JSONObject(content.getText());
            String text = jsonObj.getString("content");
            // Reference comparison: the HTML is reloaded only when a different Message object is
            // bound, so rebinding the same message does not reload the page.
            if (webView.getTag() != message) {
                webView.setTag(message);
                webView.loadDataWithBaseURL("", text, "text/html", "utf-8", "");
            }

            final String detailURL = jsonObj.getString("detailURL");
            JSONObject customData = new JSONObject(jsonObj.getString("customizedData"));
            final String url = detailURL + "&comment_enable=" + customData.getInt("comment_enabled");
            final int detailAuth = jsonObj.getInt("detailAuth");
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // is_browser表示是否在外部浏览器中加载URL
                    boolean isBrowser = (customData.optInt("is_browser", 0) == 1 ? true : false);
                    // With neither flag present the row opens in-app with is_auth true.
                    boolean isAuth = (customData.optInt("is_auth", 1) == 1 ? true : false);
                    if (isBrowser) {
                        UserInfo user = MyApplication.getInstance().getLoginUser();
                        // Without a logged-in user the tap only logs a warning and nothing opens.
                        if (null == user) {
                            LogUtil.w(TAG, "onItemClick->load by outside browser error, user is null!");
                            return;
                        }
                        // The fourth argument is true when the low byte of detailAuth is 0, e.g.
                        // both 0 and 256 give true.
                        String newUrl = Constants.getAppPageUrl(url, user.userAccount, user.loginSessionID,
                                ((byte) detailAuth == 0), message.to.userID, isAuth);
                        LogUtil.i(TAG, "onItemClick->load by outside browser, app url:%s", newUrl);
                        Uri uri = Uri.parse(newUrl);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(it);
                    } else {
                        // The detail screen gets the URL type code and detailAuth narrowed to a
                        // byte.
                        IntentUtil.showAppMsgDetailUI(context, null, (byte) APITextDetailType.URLType.getValue(), url,
                                (byte) detailAuth, 0, "", "",
                                message.to.userID, isAuth);
                    }
                }
            });

        } catch (Exception e) {
            // Clears the listener so a recycled row does not keep the previous message's tap
            // action.
            rootView.setOnClickListener(null);
            e.printStackTrace();
        }
    }

    /**
     * Taps are handled by the row listener set in setItemValue, so no listener is needed here.
     */
    @Override
    public void setItemListener(Message message, MsgEventListener listener) {
        // do nothing
    }

}
