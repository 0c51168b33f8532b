/*
 * Binds one search-result row for a chat session. createItemView inflates the row layout and
 * caches its child views in the inherited fields, and setItemValue fills them from a SessionInfo.
 * The row text is either a match count or the last message description with the keyword tinted.
 * The avatar and title come from a branch on the conversation type. When a name or avatar isn't
 * cached, a SessionLoadListener bound to this holder and the session goes to an async loader.
 * Conference sessions may start a ConferenceInfoTask instead. The showPerson, showTime and keyword
 * settings must be set before setItemValue to affect that row.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.ConferenceInfoTask;
import com.sellelor.uc.activity.msgmgr.SessionLoadListener;
import com.sellelor.uc.adapter.SessionMsgAdapter;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.ExpressionUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.TextContent;

public class SessionHolder extends SessionMsgAdapter.SessionMsgItem implements SearchHolder<SessionInfo> {
    private static final String TAG = "SessionHolder";

    /**
     * When true, rows describe the sender of the last message (avatar, name, message text) instead
     * of the session itself; it defaults to false.
     */
    private boolean showPerson;
    /**
     * Defaults to true, so the last-update time is written unless a caller turns it off.
     */
    private boolean showTime = true;
    /**
     * When this is null, setItemValue skips highlighting entirely.
     */
    private String keyWord;
    /**
     * Set once by the constructor and exposed as a public field.
     */
    public boolean isSearchFromMsg;

    public SessionHolder(boolean isSearchFromMsg) {
        this.isSearchFromMsg = isSearchFromMsg;
    }

    @Override
    public View createItemView(Context context) {
        // Every view lookup below fills a field inherited from SessionMsgItem, and setItemValue
        // later writes to those fields. This method must therefore run before any setItemValue
        // call on this holder.
        View view = LayoutInflater.from(context).inflate(R.layout.msg_session_search_item, null);
        avatarIV = (ImageView) view.findViewById(R.id.common_portrait_iv);
        userStateIV = (ImageView) view.findViewById(R.id.common_userstate_iv);
        newNumTV = (TextView) view.findViewById(R.id.session_item_newnum_tv);
        contentTV = (EmojiTextView) view.findViewById(R.id.session_item_content_tv);
        timeTV = (TextView) view.findViewById(R.id.session_item_time_tv);
        titleTV = (TextView) view.findViewById(R.id.session_item_title_tv);

        userAvatarArea = view.findViewById(R.id.common_avatar_area);
        groupAvatarArea = view.findViewById(R.id.common_group_avatar);
        groupOwnerIV = (ImageView) view.findViewById(R.id.group_owner_avatar);
        groupFirstMemIV = (ImageView) view.findViewById(R.id.group_first_member_avatar);
        confMsgLogoArea = view.findViewById(R.id.conf_msg_logo_area);
        confAvatarIV = (ImageView) view.findViewById(R.id.conf_avatar_iv);
        confPhoneIV = (ImageView) view.findViewById(R.id.conf_avatar_phone_iv);
        confStartDateTV = (TextView) view.findViewById(R.id.conf_start_date_tv);

        arrowIV = (ImageView) view.findViewById(R.id.arrow_iv);
        // Storing the holder as the view's tag lets code that only has the row view get this
        // holder back.
        view.setTag(this);
        return view;
    }

    @Override
    public void setItemValue(Context context, SessionInfo sessionInfo) {
        // The session ID is recorded on the holder first, so that listeners created later in this
        // method can be matched to this session.
        this.chatSessionID = sessionInfo.getChatSessionID();

        // The time is written only when the session has a last message and showTime is on.
        if (sessionInfo.lastMsg != null && showTime) {
            timeTV.setText(DateUtil.formatMsgTime(context, sessionInfo.lastUpdateTimestamp()));
        }

        CharSequence charSequence;
        // When more than one message matched, the row shows a formatted count and an arrow in
        // place of the time. In that case the last message text is not used at all.
        if (sessionInfo.matchCount > 1) {
            String text =
                    String.format(context.getString(R.string.search_msg_muti_result), sessionInfo.matchCount);
            charSequence = text;
            arrowIV.setVisibility(View.VISIBLE);
            timeTV.setVisibility(View.GONE);
        } else {
            arrowIV.setVisibility(View.GONE);
            timeTV.setVisibility(View.VISIBLE);
            // With showPerson set, a session with no last message shows empty text rather than the
            // session's own description.
            if (showPerson) {
                if (sessionInfo.lastMsg != null) {
                    charSequence = sessionInfo.lastMsg.getMsgDesc(true);
                } else {
                    charSequence = "";
                }
            } else {
                charSequence = sessionInfo.getLastMsgDesc();
            }

            // Text chat messages are converted through ExpressionUtil, and the result is flattened
            // back to a String. Meeting messages with text content have that text appended to the
            // description before the same conversion.
            if (sessionInfo.lastMsg != null
                    && (sessionInfo.lastMsg.appid == AppId.AppChat.getValue())
                    && (sessionInfo.lastMsg.protocolid == ChatMessageId.TextContent.getValue())) {
                charSequence =
                        ExpressionUtil.stringToExpression(context, (String) charSequence, false).toString();
            } else if (sessionInfo.lastMsg != null && sessionInfo.lastMsg.appid == AppId.AppMeeting.getValue()) {
                Object contentObj = sessionInfo.lastMsg.getChatContent();
                if (contentObj instanceof TextContent) {
                    charSequence =
                            ExpressionUtil.stringToExpression(context,
                                    (String) charSequence + ((TextContent) contentObj).text, false).toString();
                }
            }
        }

        // highlight the first occurrence of the keyword in the content
        SpannableStringBuilder colorSpan = null;

        // Only the first occurrence is tinted, and the match is case-sensitive. For example,
        // keyword "ab" in "xxabyab" gives pos 2, so characters 2 to 4 are coloured. Only String
        // and SpannableString content is checked. Any other CharSequence type is shown without a
        // highlight.
        if (keyWord != null && charSequence != null) {
            if (charSequence instanceof String) {
                String str = (String) charSequence;
                int pos = str.indexOf(keyWord);
                if (pos != -1) {
                    colorSpan = new SpannableStringBuilder(charSequence);
                    colorSpan.setSpan(new ForegroundColorSpan(
                            context.getResources().getColor(R.color.search_history_color)), pos, pos
                            + keyWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (charSequence instanceof SpannableString) {
                // The search runs on the plain text, but the builder is created from the original
                // SpannableString so that its existing spans are kept.
                String str = charSequence.toString();
                int pos = str.indexOf(keyWord);
                if (pos != -1) {
                    colorSpan = new SpannableStringBuilder(charSequence);
                    colorSpan.setSpan(new ForegroundColorSpan(
                            context.getResources().getColor(R.color.search_history_color)), pos, pos
                            + keyWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        if (colorSpan != null) {
            contentTV.setText(colorSpan);
        } else {
            contentTV.setText(charSequence);
        }

        // The branches below pick one of three areas for the avatar: user avatar, group avatar or
        // conference logo. Each branch sets the visibility of the areas it uses, because a reused
        // row may still have another type's layout.
        avatarIV.setVisibility(View.VISIBLE);
        if (sessionInfo.getConversationType() == Constants.SESSION_TYPE_SINGLECHAT) {
            userAvatarArea.setVisibility(View.VISIBLE);
            groupAvatarArea.setVisibility(View.GONE);
            confMsgLogoArea.setVisibility(View.GONE);

            // The default portrait is set before the lookup so the row never shows a previous
            // row's avatar while a load is pending.
            avatarIV.setImageResource(R.drawable.im_contacter_card_default_portrait);
            int contacterId;
            // With showPerson, the avatar is the last message's sender. Otherwise the session ID
            // itself is used as the contact ID, narrowed to int.
            if (sessionInfo.lastMsg != null && showPerson) {
                contacterId = sessionInfo.lastMsg.from.userID;
            } else {
                contacterId = (int) sessionInfo.getChatSessionID();
            }
            String url = ContacterMgr.getInstance().getAvatar(contacterId);
            String name = ContacterMgr.getInstance().getName(contacterId);
            // A found URL is written back into the shared SessionInfo, so later renders of the
            // same session can reuse it.
            if (!TextUtils.isEmpty(url)) {
                sessionInfo.avatarUri = url;
            }

            // Both URL and name must be cached to render directly. If either one is missing,
            // loading is left to the listener, and the title is not set here.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name)) {
                AvatarUtil.setContacterAvatar(avatarIV, null, url);
                titleTV.setText(name);
            } else {
                AvatarUtil.setContacterAvatar(avatarIV, contacterId, new SessionLoadListener(this, sessionInfo));
            }
        } else if (sessionInfo.getConversationType() == Constants.SESSION_TYPE_GRPCHAT) {
            // The showPerson branches of the group, cluster, cloud and conference types read
            // lastMsg.from directly. They expect a session with a last message.
            if (showPerson) {
                userAvatarArea.setVisibility(View.VISIBLE);
                groupAvatarArea.setVisibility(View.GONE);
                confMsgLogoArea.setVisibility(View.GONE);

                avatarIV.setImageResource(R.drawable.im_contacter_card_default_portrait);
                String url = ContacterMgr.getInstance().getAvatar(sessionInfo.lastMsg.from.getUserID());
                if (!TextUtils.isEmpty(url)) {
                    sessionInfo.avatarUri = url;
                }
                // The sender's name overwrites sessionTitle in the shared SessionInfo. The title
                // stays that name for any later render of this object.
                sessionInfo.sessionTitle = sessionInfo.getLastMsgFromName();
                if (TextUtils.isEmpty(sessionInfo.avatarUri)) {
                    AvatarUtil.setContacterAvatar(avatarIV, sessionInfo.lastMsg.from.getUserID(),
                            new SessionLoadListener(this, sessionInfo));
                } else {
                    AvatarUtil.setContacterAvatar(avatarIV, null, sessionInfo.avatarUri);
                    titleTV.setText(sessionInfo.sessionTitle);
                }
            } else {
                userAvatarArea.setVisibility(View.VISIBLE);
                groupAvatarArea.setVisibility(View.GONE);
                confMsgLogoArea.setVisibility(View.GONE);

                int projectId = (int) sessionInfo.getChatSessionID();
                // An empty title means the project's details are not loaded yet. The project
                // avatar loader is given the listener, and the title is left for it to fill.
                if (TextUtils.isEmpty(sessionInfo.sessionTitle)) {
                    AvatarUtil.setProjectAvatar(avatarIV, projectId, new SessionLoadListener(this, sessionInfo));
                } else {
                    AvatarUtil.setProjectAvatar(avatarIV, sessionInfo.avatarUri);
                    titleTV.setText(sessionInfo.sessionTitle);
                }
            }
        } else if (sessionInfo.getConversationType() == Constants.SESSION_TYPE_CLUCHAT) {
            if (showPerson) {
                userAvatarArea.setVisibility(View.VISIBLE);
                groupAvatarArea.setVisibility(View.GONE);
                confMsgLogoArea.setVisibility(View.GONE);

                avatarIV.setImageResource(R.drawable.im_contacter_card_default_portrait);
                String url = ContacterMgr.getInstance().getAvatar(sessionInfo.lastMsg.from.getUserID());
                if (!TextUtils.isEmpty(url)) {
                    sessionInfo.avatarUri = url;
                }
                sessionInfo.sessionTitle = sessionInfo.getLastMsgFromName();
                if (TextUtils.isEmpty(sessionInfo.avatarUri)) {
                    AvatarUtil.setContacterAvatar(avatarIV, sessionInfo.lastMsg.from.getUserID(),
                            new SessionLoadListener(this, sessionInfo));
                } else {
                    AvatarUtil.setContacterAvatar(avatarIV, null, sessionInfo.avatarUri);
                    titleTV.setText(sessionInfo.sessionTitle);
                }
            } else {
                confMsgLogoArea.setVisibility(View.GONE);

                final int groupId = (int) sessionInfo.getChatSessionID();
                // If either the title or the avatar URI is missing, both areas are shown, the
                // single avatar is hidden, and the multi-chat loader fetches the group.
                if (TextUtils.isEmpty(sessionInfo.sessionTitle)
                        || TextUtils.isEmpty(sessionInfo.avatarUri)) {
                    userAvatarArea.setVisibility(View.VISIBLE);
                    groupAvatarArea.setVisibility(View.VISIBLE);
                    avatarIV.setVisibility(View.GONE);

                    AvatarUtil.setMultiChatAvatar(groupAvatarArea, groupOwnerIV, groupFirstMemIV, avatarIV, groupId,
                            new SessionLoadListener(this, sessionInfo));
                } else {
                    // A comma in avatarUri marks several member avatars. For example, "u1,u2"
                    // shows the group area, while a single URI keeps the single-avatar area.
                    if (sessionInfo.avatarUri.contains(",")) {
                        userAvatarArea.setVisibility(View.GONE);
                        groupAvatarArea.setVisibility(View.VISIBLE);
                    } else {
                        userAvatarArea.setVisibility(View.VISIBLE);
                        groupAvatarArea.setVisibility(View.GONE);
                    }

                    AvatarUtil.setMultiChatAvatar(groupOwnerIV, groupFirstMemIV, avatarIV, sessionInfo.avatarUri,
                            groupId);
                    titleTV.setText(sessionInfo.sessionTitle);
                }
            }
        } else if (sessionInfo.getConversationType() == Constants.SESSION_TYPE_CLOUDCHAT) {
            userAvatarArea.setVisibility(View.VISIBLE);
            groupAvatarArea.setVisibility(View.GONE);
            confMsgLogoArea.setVisibility(View.GONE);

            avatarIV.setImageResource(R.drawable.im_contacter_card_default_portrait);
            if (showPerson) {
                String url = ContacterMgr.getInstance().getAvatar(sessionInfo.lastMsg.from.getUserID());
                if (!TextUtils.isEmpty(url)) {
                    sessionInfo.avatarUri = url;
                }
                sessionInfo.sessionTitle = sessionInfo.getLastMsgFromName();
                if (TextUtils.isEmpty(sessionInfo.avatarUri)) {
                    AvatarUtil.setContacterAvatar(avatarIV, sessionInfo.lastMsg.from.getUserID(),
                            new SessionLoadListener(this, sessionInfo));
                } else {
                    AvatarUtil.setContacterAvatar(avatarIV, null, sessionInfo.avatarUri);
                    titleTV.setText(sessionInfo.sessionTitle);
                }
            } else {
                userAvatarArea.setVisibility(View.VISIBLE);
                groupAvatarArea.setVisibility(View.GONE);
                confMsgLogoArea.setVisibility(View.GONE);

                int groupId = (int) sessionInfo.getChatSessionID();
                // An empty title again triggers an async load through the project avatar loader,
                // keyed by the cloud group ID. Otherwise the cached cloud group avatar and title
                // are shown directly.
                if (TextUtils.isEmpty(sessionInfo.sessionTitle)) {
                    LogUtil.i(TAG, "cloud chat groupID: " + groupId);
                    AvatarUtil.setProjectAvatar(avatarIV, groupId, new SessionLoadListener(this, sessionInfo));

                } else {
                    AvatarUtil.setCloudGroupAvatar(avatarIV, sessionInfo.avatarUri);
                    titleTV.setText(sessionInfo.sessionTitle);
                }
            }
        } else if (sessionInfo.getConversationType() == Constants.SESSION_TYPE_SYSTEM) {
            userAvatarArea.setVisibility(View.VISIBLE);
            groupAvatarArea.setVisibility(View.GONE);
            confMsgLogoArea.setVisibility(View.GONE);

            avatarIV.setVisibility(View.VISIBLE);
            avatarIV.setImageResource(R.drawable.msg_system);
            titleTV.setText(sessionInfo.getLastMsgTitle());
        } else if (sessionInfo.getConversationType() == Constants.SESSION_TYPE_ORGANIZE) {
            userAvatarArea.setVisibility(View.VISIBLE);
            groupAvatarArea.setVisibility(View.GONE);
            confMsgLogoArea.setVisibility(View.GONE);

            avatarIV.setVisibility(View.VISIBLE);
            avatarIV.setImageResource(R.drawable.msg_organize);
            titleTV.setText(sessionInfo.getLastMsgTitle());
        } else if (sessionInfo.getConversationType() == Constants.SESSION_TYPE_CONFERENCE) {
            if (showPerson) {
                userAvatarArea.setVisibility(View.VISIBLE);
                groupAvatarArea.setVisibility(View.GONE);
                confMsgLogoArea.setVisibility(View.GONE);

                String url = ContacterMgr.getInstance().getAvatar(sessionInfo.lastMsg.from.getUserID());
                if (!TextUtils.isEmpty(url)) {
                    sessionInfo.avatarUri = url;
                }
                sessionInfo.sessionTitle = sessionInfo.getLastMsgFromName();
                if (TextUtils.isEmpty(sessionInfo.avatarUri)) {
                    AvatarUtil.setContacterAvatar(avatarIV, sessionInfo.lastMsg.from.getUserID(),
                            new SessionLoadListener(this, sessionInfo));
                } else {
                    AvatarUtil.setContacterAvatar(avatarIV, null, sessionInfo.avatarUri);
                    titleTV.setText(sessionInfo.sessionTitle);
                }
            } else {
                // Outside showPerson, conference sessions use only the conference logo area, and
                // the two avatar areas are hidden.
                userAvatarArea.setVisibility(View.GONE);
                groupAvatarArea.setVisibility(View.GONE);
                confMsgLogoArea.setVisibility(View.VISIBLE);
                // The conference icon is drawn only from a cached avatarUri. With none, the logo
                // area keeps whatever it showed before.
                if (!TextUtils.isEmpty(sessionInfo.avatarUri)) {
                    AvatarUtil.showConfMsgIcon(sessionInfo.avatarUri, confAvatarIV, confPhoneIV, confStartDateTV,
                            titleTV);
                }
                // A missing title starts a conference lookup and clears the title, so a reused row
                // does not show another session's title while the lookup runs.
                if (TextUtils.isEmpty(sessionInfo.sessionTitle)) {
                    startConferenceLoad(sessionInfo);
                    titleTV.setText(null);
                } else {
                    titleTV.setText(sessionInfo.sessionTitle);
                }
            }
        } else if (sessionInfo.getConversationType() == Constants.SESSION_TYPE_CONF_SHARE) {
            userAvatarArea.setVisibility(View.VISIBLE);
            groupAvatarArea.setVisibility(View.GONE);
            confMsgLogoArea.setVisibility(View.GONE);

            avatarIV.setVisibility(View.VISIBLE);
            avatarIV.setImageResource(R.drawable.msg_conference);
            titleTV.setText(sessionInfo.getLastMsgTitle());
        } else if (sessionInfo.getConversationType() == Constants.SESSION_TYPE_AUDIOCHAT) {
            titleTV.setText(sessionInfo.getLastMsgTitle());
            avatarIV.setImageResource(R.drawable.msg_system);
            avatarIV.setVisibility(View.VISIBLE);
            userAvatarArea.setVisibility(View.VISIBLE);
            groupAvatarArea.setVisibility(View.GONE);
            confMsgLogoArea.setVisibility(View.GONE);
        } else if (sessionInfo.getConversationType() == Constants.SESSION_TYPE_APPLY) {
            userAvatarArea.setVisibility(View.VISIBLE);
            groupAvatarArea.setVisibility(View.GONE);
            confMsgLogoArea.setVisibility(View.GONE);

            avatarIV.setImageResource(R.drawable.msg_apply);
            avatarIV.setVisibility(View.VISIBLE);
            titleTV.setText(sessionInfo.getLastMsgTitle());
        } else {
            userAvatarArea.setVisibility(View.VISIBLE);
            groupAvatarArea.setVisibility(View.GONE);
            confMsgLogoArea.setVisibility(View.GONE);

            avatarIV.setImageResource(R.drawable.im_contacter_card_default_portrait);
            avatarIV.setVisibility(View.VISIBLE);
            // Unknown conversation types get the default portrait and no user state icon; the
            // room-manager and to-do sessions their titles.
            userStateIV.setVisibility(View.GONE);
            if (sessionInfo.getConversationType() == Constants.SESSION_TYPE_ROOM_MANAGER
                    || sessionInfo.getConversationType() == Constants.SESSION_TYPE_TODO_TASK) {
                titleTV.setText(sessionInfo.getLastMsgTitle());
            }
        }
    }

    /**
     * Resolves a conference's details from the session's last message, trying three sources in
     * order. The first is iCalendar text in the message, the second a positive event_id, and the
     * third a packed conference ID. Each path runs exactly one ConferenceInfoTask on the avatar
     * thread pool, with a listener bound to this holder and session. The early returns keep later
     * paths from starting a second task.
     */
    public void startConferenceLoad(SessionInfo sessionInfo) {

        String ical = MessageHelper.getIcalendarFromMsg(sessionInfo.lastMsg);
        SessionLoadListener<Conference> listener = new SessionLoadListener<Conference>(this, sessionInfo);

        if (!TextUtils.isEmpty(ical)) {
            ConferenceInfoTask task = new ConferenceInfoTask(ical, sessionInfo.lastMsg, listener);
            task.executeOnExecutor(ThreadPool.AVATAR_THREAD_POOL);
            return;
        }
        // The owner is taken from the session's chat JID, which does not depend on the last
        // message. It is therefore also available when there is no message.
        int confOwnerId = sessionInfo.getChatJID().userID;
        long confId = 0;

        // With no message, the session identify fills the high 32 bits and the low 32 bits stay 0.
        // For example, identify 7 gives 7 << 32 = 30064771072, which splits below into scheduleId
        // 7 and phoneNo 0.
        if (sessionInfo.lastMsg == null) {
            // no message: the session identify goes into the upper 32 bits
            confId = (long) sessionInfo.getIdentify() << 32 | confId;
        } else {
            // A positive event_id takes priority over the packed ID and is passed with a 0L second
            // argument.
            if (sessionInfo.lastMsg.event_id > 0) {
                ConferenceInfoTask task =
                        new ConferenceInfoTask(sessionInfo.lastMsg.event_id, 0L, confOwnerId, listener);
                task.executeOnExecutor(ThreadPool.AVATAR_THREAD_POOL);
                return;
            }

            confId = MessageHelper.getConfIdFromMsg(sessionInfo.lastMsg);
        }

        // The 64-bit ID is split in two: the low 32 bits by an int cast, and the high 32 bits by
        // an arithmetic shift. For example, confId (5L << 32) | 12 gives phoneNo 12 and scheduleId
        // 5.
        int phoneNo = (int) confId;
        int scheduleId = (int) (confId >> 32);
        ConferenceInfoTask task = new ConferenceInfoTask(scheduleId, phoneNo, confOwnerId, listener);
        task.executeOnExecutor(ThreadPool.AVATAR_THREAD_POOL);
    }

    @Override
    public void setItemListener(SessionInfo obj) {
        // do nothing
    }

    public boolean isShowPerson() {
        return showPerson;
    }

    public void setShowPerson(boolean showPerson) {
        this.showPerson = showPerson;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    /**
     * The keyword is only stored here. It takes effect on the next setItemValue call, not on a row
     * that has already been bound.
     */
    @Override
    public void setKeyword(String keyword) {
        keyWord = keyword;
    }
}
