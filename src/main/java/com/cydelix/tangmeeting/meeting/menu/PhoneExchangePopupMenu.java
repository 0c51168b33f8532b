package com.cydelix.tangmeeting.meeting.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.PopupMenu;

/**
 * Offers the phone numbers the user joined with before: the first item dials the number given as
 * phones[1], the third item opens the dialler for another number.
 */
public class PhoneExchangePopupMenu extends PopupMenu {
    /** Joining a meeting: "call me at ..." and "another number". */
    public static final int MODE_ONLINE = 1;
    private int mode = MODE_ONLINE;
    private String[] phones = new String[]{"", "", ""};

    public PhoneExchangePopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String[] getPhones() {
        return phones;
    }

    public void showMenu(String[] phones) {
        this.phones = phones;
        if (mode == MODE_ONLINE) {
            firstItem.setText(getContext().getString(R.string.gnet_phone_menu_call_me, phones[1]));
            secondItem.setVisibility(View.GONE);
            thirdItem.setText(R.string.gnet_phone_menu_other_number);
        }
        show();
    }
}
