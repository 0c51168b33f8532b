/*
 * Filters a caller-supplied list of group-call members by name in memory, with server search
 * turned off. Click handling is inherited from SearchFromSelectContacter, so a tapped member goes
 * back as a one-element contact list under "extra_return_contacter". The keyword is matched
 * case-insensitively against each member's name and English name.
 */
package com.sellelor.uc.activity.search;

import android.text.TextUtils;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;

import java.util.ArrayList;
import java.util.List;

public class SearchFromSelectGroupCallMember extends SearchFromSelectContacter {
    /**
     * Stored as given, so changes the caller later makes to the list show up in later searches.
     */
    private List<Contacter> memberList;

    public SearchFromSelectGroupCallMember(List<Contacter> list) {
        this.memberList = list;
    }

    @Override
    public boolean canSearchLocal() {
        return true;
    }

    @Override
    public boolean canSearchServer() {
        return false;
    }

    @Override
    public ReturnMessage searchLocal(String keyword) {
        if (VerifyUtil.isNullOrEmpty(memberList)) {
            // A null or empty member list gives error -1 rather than an empty successful result.
            return new ReturnMessage(-1);
        }

        ReturnMessage result = new ReturnMessage();
        List<Contacter> searchedList = new ArrayList<>();
        // Both sides are upper-cased before comparing; for example, "li" becomes "LI" and matches
        // "Lily" because "LILY" contains "LI".
        keyword = keyword.toUpperCase();
        for (Contacter c : memberList) {
            // A member missing both the name and the English name is skipped; otherwise either
            // present name may match.
            if (TextUtils.isEmpty(c.realName) && TextUtils.isEmpty(c.realNameEn))
                continue;
            if ((!TextUtils.isEmpty(c.realName) && c.realName.toUpperCase().contains(keyword))
                    || (!TextUtils.isEmpty(c.realNameEn) && c.realNameEn.toUpperCase().contains(keyword))) {
                searchedList.add(c);
            }
        }
        // When nothing matches, the result is an empty list with errorCode 0, which is still a
        // success.
        result.body = searchedList;
        result.errorCode = 0;
        return result;
    }

    @Override
    public ReturnMessage searchServer(String keyword, int startNo, int requestSize) {
        return new ReturnMessage(-1);
    }
}
