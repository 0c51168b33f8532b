/*
 * Sends and receives data for one native channel over HttpURLConnection, with an upstream side
 * ("Us") that streams a request body and a downstream side ("Ds") whose response body is read on a
 * background thread. Both sendRequestUs and sendRequestDs open a new connection into the single
 * tunnel field, so whichever ran last owns it. The channel handle travels into every UsPacket,
 * DsTask and ResponseReceiver callback so results reach the native side. Public calls return int
 * codes: 0 for success, 5 for I/O errors, 10005 for a malformed URL, 10009 for other exceptions,
 * and 11 for a downstream status other than 200.
 */
package com.sellelor.uc.base.channel;

import com.sellelor.uc.base.log.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

@SuppressWarnings("unused")
public class HttpChannel {
    private static final String TAG = "HttpChannel";
    /**
     * Set from the integer type, where unknown codes become HTTP.
     */
    private NetConnectProtocolType protocol;
    private String host;
    private int port;

    /**
     * Shared by both directions and cleared by disconnectUs, disconnectDs and unInit.
     */
    private HttpURLConnection tunnel;

    /**
     * Created on the first writeDataUs and reused for later writes until disconnectUs clears it.
     */
    private BufferedOutputStream usStream;
    /**
     * Buffered response body, created once by startReadDsStream and cleared by disconnectDs.
     */
    private InputStream dsStream;

    private ResponseReceiver.DsTask dsTask;
    /**
     * Opaque handle passed unchanged to packets, the reader thread and every callback.
     */
    private long channel;

    /**
     * Request headers are taken from the map passed to each send call, not from this field.
     */
    private Map<String, String> options;


    public HttpChannel(int type, long channel) {
        protocol = NetConnectProtocolType.valueOf(type);
        this.channel = channel;
    }

    public void init() {
        LogUtil.d(TAG, "init");
    }

    public void setConfigOption(Map<String, String> options) {
        this.options = options;
        LogUtil.d(TAG, "setConfigOption");
    }

    /**
     * Only records host and port and reports true, because the real connection is opened later
     * from the full URL in sendRequestUs.
     */
    public boolean connectUs(String szHost, int nPort) {
        LogUtil.i(TAG, "connectUs->szHost = %s, nPort = %d", szHost, nPort);
        this.host = szHost;
        this.port = nPort;
        return true;
    }

    public int sendRequestUs(String lpcszRequestUrl, int nMethod, Map<String, String> options
            , byte data[], int dataLen, int nTimeout) {
        LogUtil.i(TAG, "sendRequestUs->requestUrl = %s, method = %d, timeOut = %d"
                , lpcszRequestUrl, nMethod, nTimeout);
        try {
            URL url = new URL(lpcszRequestUrl);
            tunnel = (HttpURLConnection) url.openConnection();
            // Method code 1 gives POST and any other value gives GET; nTimeout is the connect
            // timeout in milliseconds.
            tunnel.setRequestMethod(HttpMethod.valueOf(nMethod).getMethod());
            tunnel.setConnectTimeout(nTimeout);
            tunnel.setUseCaches(false);
            tunnel.setDoInput(true);
            tunnel.setDoOutput(true);
            // Declares a fixed body length of 1024 * 1024 = 1048576 bytes, so the body is streamed
            // rather than buffered in memory.
            tunnel.setFixedLengthStreamingMode(1024 * 1024);
            RequestSender.setConnectParams(tunnel, options);
            // The write itself runs on the pool, so a result of 0 only means the first packet was
            // queued.
            int result = writeDataUs(data, dataLen);
            LogUtil.d(TAG, "sendRequestUs->send requestUs successful");
            return result;
        } catch (MalformedURLException e) {
            LogUtil.e(TAG, "sendRequestUs->exception: %s", e.getMessage());
            return 10005;
        } catch (IOException e) {
            LogUtil.e(TAG, "sendRequestUs->exception: %s", e.getMessage());
            return 5;
        } catch (Exception e) {
            LogUtil.e(TAG, "sendRequestUs->exception: %s", e.getMessage());
            return 10009;
        }
    }

    /**
     * Needs a tunnel from sendRequestUs; without one the null dereference falls into the generic
     * catch and returns 10009. Returns 0 once a packet is queued and -1 for a null or zero-length
     * array.
     */
    public int writeDataUs(byte data[], int dataLen) {
        LogUtil.d(TAG, "writeDataUs->data = %d", dataLen);
        try {
            if (usStream == null) {
                usStream = new BufferedOutputStream(tunnel.getOutputStream());
            }

            if (data != null && data.length > 0) {
                // dataLen is not checked here; UsPacket.write clamps it to the array length.
                UsPacket packet = new UsPacket(usStream, data, dataLen, channel);
                RequestSender.sendData(packet);
                return 0;
            } else {
                LogUtil.w(TAG, "writeData->data is null or empty, data = %s", new Object[]{data});
            }
            return -1;

        } catch (IOException e) {
            LogUtil.e(TAG, "writeDataUs->io exception: %s", e.getMessage());
            return 5;
        } catch (Exception e) {
            LogUtil.e(TAG, "writeDataUs->exception: ", e);
            return 10009;
        }
    }

    /**
     * Asking for the input stream makes HttpURLConnection finish the request and read the
     * response; an IOException is only printed.
     */
    private void testInputStream() {
        try {
            tunnel.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stream is closed before the connection so buffered bytes are flushed first. Nulling it
     * makes the next writeDataUs open a stream on the new connection instead of reusing one bound
     * to the old one.
     */
    public void disconnectUs() {
        LogUtil.d(TAG, "disconnectUs");
        if (usStream != null) {
            try {
                usStream.close();
            } catch (Exception e) {
            }

            usStream = null;
        }
        if (tunnel != null) {
            tunnel.disconnect();
            tunnel = null;
        }

        System.gc();
    }

    /**
     * Like connectUs, this only records host and port.
     */
    public boolean connectDs(String szHost, int nPort) {
        LogUtil.i(TAG, "connectUs->szHost = %s, nPort = %d", szHost, nPort);
        this.host = szHost;
        this.port = nPort;
        return true;
    }

    /**
     * Sends no body (doOutput is not set), connects explicitly, and uses a fixed read timeout of
     * 20000 ms. readResponse hands the status and headers to the native side, and only a 200
     * response starts the reader thread and returns 0. Any other status returns 11.
     */
    public int sendRequestDs(String lpcszRequestUrl, int nMethod, Map<String, String> hdrParams, int nTimeout) {
        LogUtil.i(TAG, "sendRequestDs->requestUrl = %s, method = %d, timeOut = %d"
                , lpcszRequestUrl, nMethod, nTimeout);
        try {
            URL url = new URL(lpcszRequestUrl);
            tunnel = (HttpURLConnection) url.openConnection();
            tunnel.setRequestMethod(HttpMethod.valueOf(nMethod).getMethod());
            tunnel.setConnectTimeout(nTimeout);
            tunnel.setReadTimeout(20000);//20s
            tunnel.setUseCaches(false);
            tunnel.setDoInput(true);

            RequestSender.setConnectParams(tunnel, hdrParams);
            tunnel.connect();
            int responseCode = ResponseReceiver.readResponse(tunnel, channel);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                startReadDsStream();
                LogUtil.d(TAG, "sendRequestDs->send requestDs successful");
                return 0;
            }

        } catch (MalformedURLException e) {
            LogUtil.e(TAG, "sendRequestDs->exception: %s", e.getMessage());
            return 10005;
        } catch (IOException e) {
            LogUtil.e(TAG, "sendRequestDs->exception: %s", e.getMessage());
            return 5;
        } catch (Exception e) {
            LogUtil.e(TAG, "sendRequestDs->exception: %s", e.getMessage());
            return 10009;
        }
        return 11;
    }

    /**
     * A non-null dsStream is reused, so disconnectDs must clear it before a new connection is
     * read. A still-running earlier reader is interrupted before a new DsTask starts on the
     * stream.
     */
    private void startReadDsStream() throws IOException {
        LogUtil.d(TAG, "startReadDsStream-> read ...");
        if (dsStream == null) {
            dsStream = new BufferedInputStream(tunnel.getInputStream());
        }
        if (dsTask != null && dsTask.isAlive()) {
            dsTask.interrupt();
        }
        dsTask = new ResponseReceiver.DsTask(dsStream, channel);
        dsTask.start();
    }

    /**
     * Logs and reports 0 without sending anything.
     */
    public int writeDataDs(byte data[], int dataLen) {
        LogUtil.w(TAG, "writeDataDs-> dataLen = %d", dataLen);
        return 0;
    }

    /**
     * The stop flag ends the reader loop at its next check; the stream is then closed, and close
     * errors are ignored.
     */
    public void disconnectDs() {
        LogUtil.d(TAG, "disconnectDs");
        if (dsTask != null) {
            dsTask.setStopFlag(true);
            dsTask = null;
        }
        if (dsStream != null) {
            try {
                dsStream.close();
            } catch (Exception e) {
            }
            dsStream = null;
        }

        if (tunnel != null) {
            tunnel.disconnect();
            tunnel = null;
        }

        System.gc();
    }

    /**
     * Always returns false.
     */
    public boolean isConnected() {
        LogUtil.d(TAG, "isConnected->");
        return false;
    }

    /**
     * disconnectDs runs first and already disconnects and clears the shared tunnel, so
     * disconnectUs then only closes usStream.
     */
    public void unInit() {
        if (dsTask != null && dsTask.isAlive()) {
            dsTask.interrupt();
            dsTask = null;
        }
        disconnectDs();
        disconnectUs();
        LogUtil.d(TAG, "unInit");
    }


}
