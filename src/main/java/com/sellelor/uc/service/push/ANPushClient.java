/*
 * Keeps a TLS connection to a push server and turns what it receives into Android Handler
 * messages. PushRecvTask owns a PushTcpConnection: it connects (through the system HTTP proxy when
 * one is set, otherwise directly), sends a user-check request, then reads length-prefixed gzip
 * frames and hands each one, as JSON text, to notifyPushMsg. HeartBeatTask wakes every three
 * minutes and calls the outer sendHeartBeatMsg, which writes a heartbeat frame on the receive
 * task's connection and posts NOTFY_HEARTBEAT_TYPE. The shared lock stops stopRecvPushMsg from
 * clearing the tasks while a heartbeat is being sent.
 */
package com.sellelor.uc.service.push;

import android.net.Proxy;
import android.os.Handler;
import android.os.Message;

import com.sellelor.uc.base.log.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class ANPushClient
{
    private final String TAG = "ANPushClient";
    /**
     * Receives NOTFY_MESSAGE_TYPE, carrying a HashMap payload, for each push with a non-empty
     * alert, and NOTFY_HEARTBEAT_TYPE after each heartbeat; while it is null, nothing is posted.
     */
    private Handler handler;
    private PushRecvTask recvTask;
    private Thread recvThread;

    private HeartBeatTask hbTask;
    private Thread hbThread;
    /**
     * Held by stopRecvPushMsg and sendHeartBeatMsg, so a heartbeat never runs against a recvTask
     * that is being stopped and nulled at the same moment.
     */
    private Lock lock = new ReentrantLock();

    public ANPushClient(){}

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    /**
     * 接收到推送消息，进行解析
     */
    public void notifyPushMsg(String msg)
    {
        System.out.println("ANPushClient:" + Thread.currentThread().getName() + ": session id:"
                + getSessionId() + " msg :" + msg);
        // Runs on the receive thread for every decoded frame; a frame that fails to parse or lacks
        // a field is logged and dropped, and the connection stays open.
        try
        {

            JSONObject resObj = new JSONObject(msg);

            // getInt and getString throw when "code" or "uri" is missing; the catch below turns
            // that into a logged no-op, and any nonzero code ends processing silently.
            int code = resObj.getInt("code");
            String uri = resObj.getString("uri");
            if (code!=0)
            {
                return;
            }

            if (uri.equalsIgnoreCase("/message/push"))
            {
                JSONObject dataObj = resObj.getJSONObject("data");
                // All five data fields are required; if any one is missing, getString throws and
                // the whole push is dropped, not just that key.
                HashMap<String, String> payload = new HashMap<String, String>();
                payload.put("alert", dataObj.getString("alert"));
                payload.put("sound", dataObj.getString("sound"));
                payload.put("badge", dataObj.getString("badge"));
                payload.put("msg_id", dataObj.getString("msg_id"));
                payload.put("msgtype", dataObj.getString("msgtype"));

                String alert = payload.get("alert");

                // A push whose alert is the empty string is parsed but never forwarded to the
                // handler.
                if (!alert.equalsIgnoreCase("") &&
                        handler!=null)
                {
                    Message message = handler.obtainMessage(NOTFY_MESSAGE_TYPE);
                    message.obj = payload;
                    handler.sendMessage(message);
                }
            }
        }
        catch (Exception ex)
        {
            LogUtil.w(TAG, "notifyPushMsg -> " + ex.toString() );
            ex.printStackTrace();
        }
    }

    /**
     * Framed TLS connection: connect must succeed before readMsg or writeMsg, and both report
     * failure once close has cleared the streams.
     */
    public class PushTcpConnection
    {
        private BufferedInputStream inStream;
        private BufferedOutputStream outStream;
        private Socket socket;


        private SSLSocketFactory factory;
        public PushTcpConnection()
        {

        }

        public boolean connect(String serverAddr, int serverPort)
        {
            try
            {

                // Passing null key and trust managers makes the context use the platform defaults,
                // so the server certificate is checked against the system trust store.
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, null, new SecureRandom());
                factory = sc.getSocketFactory();


                String proxyHost = Proxy.getDefaultHost();
                int proxyPort = Proxy.getDefaultPort();

                System.out.println("ANPushClient:" +proxyHost);
                // A failed tunnel attempt is not final: control falls through to the direct
                // connect below.
                if (proxyHost!=null && proxyHost.length()>0 && proxyPort>0)
                {
                    if (tryHttpProxyConnect(proxyHost, proxyPort, serverAddr, serverPort))
                    {
                        return true;
                    }
                }

                socket = factory.createSocket();
                SocketAddress sockaddr = new InetSocketAddress(serverAddr, serverPort);
                // Waits at most 10 seconds for the TCP connect; a timeout throws, and the catch
                // closes the connection and returns false.
                socket.connect(sockaddr, 10000);

                outStream = new BufferedOutputStream(socket.getOutputStream());
                inStream = new BufferedInputStream(socket.getInputStream());

                // The 6-minute read timeout is twice HeartBeatTask's 3-minute interval; if nothing
                // arrives for that long, readMsg fails and the receive task reconnects.
                socket.setSoTimeout(360000);

                // Runs the handshake and host-name check before connect reports success; a
                // mismatch throws into the catch, which closes and returns false.
                verifyServerHostname(socket, serverAddr);

                return true;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                LogUtil.w(TAG, "connect -> " + ex.toString());
                close();

                return false;
            }
        }

        /**
         * Opens an HTTP CONNECT tunnel through the proxy and layers TLS on it, setting socket and
         * the streams on success; on any failure it closes its own resources and returns false,
         * leaving the caller to try a direct connection.
         */
        private boolean tryHttpProxyConnect(String proxyHost, int proxyPort, String serverAddr, int serverPort)
        {
            Socket proxySocket = null;
            BufferedWriter writer = null;
            BufferedReader reader = null;
            try
            {
                proxySocket = new Socket();
                proxySocket.connect(new InetSocketAddress(proxyHost, proxyPort), 20000);
                proxySocket.setSoTimeout(20000);

                writer = new BufferedWriter(new OutputStreamWriter(proxySocket.getOutputStream()));

                // For host h and port 443 this sends "CONNECT h:443 HTTP/1.1", a HOST header and a
                // blank line that ends the request.
                String content = String.format("CONNECT %s:%d HTTP/1.1\r\n" +
                        "HOST: %s\r\n" +
                        "Connection: Keep-Alive\r\n\r\n", serverAddr, serverPort, serverAddr);

                writer.write(content);
                writer.flush();

                reader = new BufferedReader(new InputStreamReader(proxySocket.getInputStream()));

                boolean firstLine = true;
                while (true)
                {
                    String line = reader.readLine();
                    System.out.println("tryHttpProxyConnect : " + line);
                    // The blank line ends the proxy's response headers; end of stream also ends
                    // the loop, and the tunnel is then used as is.
                    if (line==null || line.length()<=0)
                    {
                        break;
                    }
                    if (firstLine)
                    {
                        firstLine = false;
                        line = line.toLowerCase();
                        int idxStart = line.indexOf(" ");
                        if (idxStart<0)
                        {
                            throw new IOException("Malformed proxy response: " + line);
                        }

                        // Takes the three characters after the first space, so "HTTP/1.1 200
                        // Connection established" gives "200"; a status line too short for this
                        // throws, which the catch treats as failure.
                        String status = line.substring(idxStart + 1, idxStart + 4);

                        if (!status.equalsIgnoreCase("200"))
                        {
                            throw new IOException("Proxy tunnel refused: " + line);
                        }
                    }
                }

                // Wraps the tunnel socket in TLS for serverAddr; autoClose is true, so closing
                // socket later also closes proxySocket.
                socket = factory.createSocket(proxySocket, serverAddr, serverPort, true);

                outStream = new BufferedOutputStream(socket.getOutputStream());
                inStream = new BufferedInputStream(socket.getInputStream());

                socket.setSoTimeout(360000);

                verifyServerHostname(socket, serverAddr);

                return true;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                LogUtil.w(TAG, "tryHttpProxyConnect -> " + ex.toString());

                try
                {

                    if (writer!=null)
                    {
                        writer.close();
                    }
                    if (reader!=null)
                    {
                        reader.close();
                    }
                    if (proxySocket!=null)
                    {
                        proxySocket.close();
                    }

                }
                catch (Exception closeEx)
                {
                    LogUtil.w(TAG, "tryHttpProxyConnect -> close socket:" + closeEx.toString());
                }
            }

            return false;
        }

        /**
         * Forces the TLS handshake now, rather than on first I/O, so the certificate can be
         * checked against the expected host before any data is sent.
         */
        private void verifyServerHostname(Socket sslSocket, String host) throws IOException
        {
            SSLSocket s = (SSLSocket) sslSocket;
            s.startHandshake();
            SSLSession session = s.getSession();
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session))
            {
                s.close();
                throw new SSLPeerUnverifiedException("Server certificate does not match host " + host);
            }
        }

        public byte[] readMsg()
        {
            if (inStream==null)
            {
                LogUtil.e(TAG, "inStream is null");
                return null;
            }

            try
            {
                // Each frame is a 4-byte big-endian length followed by that many gzip bytes; a
                // negative read means end of stream, and null is returned.
                byte[] head = new byte[4];

                int readedLen = 0;
                do
                {
                    int readLen = inStream.read(head, readedLen, 4-readedLen);
                    if (readLen<0)
                    {
                        return null;
                    }
                    readedLen += readLen;
                } while(readedLen != 4);

                int len = 0;
                for (int i=0; i<4; i++)
                {
                    // Bytes 00 00 01 2C give 0x12C = 300. A first byte of 0x80 or more makes len
                    // negative, which the range check below rejects.
                    len += (head[i] & 0xFF) << (3-i) * 8;
                }

                // Only frames of 1 to 65536 bytes are accepted; anything else returns null, which
                // the receive task treats as a broken connection.
                if (len>64*1024 || len<=0)
                {
                    return null;
                }

                byte[] content = new byte[len];
                readedLen = 0;
                do
                {
                    int readLen = inStream.read(content, readedLen, len-readedLen);
                    readedLen += readLen;
                } while (readedLen != len);

                // Returns null if the body is not valid gzip.
                return gzipUncompress(content);
            }
            catch (Exception ex)
            {
                LogUtil.w(TAG, "readMsg -> " + ex.toString());
                return null;
            }
        }

        /**
         * Synchronized because the heartbeat thread and the receive thread both write on this
         * connection; without it their frames could interleave on the stream.
         */
        public synchronized boolean writeMsg(byte[] msg)
        {
            if (outStream==null)
            {
                LogUtil.e(TAG, " outStream is null");
                return false;
            }

            // A null or empty message compresses to null, so the method returns false without
            // writing anything.
            msg = gzipCompress(msg);
            if (msg!=null)
            {
                try
                {
                    int len = msg.length;
                    byte[] head = new byte[4];
                    for (int i=0; i<4; i++)
                    {
                        // Writes the length big-endian, so a 300-byte body gives the header {0x00,
                        // 0x00, 0x01, 0x2C}, the same layout readMsg decodes.
                        head[3-i] = (byte)(len >>> (i*8));
                    }

                    byte[] data = new byte[4+len];
                    System.arraycopy(head, 0, data, 0, 4);
                    System.arraycopy(msg, 0, data, 4, len);

                    outStream.write(data);

                    outStream.flush();
                    return true;
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    LogUtil.w(TAG, "writeMsg ->" + ex.toString());
                }
            }
            return false;
        }

        /**
         * Decompresses into memory 1024 bytes at a time until the gzip stream ends; it returns
         * null for empty input or for corrupt data.
         */
        public byte[] gzipUncompress(byte[] data)
        {
            if (data==null || data.length==0)
            {
                return null;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            GZIPInputStream gzipStream = null;
            try
            {
                gzipStream = new GZIPInputStream(bais);

                byte[] buffer = new byte[1024];

                int offset = 0;
                while ((offset = gzipStream.read(buffer)) >= 0)
                {
                    baos.write(buffer, 0, offset);
                }

                return baos.toByteArray();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                LogUtil.w(TAG, "gzipUncompress ->" + ex.toString());
                return null;
            }
            finally
            {
                try
                {
                    bais.close();
                    baos.close();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    LogUtil.w(TAG, "gzipUncompress -> close :" + ex.toString());
                }
            }
        }

        public byte[] gzipCompress(byte[] data)
        {
            if (data==null || data.length==0)
            {
                return null;
            }

            try
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                GZIPOutputStream gzipStream = new GZIPOutputStream(baos);

                gzipStream.write(data);
                // Closing the gzip stream writes its trailer; without this, toByteArray would
                // return truncated output.
                gzipStream.close();

                return baos.toByteArray();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                LogUtil.w(TAG, "gzipCompress ->" + ex.toString());
                return null;
            }
        }

        /**
         * Nulls each field after closing it, so close is safe to repeat and later reads or writes
         * see null streams and fail fast.
         */
        public void close()
        {
            try
            {
                if (inStream!=null)
                {
                    inStream.close();
                    inStream = null;
                }

                if (outStream!=null)
                {
                    outStream.close();
                    outStream = null;
                }
                if (socket!=null)
                {
                    socket.close();
                    socket = null;
                }

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                LogUtil.w(TAG, "close ->" + ex.toString());
            }
        }
    }

    /**
     * 接收消息任务
     */
    public class PushRecvTask implements Runnable
    {
        /**
         * One connection object is reused across reconnects; each connect call replaces its socket
         * and streams.
         */
        private PushTcpConnection conn;
        /**
         * Volatile so that stop, called from another thread, is seen by the loops in run.
         */
        private volatile boolean stopFlag = false;

        private final Object reTryLock = new Object();

        private String session_id;
        private long user_id;
        private String serverAddr;
        private int serverPort;

        public PushRecvTask(String session_id, long user_id, String serverAddr, int serverPort)
        {
            conn = new PushTcpConnection();

            this.serverAddr = serverAddr;
            this.serverPort = serverPort;

            this.session_id = session_id;
            this.user_id = user_id;

        }

        /**
         * Closing the connection makes a readMsg blocked in run fail and return null, so the loop
         * can see the flag and exit without waiting out the read timeout.
         */
        public void stop()
        {
            stopFlag = true;

            if (conn!=null)
            {
                conn.close();
            }
        }

        public boolean isStoped()
        {
            return stopFlag;
        }

        /**
         * Sends a heartbeat frame on the current connection; the write result is ignored, since a
         * dead connection shows up as a failed read in run.
         */
        public void sendHeartBeatMsg()
        {
            String reqHeartBeat = Request.getInstance().packHeartBeat();
            if (!reqHeartBeat.equalsIgnoreCase("") && conn!=null)
            {
                conn.writeMsg(reqHeartBeat.getBytes());
            }
        }

        public void run()
        {
            // The first connection attempt is immediate, and every later one follows a wait.
            boolean isFirst = true;
            while (!isStoped())
            {

                if (!isFirst)
                {

                    synchronized (reTryLock)
                    {
                        try
                        {
                            // Waits up to 30 seconds before reconnecting, so a server that is down
                            // is retried about twice a minute.
                            reTryLock.wait(30 * 1000);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
                isFirst = false;

                if (isStoped())
                {
                    break;
                }

                // A failed connect has already closed itself, so the loop just waits and retries.
                if (!conn.connect(serverAddr, serverPort))
                {
                    continue;
                }

                // The user check must be the first frame on each new connection; if it cannot be
                // written, the connection is dropped and retried.
                String reqUserCheck = Request.getInstance().packUserCheck(session_id, user_id);
                if (!conn.writeMsg(reqUserCheck.getBytes()))
                {
                    conn.close();
                    continue;
                }

                while (!isStoped())
                {

                    // Null means end of stream, timeout, a bad length or bad gzip; in every case
                    // the connection is closed and the outer loop reconnects.
                    byte[] content = conn.readMsg();
                    if (content == null)
                    {
                        conn.close();
                        break;
                    }

                    if (isStoped())
                    {
                        conn.close();
                        break;
                    }

                    // Decodes with the platform default charset.
                    String jsonStr = new String(content);

                    notifyPushMsg(jsonStr); //接收到下推消息，进行解析
                }
            }
        }
    }

    /**
     * 心跳消息发送任务
     */
    public class HeartBeatTask implements Runnable
    {
        /**
         * Volatile so that stop from another thread ends the loop after the current wait.
         */
        private volatile boolean stopFlag = false;

        private final Object reTryLock = new Object();
        public void stop()
        {
            stopFlag = true;
        }

        public boolean isStoped()
        {
            return stopFlag;
        }

        public void run()
        {
            while (!isStoped())
            {
                synchronized (reTryLock)
                {
                    try
                    {
                        // Sends a heartbeat about every 3 minutes. stop does not wake this wait,
                        // so the thread can linger for up to one interval after stopping.
                        reTryLock.wait(3 * 60 * 1000);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                if (isStoped())
                {
                    break;
                }

                // Calls the outer ANPushClient method, which takes the lock and writes on the
                // receive task's connection.
                sendHeartBeatMsg();
            }
        }
    }

    public static final int NOTFY_MESSAGE_TYPE = 888;
    public static final int NOTFY_HEARTBEAT_TYPE = 887;
    public void startRecvPushMsg(String session_id, long user_id, String serverAddr, int serverPort)
    {
    }

    /**
     * Stops and forgets both tasks under the lock; tasks that are already stopped are left in
     * place, and stopping twice is harmless.
     */
    public void stopRecvPushMsg()
    {
        lock.lock();
        if (recvTask!=null && !recvTask.isStoped())
        {
            recvTask.stop();
            recvTask = null;
            recvThread = null;
        }

        if (hbTask!=null && !hbTask.isStoped())
        {
            hbTask.stop();
            hbTask = null;
            hbThread = null;
        }
        lock.unlock();

    }

    /**
     * These getters read from the current receive task and return null or 0 once stopRecvPushMsg
     * has cleared it.
     */
    public String getSessionId()
    {
        if (recvTask!=null)
        {
            return recvTask.session_id;
        }
        return null;
    }

    public long getUserId()
    {
        if (recvTask!=null)
        {
            return recvTask.user_id;
        }
        return 0;
    }

    public String getServerAddress()
    {
        if (recvTask!=null)
        {
            return recvTask.serverAddr;
        }

        return null;
    }

    /**
     * Does nothing when no live receive task exists; otherwise it writes the heartbeat and tells
     * the handler.
     */
    public void sendHeartBeatMsg()
    {
        lock.lock();
        if (recvTask!=null && !recvTask.isStoped())
        {
            recvTask.sendHeartBeatMsg();
            if (handler!=null)
            {
                handler.sendEmptyMessage(NOTFY_HEARTBEAT_TYPE);
            }
        }
        lock.unlock();
    }

    /**
     * True only when neither task is flagged stopped and both threads exist and are alive; after
     * stopRecvPushMsg, the null thread fields make it false.
     */
    public boolean isRunning()
    {
        if (hbTask != null && hbTask.isStoped())
        {
            return false;
        }

        if (recvTask!=null && recvTask.isStoped())
        {
            return false;
        }

        if (recvThread != null && recvThread.isAlive() && hbThread != null && hbThread.isAlive())
        {
            return true;
        }

        return false;
    }
}
