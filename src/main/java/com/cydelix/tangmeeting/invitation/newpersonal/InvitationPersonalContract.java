package com.cydelix.tangmeeting.invitation.newpersonal;

import com.cydelix.core.base.IPresenter;
import com.cydelix.db.bean.BeanContactLocal;

import java.util.List;

/**
 * The personal address book: the phone's contacts and the copy kept on the server.
 */
public interface InvitationPersonalContract {
    interface View {
        void showQsDialog();

        void cancelQsDialog();

        void showToast(String message);

        void showReadAndWriteLocalContact();

        void renderReadAndWriteLocalContact(int type, int state);

        void showReadAndWriteUploadContact();

        void handleHttpRequestCallback(int type);

        void showPersonDatas(List<BeanContactLocal> datas);

        void renderCount();

        void renderDelete(boolean isSuccess, String message);

        void showSuccess(List<BeanContactLocal> datas, String firstNodeName);

        void setPresenter(Presenter presenter);
    }

    interface Presenter extends IPresenter {
        boolean synchronizing();

        void setSynchronizing(boolean synchronizing);

        void syncLocalAddressbook(int type);

        void deleteContact();

        void deleteSeverContact();

        void uploadContacts();

        void getContactFromServer();

        void loadLocalContact();

        boolean getContinueSync();
    }
}
