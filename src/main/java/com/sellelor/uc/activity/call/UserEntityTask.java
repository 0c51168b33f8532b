/*
 * Builds, on a background thread, the profile that a Tang call screen shows for one user. The
 * user's name comes from the local contact cache or, on a miss, from the server. The avatar URL
 * comes from the cache or from the contact card, and the image is then downloaded, with the
 * default avatar used whenever a step fails. The CallFragment passed to execute is stored during
 * the background work and refreshed with the finished entity in onPostExecute on the main thread.
 */
package com.sellelor.uc.activity.call;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.tang.gnettangsdkui.activitys.CallFragment;
import com.tang.gnettangsdkui.entity.UserEntity;
import com.tang.gnettangsdkui.entity.UserType;

public class UserEntityTask extends AsyncTask<Object, Object, ReturnMessage> {

    private static String TAG = UserEntityTask.class.getSimpleName();

    /**
     * Id of the user to describe; it is narrowed to int for every ContacterMgr lookup, so ids
     * beyond int range would wrap.
     */
    private long userId;

    private OnTaskFinishListener<UserEntity> listener;

    private UserEntity userEntity;
    /**
     * Taken from execute's first argument and used on the main thread to refresh the call screen.
     */
    private CallFragment callFragment;

    public UserEntityTask(long userId) {
        this.userId = userId;
    }

    @Override
    protected ReturnMessage doInBackground(Object... params) {
        return fetchUserEntity(params);
    }

    protected ReturnMessage fetchUserEntity(Object... params) {
        // execute must be given a CallFragment as its first argument, otherwise this cast throws
        // in the background.
        this.callFragment = (CallFragment) params[0];

        userEntity = new UserEntity();
        userEntity.setUserId(Long.toString(userId));

        // Local contact first; on a miss the server is asked, and a failed or empty reply leaves
        // the name and user type unset.
        Contacter contacter = ContacterMgr.getInstance().getContacter((int) userId);
        if (contacter == null) {
            ReturnMessage rm = ContacterMgr.getInstance().getContacterByIdFromServer((int) userId, 0, 0);
            if (rm != null && rm.isSuccessFul()) {
                contacter = (Contacter) rm.body;
            }
        }

        if (contacter != null) {
            userEntity.setUserName(contacter.realName);
            userEntity.setUserType(UserType.Recipient);
        }

        // The avatar URL comes from the cache, else from the contact card; a failed card request
        // or an empty URL sets the default avatar and ends early.
        String avtarUrl = ContacterMgr.getInstance().getAvatar((int) userId);

        if (TextUtils.isEmpty(avtarUrl)) {
            ReturnMessage rm = ContacterMgr.getInstance().getContacterCard((int) userId);
            if (!rm.isSuccessFul()) {
                LogUtil.i(TAG, "getImageWithBitmap->get contacter failure, errorCode = %d", rm.errorCode);
                this.setDefaultBitmap();

                return null;
            } else {
                avtarUrl = ((Contacter) rm.body).avatarUrl;

                if (TextUtils.isEmpty(avtarUrl)) {
                    LogUtil.i(TAG, "getImageWithBitmap->avatarUrl null of userId = %d", userId);
                    this.setDefaultBitmap();

                    return null;
                }
            }
        }

        // The download runs on the background thread; a null bitmap falls back to the default
        // avatar.
        Bitmap bitmap = ImageUtil.downloadBitmap(avtarUrl);
        if (bitmap != null) {
            userEntity.setAvatar(bitmap);
        } else {
            this.setDefaultBitmap();
        }

        // Every path returns null; the userEntity field carries the result instead.
        return null;
    }

    /**
     * 完成结果
     * 
     * @param result
     */
    protected void deliverResult(ReturnMessage result) {
        super.onPostExecute(result);

        // onPostExecute runs on the main thread, so the fragment is refreshed there with the
        // entity built in the background.
        if (null != this.callFragment) {
            this.callFragment.refreshUserProfile(userEntity);
        }
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        deliverResult(result);
    }

    private void setDefaultBitmap() {
        userEntity.setAvatar(AvatarUtil.getDefaultBitmap());
    }

}
