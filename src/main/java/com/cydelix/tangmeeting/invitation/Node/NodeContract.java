package com.cydelix.tangmeeting.invitation.Node;

import com.cydelix.core.base.IPresenter;
import com.cydelix.tangmeeting.bean.BeanInvitation;

import java.util.List;

/**
 * A department of the enterprise directory.
 */
public interface NodeContract {
    interface View {
        void showQsDialog();

        void cancelQsDialog();

        void showDatas(List<BeanInvitation> datas);

        void setPresenter(Presenter presenter);
    }

    interface Presenter extends IPresenter {
        void getEnterpriseContacts(int nodeId);
    }
}
