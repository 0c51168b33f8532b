/*
 * Loads avatars and icons into ImageViews. A non-empty URL goes through FinalBitmap with a
 * placeholder that is decoded once from a drawable resource and kept in FinalBitmap's memory
 * cache. An empty URL shows the fallback resource directly. The manifest and smart-manifest
 * variants pick the fallback resource from the item's type and state. Member avatars try the
 * TaskListenerAPI hook first, then the CacheManager member cache, then an asynchronous
 * MemberLoadTask, which checks the view's id tag against its own result.
 */
package com.sellelor.tasksdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sellelor.afinal.FinalBitmap;
import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.TaskListenerAPI;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.SmartManifest;

public class AvatarUtil {
    private static final String TAG = "AvatarUtil";

    /**
     * Prefix for the memory-cache key of each decoded placeholder. The resource id is appended, so
     * every placeholder resource gets its own key.
     */
    private static final String DEFAULT_BITMAP_URL = "http://com.sellelor.task/avatar/";

    public static void setAvatar(final ImageView view, String avatarUrl) {
        setAvatar(view, avatarUrl, R.mipmap.ts_bitmap_default_avatar);
    }

    public static void setAvatar(final ImageView view, String avatarUrl, int defResId) {
        // A null or empty URL skips FinalBitmap entirely and shows the fallback resource at once.
        if (!TextUtils.isEmpty(avatarUrl)) {
            Bitmap bm = getDefaultBitmap(view.getContext(), defResId);
            view.setTag(R.id.ts_item_url_tag, avatarUrl);
            FinalBitmap.create(view.getContext()).display(view, avatarUrl, bm, bm);
        } else {
            view.setImageResource(defResId);
        }
    }

    /**
     * 设置manifest的logo
     */
    public static void setManifestAvatar(final ImageView view, final Manifest mfItem, boolean isMine) {
        int resId = getDefaultMfAvatarResId(mfItem, isMine);
        // Unlike getDefaultMfAvatarResId, this reads mfItem.mfAvatar directly, so the manifest
        // must be non-null.
        setAvatar(view, mfItem.mfAvatar, resId);
    }

    /**
     * A null manifest gives the personal icon. The to-assign type is checked first and picks its
     * icon by isMine. Otherwise archived beats relationType 1, which beats isSingle, and anything
     * left gets the multi-member icon.
     */
    public static int getDefaultMfAvatarResId(final Manifest mfItem, boolean isMine) {
        if (mfItem == null) {
            return R.mipmap.ts_mf_personal_icon;
        }

        if (mfItem.mfType == Constants.MF_TYPE_TO_ASSIGN) {
            if (isMine) {
                return R.mipmap.ts_mf_type_assign_icon;
            } else {
                return R.mipmap.ts_mf_toassign_select_icon;
            }
        }

        int resId;

        if (mfItem.isArchived) {
            resId = R.mipmap.ts_mf_archived_icon;
        } else {

            if (mfItem.relationType == 1) {
                resId = R.mipmap.ts_mf_conf_icon;
            } else if (mfItem.isSingle) {
                resId = R.mipmap.ts_mf_personal_icon;
            } else {
                resId = R.mipmap.ts_mf_multimem_icon;
            }
        }
        return resId;
    }

    public static void setSmartMfAvatar(final ImageView view, SmartManifest smartMfItem) {
        int defResId = getDefaultSmartMfAvatarResId(smartMfItem.isSystemDefault, smartMfItem.mfType);
        setAvatar(view, smartMfItem.mfAvatar, defResId);
    }

    public static int getDefaultSmartMfAvatarResId(boolean isSystemDefault, int mfType) {
        int defResId;
        // Each known smart-manifest type has its own icon; every other mfType value falls to the
        // custom-time icon.
        switch (mfType) {
            case Constants.SMARTMF_TYPE_TODAY:
                defResId = R.mipmap.ts_mf_today_icon;
                break;
            case Constants.SMARTMF_TYPE_WEEK:
                defResId = R.mipmap.ts_mf_week_icon;
                break;
            case Constants.SMARTMF_TYPE_STAR:
                defResId = R.mipmap.ts_mf_star_icon;
                break;
            case Constants.SMARTMF_TYPE_ASSIGN_ME:
                defResId = R.mipmap.ts_mf_assign_me_icon;
                break;
            case Constants.SMARTMF_TYPE_ATTENTION_ME:
                defResId = R.mipmap.ts_smartmf_type_attention_me_icon;
                break;
            case Constants.SMARTMF_TYPE_EXECUTOR_ME:
                defResId = R.mipmap.ts_smartmf_type_executor_me_icon;
                break;
            default:
                defResId = R.mipmap.ts_mf_time_custom_icon;
                break;
        }

        return defResId;
    }

    /**
     * 按用户id设置成员头像
     */
    public static void setMemberAvatar(final ImageView view, long uid) {
        int defaultResId = R.mipmap.ts_bitmap_default_avatar;

        // 1.外部接口实现
        if (TaskListenerAPI.instance().setUserAvatar(view, uid, defaultResId)) {
            return;
        }

        // 2.先从缓存中取
        Member user = CacheManager.instance().getMember(uid);
        if (user != null) {
            // The tag is updated here too, so a load still pending from an earlier uid on this
            // view finds a different id and discards its result.
            view.setTag(R.id.ts_item_id_tag, uid);
            setAvatar(view, user.avatarUrl);
            return;
        }

        // 3.异步加载成员
        MemberLoadTask loadTask = new MemberLoadTask(view) {
            @Override
            protected void onMemberResult(boolean isOk, Member user, Object... what) {
                ImageView mine = (ImageView) what[0];
                Long reallyId = (Long) mine.getTag(R.id.ts_item_id_tag);
                if (isOk) {
                    if (reallyId != null && reallyId == user.userId) {
                        AvatarUtil.setAvatar(mine, user.avatarUrl);
                    } else {
                        LogUtil.d(TAG, "onMemberLoad->memberId of %s not the original uid %d",
                                reallyId, user.userId);
                    }
                }
            }
        };
        loadTask.loadMember(uid);

        // 4.设置默认或加载中
        view.setTag(R.id.ts_item_id_tag, uid);
        view.setImageResource(defaultResId);
    }

    /**
     * Takes an already loaded member, so there is no cache lookup or async load. A null member
     * shows the default avatar and skips the listener hook.
     */
    public static void setMemberAvatar(final ImageView view, Member user) {
        int defaultResId = R.mipmap.ts_bitmap_default_avatar;
        if (user == null) {
            view.setImageResource(defaultResId);
            return;
        }

        // 1.外部接口实现
        if (TaskListenerAPI.instance().setUserAvatar(view, user.userId, defaultResId)) {
            return;
        }

        setAvatar(view, user.avatarUrl);
    }

    /**
     * 获取头像的缺省bitmap
     */
    private static Bitmap getDefaultBitmap(Context context, int defaultResId) {
        String defaultUrl = getDefaultBitmapUrl(defaultResId);
        Bitmap bitmap = FinalBitmap.create(context).getBitmapFromMemoryCache(defaultUrl);
        if (bitmap != null) {
            return bitmap;
        }

        bitmap = BitmapFactory.decodeResource(context.getResources(), defaultResId);
        FinalBitmap.create(context).addToMemoryCache(defaultUrl, bitmap);
        return bitmap;
    }

    private static String getDefaultBitmapUrl(int defResId) {
        return DEFAULT_BITMAP_URL + defResId;
    }
}
