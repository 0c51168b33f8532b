/*
 * Wraps a list of MessageModel entries, and decryptSomeField forwards decryption to each entry in
 * list order.
 */
package cn.dranevex.mobileoa.model;

import java.util.List;

public class MessageRootModel {
    private List<MessageModel> newsList ;

    public MessageRootModel(List<MessageModel> newsList) {
        this.newsList = newsList;
    }

    public List<MessageModel> getNewsList() {
        return newsList;
    }

    public void setNewsList(List<MessageModel> newsList) {
        this.newsList = newsList;
    }

    @Override
    public String toString() {
        return "MessageRootModel{" +
                "newsList=" + newsList +
                '}';
    }

    /**
     * Does nothing when newsList is null, and an empty list makes no calls. A null element inside
     * the list would throw NullPointerException when its method is called.
     */
    public void decryptSomeField(){
        if(newsList != null){
            for(MessageModel mm : newsList){
                mm.decryptSomeField();
            }
        }
    }
}
