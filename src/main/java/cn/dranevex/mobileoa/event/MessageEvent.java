package cn.dranevex.mobileoa.event;

public class MessageEvent {

    /**
     * Only "1" counts as a new message in hasNewMessage; any other string, including "0", reads as
     * none.
     */
    public static final String NEW_MESSAGE = "1";
    public static final String NO_NEW_MESSAGE = "0";
    // 待办数
    private int todoNum;
    // 是否有新消息
    private String hasNewMessage;

    public MessageEvent(int todoNum, String hasNewMessage) {
        this.todoNum = todoNum;
        this.hasNewMessage = hasNewMessage;
    }

    public int getTodoNum() {
        int i = 0;
        try {
            i = Integer.valueOf(todoNum);
        } catch (Exception e) {
            e.printStackTrace();
            i = 0;
        }
        return i;
    }

    public boolean isTodoNum() {
        // A negative count is treated the same as zero.
        return getTodoNum() > 0 ? true : false;
    }

    public void setTodoNum(int todoNum) {
        this.todoNum = todoNum;
    }

    public String getHasNewMessage() {
        return hasNewMessage;
    }

    public boolean hasNewMessage() {
        // Throws NullPointerException if the flag was constructed or set as null.
        return hasNewMessage.equals("1") ? true : false;
    }

    public void setHasNewMessage(String hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }

    @Override
    public String toString() {
        return "MessageEvent{" +
                "todoNum=" + todoNum +
                ", hasNewMessage='" + hasNewMessage + '\'' +
                '}';
    }
}
