/*
 * Resolves the contact behind a number being dialed on the shared common pool, then hands any
 * match to an update step on the main thread. Numbers of 6 characters or fewer are looked up as
 * extensions. Next, numbers starting with "788" are looked up as PBX numbers in the UC contact
 * manager. Anything else is tried among UC contacts by phone number and then in the local phone
 * book. A success carries a Contacter or a PhoneContacter as body, and applyResult dispatches on
 * that type.
 */
package com.sellelor.uc.biz.call;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.PhoneBookMgr;
import com.sellelor.uc.biz.contact.PhoneContacter;

/**
 * 提供呼出电话相关的辅助方法
 */
public class OutgoingCallHelper
{
    private static final String TAG = "OutgoingCallHelper";

    public static void loadContacterByOutgoingNumber(final String phoneNumber)
    {
        new AsyncTask<String, Void, ReturnMessage>()
        {

            @Override
            protected void onPostExecute(ReturnMessage returnMessage)
            {
                applyResult(returnMessage);
            }

            @Override
            protected ReturnMessage doInBackground(String[] params)
            {
                return resolveContacter(params);
            }

            protected ReturnMessage resolveContacter(String... params)
            {
                String rawInputNumber = params[0];
                ReturnMessage rm = null;
                // The length test runs first, so a short number such as "78812" is taken as an
                // extension even though it also starts with "788".
                if (PBXCallUtil.isExtNumber(rawInputNumber))
                {
                    // 短号
                    rm =
                            ContacterMgr.getInstance().getContacterByPbxExtNumber(rawInputNumber);
                }
                else if (PBXCallUtil.isPBXNumber(rawInputNumber))
                {
                    // 长号处理，查找UC联系人
                    rm = ContacterMgr.getInstance().getContacterByPbxNumber(rawInputNumber);
                }
                else
                {
                    // 手机号，分别查找UC和本地通讯录联系人
                    // UC联系人查找
                    rm = ContacterMgr.getInstance().getContacterByPhoneNumber(rawInputNumber);
                    // A UC match wins; the local phone book is consulted only when the UC lookup
                    // fails.
                    if (rm.isSuccessFul()) return rm;

                    // 本地联系人查找
                    PhoneContacter phoneContacter = PhoneBookMgr.getInstance()
                            .getDataByPhoneNum(rawInputNumber, false);
                    if (phoneContacter != null)
                    {
                        rm = new ReturnMessage(0, null, phoneContacter);
                    }
                    else
                    {
                        // -1 marks that neither source matched; applyResult then only logs that
                        // code.
                        rm = new ReturnMessage(-1);
                    }
                }
                return rm;
            }

            protected void applyResult(ReturnMessage rm)
            {
                // Runs on the main thread; Contacter is checked before PhoneContacter, and any
                // other body type is only logged.
                if (rm.isSuccessFul())
                {
                    if (rm.body instanceof Contacter)
                    {
                        updateOutgoingContacter((Contacter) rm.body);
                    }
                    else if (rm.body instanceof PhoneContacter)
                    {
                        updateOutgoingContacter((PhoneContacter) rm.body);
                    }
                    else
                    {
                        LogUtil.e(TAG, "onPostExecute->unknown rm.body:%s", rm.body);
                    }
                }
                else
                {
                    LogUtil.e(TAG, "onPostExecute->load contacter by pbxnumber failed, errCode:%d",
                            rm.errorCode);
                }

                super.onPostExecute(rm);

            }
        }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, phoneNumber);
    }

    private static void updateOutgoingContacter(Contacter contacter)
    {
        // The avatar is a cached Bitmap, the default bitmap when the contact has no URL, or the
        // URL string itself when the image is not cached.
        Object avatar = PBXCallUtil.getAvatarFromContacter(contacter);
        if (avatar instanceof Bitmap)
        {
            Bitmap bitmap = (Bitmap) avatar;
        }
        else if (avatar != null)
        {
            avatar.toString();
        }
    }

    public static void updateOutgoingContacter(PhoneContacter contacter)
    {
    }
}
