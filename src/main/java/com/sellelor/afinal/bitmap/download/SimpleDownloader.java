package com.sellelor.afinal.bitmap.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fetches the bytes of an image url for FinalBitmap. Subclasses replace the http fetch {@link #getFromHttp(String)}.
 * A fetch that failed for good ({@link #recordFailure(String, int, boolean)} with retry false) is not tried
 * again: its url gets null at once.
 */
public class SimpleDownloader {
    /** failure reason: the file is missing or larger than the size limit */
    public static final int REASON_NOT_AVAILABLE = 3;

    /** largest accepted file size in bytes */
    protected int maxFileSize = Integer.MAX_VALUE;

    private final Set<String> failedUrls = Collections.synchronizedSet(new HashSet<String>());

    /**
     * @return the image bytes, or null
     */
    public byte[] download(String urlString) {
        if (urlString == null || failedUrls.contains(urlString)) {
            return null;
        }
        return getFromHttp(urlString);
    }

    public void updateMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    /**
     * Plain http GET of the url.
     */
    protected byte[] getFromHttp(String urlString) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlString).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                recordFailure(urlString, REASON_NOT_AVAILABLE, false);
                return null;
            }
            if (connection.getContentLength() > maxFileSize) {
                recordFailure(urlString, REASON_NOT_AVAILABLE, false);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8 * 1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                if (out.size() > maxFileSize) {
                    recordFailure(urlString, REASON_NOT_AVAILABLE, false);
                    return null;
                }
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Records a failed fetch of the url.
     *
     * @param reason why it failed
     * @param retry  false: the url is not fetched again
     */
    protected void recordFailure(String urlString, int reason, boolean retry) {
        if (retry) {
            failedUrls.remove(urlString);
        } else {
            failedUrls.add(urlString);
        }
    }
}
