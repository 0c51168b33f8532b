/*
 * Builds a popup menu, titled with a contact's real name, that offers ways to call that contact,
 * and opens it only if at least one call row was added. The first constructor reads the logged-in
 * user's config to decide whether the default call row appears. It then runs init, which adds that
 * row and, when canUsePBX is set, rows for the mobile, work phone and PBX extension tags. Each
 * added row increments menuCount, which show checks before opening. Row click handlers dismiss the
 * dialog and pass their number to callPhoneNumber.
 */
package com.sellelor.uc.activity.call;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.widget.MsgPopupMenu;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.settings.UserInfo;

/**
 * 成员名片：直接呼叫菜单
 *
 */
public class UserCallMenu {

    private final static String TAG = "UserCallMenu";

    private Contacter user;
    /**
     * Package-private so the number click listeners in this package can dismiss it before calling.
     */
    MsgPopupMenu dialog;
    /**
     * Counts the call rows added; the cancel row is not counted, and show refuses to open the
     * dialog while this is zero.
     */
    private int menuCount;
    private boolean canUseCall;
    private boolean canUsePBX;


    /**
     * @param activity 上下文
     * @param contacter 成员对象
     */
    public UserCallMenu(Activity activity, Contacter contacter) {
        // detail is required because init reads the mobile, phone and PBX extension tags from it.
        if (contacter == null || contacter.detail == null || activity == null) {
            throw new NullPointerException("Constructor->Invalid param null, contacter: " + contacter + ", context: " + activity);
        }

        this.user = contacter;
        UserInfo userInfo = MyApplication.getInstance().getLoginUser();
        // Without a logged-in user or its config, the default call row is allowed.
        if (userInfo != null && userInfo.config != null) {
            canUseCall = userInfo.config.canUseCall();
        } else {
            canUseCall = true;
        }
        canUsePBX = false;
        this.init(activity);
    }

    /**
     * @param activity 上下文
     * @param contacter 成员对象
     * @param phoneNumber 拨打电话
     */
    public UserCallMenu(Activity activity, Contacter contacter, String phoneNumber) {
        // Builds the dialog directly without init, so the login config is not read and no row is
        // counted here.
        if (activity == null || phoneNumber == null) {
            throw new NullPointerException("Invalid param null, phoneNumber: " + phoneNumber + ", context: " + activity);
        }

        this.user = contacter;
        canUsePBX = false;
        dialog = new MsgPopupMenu(activity);
        dialog.setTitle(this.user.realName);
        if (this.canUsePBX) {
            initPhoneNumber(activity, phoneNumber);
        }
        dialog.setCancelMenuVisibility(true);
    }

    private void init(final Activity activity) {
        dialog = new MsgPopupMenu(activity);

        dialog.setTitle(user.realName);
        LogUtil.i(TAG, "init callMenu item");

        if (canUseCall) {
            // The default row starts a Tang single call; the view's context is cast to Activity,
            // so the menu must be shown from an activity.
            dialog.setMenu1(activity.getString(R.string.phone_call_menu_default), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    TangCallUtil.startTangSingleCall((Activity) v.getContext(), user);
                }
            });
            menuCount++;
        }

        if (canUsePBX) LogUtil.i(TAG, "canUsePbx: ");

        // Each tag below adds a row only when canUsePBX is set and the tag has a non-empty value,
        // in the order mobile, work phone, PBX extension.
        CustomTag mobileTag = user.detail.getCustomTag("tag_u_mobile");
        if (canUsePBX && null != mobileTag && !TextUtils.isEmpty(mobileTag.tagValue)) {
            LogUtil.i(TAG, "1. initPhoneNumber, mobileTag: " + mobileTag.tagValue);
            initPhoneNumber(activity, mobileTag.tagValue);
        }

        CustomTag phoneTag = user.detail.getCustomTag("tag_u_phone");
        if (canUsePBX && null != phoneTag && !TextUtils.isEmpty(phoneTag.tagValue)) {
            LogUtil.i(TAG, "2. initWorkPhone, phoneTag: " + phoneTag.tagValue);
            initWorkPhone(activity, phoneTag);
        }

        CustomTag pbxExtTag = user.detail.getCustomTag("tag_u_pbx_extension");
        if (canUsePBX && null != pbxExtTag && !TextUtils.isEmpty(pbxExtTag.tagValue)) {
            LogUtil.i(TAG, "3. initPBXExtNumber, pbxExtTag: " + pbxExtTag.tagValue);
            initPBXExtNumber(activity, pbxExtTag.tagValue);
        }

        dialog.setCancelMenuVisibility(true);
    }

    private void initPhoneNumber(Context context, String mobileTag) {
    }

    private void initWorkPhone(final Context context, final CustomTag tag) {
        String phoneTag = tag.tagValue;
        // The listener reads tag.tagValue at click time rather than using the value captured while
        // building the row.
        dialog.setMenu4(phoneTag, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callPhoneNumber(v.getContext(), tag.tagValue);
            }
        });
        menuCount++;
    }

    private void initPBXExtNumber(Context context, final String phoneNumber) {
        dialog.setMenu5(phoneNumber, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callPhoneNumber(v.getContext(), phoneNumber);
            }
        });
        menuCount++;
    }

    public void show() {
        // For example, with canUseCall false and no PBX rows, menuCount stays 0, so a toast
        // appears instead of the dialog.
        if (menuCount <= 0) {
            PromptUtil.showToastMessage(MyApplication.getInstance().getString(R.string.phone_call_number_empty), false);
            LogUtil.e(TAG, "show->Invalid contacter mobile null, contacter: " + user);
            return;
        }

        dialog.show();
    }

    /**
     * Shared call entry point used by the row listeners here and by the first and second number
     * click listeners.
     */
    final void callPhoneNumber(Context context, String phoneNumber) {
    }
}
