package com.cydelix.http.biz.resp;

import java.util.List;

/**
 * The user's address book as the meeting server keeps it.
 */
public class ContactListResp {
    private List<DataBean> data;

    public static class DataBean {
        private String userId;
        private String name;
        private String phone;
        private String email;
        private String company;
        private String avatar;

        public DataBean() {
        }

        public DataBean(String userId, String name, String phone, String email, String company, String avatar) {
            this.userId = userId;
            this.name = name;
            this.phone = phone;
            this.email = email;
            this.company = company;
            this.avatar = avatar;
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

        public String getCompany() {
            return company;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    public List<DataBean> getData() {
        return data;
    }
}
