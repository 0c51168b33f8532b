package com.sellelor.uc.activity.search;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.contact.AddressBookActivity;
import com.sellelor.uc.activity.contact.AddressBookJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The address book's search box opens the search screen (IntentUtil.showSearchUI); a keyword
 * searches the server's contacts and groups; a keyword nobody matches shows the empty result.
 */
@RunWith(StandInRunner.class)
public class SearchJobTest {

    @Test
    public void searchFromAddressBook() {
        MainActivity main = AddressBookJobTest.mainShell();
        AddressBookActivity book = ImFlow.tab(main, R.id.home_addressbook_radiobtn, AddressBookActivity.class);
        book.findViewById(R.id.common_search_btn).performClick();
        SearchActivity search = ImFlow.next(SearchActivity.class);

        EditText box = (EditText) search.findViewById(R.id.layer_search_et);
        box.setText("li");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ImFlow.waitFor(() -> ImFlow.text(search.getWindow().getDecorView()).contains("李四"));
        String shown = ImFlow.text(search.getWindow().getDecorView());
        assertTrue(shown, shown.contains("测试工程师") && !shown.contains("王五"));

        box.setText("项目");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ImFlow.waitFor(() -> ImFlow.text(search.getWindow().getDecorView()).contains("项目讨论组"));

        box.setText("nobody");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View none = search.findViewById(R.id.no_search_layout);
        ImFlow.waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.addressbook_contacter_search_list_view).getVisibility());
    }
}
