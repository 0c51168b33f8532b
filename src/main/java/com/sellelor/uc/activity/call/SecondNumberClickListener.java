/*
 * Click handler that has the call menu call the second number in the array without dismissing the
 * menu's dialog; the array needs at least two entries.
 */
package com.sellelor.uc.activity.call;

import android.view.View;

class SecondNumberClickListener implements View.OnClickListener {
    final UserCallMenu menu;
    final String[] numbers;

    SecondNumberClickListener(UserCallMenu menu, String[] numbers) {
        this.menu = menu;
        this.numbers = numbers;
    }

    @Override
    public void onClick(View v) {
        menu.callPhoneNumber(v.getContext(), numbers[1]);
    }
}
