package com.cydelix.net.http.resp.bean;

import java.util.List;

/**
 * The contacts a search of the directory found.
 */
public class SearchContactsData {
    private List<ContactsBean> contacts;

    /** A contact found: its id, name, mobile, email, avatar, position and organization. */
    public static class ContactsBean {
        private String user_id;
        private String name;
        private String mobile;
        private String email;
        private String avatar;
        private String position;
        private String organization;

        public String getUser_id() {
            return user_id;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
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

        public String getPosition() {
            return position;
        }

        public String getOrganization() {
            return organization;
        }
    }

    public List<ContactsBean> getContacts() {
        return contacts;
    }
}
