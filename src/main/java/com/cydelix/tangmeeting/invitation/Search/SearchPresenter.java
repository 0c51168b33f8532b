/*
 * Runs a contact search in two stages. A synchronous local database query turns its matches into
 * type 1 items. A server request then appends its matches as type 2 items, and the combined list
 * goes to the view. A sequence number ties each server callback to its query, so a late reply for
 * an older keyword is dropped. When isInvite is set, items without a phone number are left out.
 */
package com.cydelix.tangmeeting.invitation.Search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.BasePresenter;
import com.cydelix.db.bean.BeanContact;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.http.resp.bean.ContactData;
import com.cydelix.net.http.resp.bean.SearchContactsData;
import org.apache.commons.lang3.StringUtils;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchPresenter extends BasePresenter implements SearchContract.Presenter {

    private Context mContext = null;
    private DaoContactLocal mDaoContact = null;

    private final SearchContract.View mView;

    private long start = 0;  //校验本地搜索过程耗时
    private List<BeanSearchItem> res;
    private String mLoginUserIdStr = null;
    private DaoContactLocal mDaoContactLocal = null;

    private boolean isInvite = false;

    /**
     * Increased for every search, blank ones included. Callbacks compare it with the value
     * captured when their request started.
     */
    private int mSearchSeq = 0;

    public SearchPresenter(@NonNull SearchContract.View mView, Context mContext) {
        this.mView = CommonUtil.checkNotNull(mView, "mView cannot be null!");
        this.mView.setPresenter(this);
        this.mContext = mContext;
        mDaoContact = DaoContactLocal.getInstance();
        res = new ArrayList<>();
        mDaoContactLocal = DaoContactLocal.getInstance();
    }

    private String getLoginUserIdString() {
        return LoginContext.getInstance().getMeetingUserId();
    }

    public void setInvite(boolean isInvite) {
        this.isInvite = isInvite;
    }

    @Override
    public void searchKeyWord(final String key) {
        if (StringUtils.isBlank(key)) {
            // Increasing it here also discards any server reply still pending for the previous
            // keyword.
            ++mSearchSeq;
            mView.showDatas(new ArrayList<BeanSearchItem>());
            return;
        }
        this.start = System.currentTimeMillis();
        final int seq = ++mSearchSeq;
        mView.showQsDialog();
        //local search
        List<BeanContact> localContacts = mDaoContactLocal.localToBeanContact(mDaoContact.searchKeyWord(key));
        // res is one list reused across searches. Clearing it here drops the previous results
        // before local matches are added, so within a search local items come before server items.
        res.clear();
        for (BeanContact contact : localContacts) {
            BeanSearchItem item = new BeanSearchItem(1, contact, null);
            if (isInvite) {
                //只显示有电话号码的结果
                if (!TextUtils.isEmpty(contact.getPhone())) {
                    res.add(item);
                }
            } else {
                res.add(item);
            }
        }
        // start now holds how long the local search took, in milliseconds.
        this.start = System.currentTimeMillis() - start;

        String cid = TangSdkApp.getmCmdLine().getCid();
        //server search
        HttpMethods.getInstance().searchContacts(getLoginUserIdString(), key, cid, new BaseSubscriber<SearchContactsData>() {
            @Override
            public void onSuccess(SearchContactsData data) {
                // E.g. typing "a" and then "ab" gives seq 1 and 2. When the reply for "a" arrives,
                // mSearchSeq is 2, so the callback returns without touching the view or the
                // loading dialog.
                if (seq != mSearchSeq) {
                    return;
                }
                mView.cancelQsDialog();
                if (data != null) {
                    List<SearchContactsData.ContactsBean> contactsBeans = data.getContacts();
                    if (contactsBeans != null && contactsBeans.size() > 0) {
                        for (SearchContactsData.ContactsBean bean : contactsBeans) {
                            //随机设置头像
                            bean.setAvatar(ThemeUtil.getRandomAvator(bean.getName()));
                            ContactData contact = convertToContactData(bean);
                            if (isInvite) {
                                //只显示有电话号码的结果
                                if (!TextUtils.isEmpty(contact.getPhone())) {
                                    res.add(new BeanSearchItem(2, null, contact));
                                }
                            } else {
                                res.add(new BeanSearchItem(2, null, contact));
                            }
                        }
                    }
                }
                mView.showDatas(res);
            }

            @Override
            public void onFailed(int code, String errMsg, Object ext) {
                if (seq != mSearchSeq) {
                    return;
                }
                mView.cancelQsDialog();
                // On failure the local matches are still shown.
                mView.showDatas(res);
            }
        });
    }

    /**
     * 转换Bean
     *
     * @param bean
     * @return
     */
    public ContactData convertToContactData(SearchContactsData.ContactsBean bean) {
        // Arguments follow the same order as the local-contact conversion. Mobile goes where a
        // local contact's phone goes, position where locals pass an empty string, and organization
        // where locals pass the company.
        String user_id = bean.getUser_id();
        String name = bean.getName();
        String mobile = bean.getMobile();
        String email = bean.getEmail();
        String avatar = bean.getAvatar();
        String position = bean.getPosition();
        String organization = bean.getOrganization();
        return new ContactData(user_id, name, mobile, email, avatar, position, organization);
    }
}
