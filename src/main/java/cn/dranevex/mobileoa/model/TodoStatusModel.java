package cn.dranevex.mobileoa.model;

/**
 * Reply of checkApproval: the todo's current status.
 */
public class TodoStatusModel {

    private String status;

    public String getStatus() {
        return status;
    }
}
