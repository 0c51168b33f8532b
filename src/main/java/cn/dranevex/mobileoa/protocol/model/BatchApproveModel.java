package cn.dranevex.mobileoa.protocol.model;

/**
 * One todo of a batch approval, with its approval comment.
 */
public class BatchApproveModel {

    private String todoId;
    private String description;

    public BatchApproveModel(String todoId, String description) {
        this.todoId = todoId;
        this.description = description;
    }
}
