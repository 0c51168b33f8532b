/*
 * Builds a popup of a contact's phone numbers and places a call to the one chosen: a PBX call when
 * callTypeMenu is FREE_PBX_CALL, the device dialer otherwise. showPhoneMenu first creates the
 * second-level MsgPopupMenu, then initUserPhoneNumber reads the contact's mobile tag, work phone
 * tag and, in free-call mode, PBX extension tag into menu slots 1 to 4. Each filled slot adds one
 * to phoneNumCount. The menu is shown only if that count is above zero; otherwise a toast says
 * there is no number. Each slot's click dismisses the menu, places the call and sends a
 * switch-to-phone broadcast.
 */
package com.sellelor.uc.activity.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.widget.MsgPopupMenu;
import com.sellelor.uc.biz.call.PBXCallUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.CustomTag;

public class SwitchPhoneCallMenu {
    private static String TAG = "SwitchPhoneCallMenu";
    /**** 呼叫类型：免费呼叫 ****/
    private static final int FREE_PBX_CALL = 1;
    /**** 呼叫类型：普通呼叫 ****/
    private static final int NORMAL_DIAL_CALL = 2;

    private Context mContext;
    private Contacter mContacter;
    /**
     * Incremented once for each menu slot filled; showPhoneMenu shows the menu only when this is
     * above zero.
     */
    private int phoneNumCount = 0;
    private int callTypeMenu = 0;//0 ：没有设置电话 1:免费电话 2:普通电话
    private int userId;
    private boolean isCanPbx;
    /**
     * 二级菜单：号码菜单
     ***/
    private MsgPopupMenu levelTwoMenu;
    private MsgPopupMenu levelOneMenu;

    public SwitchPhoneCallMenu(Context context, int userId) {
        this.mContext = context;
        this.userId = userId;
    }

    private void initUserPhoneNumber() {
        String number;

        // Without a detail no tags can be read, so no slot is filled and phoneNumCount does not
        // change.
        if (mContacter.detail == null) {
            return;
        }

        CustomTag tag;
        tag = mContacter.detail.getCustomTag("tag_u_mobile");
        if (tag != null && !TextUtils.isEmpty(tag.tagValue)) {
            number = tag.tagValue;
            // The mobile tag can hold more than one number; initPhoneNumber splits it and fills
            // slots 1 and 2.
            initPhoneNumber(number);
        }
        // 取出用户个人名片“电话”中的号码，如果有，显示“电话”号码按钮
        tag = mContacter.detail.getCustomTag("tag_u_phone");
        if (tag != null && !TextUtils.isEmpty(tag.tagValue)) {
            initWorkPhone(tag);
        }
        // 免费电话时,获取分机号码
        if (callTypeMenu == FREE_PBX_CALL) {
            // The extension is read only in free-call mode, so a normal-call menu has at most
            // three slots.
            tag = mContacter.detail.getCustomTag("tag_u_pbx_extension");
            if (tag != null && !TextUtils.isEmpty(tag.tagValue)) {
                number = tag.tagValue;
                initPBXExtNumber(number);
            }
        }


    }

    private void initPhoneNumber(String number) {
        // Only the first two entries returned by getMultiNumber are used; an empty entry leaves
        // its slot unset and uncounted, so ["", "B"] fills only slot 2 and adds 1.
        String[] phoneNumbers = PBXCallUtil.getMultiNumber(number);

        // 获取手机号码一和手机号码二
        if (phoneNumbers != null && phoneNumbers.length > 0) {
            if (!TextUtils.isEmpty(phoneNumbers[0])) {
                // Final because the anonymous click listener captures it.
                final String mobile = phoneNumbers[0];
                levelTwoMenu.setMenu1(mobile, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        levelTwoMenu.dismiss();
                        startPhoneCall(v, mobile);
                        // The broadcast is sent after startPhoneCall returns, including when
                        // callPhoneNumber rejects the number with a toast.
                        BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.call.switch.tophone"));
                    }
                });
                phoneNumCount++;
            }

            // 如果有两组号码，显示"号码二"按钮
            if (phoneNumbers.length >= 2) {
                if (!TextUtils.isEmpty(phoneNumbers[1])) {
                    final String mobile = phoneNumbers[1];
                    levelTwoMenu.setMenu2(mobile, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            levelTwoMenu.dismiss();
                            startPhoneCall(v, mobile);
                            BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.call.switch.tophone"));
                        }
                    });
                    phoneNumCount++;
                }
            }
        }


    }

    private void initWorkPhone(CustomTag tag) {
        final String phoneNumber = tag.tagValue;
        // The work phone value goes into slot 3 as it is, without being split into several
        // numbers.
        levelTwoMenu.setMenu3(phoneNumber, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                levelTwoMenu.dismiss();
                startPhoneCall(v, phoneNumber);
                BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.call.switch.tophone"));
            }
        });
        phoneNumCount++;


    }

    private void initPBXExtNumber(String extNumber) {
        final String number = extNumber;
        // The PBX extension goes into slot 4 and is dialled through the same startPhoneCall path.
        levelTwoMenu.setMenu4(number, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                levelTwoMenu.dismiss();
                startPhoneCall(v, number);
                BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.call.switch.tophone"));
            }
        });
        phoneNumCount++;
    }

    /**
     * 弹出二级电话选择菜单
     **/
    private void showPhoneMenu() {
        // The cast needs the constructor's Context to be an Activity; any other Context throws
        // ClassCastException here.
        levelTwoMenu = new MsgPopupMenu((Activity) mContext);

        levelTwoMenu.setCancelMenuVisibility(true);
        // The menu is filled before the title is set and before the count check, so phoneNumCount
        // includes this contact's numbers.
        initUserPhoneNumber();
        // A callTypeMenu of 0 leaves the menu without a title.
        if(callTypeMenu == FREE_PBX_CALL)
            levelTwoMenu.setTitle(mContext.getString(R.string.call_pbx_free_call_label));
        else if(callTypeMenu == NORMAL_DIAL_CALL)
            levelTwoMenu.setTitle(mContext.getString(R.string.call_normal_call_label));


        // With no number found, the menu is built but not shown.
        if (phoneNumCount <= 0) {
            PromptUtil.showToastMessage(mContext.getString(R.string.phone_call_number_empty), false);
            LogUtil.e(TAG, "Invalid contacter mobile, contacter: " + mContacter);
            return;
        }

        levelTwoMenu.show();

    }

    private void startPhoneCall(View v, String number) {
        if (callTypeMenu == FREE_PBX_CALL) {    // 免费电话
            // A free call uses the clicked view's context, while normal dialling uses the stored
            // mContext.
            callPhoneNumber(v.getContext(), number);
        } else {             // 普通电话
            DeviceUtil.dialNumber(mContext, number);
        }
    }

    private void callPhoneNumber(Context context, String callNumber) {

        // Only PBX calls check the number; the normal dialling path passes it to the dialer
        // without this check.
        if (!PBXCallUtil.isValidPhoneNumber(callNumber)) {
            PromptUtil.showToastMessage(context.getString(R.string.uc_call_invalid_number_msg), false);
            return;
        }

        // The contact is passed along with the number so makeCall has the callee's details.
        PBXCallUtil.makeCall(context, callNumber, mContacter);
    }


}
