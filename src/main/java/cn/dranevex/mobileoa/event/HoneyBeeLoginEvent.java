/*
 * Holds a qsUid and qsToken pair, set at construction and replaceable through setters, so a sender
 * can hand both values to receivers in one object. toString prints both for debugging.
 */
package cn.dranevex.mobileoa.event;

public class HoneyBeeLoginEvent {
    private String qsUid;
    private String qsToken;

    public HoneyBeeLoginEvent(String qsUid, String qsToken) {
        this.qsUid = qsUid;
        this.qsToken = qsToken;
    }

    public String getQsUid() {
        return qsUid;
    }

    public void setQsUid(String qsUid) {
        this.qsUid = qsUid;
    }

    public String getQsToken() {
        return qsToken;
    }

    public void setQsToken(String qsToken) {
        this.qsToken = qsToken;
    }

    @Override
    public String toString() {
        return "HoneyBeeLoginEvent{" +
                "qsUid=" + qsUid +
                ", qsToken='" + qsToken + '\'' +
                '}';
    }
}
