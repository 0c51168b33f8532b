/*
 * Records one excluded day of a recurring conference, identified by eventId. Two exclusions are
 * equal when they belong to the same event and fall on the same day, whatever the time of day.
 * hashCode uses only eventId, which keeps it consistent with that equality.
 */
package com.sellelor.uc.biz.conf.recurrent;

import com.sellelor.uc.base.util.DateUtil;

import java.io.Serializable;

public class RecurrentConfExclude implements Serializable {
    private static final long serialVersionUID = -1331448755243125872L;
    public int id;
    public long eventId;//外键
    public long excludeDate; // 排除日期

    public RecurrentConfExclude() {

    }

    public RecurrentConfExclude(long eventId, long excludeDate) {
        this.eventId = eventId;
        this.excludeDate = excludeDate;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        
        if(getClass() != o.getClass()){
            return false;
        }
        
        RecurrentConfExclude cr = (RecurrentConfExclude)o;
        
        if(eventId != cr.eventId){
        	return false;
        }
    	
        // excludeDate is in seconds and is scaled to milliseconds for the same-day check.
        if(DateUtil.isSameDayOfMillis(excludeDate*1000, cr.excludeDate*1000)){
        	return true;
        }
        
        return false;
    }

    /**
     * Only eventId is hashed, since excludes on the same day with different times are equal.
     */
    @Override
    public int hashCode() {
        return (int) (eventId ^ (eventId >>> 32));
    }

    @Override
    public String toString() {
        return "RecurrentConfExclude{ excludeDate=" + excludeDate + "}";
    }

}
