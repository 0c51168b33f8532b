package com.cydelix.tangmeeting.invitation.Task;

import com.cydelix.db.bean.BeanContactServer;

import java.util.List;

/**
 * Gets the server's copy of the address book once it is stored in the local tables.
 */
public interface IGetAddressBookToServer {
    void getAddressBookToTableServer(List<BeanContactServer> list);
}
