/*
 * Shows a bottom popup of share targets for a conference and sends each choice down one of three
 * paths: in-app forwarding through a contact picker, a WeChat web-page message, or a QQ share. The
 * constructor builds the view, computes the invitation title, conference title and schedule text
 * from the Conference, and creates the WeChat and QQ API objects, so later share calls read those
 * fields. For WeChat and QQ the share link comes from the logged-in user's meeting boot URL. A
 * recurrent conference is first forwarded through ForwardConfTask, and the returned single
 * conference replaces mConference and goes to the UIFreshListener before sharing continues.
 */
package com.sellelor.uc.base.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.OnMenuClickListener;
import com.sellelor.uc.activity.conf.ForwardConfTask;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromConfForward;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DimenUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ExternalContact;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.settings.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for every share row and the cancel button, so all taps reach
 * onClick below.
 */
public class ThirdPartySharePopWindow implements View.OnClickListener
{
    private static final String TAG = "ThirdPartySharePopWindow";

    /**
     * Share types passed from onClick through forwardToThirdParty to startToShare; the values only
     * need to differ.
     */
    private static final int SHARE_QQ_TYPE = 0;
    private static final int SHARE_WECHAT_TYPE = 1;

    private PopupWindow bottomPopWindow;
    private LinearLayout weChatShareLy;
    private LinearLayout qqShareLy;
    private LinearLayout beeShareLy;
    private Button cancelBtn;

    private Context mContext;
    /**
     * View passed to showAtLocation; the popup appears at the bottom of that view's window.
     */
    private View anthorView;
    private int resId;
    /**
     * Filled by initData only when a conference is given, and both third-party shares use these
     * three strings as they are.
     */
    private String confInviteStr;
    private String confTitle;
    private String confScheduleTime;
    private View bgView;
    /**
     * Can be replaced by the single conference returned from the recurrent forward in
     * forwardToThirdParty.
     */
    private Conference mConference;
    private int mShareId;
    private String shareUrl;
    /**
     * Keyed by userID so repeated attendees collapse to one entry; cleared and rebuilt on each
     * sendForward.
     */
    private Map<Integer, Contacter> mChoosedList = new HashMap<>();
    private UIFreshListener uiRefreshListener;
    private IWXAPI wxApi;
    private Tencent mTencent;

    /**
     * Call order matters: init inflates the layout and wires listeners, initData needs the
     * conference and context, and initSDK creates the share APIs used later.
     */
    public ThirdPartySharePopWindow(Context mContext, View anthorView, View bgView, int resId,
                                    Conference conference, int mShareId) {
        this.mContext = mContext;
        this.anthorView = anthorView;
        this.bgView = bgView;
        this.resId = resId;
        this.mConference = conference;
        this.mShareId = mShareId;
        init();
        initData();
        initSDK();
    }

    private void init() {
        View contentView = LayoutInflater.from(mContext).inflate(resId, null);

        // Full width and a fixed height of 183 dp.
        bottomPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dp2px(183));
        weChatShareLy = (LinearLayout) contentView.findViewById(R.id.we_chat_share_layout);
        qqShareLy = (LinearLayout) contentView.findViewById(R.id.qq_share_layout);

        beeShareLy = (LinearLayout) contentView.findViewById(R.id.bee_contacter_share_layout);
        cancelBtn = (Button) contentView.findViewById(R.id.share_cancel);

        weChatShareLy.setOnClickListener(this);
        qqShareLy.setOnClickListener(this);
        beeShareLy.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        UserInfo user = MyApplication.getInstance().getLoginUser();
        // Hides the WeChat and QQ rows when there is no logged-in user, no user config, or the
        // config disallows email participants.
        if (user != null && user.config != null ? !user.config.canInivitEmailParticipant() : true) {
            weChatShareLy.setVisibility(View.GONE);
            qqShareLy.setVisibility(View.GONE);
        }

        weChatShareLy.setVisibility(View.GONE);
        qqShareLy.setVisibility(View.GONE);
    }

    private void initData() {
        // Copies the share icon to the portrait directory as bee_icon.png; startQQShare later
        // passes that path as imageUrl, so the file is expected there.
        FileUtil.copyDrawableToSDCard(R.drawable.uc_share_icon, Configuration.getPortraitDirectoryPath(), "bee_icon.png");

        if (mConference == null) {
            LogUtil.e(TAG, "conference is null");
        } else {
            // Each string comes from a format resource; for example, if the start and end times
            // read 09:00 and 10:00, confScheduleTime ends up as the formatted date text followed
            // by "(09:00-10:00)".
            confInviteStr = String.format(mContext.getString(R.string.uc_share_conf_title), mConference.hosterName);
            confTitle = String.format(mContext.getString(R.string.uc_share_start_invite_title), mConference.confName);
            String startTime = DateUtil.getTimeString(mConference.startTime, false, mContext);
            String endTime = DateUtil.getTimeString(mConference.endTime, false, mContext);
            confScheduleTime = String.format(mContext.getString(R.string.uc_share_start_time), DateUtil.getDateString(mContext, mConference.startTime)) + "(" + startTime + "-" + endTime + ")";

        }
    }

    private void initSDK(){
        // The WeChat API is created with the application context and the app id is registered
        // before any sendReq call; the QQ instance uses the popup's context.
        wxApi = WXAPIFactory.createWXAPI(MyApplication.getInstance(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
    }

    public void showPopWindow() {
        // Focusable and outside-touchable with a background drawable, so a tap outside or the back
        // key closes the popup.
        bottomPopWindow.setFocusable(true);
        bottomPopWindow.setOutsideTouchable(true);
        bottomPopWindow.setAnimationStyle(R.style.popupwindow_from_bottom_style);
        bottomPopWindow.setBackgroundDrawable(new BitmapDrawable());
        // Whatever closes the popup, the dimming background view is hidden again.
        bottomPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgView.setVisibility(View.GONE);
            }
        });
        // Shown at the bottom with no offset, then the background view fades from alpha 0 to 0.3
        // over 2000 ms.
        bottomPopWindow.showAtLocation(anthorView, Gravity.BOTTOM, 0, 0);
        bgView.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(bgView, "alpha", 0, 0.3F).setDuration(2000).start();
    }

    public void dismiss() {
        if (bottomPopWindow != null)
            bottomPopWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The WeChat and QQ rows do not dismiss here; their share path closes the popup after the
        // share starts or when it fails. The in-app row dismisses right after starting its forward
        // flow.
        int id = v.getId();
        if (id == R.id.we_chat_share_layout) {
            //微信分享
            forwardToThirdParty(SHARE_WECHAT_TYPE);
        } else if (id == R.id.qq_share_layout) {
            //QQ好友分享
            forwardToThirdParty(SHARE_QQ_TYPE);
        } else if (id == R.id.bee_contacter_share_layout) {
            shareToBeeContacter();
            dismiss();
        } else if (id == R.id.share_cancel) {
            dismiss();
        }
    }

    private void shareToBeeContacter() {
        final Conference conference = mConference;
        // For a recurrent conference a menu asks whether to forward this occurrence (not offered
        // for a virtual one, which carries mode 1) or the whole series (mode 0); a single
        // conference goes straight to mode 0.
        if (conference.isRecurrent) {
            List<Integer> itemList = new ArrayList<>();
            if (!conference.isVirtual) {
                itemList.add(R.string.conf_period_forword_this);
            }
            itemList.add(R.string.conf_period_forword_all);
            itemList.add(R.string.msg_cancel_menu_title);
            PromptUtil.showMsgMenu(mContext.getString(R.string.conf_period_edit_title), itemList, mContext, new OnMenuClickListener() {
                @Override
                public void onClick(Dialog dlg, int menuId) {
                    if (menuId == R.string.conf_period_forword_this) {
                        sendForward(mConference, mShareId, 1);
                    } else if (menuId == R.string.conf_period_forword_all) {
                        sendForward(mConference, mShareId, 0);
                    } else if (menuId == R.string.msg_cancel_menu_title) {
                        //nothing to do;
                    }
                    // The menu dialog is closed after any choice, cancel included.
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                }
            }, true);
        } else {
            sendForward(conference, mShareId, 0);
        }
    }

    /**
     * Opens SelectContacterActivity with a SelectFromConfForward carrying the id, conference, mode
     * and external-attendance flag, plus the current attendees to preselect; each attendee extra
     * is added only when its list is non-empty.
     */
    private void sendForward(Conference conference, int conferenceId, int mode) {
        Intent intent = new Intent(mContext, SelectContacterActivity.class);
        SelectFromConfForward mSelectFrom = new SelectFromConfForward(conferenceId, conference, mode, conference.allow_ext_attend);
        intent.putExtra("extra_select_from", mSelectFrom);
        intent.putExtra("extra_judge_show_group", true);
        intent.putExtra("extra_share_id", conferenceId);
        List<Contacter> attendeeList = conference.getConventionerList();

        // Example: attendees with userIDs 5, 7 and 5 give a map of two entries, so userIDList has
        // length 2, in HashMap iteration order rather than attendee order.
        mChoosedList.clear();
        for (Contacter contacter : attendeeList) {
            if (contacter != null) {
                mChoosedList.put(contacter.userID, contacter);
            }
        }

        int[] userIDList = new int[mChoosedList.size()];
        int i = 0;
        for (Contacter curContacter : mChoosedList.values()) {
            userIDList[i++] = curContacter.userID;
        }
        if (userIDList.length > 0) {
            intent.putExtra("extra_userid_list", userIDList);
        }

        List<ExternalContact> externalAttendeeList = conference.getExternalContactList();
        if (externalAttendeeList != null && !externalAttendeeList.isEmpty()) {
            // The cast is needed because putExtra takes a Serializable; it throws at runtime if
            // the list type does not implement Serializable.
            intent.putExtra("extra_email_phone_list", (Serializable) externalAttendeeList);
        }

        List<PhoneContacter> phoneConventionerList = conference.getPhoneBookList();
        if (!VerifyUtil.isNullOrEmpty(phoneConventionerList)) {
            intent.putExtra("extra_phone_contacter_list", (Serializable) phoneConventionerList);
        }
        mContext.startActivity(intent);
    }

    //微信分享
    private void startWechatShare(String shareUrl)
    {
    	// Builds a WeChat web-page message: title is the invitation string, description is the
    	// conference title and schedule on two lines.
    	LogUtil.i(TAG, "start to weChat share: " + shareUrl);
    	// 初始化一个WXWebpageObject对象
    	WXWebpageObject webPage = new WXWebpageObject();
    	webPage.webpageUrl = shareUrl;

        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = confInviteStr;
        msg.description = confTitle + "\n" + confScheduleTime;

        // 设置缩略图
        Resources res = MyApplication.getInstance().getResources();
        // Decodes the share icon and scales it to a 150 by 150 thumbnail; the full-size bitmap is
        // recycled since only the scaled copy is used afterwards.
        Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.uc_share_icon);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = ImageUtil.convertBmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request with "webpage" followed by the current time in milliseconds.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // WXSceneSession sends to a chat with a friend rather than to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        wxApi.sendReq(req);
        // The popup closes as soon as the request is handed to WeChat.
        dismiss();
    }

    //QQ好友分享
    private void startQQShare(final String shareUrl)
    {
    	LogUtil.i(TAG, "start to qq share: " + shareUrl);
    	// The bundle carries the title, target link, two-line summary, local image path and app
    	// name for the QQ share.
    	final Bundle params = new Bundle();

        params.putString("title", confInviteStr);
        params.putString("targetUrl", shareUrl);
        params.putString("summary", confTitle + "\n" + confScheduleTime);
        // Local path of the icon copied by initData.
        params.putString("imageUrl", Configuration.getPortraitDirectoryPath() + "bee_icon.png");
        params.putString("appName", mContext.getResources().getString(R.string.app_name));
        params.putInt("req_type", 1);

        // Posted to the main-thread handler so shareToQQ runs on the UI thread whichever thread
        // called this; mContext must be an Activity for the cast.
        ThreadManager.getMainHandler().post(new Runnable() {
             @Override
             public void run() {
                //非常重要：分享的回调对象
                if(mTencent != null) {
                    mTencent.shareToQQ((Activity) mContext, params, qqShareListener);
                    dismiss();
                }
             }});
    }

    /**
     * Every outcome (cancel, complete, error) sends the same broadcast action before logging, so
     * receivers are told whatever the result.
     */
    private IUiListener qqShareListener = new IUiListener()
    {
        @Override
        public void onCancel()
        {
            BroadcastUtil.sendShareRecConfBroadcast("com.sellelor.uc.action.shareRecConfExclude");
            LogUtil.i(TAG, "qq share onCancel.");
        }
        @Override
        public void onComplete(Object response)
        {
            BroadcastUtil.sendShareRecConfBroadcast("com.sellelor.uc.action.shareRecConfExclude");
            LogUtil.i(TAG, "qq share onComplete: " + response.toString());
        }
        @Override
        public void onError(UiError e)
        {
            BroadcastUtil.sendShareRecConfBroadcast("com.sellelor.uc.action.shareRecConfExclude");
            LogUtil.i(TAG, "qq share onError: " + e.errorMessage);
        }
    };

    /**
     * Returns null when there is no user, no conference or an empty boot URL; otherwise, for event
     * 42 on site 3, it yields the boot URL followed by "/share?eid=42&sid=3".
     */
    private String getMeetingBootUrl(long eventId){
        UserInfo user = MyApplication.getInstance().getLoginUser();
        if(user != null && mConference != null && !TextUtils.isEmpty(user.meetingBootUrl)) {
            return user.meetingBootUrl + "/share?eid=" + eventId + "&sid=" + MyApplication.getInstance().getCurSiteId();
        }
        return null;
    }

    private void forwardToThirdParty(final int shareType) {
        // The link is checked before the recurrent branch so a missing boot URL shows a toast and
        // closes the popup without starting any task.
        shareUrl = getMeetingBootUrl(mConference.eventID);

        if(TextUtils.isEmpty(shareUrl))
        {
            LogUtil.e(TAG, "shareUrl is null");
            PromptUtil.showToastMessage(mContext.getString(R.string.conf_invalid_share_url), true);
            dismiss();
            return;
        }

        if (mConference.isRecurrent) {
            // The forward task runs on the common thread pool; its onFinish swaps in the returned
            // conference and rebuilds the link from that conference's event id.
            ForwardConfTask forwardTask = new ForwardConfTask(mContext, 1,
                    mConference, mShareId, new ArrayList<Object>(), true, new OnTaskFinishListener() {
                @Override
                public void onFinish(Object result) {
                    ReturnMessage returnMessage = (ReturnMessage) result;
                    if (returnMessage != null && returnMessage.isSuccessFul()) {
                        // Later shares and in-app forwarding from this popup then use the single
                        // conference.
                        mConference = (Conference) returnMessage.body;
                        //update activity
                        uiRefreshListener.RecurrentToSingleListener(mConference);
                        //update url and start share
                        shareUrl = getMeetingBootUrl(mConference.eventID);
                        startToShare(shareType, shareUrl);
                    } else {
                        LogUtil.e(TAG, "ForwardConf to exclude this failed");
                        // On a null or failed result the popup closes without sharing.
                        dismiss();
                    }
                }
            });

            forwardTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        } else {
            startToShare(shareType, shareUrl);
        }

    }

    /**
     * Any type other than the two constants does nothing.
     */
    private void startToShare(int shareType, String shareUrl)
    {
        if(shareType == SHARE_WECHAT_TYPE) {
            startWechatShare(shareUrl);
        } else if(shareType == SHARE_QQ_TYPE) {
            startQQShare(shareUrl);
        }
    }

    private String buildTransaction(final String type) {
        // A null type gives only the millisecond timestamp.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * forwardToThirdParty calls this listener without a null check, so it should be set before a
     * WeChat or QQ share of a recurrent conference.
     */
    public void setFreshListener(UIFreshListener freshListener){
        this.uiRefreshListener = freshListener;
    }

    /**
     * Receives the single conference that replaced a recurrent one so the host screen can refresh.
     */
    public interface UIFreshListener{
        void RecurrentToSingleListener(Conference conference);
    }
}
