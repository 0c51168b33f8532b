package com.cydelix.tangmeeting.invitation.Personal;

import android.app.Activity;

import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.TangCallback;
import com.cydelix.tangmeeting.invitation.Task.IGetAddressBookToLocal;
import com.cydelix.tangmeeting.invitation.Task.ReadAddressBookToLocalTask;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.cydelix.tangmeeting.util.PermissionManager;

import java.util.List;

/**
 * Reads the phone's address book (with the user's permission) and shows its contacts that have a
 * phone number.
 */
public class PersonalPresenter implements PersonalContract.Presenter, IGetAddressBookToLocal {
    private final PersonalContract.View mView;
    private final Activity mContext;

    public PersonalPresenter(PersonalContract.View view, Activity context) {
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

    @Override
    public void getLocalContracts() {
        mView.showQsDialog();
        PermissionManager.checkContactsPermission(mContext, new TangCallback<Boolean>() {
            @Override
            public void onCallback(BaseResp<Boolean> resp) {
                if (resp.getData()) {
                    new ReadAddressBookToLocalTask(mContext, PersonalPresenter.this, true, true).execute();
                } else {
                    getAddressBookToTableLocal(null);
                }
            }
        });
    }

    @Override
    public void getAddressBookToTableLocal(List<BeanContactLocal> list) {
        mView.cancelQsDialog();
        mView.showDatas(list);
    }
}
