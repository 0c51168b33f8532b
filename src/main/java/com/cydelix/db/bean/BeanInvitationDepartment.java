package com.cydelix.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The contacts of a department chosen for the invitation, as the directory gave them (JSON).
 */
@DatabaseTable(tableName = "invitation_department")
public class BeanInvitationDepartment {
    @DatabaseField(id = true)
    private String departmentId;
    @DatabaseField
    private String contactsJson;

    public BeanInvitationDepartment() {
    }

    public BeanInvitationDepartment(String departmentId, String contactsJson) {
        this.departmentId = departmentId;
        this.contactsJson = contactsJson;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getContactsJson() {
        return contactsJson;
    }
}
