package com.cydelix.tangmeeting.invitation.ContactCollection;

import android.text.TextUtils;

import com.cydelix.net.http.resp.bean.ContactData;

import java.io.Serializable;

/**
 * One choice of the invitation: a contact (type 0) or a whole department or address-book group
 * (type 1). from tells where it was chosen: 1 the enterprise directory, 2 the phone's address book.
 */
public class BeanCollection implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int TYPE_CONTACT = 0;
    public static final int TYPE_ORG = 1;

    private String uid = "";
    private String name = "";
    private String phone = "";
    private String email = "";
    private String avatar = "";
    private String node_id = "";
    private int type = TYPE_CONTACT;
    private int from;

    public BeanCollection() {
    }

    public BeanCollection(String uid, String name, String phone, String email, String avatar) {
        this.uid = uid;
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.avatar = avatar;
    }

    public BeanCollection(ContactData contact) {
        this(contact.getUserId(), contact.getName(), contact.getPhone(), contact.getEmail(), contact.getAvatar());
        this.from = 1;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
        this.type = TYPE_ORG;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /** What tells two choices apart: a department by id or name, a contact by phone, else by id. */
    String key() {
        if (type == TYPE_ORG) {
            return "org:" + (TextUtils.isEmpty(node_id) ? name : node_id);
        }
        return TextUtils.isEmpty(phone) ? "uid:" + uid + ":" + name : "tel:" + phone;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BeanCollection && key().equals(((BeanCollection) o).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }
}
