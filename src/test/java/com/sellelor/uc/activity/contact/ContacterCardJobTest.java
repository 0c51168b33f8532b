package com.sellelor.uc.activity.contact;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.biz.contact.Contacter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInRunner;
import standin.im.ImServer;

import static org.junit.Assert.assertTrue;

/**
 * A contact's card opened from the address book shows the contact's fields; its star takes
 * the contact off the starred contacts (after a confirmation) and the address book, and puts it back.
 */
@RunWith(StandInRunner.class)
public class ContacterCardJobTest {

    @Test
    public void cardFieldsAndStar() {
        MainActivity main = AddressBookJobTest.mainShell();
        AddressBookActivity book = ImFlow.tab(main, R.id.home_addressbook_radiobtn, AddressBookActivity.class);
        ListView list = ((PullToRefreshListView) book.findViewById(R.id.addressbook_contacter_list_view)).getRefreshableView();
        ImFlow.waitFor(() -> position(list, "李四") >= 0);
        int p = position(list, "李四");
        list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getItemIdAtPosition(p));

        ContacterCardActivity card = ImFlow.next(ContacterCardActivity.class);
        ImFlow.waitFor(() -> ImFlow.text(card.getWindow().getDecorView()).contains("13800000002"));
        String shown = ImFlow.text(card.getWindow().getDecorView());
        assertTrue(shown, shown.contains("李四") && shown.contains("lisi@example.com") && shown.contains("同事（1）"));

        card.findViewById(R.id.start_contacter).performClick();
        ImFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog(), card.getString(R.string.close_star_contacter));
        ImFlow.waitFor(() -> !ImServer.get().state().users.get(1001).contacts.contains(1002));
        // the address book drops him at once, and lists him again once he is starred
        ImFlow.waitFor(() -> position(list, "李四") < 0);

        card.findViewById(R.id.start_contacter).performClick();
        // adding a star asks nothing
        ImFlow.waitFor(() -> ImServer.get().state().users.get(1001).contacts.contains(1002));
        ImFlow.waitFor(() -> position(list, "李四") >= 0);
    }

    static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof Contacter && name.equals(((Contacter) o).realName)) {
                return i;
            }
        }
        return -1;
    }

    /** Clicks the view of the dialog that shows this text. */
    public static void click(Dialog dialog, String text) {
        View v = find(dialog.getWindow().getDecorView(), text);
        assertTrue("no \"" + text + "\" in the dialog", v != null);
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
