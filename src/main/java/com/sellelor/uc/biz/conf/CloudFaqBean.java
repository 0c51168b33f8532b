package com.sellelor.uc.biz.conf;

import java.util.ArrayList;

/**
 * A conference that the cloud assistant (/cloud/faq) read out of a question: subject, place,
 * start (seconds), duration (seconds) and the ids of the people to invite.
 */
public class CloudFaqBean {
    public String subject;
    public String location;
    public long startTime;
    public int duration;
    public ArrayList<Integer> attenedList = new ArrayList<Integer>();
}
