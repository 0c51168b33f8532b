/*
 * Holds one upstream write: the target stream, the bytes, the length and the channel. write()
 * writes and flushes once and reports failures through onErrorCallBack: 10003 for a missing
 * stream, 5 for I/O errors and 10009 otherwise.
 */
package com.sellelor.uc.base.channel;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;

class UsPacket {
    private static final String TAG = "UsPacket";

    public BufferedOutputStream os;
    public byte data[];
    public int dataLen;
    public long channel;
    /**
     * A null array is rejected here, but a null stream is only reported later by write().
     */
    public UsPacket(BufferedOutputStream os, byte[] data, int dataLen, long channel) {
        if(data == null){
            throw  new NullPointerException("data can't be null");
        }
        this.os = os;
        this.data = data;
        this.dataLen = dataLen;
        this.channel = channel;
    }

    public void write(){

        if(os == null ){
            LogUtil.e(TAG, "run->UsPacket.os stream is null");
            ResponseReceiver.onErrorCallBack(10003L, "UsPacket.osstream is null", channel);
            return;
        }
        try {
            // A length of 0 or below, or one past the array, sends the whole array: with 10 bytes,
            // a dataLen of 20 writes 10 and a dataLen of 4 writes 4.
            dataLen = (dataLen > 0 && dataLen <= data.length)? dataLen : data.length;
            os.write(data,0, dataLen);
            os.flush();

            LogUtil.d(TAG, "write->write data success, len = %d", dataLen);
            LogUtil.i(TAG, "write->write data: %s", StringUtil.bytesToHexString(data));
        }catch (IOException e){
            LogUtil.e(TAG, "write->io exception: %s", e.getLocalizedMessage());
            ResponseReceiver.onErrorCallBack(5L, e.getMessage(), channel);
        }catch (Exception e){
            LogUtil.e(TAG, "write->exception: %s", e.getLocalizedMessage());
            ResponseReceiver.onErrorCallBack(10009L, e.getMessage(), channel);
        }finally {
            // Clearing the fields makes a second write() find os null and report 10003.
            os = null;
            data = null;
        }
    }
}
