package com.cydelix.tangmeeting.invitation;

import com.cydelix.core.base.IPresenter;
import com.cydelix.db.bean.BeanContactInvitation;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.tangmeeting.bean.BeanInvitation;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;

import java.util.List;

/**
 * The invitation page: the directory, the address book, the invitation records and sharing.
 */
public interface InvitationContract {
    interface View {
        void showQsDialog();

        void cancelQsDialog();

        void hideLoading();

        void showToast(String message);

        void renderCount();

        void renderDepartmentChoose(int position);

        void renderPersonalAddressBook(List<BeanContactLocal> contacts);

        void setEnterpriseVisibility(int visibility, int nodeId, String nodeName);

        void showDatas(List<BeanInvitation> datas);

        void showFirstNodeName(String name);

        void showPersonalAddressBook();

        void setPresenter(Presenter presenter);
    }

    interface Presenter extends IPresenter {
        List<BeanContactInvitation> getContactInvitationList();

        void checkEnterpriseCount();

        void getContactsList();

        void getEnterpriseContacts();

        void getLocalContacts();

        void getData();

        void sendQQMeetingInvite();

        void sendWechatMeetingInvite();

        void chooseItem(List<BeanCollection> beanCollections, boolean isUserCheck);

        void chooseDepartment(int operationIndex, int orgId, int limitCount);

        void saveInvitationRecord();

        void clearAllData();
    }
}
