package com.cydelix.net.http.resp.bean;

import java.util.List;

/**
 * The user's server contact list and its version.
 */
public class ContactsListData {
    private long contactsVersion;
    private List<ContactsListBean> contactsList;

    public static class ContactsListBean {
        private int id;
        private String userId;
        private String name;
        private String phone;
        private String email;
        private String avatar;
        private String company;
        private int gid;

        public int getId() {
            return id;
        }

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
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

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getCompany() {
            return company;
        }

        public int getGid() {
            return gid;
        }
    }

    public long getContactsVersion() {
        return contactsVersion;
    }

    public List<ContactsListBean> getContactsList() {
        return contactsList;
    }
}
