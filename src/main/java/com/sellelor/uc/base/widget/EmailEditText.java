package com.sellelor.uc.base.widget;

import com.sellelor.uc.biz.contact.ExternalContact;

import java.util.List;

/**
 * 输入外部联系人邮箱的输入框：每个完成的地址后接分隔符，显示为一块；最后一块可先标记再删除。
 */
public interface EmailEditText {

    /** 输入框中有效地址的个数变化 */
    interface AddedExternalsUpdateListener {
        void onAddCountUpdate(int count);
    }

    /** 按下删除键 */
    interface OnKeyEventListener {
        void onDelClick();
    }

    void initExternalList(List<ExternalContact> list);

    List<ExternalContact> getAllExternalContactList();

    boolean refreshSpans(boolean isDel, boolean isDels);

    boolean removeSpan();

    boolean getLastSpanDeleteMode();

    void setLastSpanDeleteMode(boolean deleteMode);

    void createNormalSpanFromDeleteSpan();

    void setOnKeyEventListener(OnKeyEventListener listener);

    void setExternalsUpdateListener(AddedExternalsUpdateListener listener);
}
