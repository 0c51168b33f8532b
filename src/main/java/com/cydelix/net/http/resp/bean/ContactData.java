package com.cydelix.net.http.resp.bean;

import java.io.Serializable;

/**
 * A contact of the enterprise directory.
 */
public class ContactData implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String userId;
    private String name;
    private String phone;
    private String email;
    private String avatar;
    private String company;
    private String position;

    public ContactData() {
    }

    public ContactData(String userId, String name, String phone, String email, String avatar, String position,
                       String company) {
        this.userId = userId;
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.avatar = avatar;
        this.position = position;
        this.company = company;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
