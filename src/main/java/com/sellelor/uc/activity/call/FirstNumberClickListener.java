/*
 * Click handler that dismisses the call menu's dialog and then has that menu call the first number
 * in the array, so the array must not be empty.
 */
package com.sellelor.uc.activity.call;

import android.view.View;

class FirstNumberClickListener implements View.OnClickListener {
    final UserCallMenu menu;
    final String[] numbers;

    FirstNumberClickListener(UserCallMenu menu, String[] numbers) {
        this.menu = menu;
        this.numbers = numbers;
    }

    @Override
    public void onClick(View v) {
        menu.dialog.dismiss();
        menu.callPhoneNumber(v.getContext(), numbers[0]);
    }
}
