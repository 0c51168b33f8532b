package com.cydelix.tangmeeting.invitation.Search;

import com.cydelix.db.bean.BeanContact;
import com.cydelix.net.http.resp.bean.ContactData;

/**
 * A search result: a contact of the address book (type 1, contact) or of the directory (type 2,
 * contactData).
 */
public class BeanSearchItem {
    private final int type;
    private final BeanContact contact;
    private final ContactData contactData;

    public BeanSearchItem(int type, BeanContact contact, ContactData contactData) {
        this.type = type;
        this.contact = contact;
        this.contactData = contactData;
    }

    public int getType() {
        return type;
    }

    public BeanContact getContact() {
        return contact;
    }

    public ContactData getContactData() {
        return contactData;
    }
}
