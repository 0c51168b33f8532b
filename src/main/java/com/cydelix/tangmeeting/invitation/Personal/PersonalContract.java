package com.cydelix.tangmeeting.invitation.Personal;

import com.cydelix.core.base.IPresenter;
import com.cydelix.db.bean.BeanContactLocal;

import java.util.List;

/**
 * The phone's address book.
 */
public interface PersonalContract {
    interface View {
        void showQsDialog();

        void cancelQsDialog();

        void showDatas(List<BeanContactLocal> datas);

        void setPresenter(Presenter presenter);
    }

    interface Presenter extends IPresenter {
        void getLocalContracts();
    }
}
