package com.cydelix.net.http.resp.bean;

import android.os.Bundle;

import java.io.Serializable;

/**
 * A department of the enterprise directory, with how many contacts it holds.
 */
public class NodeData implements Serializable {
    private static final long serialVersionUID = 1L;
    private int node_id;
    private int parent_id;
    private String name;
    private int count;

    public NodeData() {
    }

    /** A group of the address book, e.g. the contacts of one company, with how many it holds. */
    public NodeData(String name, Integer count, int node_id) {
        this.name = name;
        this.count = count == null ? 0 : count;
        this.node_id = node_id;
    }

    public int getNode_id() {
        return node_id;
    }

    public void setNode_id(int node_id) {
        this.node_id = node_id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("node", this);
        return bundle;
    }

    /** The department toBundle stored; an empty one (no name) when the bundle holds none. */
    public static NodeData fromBundle(Bundle bundle) {
        NodeData node = bundle == null ? null : (NodeData) bundle.getSerializable("node");
        return node == null ? new NodeData() : node;
    }
}
