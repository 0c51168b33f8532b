/*
 * Static helpers for the dialer and call log. They turn a record's direction and outcome into
 * display text and classify dialed strings: PBX prefix, extension length, '/'-separated multi
 * numbers, and digits with an optional '+'. They also pick a contact's avatar, set icons on name
 * views and start calls. Several helpers read the logged-in user from MyApplication.
 * callInputNumber strips a dialing prefix and passes the number to OutgoingCallHelper for contact
 * lookup. Unknown type or result codes are logged and yield empty or null text instead of
 * throwing.
 */
package com.sellelor.uc.biz.call;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.call.TangCallUtil;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class PBXCallUtil
{
    private static final String TAG = "PBXCallUtil";

    public static String parseRecordContentDesc(Context context, CallRecord callRecord)
    {
        // rst and desc may each be null, and the space is added only when both exist. Example: an
        // outgoing call rejected by the other side gives the call-out label, a space, then the
        // rejected-by-other text; an unknown callType gives "".
        String rst = null;
        if (callRecord.callType == CallConstants.CALL_TYPE_IN)
        {
            rst = context.getString(R.string.phone_call_callin_label);
        }

        else if (callRecord.callType == CallConstants.CALL_TYPE_OUT)
        {
            rst = context.getString(R.string.phone_call_callout_label);
        }
        else
        {
            LogUtil.w(TAG, "parseRecordContentDesc->unknown callType = %d", callRecord.callType);
        }
        String desc = parseRecordResultDesc(context, callRecord);
        return (rst != null ? rst : "") + (rst != null && desc != null ? " " : "")
                + (desc != null ? desc : "");
    }

    /**
     * 解析结果描述字符串
     */
    public static String parseRecordResultDesc(Context context, CallRecord callRecord)
    {
        // Incoming calls have no cancel case, so CALL_RESULT_CANCEL on an incoming record returns
        // null and is logged. Reject text depends on direction: rejected by me for incoming, by
        // the other party for outgoing.
        String desc = null;
        if (callRecord.callType == CallConstants.CALL_TYPE_IN)
        {
            if (callRecord.callResult == CallConstants.CALL_RESULT_SUCCESS)
            {
                // The success text embeds the duration in seconds, formatted by DateUtil.
                desc = context.getString(R.string.phone_call_success_desc,
                        DateUtil.formatSecondDuration(callRecord.duration));
            }

            else if (callRecord.callResult == CallConstants.CALL_RESULT_DISMISS)
            {
                desc = context.getString(R.string.phone_call_dismiss_desc);
            }

            else if (callRecord.callResult == CallConstants.CALL_RESULT_REJECT)
            {
                desc = context.getString(R.string.phone_call_rejectbyme_desc);
            }
            else
            {
                LogUtil.w(TAG, "parseRecordResultDesc->unknown callResult = %d",
                        callRecord.callResult);
            }
        }
        else if (callRecord.callType == CallConstants.CALL_TYPE_OUT)
        {
            if (callRecord.callResult == CallConstants.CALL_RESULT_SUCCESS)
            {
                desc = context.getString(R.string.phone_call_success_desc,
                        DateUtil.formatSecondDuration(callRecord.duration));
            }
            else if (callRecord.callResult == CallConstants.CALL_RESULT_DISMISS)
            {
                desc = context.getString(R.string.phone_call_dismiss_desc);
            }
            else if (callRecord.callResult == CallConstants.CALL_RESULT_REJECT)
            {
                desc = context.getString(R.string.phone_call_rejectbyother_desc);
            }
            else if (callRecord.callResult == CallConstants.CALL_RESULT_CANCEL)
            {
                desc = context.getString(R.string.phone_call_cancelbyme_desc);
            }
            else
            {

                LogUtil.w(TAG, "parseRecordResultDesc->unknown callResult = %d",
                        callRecord.callResult);
            }
        }
        else
        {
            LogUtil.w(TAG, "parseRecordResultDesc->unknown callType = %d", callRecord.callType);
        }
        return desc;
    }

    /**
     * Only incoming calls with a dismiss result count; a null record gives false.
     */
    public static boolean isDismissCall(CallRecord callRecord)
    {
        if (callRecord == null)
        {
            return false;
        }
        return callRecord.callType == CallConstants.CALL_TYPE_IN
                && callRecord.callResult == CallConstants.CALL_RESULT_DISMISS;
    }

    public static boolean isPBXNumber(String phoneNumber)
    {
        if (phoneNumber == null)
        {
            return false;
        }
        // Any string starting with "788" counts as a PBX number, whatever its length.
        return phoneNumber.startsWith("788");
    }

    public static boolean isExtNumber(String phoneNumber)
    {
        if (phoneNumber == null)
        {
            return false;
        }
        // Tests length only, so "" and "+8612" (5 characters) also count as extensions; no digit
        // check is made.
        return phoneNumber.length() <= 6;
    }

    public static Object getAvatarFromContacter(Contacter userItem)
    {
        Object avatar = null;
        // TextUtils.isEmpty covers both a null and an empty URL; userItem itself must not be null.
        if (TextUtils.isEmpty(userItem.avatarUrl))
        {
            avatar = AvatarUtil.getDefaultBitmap();
        }
        else
        {
            Bitmap tmpbitmap = ImageUtil.getBitmapFromCache(userItem.avatarUrl, true);
            // When the bitmap is not in the cache the caller gets the URL string instead of an
            // image.
            avatar = tmpbitmap != null ? tmpbitmap : userItem.avatarUrl;
        }
        return avatar;
    }

    public static boolean isMyNumber(String number)
    {
        UserInfo userInfo = MyApplication.getInstance().getLoginUser();
        if (userInfo != null)
        {
            String myPbxNumber = userInfo.detail.pbxNumber;
            // String.valueOf keeps a null number from throwing. A match shows a toast as a side
            // effect before returning true, and userInfo.detail must not be null.
            if (String.valueOf(number).equalsIgnoreCase(myPbxNumber))
            {
                PromptUtil.showToastMessage(MyApplication.getInstance()
                        .getString(R.string.uc_call_my_pbx_number_msg), false);
                return true;
            }
        }
        return false;
    }

    public static boolean isMultiNumber(String tempPhoneNum)
    {
        if (tempPhoneNum == null)
        {
            return false;
        }
        // A '/' anywhere makes the string multi, even "/" alone.
        return tempPhoneNum.indexOf('/') >= 0;
    }

    /**
     * 根据拨打号码，解析出主语号码和辅助号码（用于双呼）
     */
    public static String[] getMultiNumber(String multiPhoneNum)
    {
        // Splits on '/' and drops empty pieces. Example "123//456/": the '/' at 3 adds "123"; the
        // '/' at 4 yields "" and is skipped; the '/' at 8 adds "456". The result is {"123",
        // "456"}.
        if (TextUtils.isEmpty(multiPhoneNum))
        {
            return new String[0];
        }
        int length = multiPhoneNum.length();
        int last = -1;
        List<String> numbersList = new ArrayList<String>(2);
        for (int i = 0; i < length; i++)
        {
            final char t = multiPhoneNum.charAt(i);
            if (t == '/')
            {
                String s = multiPhoneNum.substring(last + 1, i);
                if (!TextUtils.isEmpty(s))
                {
                    numbersList.add(s);
                }
                last = i;
            }
            else if (i == (length - 1))
            {
                String s = multiPhoneNum.substring(last + 1);
                if (!TextUtils.isEmpty(s))
                {
                    numbersList.add(s);
                }
            }
        }
        String[] numbers = new String[numbersList.size()];
        return numbersList.toArray(numbers);
    }

    /**
     * 验证电话号码正确性
     */
    public static boolean isValidPhoneNumber(String tempPhoneNum)
    {
        if (tempPhoneNum == null)
        {
            return false;
        }
        int length = tempPhoneNum.length();
        // Must match the whole string: an optional leading '+' then at least one digit. "+86138"
        // passes, while "", "+" and "138-1" fail.
        return tempPhoneNum.matches("(\\+)?(\\d)+");
    }

    /**
     * 使用系统拨号拨打电话
     */
    public static void makeCall(Context context, String number, Object source)
    {
        DeviceUtil.dialNumber(context, number);
    }

    public static boolean canUseTangCall()
    {
        UserInfo userInfo = MyApplication.getInstance().getLoginUser();
        // With no logged-in user, or a user without config, calls are allowed; only a config whose
        // canUseCall is false blocks them.
        return userInfo != null ? userInfo.config == null || userInfo.config.canUseCall() : true;
    }

    public static boolean callUseLastRecord(Activity context, CallRecord callRecord, Object source)
    {
        // A UC-mode record starts a single call only when calls are allowed and source is a
        // Contacter. PBX mode always returns false after logging, and any other callMode returns
        // true without placing a call.
        boolean tmpCanCallUc;
        if (callRecord.callMode == CallConstants.CALL_MODE_UC)
        {
            tmpCanCallUc = canUseTangCall();
            if (tmpCanCallUc && source instanceof Contacter)
            {
                TangCallUtil.startTangSingleCall(context, (Contacter) source);
                return true;
            }
            else
            {
                LogUtil.w(TAG, "callUseLastRecord->can't make tang call, permission: %b, extra: %s",
                        tmpCanCallUc, source);
            }
        }
        else if (callRecord.callMode == CallConstants.CALL_MODE_PBX)
        {
            LogUtil.w(TAG, "callUseLastRecord->user has not pbx call permission!");
        }
        else
        {
            return true;
        }
        return false;
    }

    public static void updateLocalDrawable(TextView tvName, boolean show)
    {
        Drawable localDrawable;
        if (show)
        {
            localDrawable = tvName.getContext().getResources()
                    .getDrawable(R.drawable.phone_record_local_icon);
            // The icon is fixed at 15dp square, converted to pixels for the screen density.
            int width = (int) DeviceUtil.convertDipToPx(15);

            localDrawable.setBounds(0, 0, width, width);
            // setCompoundDrawables relies on bounds already set on the drawable, so setBounds must
            // come first or the icon has zero size.
            tvName.setCompoundDrawables(null, null, localDrawable, null);
        }
        else
        {
            // Clears all four compound drawables, so this also removes an icon set by
            // updateOutCallDrawable on the same view.
            tvName.setCompoundDrawables(null, null, null, null);
        }
    }

    public static void updateOutCallDrawable(TextView tvName, boolean show)
    {
        Drawable localDrawable;
        if (show)
        {
            localDrawable = tvName.getContext().getResources()
                    .getDrawable(R.drawable.phone_record_out);
            // Uses the drawable's own minimum size, unlike the fixed 15dp of the local icon.
            localDrawable.setBounds(0, 0, localDrawable.getMinimumWidth(),
                    localDrawable.getMinimumHeight());
            tvName.setCompoundDrawables(localDrawable, null, null, null);
        }
        else
        {
            tvName.setCompoundDrawables(null, null, null, null);
        }
    }

    public static int generateIdByPhoneNumber(String phoneNumber)
    {
        if (TextUtils.isEmpty(phoneNumber))
        {
            // For an empty number the current time in seconds is used as the id, so two such calls
            // within one second get the same id.
            int tmpId = DateUtil.getCurrentTimeSeconds();
            LogUtil.w(TAG, "generateIdByPhoneNumber->invalid param empty, use random: %d", tmpId);
            return tmpId;
        }
        // String.hashCode gives the same id for the same number each time, and the id can be
        // negative.
        return phoneNumber.hashCode();
    }

    public static boolean isCalling() {
        return false;
    }

    /**
     * 提供号码的直接呼叫调用<br>
     * 这类方法不进行号码检测，有拨号前缀的则过滤拨号前缀，作为外呼执行，执行时才提供号码相关的用户信息和判断
     */
    public static void callInputNumber(String number)
    {
        callInputNumber(null, number);
    }

    /**
     * 提供号码的直接呼叫调用<br>
     * 这类方法不进行号码检测，有拨号前缀的则过滤拨号前缀，作为外呼执行，执行时才提供号码相关的用户信息和判断
     *
     * @param phonePrefix 拨号前缀
     * @param phoneNumber 输入的号码
     */
    public static void callInputNumber(String phonePrefix, String phoneNumber)
    {
        String outgoingNumber = phoneNumber;
        // Strips the prefix only when the number starts with it: prefix "9" turns "9123" into
        // "123", while "8123" is kept as is. phoneNumber must not be null when a prefix is given.
        boolean skipPrefix = (phonePrefix != null && phoneNumber.startsWith(phonePrefix));
        if (skipPrefix)
        {
            // 过滤拨号前缀
            outgoingNumber = phoneNumber.substring(phonePrefix.length());
        }

        // Only the asynchronous contact lookup is started; the method returns before it finishes.
        OutgoingCallHelper.loadContacterByOutgoingNumber(outgoingNumber);
    }

}
