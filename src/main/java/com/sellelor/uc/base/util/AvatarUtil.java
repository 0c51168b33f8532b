/*
 * Static helpers that fill Android views with contact, group, app and conference avatars, plus
 * file-type and summary icons. Most URL-based setters first rewrite the URL with
 * UCSDK.replaceFsUrl. They then either show a bundled drawable directly, clearing the FinalBitmap
 * load-task tag, or hand the URL to ImageUtil.displayImage with a default bitmap. Default bitmaps
 * are decoded on demand and kept in the ImageUtil cache under the DEFAULT_*_URL keys. Lookups that
 * may miss ContacterMgr's local data start background tasks on ThreadPool.AVATAR_THREAD_POOL,
 * after tagging the view with the id being loaded.
 */
package com.sellelor.uc.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnAsyncTaskFinishListener;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.contact.AppLogoTask;
import com.sellelor.uc.activity.contact.ContacterAvatarTask;
import com.sellelor.uc.activity.contact.ContacterTask;
import com.sellelor.uc.activity.contact.DiscussionAvatarTask;
import com.sellelor.uc.activity.contact.MultiChatAvatarTask;
import com.sellelor.uc.adapter.SessionMsgAdapter;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.MemberInfo;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.sdk.UCSDK;
import com.sellelor.uc.thrift.PresenceType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import net.tsz.afinal.FinalBitmap;

/**
 * All members are static and the class keeps no instance state; its only shared state is the five
 * public, non-final DEFAULT_*_URL strings.
 */
public class AvatarUtil
{
    public static final String TAG = "AvatarUtil";
    /**
     * Each of these strings is a fixed prefix followed by a drawable resource id. In this class
     * they serve only as keys into ImageUtil's bitmap cache, so the decoded bitmap of a given
     * default drawable is stored and found again under its own key.
     */
    public static String DEFAULT_AVATAR_URL = "http://com.sellelor.uc/file/" + R.drawable.im_contacter_card_default_portrait;
    public static String DEFAULT_PROJECT_AVATAR_URL = "http://com.sellelor.uc/file/" + R.drawable.group_project_default_icon;
    public static String DEFAULT_CLOUDGROUP_AVATAR_URL = "http://com.sellelor.uc/file/" + R.drawable.cloud_group_default_icon;
    public static String DEFAULT_BBS_ATTACH_AVATAR_URL = "http://com.sellelor.uc/file/" + R.drawable.albums_default_icon;
    public static String DEFAULT_GROUP_AVATAR_URL = "http://com.sellelor.uc/file/" + R.drawable.group_default_icon;

    /**
     * 设置用户的头像信息
     *
     * @param avatarUrl 用用的头像信息
     */
    public static void setContacterAvatar(final ImageView avatarIV, String name, String avatarUrl)
    {
        avatarUrl = UCSDK.replaceFsUrl(avatarUrl);
        if (avatarIV == null) {
            LogUtil.w(TAG, "avatarIV is null");
            return;
        }
        // Overwrites the view's plain tag with 0, replacing any id that an earlier asynchronous
        // request stored there.
        avatarIV.setTag(0);
        avatarIV.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(avatarUrl)) {
            // Clearing the tag kept under FinalBitmap's task key unlinks the view from a load
            // started earlier, so the drawable set next is not tied to that load.
            avatarIV.setTag(FinalBitmap.imageViewLoadAndDisplayTaskId, null);
            avatarIV.setImageResource(R.drawable.im_contacter_card_default_portrait);
            return;
        }

        // The same cached default portrait is passed as both bitmap arguments to
        // ImageUtil.displayImage, so one decoded copy is shared by every contact avatar shown this
        // way.
        Bitmap defaultBitmap = getDefaultBitmap();
        ImageUtil.displayImage(avatarIV, avatarUrl, defaultBitmap, defaultBitmap);
    }

    /**
     * 功能描述：设置应用Logo
     */
    public static void setAppAvatar(ImageView infoIv, String avatarUrl)
    {
        avatarUrl = UCSDK.replaceFsUrl(avatarUrl);
        if (infoIv == null) {
            return;
        }
        infoIv.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(avatarUrl)) {
            // Unlike the contact path, the msg_apply drawable is decoded again on every call here
            // instead of being taken from the cache.
            Bitmap defaultBitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.msg_apply);
            ImageUtil.displayImage(infoIv, avatarUrl, defaultBitmap, defaultBitmap);
        } else {
            infoIv.setTag(FinalBitmap.imageViewLoadAndDisplayTaskId, null);
            infoIv.setImageResource(R.drawable.msg_apply);
        }
    }

    /**
     * 设置头像
     *
     * @param infoIv
     * @param resId
     */
    public static void setAvatar(ImageView infoIv, int resId)
    {
        if (infoIv == null) {
            return;
        }
        infoIv.setVisibility(View.VISIBLE);
        // The caller passes a drawable id, so any earlier FinalBitmap load is detached first and
        // the resource is then shown directly.
        infoIv.setTag(FinalBitmap.imageViewLoadAndDisplayTaskId, null);
        infoIv.setImageResource(resId);
    }

    /**
     * 通过缓存设置图片
     */
    public static void setCacheAvatar(ImageView imageView, String filePath)
    {
        // imageView must not be null. The cache is keyed by the file path itself. On a miss, a
        // thumbnail is generated from the file, shown and stored, so later calls for the same path
        // skip the generation step.
        imageView.setTag(FinalBitmap.imageViewLoadAndDisplayTaskId, null);
        Bitmap bitmap = ImageUtil.getBitmapFromCache(filePath, false);
        if (bitmap == null) {
            bitmap = ImageUtil.generateImgThumb(filePath);
            imageView.setImageBitmap(bitmap);
            ImageUtil.addImageToCache(filePath, bitmap);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 获取默认图片bitmap
     *
     * @return 默认图片bitmap
     */
    public static Bitmap getDefaultBitmap()
    {
        // Cache-or-decode: on a miss, the drawable is decoded and stored under DEFAULT_AVATAR_URL,
        // and later calls reuse that bitmap. If the cache has evicted it, it is simply decoded
        // again.
        Bitmap bitmap = ImageUtil.getBitmapFromCache(DEFAULT_AVATAR_URL, false);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.im_contacter_card_default_portrait);
            ImageUtil.addImageToCache(DEFAULT_AVATAR_URL, bitmap);
        }
        return bitmap;
    }

    /**
     * 获取默认协作项目图片bitmap
     *
     * @return 默认图片bitmap
     */
    public static Bitmap getDefaultProjectBitmap()
    {
        // Same cache-or-decode pattern as getDefaultBitmap, keyed by DEFAULT_PROJECT_AVATAR_URL.
        Bitmap bitmap = ImageUtil.getBitmapFromCache(DEFAULT_PROJECT_AVATAR_URL, false);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.group_project_default_icon);
            ImageUtil.addImageToCache(DEFAULT_PROJECT_AVATAR_URL, bitmap);
        }
        return bitmap;
    }

    /**
     * 获取bbs默认图片bitmap
     *
     * @return bbs默认图片bitmap
     */
    public static Bitmap getDefaultBBSImgBitmap()
    {
        // Same pattern, keyed by DEFAULT_BBS_ATTACH_AVATAR_URL.
        Bitmap bitmap = ImageUtil.getBitmapFromCache(DEFAULT_BBS_ATTACH_AVATAR_URL, false);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.albums_default_icon);
            ImageUtil.addImageToCache(DEFAULT_BBS_ATTACH_AVATAR_URL, bitmap);
        }
        return bitmap;
    }

    /**
     * 获取默认群组图片bitmap
     *
     * @return 默认图片bitmap
     */
    public static Bitmap getDefaultGroupBitmap()
    {
        // Same pattern, keyed by DEFAULT_GROUP_AVATAR_URL; it also supplies the single-avatar
        // default in setMultiChatAvatar and setGroupAvatar.
        Bitmap bitmap = ImageUtil.getBitmapFromCache(DEFAULT_GROUP_AVATAR_URL, false);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.group_default_icon);
            ImageUtil.addImageToCache(DEFAULT_GROUP_AVATAR_URL, bitmap);
        }
        return bitmap;
    }

    /**
     * 获取默认共享群组图片bitmap
     *
     * @return 默认图片bitmap
     */
    public static Bitmap getDefaultCloudGroupBitmap()
    {
        // Same pattern, keyed by DEFAULT_CLOUDGROUP_AVATAR_URL.
        Bitmap bitmap = ImageUtil.getBitmapFromCache(DEFAULT_CLOUDGROUP_AVATAR_URL, false);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.cloud_group_default_icon);
            ImageUtil.addImageToCache(DEFAULT_CLOUDGROUP_AVATAR_URL, bitmap);
        }
        return bitmap;
    }

    /**
     * 按照指定的宽度等比例缩放bitmap ,返回为新bitmap对象
     *
     * @param bitmap      原图位图
     * @param scaleWidth  缩放后的宽度
     * @return 缩放后的位图
     */
    public static Bitmap getScaledBitmap(Bitmap bitmap, int scaleWidth)
    {
        // The factor comes from the width alone and is applied to both axes, so the aspect ratio
        // is kept. For example, a 200x100 bitmap with scaleWidth 50 gives 0.25 and a 50x25 result.
        // The float cast matters, because integer division would give 0 for any shrink.
        float scaleBy = (float) scaleWidth / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleBy, scaleBy);
        // Passing true as the filter argument asks for smoothed pixels while scaling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 加载联系人头像图片
     *
     * @param avatarIV    显示头像的ImageView
     * @param contacterId 获取信息的联系人ID
     */
    public static void setContacterAvatar(ImageView avatarIV, int contacterId)
    {
        if (avatarIV == null) {
            return;
        }
        ContacterMgr contacterMgr = ContacterMgr.getInstance();
        // Only a null URL together with a positive id starts the background ContacterAvatarTask.
        // Any other result, including an empty URL, is drawn synchronously, and an empty one ends
        // in the default portrait drawable.
        String avatarUrl = contacterMgr.getAvatar(contacterId);

        if (avatarUrl == null && contacterId > 0)
        {
            new ContacterAvatarTask(avatarIV, contacterId, null).executeOnExecutor(ThreadPool.AVATAR_THREAD_POOL);
        } else {
            avatarIV.setTag(0);
            setContacterAvatar(avatarIV, null, avatarUrl);
        }
    }

    /**
     * 设置用户的信息,主要是用户的头像信息
     *
     * @param contacterId 获取信息的用户ID
     * @param listener    获取信息后的回调接口
     */
    public static <T extends Tag> void setContacter(T view, int contacterId, OnAsyncTaskFinishListener<Contacter> listener, Executor taskExecutor)
    {
        // Here the caller chooses the executor, while every other task-starting helper in this
        // class uses ThreadPool.AVATAR_THREAD_POOL. The view type T must implement Tag.
        new ContacterTask<T>(view, contacterId, listener).executeOnExecutor(taskExecutor);
    }

    /**
     * 设置用户的头像信息
     *
     * @param contacterId 获取信息的用户ID
     * @param listener    获取信息后的回调接口
     */
    public static void setContacterAvatar(ImageView avatarIV, int contacterId, OnTaskFinishListener<Contacter> listener)
    {
        // Unlike the two-argument overload, this skips the ContacterMgr lookup and always starts a
        // task, even when the avatar is already known locally.
        new ContacterAvatarTask(avatarIV, contacterId, listener).executeOnExecutor(ThreadPool.AVATAR_THREAD_POOL);
    }

    /**
     * 功能描述：设置应用Logo
     */
    public static void setAppAvatar(ImageView infoIv, int appId, OnTaskFinishListener<AppInfo> listener)
    {
        // The logo is fetched by app id in an AppLogoTask. The URL-based overload above is the
        // synchronous counterpart.
        new AppLogoTask(infoIv, appId, listener).executeOnExecutor(ThreadPool.AVATAR_THREAD_POOL);
    }

    /**
     * 获取会议Icon对应的指示符
     *
     * @param conference 会议实体对象
     * @return 会议Icon的指示符
     */
    public static String buildConfMsgAvatar(Conference conference)
    {
        // Encodes the conference state as "canceled#gnet#startTime", with each flag written as 0
        // or 1 and cancellation judged for the current app user. For example, a conference that is
        // not canceled, is gnet and has startTime 1000 gives "0#1#1000". showConfMsgIcon parses
        // this format back.
        int isCanceled = conference.isCanceled(MyApplication.getInstance().getAppUserId()) ? 1 : 0;

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(isCanceled).append("#").append(conference.isGnetConf ? 1 : 0).append("#")
            .append(conference.startTime);

        LogUtil.i(TAG, " conf init  avatar" + stringBuilder);
        return stringBuilder.toString();
    }

    /**
     * 显示会议Icon
     *
     * @param avatar 会议Icon指示符
     */
    public static void showConfMsgIcon(String avatar, ImageView confAvatarIV, ImageView confPhoneIV, TextView timeTV, TextView titleTV)
    {
        if (TextUtils.isEmpty(avatar)) {
            LogUtil.w(TAG, "conference avater is null");
            return;
        }

        // Field order must match buildConfMsgAvatar: [0] canceled flag, [1] gnet flag, [2] start
        // time in seconds. A string with fewer than three fields, or with non-numeric fields,
        // throws from the array index or the parse call.
        String[] flags = avatar.split("#");
        boolean isGnetConf = Integer.parseInt(flags[1]) == 1;
        boolean isCanceled = Integer.parseInt(flags[0]) == 1;
        // Cancellation is checked first, so a canceled gnet conference still gets the canceled
        // icon, a hidden phone icon and a struck-through title.
        if (isCanceled)// 会议已被取消
        {
            confAvatarIV.setImageResource(R.drawable.msg_conf_canceled_icon);
            confPhoneIV.setVisibility(View.GONE);
            // setFlags replaces every paint flag at once, so this sets strike-through alone; the
            // anti-alias flag is restored after the branches.
            titleTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        else if (isGnetConf)// gnet会议
        {
            confAvatarIV.setImageResource(R.drawable.msg_gnet_conf_icon);
            confPhoneIV.setVisibility(View.VISIBLE);
            // Resetting the flags to 0 removes a strike-through this TextView may have received on
            // an earlier call.
            titleTV.getPaint().setFlags(0);
        }
        else// 普通会议
        {
            confAvatarIV.setImageResource(R.drawable.msg_common_conf_icon);
            confPhoneIV.setVisibility(View.GONE);
            titleTV.getPaint().setFlags(0);
        }
        // This must come after the branches, because each of their setFlags calls cleared
        // anti-aliasing along with the other flags.
        titleTV.getPaint().setAntiAlias(true);
        // The stored start time is in seconds and DateUtil expects milliseconds, so 1000 becomes
        // 1000000.
        long startTime_millSec = Long.parseLong(flags[2]) * 1000;
        timeTV.setText(DateUtil.formatConfMsgTime(MyApplication.getInstance(), startTime_millSec));
    }

    /**
     * 设置会议消息的头像
     *
     * @param holder 会议消息缓存句柄
     */
    public static void setDefaultConfMsgAvatar(SessionMsgAdapter.SessionMsgItem holder, SessionInfo sessionInfo)
    {
        // The row starts with the canceled-conference icon and a hidden phone icon, whatever the
        // session holds.
        holder.confAvatarIV.setImageResource(R.drawable.msg_conf_canceled_icon);
        holder.confPhoneIV.setVisibility(View.GONE);
        // 如果会话标题为空,则将会议的confID作为会话标题
        if (TextUtils.isEmpty(sessionInfo.sessionTitle)) {
            // Only the high 32 bits of the value from getConfIdFromMsg are shown, cast to int. For
            // example, a value of (5 << 32) | 7 is displayed as "5".
            int confId = (int) (MessageHelper.getConfIdFromMsg(sessionInfo.lastMsg) >> 32);
            holder.titleTV.setText(String.valueOf(confId));
        }

    }

    /**
     * 设置联系人信息
     *
     * @param avatarIV 头像控件
     * @param nameTv 显示名称控件
     * @param userId 用户id
     */
    public static void setContacterInfo(final ImageView avatarIV, final TextView nameTv, final int userId)
    {
        ContacterMgr contacterMgr = ContacterMgr.getInstance();
        // The result is read as [avatarUrl, name]. A null array, or one shorter than two entries,
        // counts as a miss and triggers the background load.
        String[] result = contacterMgr.getNameAndAvatar(userId);
        if (result == null || result.length < 2) {
            // The name view is tagged with the requested id before the task starts. The callback
            // writes the name only if the tag still equals userId, so a result that arrives after
            // the view has been retagged for another user, or reset to 0 below, is dropped and
            // only logged.
            nameTv.setTag(userId);
            LogUtil.i(TAG, "setChatFromInfo->no cache found of userID = %d", userId);
            new ContacterAvatarTask(avatarIV, userId, new OnTaskFinishListener<Contacter>()
            {
                @Override
                public void onFinish(Contacter contacter)
                {
                    if (contacter != null && Integer.valueOf(userId).equals(nameTv.getTag())) {
                        nameTv.setText(contacter.realName);
                    } else {
                        LogUtil.i(TAG, "setChatFromInfo->unexpected variable fNameTv = %s, result = %s", nameTv, contacter);
                    }
                }
            }).executeOnExecutor(ThreadPool.AVATAR_THREAD_POOL);
        } else {
            setContacterAvatar(avatarIV, null, result[0]);
            nameTv.setText(result[1]);
            // Resetting the tag to 0 makes the tag check in a pending callback from an earlier
            // miss fail for any nonzero userId, so a late result cannot overwrite this name.
            nameTv.setTag(0);
        }
    }

    /**
     * 获取用户状态内容
     */
    public static String getStatusStr(Context context, PresenceType statusType)
    {
        String statusStr;
        // statusType must not be null, because switching on a null enum throws
        // NullPointerException.
        switch (statusType) {
        case Online: {
            statusStr = context.getString(R.string.common_userstatus_online);
            break;
        }
        case Busy: {
            statusStr = context.getString(R.string.common_userstatus_busy);
            break;
        }
        case Away: {
            statusStr = context.getString(R.string.common_userstatus_away);
            break;
        }
        case Meeting: {
            statusStr = context.getString(R.string.common_userstatus_meeting);
            break;
        }
        case Offline: {
            statusStr = context.getString(R.string.common_userstatus_offline);
            break;
        }
        // Call, Meeting_Ctrl and Meeting_Phone all fall through to the same "call" text.
        case Call: // 正在打电话状态与正在会议电话的 StatusStr 相同
        case Meeting_Ctrl:  // 正在会议控制状态与正在会议电话的 StatusStr 相同
        case Meeting_Phone: {
            statusStr = context.getString(R.string.common_userstatus_call);
            break;
        }
        // Any other value shows the online text and logs a warning, so the method always returns a
        // string.
        default: {
            statusStr = context.getString(R.string.common_userstatus_online);
            LogUtil.w(TAG, "getStatusStr -> err userStatus :" + statusType);
        }
        }
        return statusStr;
    }

    /**
     * 设置默认群组头像
     *
     * @param avatarIV
     * @param avatarIV2
     * @param members
     */
    public static void setDefaultGroupAvatar(ImageView avatarIV, ImageView avatarIV2, String members,
                                             final int groupId)
    {
        // A null or empty members string returns without touching either view.
        if (StringUtil.isEmpty(members)) {
            return;
        }
        String[] ids = members.split(",");
        if (ids == null) {
            return;
        }
        int length = ids.length;
        List<String> newMembers = new ArrayList<String>(length);
        for (int i = 0; i < 2; i++) {
            newMembers.add("");
        }
        // The first view is tagged with groupId under multichat_avatar_tag before drawing.
        avatarIV.setTag(R.id.multichat_avatar_tag, groupId);
        // Every entry in newMembers is empty, so setContacterAvatar shows the default portrait
        // drawable in both views.
        setMultiChatAvatar(avatarIV, avatarIV2, newMembers);
    }

    public static void setMultiChatAvatar(ImageView avatarIV, ImageView avatarIV2, ImageView singleIV, String members,
                                          final int groupId)
    {
        members = UCSDK.replaceFsUrl(members);
        if (StringUtil.isEmpty(members)) {
            LogUtil.w(TAG, "setMultiChatAvatar-> avatarUrl=%s", members);
            return;
        }
        // A comma means members is an id list such as "12,34". Without a comma, the whole string
        // is treated as one avatar URL and shown in singleIV with the group default.
        if (members.contains(",")) {
            avatarIV.setVisibility(View.VISIBLE);
            avatarIV2.setVisibility(View.VISIBLE);
            singleIV.setVisibility(View.GONE);

            String[] ids = members.split(",");

            boolean isLocalExist = true;
            ContacterMgr cm = ContacterMgr.getInstance();
            List<String> newMembers = new ArrayList<String>(ids.length);
            // Only the first two ids are looked up, one for each image view. Ids that parse to 0
            // or below are skipped without a later id moving up into their place. For example,
            // "0,12,34" yields only the URL for 12, so the second view shows the default portrait.
            for (int i = 0; i < 2; i++) {
                if (i < ids.length) {
                    int userId = StringUtil.parseStringToInt(ids[i]);
                    if (userId > 0) {
                        String url = cm.getAvatar(userId);
                        newMembers.add(url);
                        // A null URL is still added, and it ends as the default portrait. Its
                        // presence also marks the list as incomplete, which starts the task below.
                        if (url == null) {
                            isLocalExist = false;
                        }
                    }
                }
            }
            avatarIV.setTag(R.id.multichat_avatar_tag, groupId);
            // What is known locally is drawn at once. If started, the task receives the full
            // members string, not the reduced list.
            setMultiChatAvatar(avatarIV, avatarIV2, newMembers);
            if (!isLocalExist) {
                // Any exception thrown while starting the task is ignored, which leaves the
                // synchronously drawn avatars in place.
                try {
                    new MultiChatAvatarTask(avatarIV, avatarIV2, members).executeOnExecutor(ThreadPool.AVATAR_THREAD_POOL);
                }
                catch (Exception e) {
                }
            }
        } else if (singleIV != null) {
            // This branch runs only when singleIV is non-null; with no comma and a null singleIV,
            // no view is changed.
            avatarIV.setVisibility(View.GONE);
            avatarIV2.setVisibility(View.GONE);
            singleIV.setVisibility(View.VISIBLE);
            setAvatar(singleIV, members, getDefaultGroupBitmap(), R.drawable.group_default_icon);
        }
    }

    /**
     * 设置头像
     * @param avatarUrl 头像地址
     * @param defaultBitmap 默认位图
     * @param defaultPortrait 默认头像资源ID
     */
    public static void setAvatar(final ImageView avatarIV, String avatarUrl, Bitmap defaultBitmap, int defaultPortrait)
    {
        avatarUrl = UCSDK.replaceFsUrl(avatarUrl);

        // avatarIV must not be null.
        avatarIV.setVisibility(View.VISIBLE);

        // Only a URL accepted by StringUtil.isValidNetUrl is loaded. Anything else, including null
        // or empty, shows defaultPortrait after detaching earlier FinalBitmap loads. This check is
        // stricter than the plain emptiness test in setContacterAvatar.
        if (StringUtil.isValidNetUrl(avatarUrl)) {
            ImageUtil.displayImage(avatarIV, avatarUrl, defaultBitmap, defaultBitmap);
        } else {
            avatarIV.setTag(FinalBitmap.imageViewLoadAndDisplayTaskId, null);
            avatarIV.setImageResource(defaultPortrait);
        }
    }
    
    public static void setGroupAvatar(ImageView avatarIV, String avatarUrl)
    {
    	setAvatar(avatarIV, avatarUrl, getDefaultGroupBitmap(), R.drawable.group_default_icon);
    }
    
    public static void setProjectAvatar(ImageView avatarIV, String avatarUrl)
    {
    	setAvatar(avatarIV, avatarUrl, getDefaultProjectBitmap(), R.drawable.group_project_default_icon);
    }
    
    public static void setProjectAvatar(ImageView avatarIV, final int discussionId, OnTaskFinishListener<Discussion> listener)
    {
        // The view is tagged with discussionId under group_avatar_tag and made visible before the
        // task starts.
        avatarIV.setTag(R.id.group_avatar_tag, discussionId);
        avatarIV.setVisibility(View.VISIBLE);
        new DiscussionAvatarTask(avatarIV, discussionId, listener).executeOnExecutor(ThreadPool.AVATAR_THREAD_POOL);
    }

    /**
     * 设置默认共享群组头像
     *
     * @param avatarIV
     */
    public static void setCloudGroupAvatar(ImageView avatarIV, String avatarUrl)
    {
    	setAvatar(avatarIV, avatarUrl, getDefaultCloudGroupBitmap(), R.drawable.cloud_group_default_icon);
    }

    /**
     * 根据成员生成多人对话头像标识
     */
    public static String getNewLogoFromMembers(Discussion discussion)
    {
        String newLogo;
        // Returns null for a null discussion, an empty member list or a negative count.
        if (discussion == null || VerifyUtil.isNullOrEmpty(discussion.memberList)
                || discussion.count < 0) {
            return null;
        }

        List<MemberInfo> members = new ArrayList<MemberInfo>(0);

        for (MemberInfo member : discussion.memberList) {
            // Only members whose joinState is 0 take part in the logo.
            if (member.joinState != 0) {
                continue;
            }

            members.add(member);
        }

        if (VerifyUtil.isNullOrEmpty(members)) {
            return null;
        }

        int size = members.size();
        // With exactly one remaining member, the logo is that member's id alone.
        if (size < 2) {
            newLogo = String.valueOf(members.get(0).userID);
            return newLogo;
        }

        int user1 = 0;
        int user2 = 0;
        // The pair is chosen in one of two ways. If the owner has quit, each step takes the
        // current member as user1 and the next as user2, so ids [0,5,7] give 5 and 7. Otherwise
        // user1 is the owner and user2 is the first member whose id differs from ownerId, so owner
        // 3 with [3,8,9] gives 3 and 8. The loop stops once both are positive.
        for (int i = 0; i < size; i++) {
            MemberInfo pmi = members.get(i);
            if (discussion.isOwnerQuit) {
                user1 = pmi.userID;
                if (i < size - 1) {
                    MemberInfo pmi1 = members.get(i + 1);
                    user2 = pmi1.userID;
                }
            } else {
                user1 = discussion.ownerId;
                if (pmi.userID != discussion.ownerId) {
                    user2 = pmi.userID;
                }
            }

            if (user1 > 0 && user2 > 0) {
                break;
            }
        }

        // With no positive user1, the logo is built from user2 alone.
        if (user1 <= 0) {
            newLogo = String.valueOf(user2 > 0 ? Integer.valueOf(user2) : null);
        } else {
            // The first id comes first, and ", user2" is appended only when user2 is positive. For
            // example, 3 and 8 give "3,8", while 3 and 0 give "3".
            String logo = user1 + "";
            if (user2 > 0) {
                logo = logo + "," + user2;
            }
            newLogo = logo;
        }
        LogUtil.i(TAG, "getNewLogoFromMembers -> name:%s,avatar:%s", discussion.name, newLogo);
        return newLogo;
    }

    /**
     * 多群头像刷新接口
     *
     * @param defaultIV 群头像图片
     * @param masterIV 群主头像
     * @param memberIV 群成员头像
     * @param discussionId 群Id
     * @param listener 监听器
     */
    public static void setMultiChatAvatar(final ImageView defaultIV, final ImageView masterIV,
                                          final ImageView memberIV, final int discussionId,
                                          OnTaskFinishListener<Discussion> listener)
    {
        // defaultIV is tagged with discussionId under multichat_avatar_tag before the task starts.
        defaultIV.setTag(R.id.multichat_avatar_tag, discussionId);

        new MultiChatAvatarTask(defaultIV, masterIV, memberIV, discussionId, listener)
            .executeOnExecutor(ThreadPool.AVATAR_THREAD_POOL);
    }

    public static void setMultiChatAvatar(View convertView, final ImageView defaultIV, final ImageView masterIV,
                                          final ImageView memberIV, final int discussionId,
                                          OnTaskFinishListener<Discussion> listener)
    {
        // Same as the overload above, except that convertView is also handed to the task.
        defaultIV.setTag(R.id.multichat_avatar_tag, discussionId);

        new MultiChatAvatarTask(convertView, defaultIV, masterIV, memberIV, discussionId, listener)
            .executeOnExecutor(ThreadPool.AVATAR_THREAD_POOL);
    }

    /**
     * 设置多人聊天的头像
     *
     * @param ivAvatar1 头像
     * @param ivAvatar2 头像
     * @param urls 头像列表
     */
    public static void setMultiChatAvatar(ImageView ivAvatar1, ImageView ivAvatar2, List<String> urls)
    {
        // Both views are always made visible. A null or empty list shows two default portraits.
        // With one URL, the first view loads it and the second shows the default. With more than
        // two, only the first two are used. Null or empty entries end as the default drawable
        // through setContacterAvatar.
        ivAvatar1.setVisibility(View.VISIBLE);
        ivAvatar2.setVisibility(View.VISIBLE);

        if (VerifyUtil.isNullOrEmpty(urls)) {
            ivAvatar1.setImageBitmap(getDefaultBitmap());
            ivAvatar2.setImageBitmap(getDefaultBitmap());
        } else {
            setContacterAvatar(ivAvatar1, null, urls.get(0));
            if (urls.size() < 2) {
                ivAvatar2.setImageBitmap(getDefaultBitmap());
            } else {
                setContacterAvatar(ivAvatar2, null, urls.get(1));
            }
        }
    }

    /**
     * 下载联系人头像
     *
     * @param avatarUrl
     * @param randomKey 随机数
     * @return
     */
    public static String downloadAvatar(String avatarUrl, String randomKey)
    {
        avatarUrl = UCSDK.replaceFsUrl(avatarUrl);

        if (TextUtils.isEmpty(avatarUrl)) {
            return null;
        }
        String fileKey = null;
        // The file key decides the local file name. The MD5 of randomKey maps the same key to the
        // same file every time. Without a randomKey, a fresh random UUID is used, so each call
        // writes a new file.
        if (!TextUtils.isEmpty(randomKey)) {
            fileKey = UniqueKeyUtil.generateMD5(randomKey);
        } else {
            fileKey = UniqueKeyUtil.generateRandomUUID();
        }
        // isContacterLocalAvatarExist builds this same path from its argument without hashing it,
        // so it has to be given the key this method returns, not the raw randomKey.
        String localPath = Configuration.getPortraitDirectoryPath() + fileKey + ".png";
        // Only a successful download returns the key. An empty URL or a failed download returns
        // null.
        if (UCClient.getInstance().downloadFile(avatarUrl, localPath).isSuccessFul()) {
            return fileKey;
        }
        return null;
    }

    /** 判断联系人缓存用的头像是否存在 */
    public static boolean isContacterLocalAvatarExist(String randomKey)
    {
        String localPath = Configuration.getPortraitDirectoryPath() + randomKey + ".png";
        return FileUtil.fileExists(localPath);
    }

    /**
     * 根据附件文件类型设置缩略图
     *
     * @param ivAvatar
     * @param fileName
     */
    public static void setFileIcon(ImageView ivAvatar, String fileName)
    {
        // Delegates with no label view, so only the icon is set.
        setFileIcon(ivAvatar, null, fileName);
    }

    /**
     * 根据附件文件类型设置缩略图
     *
     * @param ivAvatar
     * @param fileName
     */
    public static void setFileIcon(ImageView ivAvatar, TextView tvAttachSizeLabel, String fileName)
    {
        // The type is the text after the last dot, so "a.b.DOCX" gives "DOCX". A null name, an
        // empty name or a name with no dot leaves the type as "".
        int resourceid = R.drawable.file_type_default;
        String typeStrLabel = "";
        if (!TextUtils.isEmpty(fileName)) {
            int dotIndex = fileName.lastIndexOf('.');
            if (dotIndex >= 0) {
                typeStrLabel = fileName.substring(dotIndex + 1);
            }
        }
        boolean bShowStrLabel = false;

        // The first matching branch wins, and all extension tests ignore case. The MediaType
        // checks receive the whole file name, while FileUtil.isCode and the remaining tests
        // receive only the extension.
        if ("DOC".equalsIgnoreCase(typeStrLabel) || "DOCX".equalsIgnoreCase(typeStrLabel)
            || "RTF".equalsIgnoreCase(typeStrLabel)) {
            resourceid = R.drawable.file_type_word;
        } else if ("XLS".equalsIgnoreCase(typeStrLabel) || "XLSX".equalsIgnoreCase(typeStrLabel)) {
            resourceid = R.drawable.file_type_xls;
        } else if ("PPT".equalsIgnoreCase(typeStrLabel) || "PPTX".equalsIgnoreCase(typeStrLabel)) {
            resourceid = R.drawable.file_type_ppt;
        } else if (MediaType.isImageFileType(fileName)) {
            resourceid = R.drawable.file_type_image;
            // Image, video and audio files, and types that match no branch, show their extension
            // as a label; specific document types do not.
            bShowStrLabel = true;

        } else if (MediaType.isVideoFileType(fileName)) {
            resourceid = R.drawable.file_type_video;
            bShowStrLabel = true;
        } else if (MediaType.isAudioFileType(fileName)) {
            resourceid = R.drawable.file_type_audio;
            bShowStrLabel = true;
        } else if (FileUtil.isCode(MyApplication.getInstance(), typeStrLabel)) {
            resourceid = R.drawable.file_type_code;
        } else if ("TXT".equalsIgnoreCase(typeStrLabel)) {
            resourceid = R.drawable.file_type_txt;
        } else if ("PDF".equalsIgnoreCase(typeStrLabel)) {
            resourceid = R.drawable.file_type_pdf;
        } else if ("DMG".equalsIgnoreCase(typeStrLabel)) {
            resourceid = R.drawable.file_type_dmg;
        } else if ("ISO".equalsIgnoreCase(typeStrLabel)) {
            resourceid = R.drawable.file_type_iso;
        } else if ("IPA".equalsIgnoreCase(typeStrLabel)) {
            resourceid = R.drawable.file_type_ipa;
        } else if ("APK".equalsIgnoreCase(typeStrLabel)) {
            resourceid = R.drawable.file_type_apk;
        } else if ("MD".equalsIgnoreCase(typeStrLabel)) {
            resourceid = R.drawable.file_type_markdown;
        } else if ("CDR".equalsIgnoreCase(typeStrLabel)) {
            resourceid = R.drawable.file_type_cdr;
        } else if ("GKNOTE".equalsIgnoreCase(typeStrLabel)) {
            resourceid = R.drawable.file_type_gknote;
        } else if ("AI".equalsIgnoreCase(typeStrLabel)) {
            resourceid = R.drawable.file_type_ai;
        } else if ("PSD".equalsIgnoreCase(typeStrLabel)) {
            resourceid = R.drawable.file_type_psd;
        } else {
            resourceid = R.drawable.file_type_default;
            bShowStrLabel = true;
        }

        // The label is filled only when a label view was given and the type is flagged for
        // display; the text is upper-cased, so "mp4" becomes "MP4".
        if (tvAttachSizeLabel != null && bShowStrLabel) {
            tvAttachSizeLabel.setVisibility(View.VISIBLE);
            tvAttachSizeLabel.setText(typeStrLabel.toUpperCase());
        }

        ivAvatar.setImageResource(resourceid);
    }

    /**
     * 根据附件文件类型设置缩略图
     *
     * @param ivAvatar
     * @param fileName
     */
    public static void setFileSmallIcon(ImageView ivAvatar, String fileName)
    {
        int resourceid = 0;
        // Here the type stays null rather than "" when there is no extension. No equalsIgnoreCase
        // test matches null, so such names reach the MediaType checks with the full name.
        String typeStrLabel = null;
        if (!TextUtils.isEmpty(fileName)) {
            int dotIndex = fileName.lastIndexOf('.');
            if (dotIndex >= 0) {
                typeStrLabel = fileName.substring(dotIndex + 1);
            }
        }

        // This covers fewer types than setFileIcon. Audio, archives and the other special
        // extensions fall to the default small icon.
        if ("DOC".equalsIgnoreCase(typeStrLabel) || "DOCX".equalsIgnoreCase(typeStrLabel)
            || "RTF".equalsIgnoreCase(typeStrLabel)) {
            resourceid = R.drawable.file_type_word_small;
        } else if ("XLS".equalsIgnoreCase(typeStrLabel) || "XLSX".equalsIgnoreCase(typeStrLabel)) {
            resourceid = R.drawable.file_type_xls_small;
        } else if ("PPT".equalsIgnoreCase(typeStrLabel) || "PPTX".equalsIgnoreCase(typeStrLabel)) {
            resourceid = R.drawable.file_type_ppt_small;
        } else if (MediaType.isImageFileType(fileName)) {
            resourceid = R.drawable.file_type_image_small;
        } else if (MediaType.isVideoFileType(fileName)) {
            resourceid = R.drawable.file_type_video_small;
        } else if ("TXT".equalsIgnoreCase(typeStrLabel)) {
            resourceid = R.drawable.file_type_txt_small;
        } else if ("PDF".equalsIgnoreCase(typeStrLabel)) {
            resourceid = R.drawable.file_type_pdf_small;
        } else if (FileUtil.isCode(MyApplication.getInstance(), typeStrLabel)) {
            resourceid = R.drawable.file_type_code_small;
        } else {
            resourceid = R.drawable.file_type_default_small;
        }
        // The small icon is set as the view's background, whereas setFileIcon sets the image.
        ivAvatar.setBackgroundResource(resourceid);
    }

    /**
     * 根据摘要文件类型设置icon
     *
     * @param ivAvatar
     * @param type
     */
    public static void setSummaryAvatar(ImageView ivAvatar, int type)
    {
        int background = R.drawable.summary_default;
        // Only the types 2, 3 and 4 have their own drawable. Any other value keeps
        // summary_default.
        switch (type) {
        case 2:
            background = R.drawable.summary_word;
            break;
        case 3:
            background = R.drawable.summary_xls;
            break;
        case 4:
            background = R.drawable.summary_ppt;
            break;
        default:
            break;
        }
        ivAvatar.setBackgroundResource(background);
    }

    /**
     * 根据字符串末位字符获取头像颜色
     */
    public static int randomPortraitColor(String key)
    {
        int[] colors = MyApplication.getInstance().getResources().getIntArray(R.array.head_portrait_color);
        int index = 0;
        if (!TextUtils.isEmpty(key)) {
            // The color depends only on the last character, lower-cased and taken modulo the array
            // length, so the same key always gets the same color. With 6 colors, a key ending in
            // 'a' (97) or 'A' gives index 1. A null or empty key uses index 0, and the color array
            // must not be empty.
            index = Character.toLowerCase(key.charAt(key.length() - 1)) % colors.length;
        }
        return colors[index];
    }

    /**
     * 按固定规则截取名字
     *
     * @param name 全名
     * @return String
     */
    public static String truncateHeadName(String name)
    {
        if (StringUtil.isEmpty(name)) {
            return "";
        }

        // Names of two characters or fewer are returned unchanged. Longer names keep their last
        // two characters when StringUtil.isChinese accepts them, and otherwise their first two, so
        // "Alice" becomes "Al".
        int len = name.length();
        if (len > 2) {
            if (StringUtil.isChinese(name)) {
                name = name.substring(len - 2, len);
            } else {
                name = name.substring(0, 2);
            }
        }
        return name;
    }

    /**
     * 加载手机联系人头像图片
     *
     * @param headIv 显示头像的ImageView
     * @param contacter 联系人信息
     */
    public static void setPhoneContacterAvatar(ImageView headIv, TextView defaultAvater, PhoneContacter contacter)
    {
        // A null contacter gets the default portrait drawable and a hidden text view. Without a
        // photo, initials from truncateHeadName are drawn over a color chosen from the pinyin, so
        // a contact keeps the same color every time. Otherwise the photo itself is shown and the
        // text is hidden.
        if (contacter == null) {
            defaultAvater.setVisibility(View.GONE);
            headIv.setImageResource(R.drawable.im_contacter_default_portrait);
        } else {
            if (contacter.getPhotoBmp() == null) {
                defaultAvater.setVisibility(View.VISIBLE);
                defaultAvater.setText(AvatarUtil.truncateHeadName(contacter.getDisplayName()));
                headIv.setImageDrawable(new ColorDrawable(AvatarUtil.randomPortraitColor(contacter.getPinyin())));
            } else {
                defaultAvater.setVisibility(View.GONE);
                headIv.setImageBitmap(contacter.getPhotoBmp());
            }
        }
    }
}
