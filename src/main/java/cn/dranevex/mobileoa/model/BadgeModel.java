/*
 * Holds badge state: a numeric to-do count and a new-message flag kept as a string. Both are set
 * in the constructor and can be changed through the setters.
 */
package cn.dranevex.mobileoa.model;

public class BadgeModel {

    private int todoNum;
    private String hasNewMessage;

    public BadgeModel(int todoNum, String hasNewMessage) {
        this.todoNum = todoNum;
        this.hasNewMessage = hasNewMessage;
    }

    public int getTodoNum() {
        return todoNum;
    }

    public void setTodoNum(int todoNum) {
        this.todoNum = todoNum;
    }

    public String getHasNewMessage() {
        return hasNewMessage;
    }

    public void setHasNewMessage(String hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }

    @Override
    public String toString() {
        return "BadgeModel{" +
                "todoNum=" + todoNum +
                ", hasNewMessage='" + hasNewMessage + '\'' +
                '}';
    }
}
