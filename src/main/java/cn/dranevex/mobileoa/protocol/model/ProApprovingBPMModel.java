package cn.dranevex.mobileoa.protocol.model;

/**
 * The submitParam of the BPM calls: the process, and per call the user name, the chosen action
 * with its comment, or the chosen participants.
 */
public class ProApprovingBPMModel {

    private String processId;
    private String username;
    private String action;
    private String comment;
    private String participants;

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setParticipants(String participants) {
        this.participants = participants;
    }
}
