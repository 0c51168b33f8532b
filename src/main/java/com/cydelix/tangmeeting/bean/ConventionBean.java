package com.cydelix.tangmeeting.bean;

import com.cydelix.client.bean.CbTangUser;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the attendee list (e.g. hosts, attendees, phone attendees) and its users.
 */
public class ConventionBean {
    private final String groupType;
    private final List<CbTangUser> userList;

    public ConventionBean(String groupType, List<CbTangUser> userList) {
        this.groupType = groupType;
        this.userList = userList == null ? new ArrayList<CbTangUser>() : userList;
    }

    public String getGroupType() {
        return groupType;
    }

    public List<CbTangUser> getUserList() {
        return userList;
    }
}
