/*
 * Searches the phone's address book locally through PhoneBookMgr, with no server search. A click
 * works in one of two modes chosen at construction. In select mode, the chosen PhoneContacter is
 * returned as the screen's result and the screen closes. Otherwise the contact's detail screen
 * opens.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;

import com.sellelor.uc.activity.contact.PhoneBookDetailActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.contact.PhoneBookMgr;
import com.sellelor.uc.biz.contact.PhoneContacter;

/**
 * 搜索来源：手机通讯录
 *
 */
public class SearchFromPhoneBook extends SearchFrom {

    /**
     * False unless set by the one-argument constructor.
     */
    private boolean isSelect;

    /**
     * 构造方法
     */
    public SearchFromPhoneBook() {
        super(8, new SearchScope(SearchScopeType.SEARCH_SCOPE_PHONEBOOK));
    }

    /**
     * 构造方法
     * @param isSelect 是否在选择页面使用
     */
    public SearchFromPhoneBook(boolean isSelect) {
        this();
        this.isSelect = isSelect;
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
    public void onItemClick(Activity activity, Object item) {
        // A null item does nothing. Any other item that is not a PhoneContacter throws
        // ClassCastException at the cast.
        if (item == null) {
            return;
        }
        PhoneContacter contacter = (PhoneContacter) item;
        if (isSelect) { // 返回结果
            Intent intent = new Intent();
            intent.putExtra("extra_data", contacter);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
        else { // 打开通讯详情
            Intent intent = new Intent(activity, PhoneBookDetailActivity.class);
            intent.putExtra("extra_phone_details", contacter);
            // SINGLE_TOP reuses a detail screen already at the top of the stack instead of opening
            // a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }
    }

    @Override
    public ReturnMessage searchLocal(String keyWord) {
        ReturnMessage result = new ReturnMessage();
        result.body = PhoneBookMgr.getInstance().searchPhoneDataIndistinct(keyWord);
        // Error code 0 is set whatever the manager returned, including null.
        result.errorCode = 0;
        return result;
    }

    @Override
    public ReturnMessage searchServer(String keyWord, int index, int count) {
        return new ReturnMessage(-1);
    }
}
