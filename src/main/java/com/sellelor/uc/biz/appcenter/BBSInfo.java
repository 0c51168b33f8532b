/*
 * Holds one feed entry with its type and id, element and customized-data strings, bbs and board
 * ids, and detail access settings. The string constants name feed_type values.
 */
package com.sellelor.uc.biz.appcenter;

import java.io.Serializable;

public class BBSInfo implements Serializable {

    public static final String BBS    = "bbs";

    public static final String FORM   = "form";

    public static final String TASK   = "task";

    public static final String TASK_REPLY = "taskReply";

    public static final String TASK_AUDIT = "taskAudit";

    public static final String TASK_CLOSE = "taskClose";

    public int id;

    public String feed_type;

    public int feed_id;

    public String elements;

    public String customizedData;

    public int bbs_id;

    public int board_id;
    public int detailAuth;
    public String detailURL;
}
