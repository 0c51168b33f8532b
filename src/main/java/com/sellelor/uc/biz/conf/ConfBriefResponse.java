package com.sellelor.uc.biz.conf;

import java.util.List;

/**
 * A brief list answer: the server time of the answer (the next change query starts there) and the
 * briefs.
 */
public class ConfBriefResponse {
    public long curServerTime;
    public List<ConfBriefBean> confBriefBeanList;
}
