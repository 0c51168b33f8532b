package com.sellelor.uc.biz.call;

import java.io.Serializable;

/**
 * One sound recording of a phone call: its length in seconds (text, as the PBX record list gives
 * it) and the time it was stored.
 */
public class SoundRecordBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String record_ms;
    public String insert_time;
}
