package com.cydelix.net.http.resp.bean;

/**
 * A department of the enterprise directory as the server gives it.
 */
public class EnterpriseContactsData {
    private NodesData nodes;

    public NodesData getNodes() {
        return nodes;
    }
}
