package com.cydelix.tangmeeting.bean;

import com.cydelix.net.http.resp.bean.ContactData;
import com.cydelix.net.http.resp.bean.NodeData;

/**
 * A row of an invitation list: a department (type 1, mNode) or a contact (type 2, mContact).
 */
public class BeanInvitation {
    public static final int TYPE_NODE = 1;
    public static final int TYPE_CONTACT = 2;
    private final int type;
    private final NodeData mNode;
    private final ContactData mContact;
    private boolean checked;

    public BeanInvitation(int type, NodeData node, ContactData contact) {
        this.type = type;
        this.mNode = node;
        this.mContact = contact;
    }

    public int getType() {
        return type;
    }

    public NodeData getmNode() {
        return mNode;
    }

    public ContactData getmContact() {
        return mContact;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getName() {
        return mNode != null ? mNode.getName() : mContact != null ? mContact.getName() : "";
    }

    public String getAvatar() {
        return mContact == null ? "" : mContact.getAvatar();
    }

    public String getId() {
        return mNode != null ? String.valueOf(mNode.getNode_id()) : mContact != null ? mContact.getUserId() : "";
    }

    public String getUserId() {
        return mContact == null ? "" : mContact.getUserId();
    }

    public String getPhone() {
        return mContact == null ? "" : mContact.getPhone();
    }

    public String getEmail() {
        return mContact == null ? "" : mContact.getEmail();
    }

    public String getPosition() {
        return mContact == null ? "" : mContact.getPosition();
    }

    public String getOrgName() {
        return mContact == null ? "" : mContact.getCompany();
    }

    public String getCompany() {
        return mContact == null ? "" : mContact.getCompany();
    }
}
