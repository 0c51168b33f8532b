package com.sellelor.uc.biz.conf;

/**
 * The answer to a call-out request: the party that was called (number, role, user, its party id
 * and result status), the overall call-out status and the call sequence.
 */
public class ConfCallOutResultInfo {
    public String role;
    public String phonenum;
    public int statusReslut;
    public String partyId;
    public int userId;
    public int status;
    public String callSeq;
}
