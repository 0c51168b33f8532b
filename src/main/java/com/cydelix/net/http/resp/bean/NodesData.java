package com.cydelix.net.http.resp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * What a department holds: its sub-departments and its contacts.
 */
public class NodesData {
    private List<NodeData> nodes = new ArrayList<>();
    private List<ContactData> contacts = new ArrayList<>();

    public List<NodeData> getNodes() {
        return nodes;
    }

    public List<ContactData> getContacts() {
        return contacts;
    }
}
