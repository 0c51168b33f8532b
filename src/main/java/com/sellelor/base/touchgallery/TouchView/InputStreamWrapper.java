/*
 * Buffers an input stream and, after each bulk read, reports progress against a total length given
 * up front to an optional listener. Callers pass the expected length when constructing and attach
 * the listener before reading.
 */
package com.sellelor.base.touchgallery.TouchView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamWrapper extends BufferedInputStream {
    protected long totalLength;
    protected long bytesRead;
    protected InputStreamProgressListener progressListener;

    public InputStreamWrapper(InputStream in, int size, long length) {
        super(in, size);
        totalLength = length;
        bytesRead = 0;
    }

    /**
     * Only this bulk read counts. Progress advances by the number of bytes actually read. A
     * totalLength of 0 gives a non-finite fraction.
     */
    @Override
    public synchronized int read(byte[] buffer, int offset, int length) throws IOException {
        int count = super.read(buffer, offset, length);
        // At end of stream super.read returns -1, which is not added, yet the listener is still
        // called with the unchanged count.
        if (count > 0) bytesRead += count;
        if (progressListener != null) {
            progressListener.onProgress(1.0f * bytesRead / totalLength, bytesRead, totalLength);
        }
        return count;
    }

    public void setProgressListener(InputStreamProgressListener listener) {
        progressListener = listener;
    }

    public interface InputStreamProgressListener {
        /**
         * fraction is bytesReadsFinished divided by totalBytes, usually between 0 and 1.
         */
        void onProgress(final float fraction, final long bytesReadsFinished, final long totalBytes);
    }
}
