package com.cydelix.tangmeeting.invitation.Task;

import com.cydelix.db.bean.BeanContactLocal;

import java.util.List;

/**
 * Gets the address book once it is read into the local table (null when it could not be).
 */
public interface IGetAddressBookToLocal {
    void getAddressBookToTableLocal(List<BeanContactLocal> list);
}
