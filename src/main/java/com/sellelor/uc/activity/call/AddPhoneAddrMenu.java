/*
 * Builds a two-entry popup titled with the phone number: one entry starts creating a new
 * phone-book contact from the given name and number, the other adds the number to an existing
 * contact. Both entries pass on the result flag and request code, then call recycle(). The
 * constructor builds the menu at once, so show() can be called straight after construction.
 * recycle() dismisses and drops the menu and clears the name and number, so an instance serves a
 * single choice.
 */
package com.sellelor.uc.activity.call;

import android.app.Activity;
import android.view.View;

import com.sellelor.uc.R;
import com.sellelor.uc.base.widget.MsgPopupMenu;
import com.sellelor.uc.biz.contact.PhoneBookMgr;

public class AddPhoneAddrMenu {
    private static final String TAG = "AddPhoneAddrMenu";

    private MsgPopupMenu        popMenu;
    private String              userName;
    private String              phoneNumber;

    private boolean             addForResult;   // 是否需要返回结果
    private int                 requestCode;    // 未来返回结果,所需要的请求码

    /**
     * Convenience form for callers that expect no result: the flag is false and the request code
     * is 0.
     */
    public AddPhoneAddrMenu(Activity activity, String phoneNumber, String userName) {
        this(activity, phoneNumber, userName, false, 0);
    }

    public AddPhoneAddrMenu(Activity activity, String phoneNumber, String userName, boolean addForResult,
            int requestCode) {
        this.phoneNumber = phoneNumber;
        this.userName = userName;
        this.addForResult = addForResult;
        this.requestCode = requestCode;

        // The menu is built here, which is why show() needs no setup call first.
        init(activity);
    }

    private void init(Activity activity) {
        popMenu = new MsgPopupMenu(activity);
        popMenu.setTitle(phoneNumber);
        popMenu.setMenu1(activity.getString(R.string.uc_call_phonecontact_create_title),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PhoneBookMgr.getInstance();
                        PhoneBookMgr.addContacterIntent(v.getContext(), userName, phoneNumber, addForResult, requestCode);
                        // Runs after the intent helper has the name and number, since recycle()
                        // clears both fields.
                        recycle();
                    }
                });
        popMenu.setMenu2(activity.getString(R.string.uc_call_phonecontact_addexist_title),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PhoneBookMgr.getInstance();
                        PhoneBookMgr.addExistContacterIntent(v.getContext(), phoneNumber, addForResult, requestCode);
                        recycle();
                    }
                });
        // Adds a cancel entry below the two actions.
        popMenu.setCancelMenuVisibility(true);
    }

    public void show() {
        // The guard stops a second show() call from showing the popup twice.
        if (!popMenu.isShowing()) {
            popMenu.show();
        }
    }

    private void recycle() {
        // The null check lets recycle() run more than once without failing.
        if (popMenu != null) {
            popMenu.dismiss();
            popMenu = null;
        }

        userName = null;
        phoneNumber = null;
    }
}
