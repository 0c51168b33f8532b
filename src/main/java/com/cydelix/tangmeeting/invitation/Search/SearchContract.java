package com.cydelix.tangmeeting.invitation.Search;

import com.cydelix.core.base.IPresenter;
import java.util.List;

/**
 * A search of the directory and the address book.
 */
public interface SearchContract {
    interface View {
        void showQsDialog();

        void cancelQsDialog();

        void showDatas(List<BeanSearchItem> datas);

        void setPresenter(Presenter presenter);
    }

    interface Presenter extends IPresenter {
        void searchKeyWord(String key);
    }
}
