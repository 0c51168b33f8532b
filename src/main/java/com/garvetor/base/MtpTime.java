/*
 * Date-time that prints as HH:mm:ss and is streamed as one int from getTime, read back through
 * setTime.
 */
package com.garvetor.base;

import java.text.SimpleDateFormat;

/**
 * 一个仅仅关注时间的简单类
 */
public class MtpTime extends  MtpDateTime {

    @Override
    public String toString(){
        return (new SimpleDateFormat("HH:mm:ss")).format(moment);
    }

    @Override
    public void serializeFrom(MtpByteStream stream) {
        this.setTime(stream.readInt());
    }

    @Override
    public void serializeTo(MtpByteStream stream) {
        stream.writeInt(this.getTime());
    }
}
