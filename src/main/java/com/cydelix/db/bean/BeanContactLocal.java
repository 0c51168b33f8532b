package com.cydelix.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cydelix.http.biz.resp.ContactListResp;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;


/**
 * A contact of the phone's address book, with its pinyin keys for sorting and searching.
 */
@DatabaseTable(tableName = "contact_local")
public class BeanContactLocal {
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
    @DatabaseField
    private String orgName = "";
    @DatabaseField
    private String position = "";
    private String phoneExtra = "";
    private String emailExtra = "";
    private boolean checked;

    private static final String MIME_PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String MIME_EMAIL = "vnd.android.cursor.item/email_v2";
    private static final String MIME_ORG = "vnd.android.cursor.item/organization";

    /** A contact the meeting server gave back. */
    public static BeanContactLocal convertFromRespBean(ContactListResp.DataBean bean) {
        BeanContactLocal local = new BeanContactLocal();
        local.setUserId(bean.getUserId());
        local.setName(bean.getName());
        local.setPhone(bean.getPhone());
        local.setEmail(bean.getEmail());
        local.setCompany(bean.getCompany());
        local.setAvatar(bean.getAvatar());
        local.setStatus("SERVER");
        local.initPinyinKey();
        return local;
    }

    /**
     * One row of the phone's contact data: a phone number or an email (the first of each is
     * kept) or the company.
     */
    public void setData(String mimeType, int type, String data) {
        if (data == null) {
            return;
        }
        if (MIME_PHONE.equals(mimeType)) {
            if (phoneExtra == null || phoneExtra.isEmpty()) {
                phoneExtra = data;
            }
        } else if (MIME_EMAIL.equals(mimeType)) {
            if (emailExtra == null || emailExtra.isEmpty()) {
                emailExtra = data;
            }
        } else if (MIME_ORG.equals(mimeType)) {
            orgName = data;
        }
    }

    /** Works out the pinyin keys of the name: letters, index letter, initials. */
    public void initPinyinKey() {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder all = new StringBuilder();
        StringBuilder abb = new StringBuilder();
        String n = name == null ? "" : name.trim();
        for (char c : n.toCharArray()) {
            String[] py = null;
            try {
                py = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                py = null;
            }
            if (py != null && py.length > 0) {
                all.append(py[0]);
                abb.append(py[0].charAt(0));
            } else if (Character.isLetter(c)) {
                all.append(Character.toUpperCase(c));
                abb.append(Character.toUpperCase(c));
            } else {
                all.append(c);
            }
        }
        letters = all.toString();
        nameAbb = abb.toString();
        char first = letters.isEmpty() ? '#' : letters.charAt(0);
        szm = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getPosition() {
        return position;
    }

    public String getPhoneExtra() {
        return phoneExtra;
    }

    public String getEmailExtra() {
        return emailExtra;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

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
