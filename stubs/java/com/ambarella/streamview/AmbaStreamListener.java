/* Stand-in for the Ambarella stream-view library (com.ambarella.streamview, a closed native
 * library for an external camera over TCP): the listener it calls. */
package com.ambarella.streamview;

public interface AmbaStreamListener {
    void testReceive(byte[] buffer);

    /** 1: the stream runs and frames are written into the buffer given to setBuffer. */
    void onStreamViewEvent(int event);
}
