package com.cydelix.db.bean;

import com.cydelix.http.biz.resp.GetAllContactsResp;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A record of one invitation: everyone invited at once, their names, phones and emails joined by
 * SEPARATOR in the order invited.
 */
@DatabaseTable(tableName = "contact_invitation")
public class BeanContactInvitation {
    public static final String SEPARATOR = "、";
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private String name = "";
    @DatabaseField
    private String phone = "";
    @DatabaseField
    private String email = "";
    @DatabaseField
    private String avatar = "";
    @DatabaseField
    private long time;

    /** One record of the invitees; nothing for none. */
    public static List<BeanContactInvitation> getBeanContactInvitation(Collection<GetAllContactsResp.Contacts> contacts) {
        List<BeanContactInvitation> result = new ArrayList<>();
        if (contacts == null || contacts.isEmpty()) {
            return result;
        }
        StringBuilder names = new StringBuilder();
        StringBuilder phones = new StringBuilder();
        StringBuilder emails = new StringBuilder();
        StringBuilder avatars = new StringBuilder();
        for (GetAllContactsResp.Contacts c : contacts) {
            if (names.length() > 0) {
                names.append(SEPARATOR);
                phones.append(SEPARATOR);
                emails.append(SEPARATOR);
                avatars.append(SEPARATOR);
            }
            names.append(nz(c.getName()));
            phones.append(nz(c.getPhone()));
            emails.append(nz(c.getEmail()));
            avatars.append(nz(c.getAvatar()));
        }
        BeanContactInvitation record = new BeanContactInvitation();
        record.setName(names.toString());
        record.setPhone(phones.toString());
        record.setEmail(emails.toString());
        record.setAvatar(avatars.toString());
        record.time = System.currentTimeMillis();
        result.add(record);
        return result;
    }

    /**
     * One entry of a parallel field. An empty value is stored as one space: readers split the
     * fields on the separator (String.split drops trailing empty entries) and index the i-th
     * name, phone and email together, so every entry must be non-empty.
     */
    private static String nz(String s) {
        return s == null || s.isEmpty() ? " " : s.replace(SEPARATOR, " ");
    }

    public long getId() {
        return id;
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

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getTime() {
        return time;
    }
}
