package com.cydelix.tangmeeting.invitation.newnode;

import com.cydelix.core.base.IPresenter;
import com.cydelix.tangmeeting.bean.BeanInvitation;

import java.util.List;

/**
 * A department of the directory, whose contacts and sub-departments can be invited.
 */
public interface InvitationNodeContract {
    interface View {
        void showQsDialog();

        void cancelQsDialog();

        void showToast(String message);

        void showDatas(List<BeanInvitation> datas);

        void renderCount();

        void renderDepartmentChoose(int position);

        void setPresenter(Presenter presenter);
    }

    interface Presenter extends IPresenter {
        void getEnterpriseContacts(int nodeId);

        void getCollectionContactCount();

        void chooseDepartment(int position, int id, int limit);
    }
}
