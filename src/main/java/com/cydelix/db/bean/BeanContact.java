package com.cydelix.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;


/**
 * A contact of the user's address book on the meeting server, kept for searches.
 */
@DatabaseTable(tableName = "contact")
public class BeanContact {
    @DatabaseField(generatedId = true)
    private long rowId;
    @DatabaseField
    private String id = "";
    @DatabaseField
    private String userId = "";
    @DatabaseField
    private String cId = "";
    @DatabaseField
    private String gid = "";
    @DatabaseField
    private String name = "";
    @DatabaseField
    private String nameAbb = "";
    @DatabaseField
    private String letters = "";
    @DatabaseField
    private String szm = "";
    @DatabaseField
    private String phone = "";
    @DatabaseField
    private String email = "";
    @DatabaseField
    private String avatar = "";
    @DatabaseField
    private String company = "";
    @DatabaseField
    private String status = "";
    @DatabaseField
    private String rawDataId = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameAbb() {
        return nameAbb;
    }

    public void setNameAbb(String nameAbb) {
        this.nameAbb = nameAbb;
    }

    /** The name in capital pinyin, e.g. "ZHANGSAN". */
    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    /** The index letter of the name (A to Z, or #). */
    public String getSzm() {
        return szm;
    }

    public void setSzm(String szm) {
        this.szm = szm;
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

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRawDataId() {
        return rawDataId;
    }

    public void setRawDataId(String rawDataId) {
        this.rawDataId = rawDataId;
    }
}
