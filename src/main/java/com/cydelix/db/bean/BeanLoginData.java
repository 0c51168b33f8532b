package com.cydelix.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An account that signed in to the meeting SDK on this phone.
 */
@DatabaseTable(tableName = "login_data")
public class BeanLoginData {
    @DatabaseField(id = true)
    private int userId;
    @DatabaseField
    private String userName;

    public BeanLoginData() {
    }

    public BeanLoginData(int userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
