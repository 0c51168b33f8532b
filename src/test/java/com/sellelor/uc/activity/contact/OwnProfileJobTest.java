package com.sellelor.uc.activity.contact;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.settings.MeActivity;
import com.sellelor.uc.biz.contact.CustomTag;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;
import standin.im.ImServer;
import standin.im.ImState;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The own profile: "Me"'s portrait opens the user's own card; a new signature and the sex
 * chosen on its sex row are saved on the server.
 */
@RunWith(StandInRunner.class)
public class OwnProfileJobTest {

    @Test
    public void signatureAndSex() {
        MainActivity main = AddressBookJobTest.mainShell();
        main.findViewById(R.id.userIconEntry).performClick();
        MeActivity me = ImFlow.next(MeActivity.class);
        me.findViewById(R.id.avatar_layout).performClick();
        ContacterCardActivity card = ImFlow.next(ContacterCardActivity.class);
        ImFlow.waitFor(() -> sexRow(card.getWindow().getDecorView()) != null);
        ImState.User zhang = ImServer.get().state().users.get(1001);

        int sex = zhang.sex;
        sexRow(card.getWindow().getDecorView()).performClick();
        ContacterSexModifyActivity choose = ImFlow.next(ContacterSexModifyActivity.class);
        choose.findViewById(sex == 2 ? R.id.man_rl : R.id.woman_rl).performClick();
        choose.findViewById(R.id.common_complete_btn).performClick();
        ImFlow.waitFor(() -> zhang.sex == (sex == 2 ? 1 : 2));
        assertTrue(zhang.cardVersion > 1);

        card.findViewById(R.id.edit_sign_btn).performClick();
        ((EditText) card.findViewById(R.id.edit_sign_edt)).setText("今天出差");
        long t = SystemClock.uptimeMillis();
        // a touch on the top bar itself (not on its back button) commits the signature
        View bar = card.findViewById(R.id.common_top_bar);
        shadowOf(bar).getOnTouchListener().onTouch(bar, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ImFlow.waitFor(() -> "今天出差".equals(zhang.sign));
        ImFlow.waitFor(() -> ImFlow.text(card.getWindow().getDecorView()).contains("今天出差"));
    }

    /** The card's row of the sex field (its view carries the field). */
    static View sexRow(View v) {
        if (v.getTag() instanceof CustomTag && "tag_u_sex".equals(((CustomTag) v.getTag()).tag_code)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = sexRow(((ViewGroup) v).getChildAt(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
