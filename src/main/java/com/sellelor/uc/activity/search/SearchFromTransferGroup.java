/*
 * Searches a caller-supplied member list in memory by name, with server search turned off, and
 * returns the tapped member to the caller. Unlike the group-call member search, name matching here
 * is case-sensitive. The result goes back inside a Bundle under "extra_contacter_list" rather than
 * the inherited "extra_return_contacter" key.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;

import java.util.ArrayList;
import java.util.List;

public class SearchFromTransferGroup extends SearchFromSelectContacter {
    private int discussionID;
    private List<Contacter> memberList;

    public SearchFromTransferGroup(int discussionID, List<Contacter> list) {
        this.discussionID = discussionID;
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
        for (Contacter c : memberList) {
            if (TextUtils.isEmpty(c.realName) && TextUtils.isEmpty(c.realNameEn))
                continue;
            // Matching is case-sensitive: for example, "li" matches "Julia" but not "LILY".
            if ((!TextUtils.isEmpty(c.realName) && c.realName.contains(keyword))
                    || (!TextUtils.isEmpty(c.realNameEn) && c.realNameEn.contains(keyword))) {
                searchedList.add(c);
            }
        }

        result.body = searchedList;
        result.errorCode = 0;
        return result;
    }

    @Override
    public ReturnMessage searchServer(String keyword, int startNo, int requestSize) {
        return new ReturnMessage(-1);
    }

    // 联系人选择器部分
    @Override
    public void onItemClick(Activity activity, Object value) {
        // A null tap is ignored; any other value is cast to Contacter, so the list is expected to
        // show only contacts.
        if (value == null) {
            return;
        }
        List<Contacter> contacterList = new ArrayList<>(1);
        contacterList.add((Contacter) value);
        Bundle data = new Bundle();
        // The cast holds because contacterList was created as an ArrayList just above.
        data.putParcelableArrayList("extra_contacter_list", (ArrayList<Contacter>) contacterList);
        Intent i = new Intent();
        i.putExtras(data);
        activity.setResult(Activity.RESULT_OK, i);
        activity.finish();
    }
}
