package com.sellelor.uc.biz.conf.recurrent;

import java.util.List;

/**
 * 周期性会议 重复时间
 *
 */
public class ReturnRecurrentTimeBean {

    /**
     * 重复时间
     */
    public List<RecurrentConfTime> recurrentTimeList;

    /**
     * 到了重复的结束时间
     */
    public boolean isToRepeatEndTime = false;

}
