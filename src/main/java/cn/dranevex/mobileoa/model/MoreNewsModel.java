/*
 * Holds a single hasNewMessage value as a string. It is set through the constructor or the setter,
 * and this class never parses it.
 */
package cn.dranevex.mobileoa.model;

public class MoreNewsModel {
    private String hasNewMessage ;

    public MoreNewsModel(String hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }

    public String getHasNewMessage() {
        return hasNewMessage;
    }

    public void setHasNewMessage(String hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }

    @Override
    public String toString() {
        return "MoreNewsModel{" +
                "hasNewMessage='" + hasNewMessage + '\'' +
                '}';
    }
}
