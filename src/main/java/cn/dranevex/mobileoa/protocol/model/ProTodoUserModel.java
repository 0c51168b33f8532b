package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/**
 * Asks for a page of the people a BPM step can be given to, filtered by a search key.
 */
public class ProTodoUserModel extends ProtTokenModel {

    private String pageIndex;
    private String pageSize;
    private String key;

    public ProTodoUserModel(Context context, String pageIndex, String pageSize, String key) {
        super(context);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.key = key;
    }
}
