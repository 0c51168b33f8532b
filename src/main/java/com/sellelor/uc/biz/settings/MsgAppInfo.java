/*
 * Serializable record of a message app's id, name and site id.
 */
package com.sellelor.uc.biz.settings;

import java.io.Serializable;

public class MsgAppInfo implements Serializable {
    
    public long appId;
    
    public String appName;
    
    public int siteId;
}
