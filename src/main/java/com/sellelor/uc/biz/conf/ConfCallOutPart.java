package com.sellelor.uc.biz.conf;

/**
 * A party to call out into a conference: the phone number to dial, its conference role and the
 * user it belongs to.
 */
public class ConfCallOutPart {
    public String phonenum;
    public String role;
    public int userId;
}
