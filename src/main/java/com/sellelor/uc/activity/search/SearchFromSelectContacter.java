/*
 * Backs a contact picker that searches the organization on the server and, when built with
 * includePhoneBook true, also merges matches from the device phone book into the same result. Only
 * server search is enabled. searchServer folds the phone-book hits into the result map and adjusts
 * its total count before the inherited handleResult runs. onItemClick returns either an
 * organization contact or a phone contact to the caller under separate extras, then closes the
 * activity.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.PhoneBookMgr;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.rest.UCClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFromSelectContacter extends SearchFrom {
    private static final long serialVersionUID = -8315604991530482578L;
    /**
     * Package-private; it stays false when the no-argument constructor is used, so the phone book
     * is then neither in the scope nor searched.
     */
    boolean includePhoneBook;

    public SearchFromSelectContacter() {
        super(6,
                new SearchScope(SearchScopeType.SEARCH_SCOPE_ORGANIZATION));
    }

    public SearchFromSelectContacter(boolean includePhoneBook) {
        super(6,
                includePhoneBook ? new SearchScope(SearchScopeType.SEARCH_SCOPE_ORGANIZATION, SearchScopeType.SEARCH_SCOPE_PHONEBOOK) : new SearchScope(
                        SearchScopeType.SEARCH_SCOPE_ORGANIZATION));
        this.includePhoneBook = includePhoneBook;
    }

    @Override
    public ReturnMessage searchLocal(String keyword) {
        // Never reached through canSearchLocal, which returns false; this returns a fixed error
        // code.
        return new ReturnMessage(158);
    }

    @Override
    public ReturnMessage searchServer(String keyword, int startNo, int requestSize) {
        ReturnMessage result = UCClient.getInstance().requestSearch(keyword, scope, startNo, requestSize);
        if (includePhoneBook) {
            List<PhoneContacter> phone_contacters = PhoneBookMgr.getInstance().searchPhoneDataFromLocal(keyword);
            // The merge happens only when the phone book has matches; otherwise the server result
            // passes through unchanged.
            if (phone_contacters != null && !phone_contacters.isEmpty()) {
                // errorCode is forced to 0 so phone-book matches are still shown when the server
                // request itself failed.
                result.errorCode = 0;
                if (result.body == null)
                    result.body = new HashMap<String, Object>();
                Map<String, Object> result_map = (Map<String, Object>) result.body;
                result_map.put("return_phonebook", phone_contacters);
                int count = 0;
                Object obj = result_map.get("total_count");
                // For example, a server total_count of 5 plus 3 phone matches gives 8; with no
                // server count, the total is just 3.
                if (obj == null)
                    count = phone_contacters.size();
                else
                    count = (Integer) obj + phone_contacters.size();
                result_map.put("total_count", count);
            }
        }
        return handleResult(result);
    }

    @Override
    public boolean canSearchLocal() {
        return false;
    }

    @Override
    public boolean canSearchServer() {
        return true;
    }

    @Override
    public void onItemClick(Activity activity, Object value) {
        if (value instanceof Contacter) {
            // 选择联系人
            Contacter contact = (Contacter) value;
            List<Contacter> contactList = new ArrayList<>(1);
            contactList.add(contact);
            Intent data = new Intent();
            data.putParcelableArrayListExtra("extra_return_contacter", (ArrayList<? extends Parcelable>) contactList);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else if (value instanceof PhoneContacter) {
            PhoneContacter contact = (PhoneContacter) value;
            Intent data = new Intent();
            data.putExtra("extra_return_phone_contacter", contact);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
