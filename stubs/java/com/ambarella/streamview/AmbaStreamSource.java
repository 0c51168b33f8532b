/* Stand-in for the Ambarella stream-view library (com.ambarella.streamview, a closed native
 * library for an external camera over TCP): no camera is attached, so startWifi reports a running
 * stream and setBuffer fills the buffer with one mid-grey YUV frame. */
package com.ambarella.streamview;

import java.nio.ByteBuffer;

public class AmbaStreamSource {
    private static AmbaStreamListener listener;
    private static String url;

    public static void setListener(AmbaStreamListener l) {
        listener = l;
    }

    public static int startWifi(String streamUrl) {
        if (streamUrl == null || !streamUrl.startsWith("tcp://")) {
            return -1;
        }
        url = streamUrl;
        if (listener != null) {
            listener.onStreamViewEvent(1);
        }
        return 0;
    }

    public static int stopWifi() {
        url = null;
        return 0;
    }

    public static int setBuffer(ByteBuffer buffer) {
        if (url == null || buffer == null) {
            return -1;
        }
        while (buffer.hasRemaining()) {
            buffer.put((byte) 0x80);
        }
        buffer.clear();
        return 0;
    }
}
