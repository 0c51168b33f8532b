package com.cydelix.http.biz.resp;

import java.util.List;

/**
 * All contacts of a department (with its sub-departments), to invite them at once.
 */
public class GetAllContactsResp {
    private List<Contacts> contacts;

    /**
     * A contact to invite; from tells where it was chosen (1 directory, 2 address book). Two are
     * the same contact when their phone numbers are.
     */
    public static class Contacts {
        private String id;
        private String name;
        private String phone;
        private String email;
        private String avatar;
        private int from;

        public Contacts(String id, String name, String phone, String email, String avatar, int from) {
            this.id = id;
            this.name = name;
            this.phone = phone;
            this.email = email;
            this.avatar = avatar;
            this.from = from;
        }

        public int getFrom() {
            return from;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Contacts && String.valueOf(phone).equals(String.valueOf(((Contacts) o).phone));
        }

        @Override
        public int hashCode() {
            return String.valueOf(phone).hashCode();
        }

        public String getId() {
            return id;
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
    }

    public List<Contacts> getContacts() {
        return contacts;
    }
}
