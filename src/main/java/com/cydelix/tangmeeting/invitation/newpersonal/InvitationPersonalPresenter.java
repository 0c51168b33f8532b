package com.cydelix.tangmeeting.invitation.newpersonal;

import android.app.Activity;

import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.http.biz.resp.ContactListResp;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.TangCallback;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.invitation.Task.IGetAddressBookToLocal;
import com.cydelix.tangmeeting.invitation.Task.ReadAddressBookToLocalTask;
import com.cydelix.tangmeeting.invitation.Task.SaveContactToLocalTask;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.cydelix.tangmeeting.util.PermissionManager;
import com.cydelix.tangmeeting.util.SharedUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The personal address book of the invitation: the phone's contacts, read into the local table,
 * and the copy the meeting server keeps for the user. The view hears of each step by code:
 * reading the phone (renderReadAndWriteLocalContact: 13 read, 15 empty, 16 no permission) and the
 * server (handleHttpRequestCallback: 12 uploaded, 17 upload failed, 18 fetched, 19 fetch failed,
 * 20 replaced, 21 replace failed). Sync types: 1 upload the phone's contacts, 2 replace the
 * server's copy with them, 3 read the phone's contacts to show them.
 */
public class InvitationPersonalPresenter implements InvitationPersonalContract.Presenter {
    public static final int READ_OK = 13;
    public static final int READ_EMPTY = 15;
    public static final int READ_NO_PERMISSION = 16;
    public static final int UPLOAD_OK = 12;
    public static final int UPLOAD_FAILED = 17;
    public static final int FETCH_OK = 18;
    public static final int FETCH_FAILED = 19;
    public static final int REPLACE_OK = 20;
    public static final int REPLACE_FAILED = 21;

    private final InvitationPersonalContract.View mView;
    private final Activity mContext;
    private boolean synchronizing;

    public InvitationPersonalPresenter(InvitationPersonalContract.View view, Activity context) {
        this.mView = CommonUtil.checkNotNull(view, "mView cannot be null!");
        this.mContext = context;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    private String userId() {
        return LoginContext.getInstance().getMeetingUserId();
    }

    @Override
    public boolean synchronizing() {
        return synchronizing;
    }

    @Override
    public void setSynchronizing(boolean synchronizing) {
        this.synchronizing = synchronizing;
    }

    @Override
    public boolean getContinueSync() {
        return LoginContext.getInstance().isSyncContactUnComplete();
    }

    @Override
    public void syncLocalAddressbook(final int type) {
        synchronizing = true;
        mView.showReadAndWriteLocalContact();
        PermissionManager.checkContactsPermission(mContext, new TangCallback<Boolean>() {
            @Override
            public void onCallback(BaseResp<Boolean> resp) {
                if (!resp.getData()) {
                    synchronizing = false;
                    mView.renderReadAndWriteLocalContact(type, READ_NO_PERMISSION);
                    return;
                }
                DaoContactLocal.getInstance().clearContactLocal();
                new ReadAddressBookToLocalTask(mContext, new IGetAddressBookToLocal() {
                    @Override
                    public void getAddressBookToTableLocal(List<BeanContactLocal> list) {
                        if (list == null || list.isEmpty()) {
                            synchronizing = false;
                            mView.renderReadAndWriteLocalContact(type, READ_EMPTY);
                        } else {
                            SharedUtils.put(mContext, "addressBookName", "");
                            mView.renderReadAndWriteLocalContact(type, READ_OK);
                        }
                    }
                }, true, true).execute();
            }
        });
    }

    private List<ContactListResp.DataBean> localContacts() {
        List<ContactListResp.DataBean> contacts = new ArrayList<>();
        for (BeanContactLocal local : DaoContactLocal.getInstance().getAllContact()) {
            contacts.add(new ContactListResp.DataBean(local.getUserId(), local.getName(), local.getPhone(),
                    local.getEmail(), local.getCompany(), local.getAvatar()));
        }
        return contacts;
    }

    private void upload(final int okCode, final int failedCode) {
        LoginContext.getInstance().setSyncContactUnComplete(true);
        HttpMethods.getInstance().uploadAddressBook(userId(), localContacts(), new BaseSubscriber<String>() {
            @Override
            public void onSuccess(String result) {
                synchronizing = false;
                LoginContext.getInstance().setSyncContactUnComplete(false);
                mView.handleHttpRequestCallback(okCode);
            }

            @Override
            public void onFailed(int code, String msg, Object data) {
                synchronizing = false;
                mView.handleHttpRequestCallback(failedCode);
            }
        });
    }

    @Override
    public void uploadContacts() {
        upload(UPLOAD_OK, UPLOAD_FAILED);
    }

    /** Replaces the server's copy: deletes it, then uploads the phone's contacts. */
    @Override
    public void deleteSeverContact() {
        HttpMethods.getInstance().deleteAddressBook(userId(), new BaseSubscriber<String>() {
            @Override
            public void onSuccess(String result) {
                upload(REPLACE_OK, REPLACE_FAILED);
            }

            @Override
            public void onFailed(int code, String msg, Object data) {
                synchronizing = false;
                mView.handleHttpRequestCallback(REPLACE_FAILED);
            }
        });
    }

    /** Deletes the server's copy and the local one. */
    @Override
    public void deleteContact() {
        mView.showQsDialog();
        HttpMethods.getInstance().deleteAddressBook(userId(), new BaseSubscriber<String>() {
            @Override
            public void onSuccess(String result) {
                mView.cancelQsDialog();
                DaoContactLocal.getInstance().clearContactLocal();
                mView.renderDelete(true, null);
            }

            @Override
            public void onFailed(int code, String msg, Object data) {
                mView.cancelQsDialog();
                mView.renderDelete(false, msg);
            }
        });
    }

    /** Fetches the server's copy into the local table. */
    @Override
    public void getContactFromServer() {
        mView.showReadAndWriteLocalContact();
        HttpMethods.getInstance().getAddressBook(userId(), new BaseSubscriber<ContactListResp>() {
            @Override
            public void onSuccess(ContactListResp resp) {
                if (resp == null || resp.getData() == null || resp.getData().isEmpty()) {
                    mView.handleHttpRequestCallback(FETCH_OK);
                    return;
                }
                new SaveContactToLocalTask(new IGetAddressBookToLocal() {
                    @Override
                    public void getAddressBookToTableLocal(List<BeanContactLocal> list) {
                        mView.handleHttpRequestCallback(FETCH_OK);
                    }
                }, resp, true).execute();
            }

            @Override
            public void onFailed(int code, String msg, Object data) {
                mView.handleHttpRequestCallback(FETCH_FAILED);
                mView.showToast(mContext.getString(R.string.gnet_sync_failed));
            }
        });
    }

    @Override
    public void loadLocalContact() {
        mView.showSuccess(DaoContactLocal.getInstance().getAllContact(),
                (String) SharedUtils.get(mContext, "addressBookName", ""));
    }
}
