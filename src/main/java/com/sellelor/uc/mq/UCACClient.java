/*
 * Keeps the client's link to the UCAS server over HTTP. One background thread holds a long-lived
 * GET stream and hands each received line to the message processor. A second thread batches
 * outgoing thrift messages, deflates them, POSTs them and reports an ack for each message. The
 * static channelState (0 disconnected, 1 connecting, 2 ready) is written through
 * updateChannelState, and sendMsg queues a message only while it is 2 and the deliver thread runs.
 * startUCAC creates whichever thread is missing or stopped, releaseUCAC marks the channel down and
 * stops both, and processNetworkChange calls one or the other as the network comes and goes.
 */
package com.sellelor.uc.mq;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;
import com.sellelor.uc.biz.conf.TripRemindMgr;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.biz.settings.SystemInit;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.biz.settings.UserMgr;
import com.sellelor.uc.event.impl.AudioChatImpl;
import com.sellelor.uc.mq.msgprocessor.MessageProcessor;
import com.sellelor.uc.mq.msgsender.MessageDeliver;
import com.sellelor.uc.service.NotifyService;
import com.sellelor.uc.thrift.PresenceType;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

public class UCACClient {
    private static final String TAG = "UCACClient";
    /**
     * Guards creating, replacing and clearing recvTask and deliverTask, so startUCAC and
     * releaseUCAC on different threads never leave two live tasks of one kind behind these fields.
     */
    private static Lock lock = new ReentrantLock();
    private static MessageRecvTask recvTask = null;
    private static MessageDeliverTask deliverTask = null;
    // 0: disconnected, 1: connecting, 2: ready
    private static volatile int channelState = 0;
    /**
     * Zero means no disconnect has been recorded since reset; updateChannelState fills it from
     * SessionMgr on each change to 0 and reads it on the next change to 2 to tell a first
     * connection from a reconnect.
     */
    private static volatile long syncOfflineStartTime = 0l;
    /**
     * Wall-clock milliseconds of the most recent change to state 2, returned by
     * getLastOnlineTimestamp.
     */
    private static volatile long syncOnlineStartTime = 0l;


    /**
     * A running receive task is kept and only its retry count is cleared, so repeated calls never
     * open a second stream. A task that has stopped (more than 10 failed connects, a not-logged-in
     * result, or stop) is replaced by a fresh one on a new thread. The deliver task is likewise
     * recreated only when absent or stopped.
     */
    public static void startUCAC() {
        LogUtil.i(TAG, "startUCAC->start");
        lock.lock();
        NetworkUtil.trustAllHosts();
        if (recvTask == null || recvTask.isStoped()) {
            recvTask = new MessageRecvTask();
            Thread rt = new Thread(recvTask);
            rt.start();
            LogUtil.i(TAG, "startUCAC->start recv task");
        } else {
            recvTask.resetRetrys();
        }

        if (deliverTask == null || deliverTask.isStoped()) {
            deliverTask = new MessageDeliverTask();
            Thread ht = new Thread(deliverTask);
            ht.start();
            LogUtil.i(TAG, "startUCAC->start deliver task");
        }
        lock.unlock();
        LogUtil.i(TAG, "startUCAC->end");
    }

    /**
     * The state goes to 0 before the tasks are stopped, because a stopped receive task no longer
     * reports state changes itself. stop only sets flags and wakes waits, so a thread blocked in a
     * network read ends once that read returns or times out. Clearing the fields makes the next
     * startUCAC build new tasks.
     */
    public static void releaseUCAC() {
        LogUtil.i(TAG, "releaseUCAC->start");
        updateChannelState(0);
        lock.lock();
        if (recvTask != null) {
            recvTask.stop();
            recvTask = null;
        }

        if (deliverTask != null) {
            deliverTask.stop();
            deliverTask = null;
        }
        lock.unlock();
        LogUtil.i(TAG, "releaseUCAC->end");
    }

    public static int getChannelState() {
        return channelState;
    }

    public static void updateChannelState(int state) {
        // Synchronizing on the TAG string constant gives every caller one shared monitor, so
        // transitions and their side effects run one at a time.
        synchronized (UCACClient.TAG) {
            channelState = state;
            LogUtil.i(TAG, "updateChannelState->current ucas connection state: %d", state);
            BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.connState"));
            // Entering ready announces online presence, sends a heartbeat at once and ends and
            // restarts the heartbeat timer, so the heartbeat schedule counts from this connection.
            if (channelState == 2) {
                MessageDeliver.sendStatusMessage(PresenceType.Online, ""); // send online msg
                MessageDeliver.sendHeatMessage(); // send heat msg

                // restart the heartbeat timer
                Context ctxt = MyApplication.getInstance().getApplicationContext();
                TimerUtil.endHeatbeatTask(ctxt);
                TimerUtil.startHeatbeatTask(ctxt);

                syncOnlineStartTime = System.currentTimeMillis();

                ConferenceMgrImpl.getInstance().updateConfLocalUpdateTime();

                AudioChatImpl.notifyLastCallInvite(MyApplication.getInstance().getAppUserId());

                SystemInit.processFsSecurity();

                // Zero here means no offline time was captured, so this counts as the first
                // connection. Otherwise trip reminders and session sync flags are cleared, so they
                // are rebuilt after the reconnect broadcast.
                if (syncOfflineStartTime <= 0) {
                    // first connection: no offline time recorded yet
                    BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.ucas.first.connect"));
                } else {
                    TripRemindMgr.getInstance().clearRemindInfos();
                    SessionMgr.getInstance().clearSyncFlag();
                    BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.ucasReconnect"));
                }
            } else if (channelState == 0) {
                // Captured on every disconnect, including the one releaseUCAC reports, so the next
                // ready state is handled as a reconnect unless SessionMgr returns 0 or reset runs
                // first.
                syncOfflineStartTime = SessionMgr.getInstance().getOfflineStartTime();
            }
        }
    }

    public static long getLastOnlineTimestamp() {
        return syncOnlineStartTime;
    }

    /**
     * After this the next change to state 2 sends the first-connect broadcast instead of the
     * reconnect path.
     */
    public static void reset() {
        syncOfflineStartTime = 0l;
    }
    /**
     * Queues a thrift message for delivery.
     * @return 1 if the message was queued, -1 if the channel is not ready
     */
    public static int sendMsg(byte[] msgbyte, int datalen, int msgid) {
        // Fast path: the message joins the deliver queue and the ack arrives later through
        // onMessageSend.
        if (channelState == 2 && deliverTask != null && !deliverTask.isStoped()) {
            deliverTask.pushMsg(msgbyte, datalen, msgid);
            return 1;
        }
        // User id in the high 32 bits, message id in the low 32; user 7 and msgid 3 give 7<<32 | 3
        // = 30064771075.
        long uMsgId = ((long) MyApplication.getInstance().getAppUserId() << 32 | (long) msgid);
        // Only messages MessageSender reports as in flight are failed here; -1 is returned either
        // way.
        if (MessageSender.isMsgSending(uMsgId)) {
            LogUtil.w(TAG, "sendMsg->ucas not connected, send failure, msgId = %d", msgid);
            MessageSender.notifyFailTask(uMsgId);
        }
        return -1;
    }

    /**
     * The ack lists are handed to the message thread pool, so the deliver thread can go on to the
     * next batch without waiting. Both lists null means nothing to report.
     */
    public static void onMessageSend(List<MessageAck> succList, List<MessageAck> failList) {
        if (succList != null || failList != null) {
            LogUtil.i(TAG, "sendCallBack->receive successList->count = %d, failList->count = %d", (succList != null ? succList.size() : 0), (failList != null ? failList.size() : 0));
            ThreadPool.executeAsyncTask(new AckProcessTask(succList, failList), ThreadPool.MSG_THREAD_POOL);
        }
    }

    /**
     * One instance runs per deliver thread. Producers call pushMsg, and run drains the queue up to
     * five messages at a time. messages is guarded by sendlock, and waiteLock is used only to
     * sleep and wake the run loop.
     */
    static class MessageDeliverTask implements Runnable {
        /**
         * Static, so every instance, including one that replaces a stopped task, shares this lock.
         */
        private static Lock sendlock = new ReentrantLock();
        private volatile boolean stopFlag = false;
        private final Object waiteLock = new Object();
        private List<DeliverMessage> messages = new ArrayList<DeliverMessage>();
        private String serverURL = null;

        public void stop() {
            stopFlag = true;
            notifyContinue();
        }

        public boolean isStoped() {
            return stopFlag;
        }

        @Override
        public void run() {
            List<DeliverMessage> tmpMsgs = new ArrayList<DeliverMessage>();
            // Each pass packs one batch, posts it and reports an ack for every message in it,
            // success or failure.
            while (!stopFlag) {
                tmpMsgs.clear();
                byte[] tdata = getDeliverData(tmpMsgs); // null when the queue is empty or packing failed
                if (tdata == null) {
                	// Emptiness is checked again inside the waiteLock monitor. notifyContinue
                	// needs the same monitor, so a push made after this check cannot notify until
                	// wait has released it, and its wakeup is not lost. The 5-minute limit bounds
                	// the sleep even with no pushes.
                	synchronized (waiteLock) {
                		try {
                		    sendlock.lock();
                		    boolean empty = messages.isEmpty();
                		    sendlock.unlock();
                		    if (!stopFlag && empty) {
        					    waiteLock.wait(300000); // wait up to 5 min
                		    }
        				} catch (InterruptedException e) {
        				}
                	}
                    continue;
                }

                List<MessageAck> succList = new ArrayList<MessageAck>();
                List<MessageAck> failList = new ArrayList<MessageAck>();

                // post the batch to the server
                String response = send(tdata);
                // null means every attempt failed. An empty string (no network or no login) is not
                // null: it fails JSON parsing below, and the count check then puts every message
                // of the batch in failList.
                if (response == null) {
                    //send msg to all failed
                    for (int i = 0; i < tmpMsgs.size(); i++) {
                        // Only the message id is known for these acks, so every other field is
                        // zero.
                        MessageAck one = new MessageAck(0, 0, tmpMsgs.get(i).msgId, 0, 0, 0);
                        failList.add(one);
                    }
                    UCACClient.onMessageSend(succList, failList);
                    continue;
                }

                LogUtil.i(TAG, "send->response: %s", response);
                try {
                    JSONObject responseJSONObj = new JSONObject(response);
                    getResponseList(responseJSONObj.getJSONArray("success_data"), succList);
                    getResponseList(responseJSONObj.getJSONArray("failed_data"), failList);
                } catch (Exception e) {
                    LogUtil.e(TAG, "MessageDeliverTask->getResponseList error: %s", e.getMessage());
                } finally {
                    //检查是否有未得到确认的消息
                    boolean checked = (succList.size() + failList.size()) == tmpMsgs.size();
                    if (!checked) {
                        LogUtil.e(TAG, "MessageDeliverTask->Response decod error: %s", response);
                        //清空failList，确保succList和failList的消息总数为tmpMsgs的消息总数
                        failList.clear();
                        //tmpMsgs中不在succList里的消息加入failList
                        for (int i = 0; i < tmpMsgs.size(); i++) {
                            int msgID = tmpMsgs.get(i).msgId;
                            boolean find = false;
                            for (int j = 0; j < succList.size(); j++) {
                                MessageAck ack = succList.get(j);
                                if (ack.msgId == msgID) {
                                    find = true;
                                    break;
                                }
                            }
                            if (!find) {
                                //找不到，加入failList
                                MessageAck one = new MessageAck(0, 0, msgID, 0, 0, 0);
                                failList.add(one);
                            }
                        }
                    }
                }
                UCACClient.onMessageSend(succList, failList);
            }
            // Set on leaving the loop as well, so isStoped holds once the thread ends for any
            // reason.
            stopFlag = true;
        }

        /**
         * Packing reads buffer.length; length is carried along but not used for framing.
         */
        class DeliverMessage {
            public byte[] buffer;
            public int length;
            public int msgId;

            public DeliverMessage(byte[] msg, int length, int msgid) {
                this.msgId = msgid;
                this.buffer = msg;
                this.length = length;
            }
        }

        /**
         * The array is stored as given; the notify wakes the run loop if it sleeps on an empty
         * queue.
         */
        public void pushMsg(byte[] msg, int length, int msgId) {
            sendlock.lock();
            messages.add(new DeliverMessage(msg, length, msgId));
            sendlock.unlock();
            notifyContinue();
        }

        /**
         * Only the run loop waits on waiteLock, so a single notify is enough.
         */
        private void notifyContinue() {
        	synchronized (waiteLock) {   
	        	try {
					waiteLock.notify();
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        }

        /**
         * The default Deflater writes the zlib format at best compression. The result is null on
         * any error, and getDeliverData then returns null, which the run loop treats like an empty
         * queue. end releases the deflater's native memory on every path.
         */
        private byte[] compressData(byte[] data) {
            byte[] output;

            Deflater compresser = new Deflater();
            ByteArrayOutputStream bos = null;
            try {
                compresser.setLevel(Deflater.BEST_COMPRESSION);
                compresser.setInput(data, 0, data.length);
                compresser.finish();
                byte[] buf = new byte[1024];
                bos = new ByteArrayOutputStream();
                while (!compresser.finished()) {
                    int i = compresser.deflate(buf);
                    bos.write(buf, 0, i);
                }
                output = bos.toByteArray();
            } catch (Exception e) {
                output = null;
                LogUtil.e(TAG, "MessageDeliverTask->compressData error: %s", e.getMessage());
            } finally {
                compresser.end();
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
            return output;
        }

        /**
         * Up to five messages are removed from the head of the queue under sendlock and appended
         * to deliverMsgs. Each is framed as a 4-byte little-endian length followed by its bytes,
         * and the whole block is compressed. For example, lengths 10 and 300 give dataLen 318, and
         * the header for 300 is bytes 2C 01 00 00.
         */
        private byte[] getDeliverData(List<DeliverMessage> deliverMsgs) {
            byte[] data = null;
            try {
                sendlock.lock();
                if (messages.size() <= 0) {
                    // The early return still runs the finally block, so sendlock is released.
                    return null;
                }


                //如果待发送队列不为空，则取最多5条消息
                int numTemp = 0, dataLen = 0;
                int maxmsg = 5;
                int sendCnt = 0;
                Iterator<DeliverMessage> it = messages.iterator();
                while (it.hasNext() && sendCnt < maxmsg) {
                    sendCnt++;
                    DeliverMessage tmpMsg = it.next();
                    deliverMsgs.add(tmpMsg);
                    // The 4 counts the length prefix written before each message.
                    dataLen += tmpMsg.buffer.length + 4; //加上表示长度的4字节
                    it.remove();
                }

                //将最多5条消息打包成一个发送消息体
                data = new byte[dataLen];
                int offset = 0;
                for (int i = 0; i < deliverMsgs.size(); i++) {
                    DeliverMessage msgdata = deliverMsgs.get(i);
                    numTemp = msgdata.buffer.length;
                    data[offset++] = (byte) (numTemp & 0xff);
                    data[offset++] = (byte) ((numTemp >> 8) & 0xff);
                    data[offset++] = (byte) ((numTemp >> 16) & 0xff);
                    data[offset++] = (byte) ((numTemp >> 24) & 0xff);
                    System.arraycopy(msgdata.buffer, 0, data, offset, msgdata.buffer.length);
                    offset += msgdata.buffer.length;
                }
                data = compressData(data);
            } catch (Exception e) {
                data = null;
                LogUtil.e(TAG, "MessageDeliverTask->popDeliverData error: %s", e.getMessage());
            } finally {
                sendlock.unlock();
            }
            return data;
        }

        /**
         * Makes up to two attempts while the task is not stopped. It returns the body on HTTP 200,
         * "" when there is no network or no logged-in user, and null when every attempt fails or
         * no fallback IP is set. serverURL is cached for the task's lifetime.
         */
        private String send(byte[] data) {
            String responseJSONString = "";
            int retry = 2;
        	while (!stopFlag && (retry > 0)) {
                retry--;
                HttpURLConnection huc = null;
	            DataOutputStream outStream = null;
	            BufferedReader inStream = null;
	            try {
	                try {
	                    Context ctxt = MyApplication.getInstance().getApplicationContext();
	                    if (!NetworkUtil.isNetworkAvailable(ctxt)) {
	                        LogUtil.i(TAG, "MessageDeliverTask->network not available, cancel connect task");
	                        return "";
	                    }

	                    // Built once per task from the cluster server and the current user's id
	                    // and token, so a task keeps that URL until it is replaced.
	                    if (serverURL == null) {
	                        UserInfo curUser = MyApplication.getInstance().getCurLoginUser();
	                        if (curUser != null && curUser.isLogined()) {
	                            String clusterServer = Constants.getClusterServerUrl();
	                            Uri uri = Uri.parse(clusterServer);

	                            String host = uri.getHost();
	                            String scheme = uri.getScheme();
	                            int port = uri.getPort();
	                            String tail = "/uccserver/uccapi/message/send?user_id=" + curUser.userID + "&session_id=" + curUser.token;
	                            String newurl = scheme + "://" + host + (port > 0 ? (":" + port) : "") + tail;
	                            serverURL = newurl;
	                        } else {
	                            LogUtil.e(TAG, "MessageDeliverTask->not login user info exist");
	                            return "";
	                        }
	                    }

	                    // the query carries the session id, so only the part before it is logged
	                    LogUtil.i(TAG, "send->msg send url: %s, datalength: %d, retry: %d", serverURL.split("\\?")[0], data.length, retry);
	                    URL url = new URL(serverURL);
	                    huc = getUrlConn(url);

	                    outStream = new DataOutputStream(huc.getOutputStream());
	                    outStream.write(data, 0, data.length);
	                    // close the output stream before reading the response code
	                    try {
	                        outStream.close();
	                    } catch (IOException e) {
	                        LogUtil.e(TAG, "MessageDeliverTask->outStream close exception: %s", e.getMessage());
	                    }
	                    // A code other than 200 only logs, then the finally block closes this
	                    // attempt and the loop tries again if a retry remains.
	                    int code = huc.getResponseCode();
	                    if (code == 200) {
	                        inStream = new BufferedReader(new InputStreamReader(huc.getInputStream()));
	                        String line;
	                        // readLine drops line breaks, so a body spread over several lines is
	                        // joined without separators before JSON parsing.
	                        do {
	                            line = inStream.readLine();
	                            if (line != null) {
	                                responseJSONString += line;
	                            } else {
	                                break;
	                            }
	                        } while (true);
	                        return responseJSONString;
	                    } else {
	                        LogUtil.e(TAG, "send->invalid msg send responseCode :%d", code);
	                    }
	                } catch (UnknownHostException | SSLException | ConnectException
	                        | ConnectTimeoutException ee) {
	                    // retry once against the server IP address
	                    LogUtil.e(TAG, "MessageDeliverTask->openConnection error: ", ee);
	                    // Connection-level failures are retried within the same attempt against
	                    // Constants.UC_CURRENT_SERVER_IP. An exception thrown here is caught by
	                    // the outer handler, which ends the attempt.
	                    UserInfo curUser = MyApplication.getInstance().getCurLoginUser();
	                    if (curUser == null || !curUser.isLogined()) {
	                        LogUtil.e(TAG, "MessageDeliverTask->not login user info exist");
	                        return "";
	                    }
	                    // With no fallback address the method returns null at once, whatever
	                    // retries remain.
	                    if (TextUtils.isEmpty(Constants.UC_CURRENT_SERVER_IP)) {
	                        return null;
	                    }
	                    Uri uri = Uri.parse(Constants.UC_CURRENT_SERVER_IP);
	                    String host = uri.getHost();
	                    String scheme = uri.getScheme();
	                    int port = uri.getPort();
	                    String tail = "/uccserver/uccapi/message/send?user_id=" + curUser.userID + "&session_id=" + curUser.token;
	                    String newurl = scheme + "://" + host + (port > 0 ? (":" + port) : "") + tail;
	                    // The cached URL is replaced, so later batches of this task also go to the
	                    // IP address.
	                    serverURL = newurl;
	                    LogUtil.i(TAG, "send->msg send url: %s, datalength: %d, retry: %d", serverURL.split("\\?")[0], data.length, retry);
	                    URL url = new URL(serverURL);
	                    huc = getUrlConn(url);
	                    outStream = new DataOutputStream(huc.getOutputStream());
	                    outStream.write(data, 0, data.length);
	                    try {
	                        outStream.close();
	                    } catch (IOException e) {
	                        LogUtil.e(TAG, "MessageDeliverTask->outStream close exception: %s", e.getMessage());
	                    }
	                    int code = huc.getResponseCode();
	                    if (code == 200) {
	                        inStream = new BufferedReader(new InputStreamReader(huc.getInputStream()));
	                        String line;
	                        do {
	                            line = inStream.readLine();
	                            if (line != null) {
	                                responseJSONString += line;
	                            } else {
	                                break;
	                            }
	                        } while (true);
	                        return responseJSONString;
	                    } else {
	                        LogUtil.e(TAG, "send->invalid msg send responseCode :%d", code);
	                    }
	                }
	            } catch (Exception e) {
	                LogUtil.e(TAG, "MessageDeliverTask->openConnection error: ", e);
	            } finally {
	            	// Runs after every attempt, including the early returns, so each attempt's
	            	// streams and connection are closed before the next.
	            	if (inStream != null) {
						try {
							inStream.close();
						} catch (IOException e) {
							LogUtil.e(TAG, "MessageDeliverTask->reader close exception: %s", e.getMessage());
						}
	            	}
	            	if (outStream != null) {
		            	try {
		                    outStream.close();
		                } catch (IOException e2) {
		                	LogUtil.e(TAG, "MessageDeliverTask->outStream close exception: %s", e2.getMessage());
		                }
	            	}
	            	if (huc != null) {
	            		huc.disconnect();
	            	}
	            }
        	}
        	return null;
        }

        /**
         * Opens a POST with a 10 s connect and 20 s read timeout, output enabled and caches off;
         * nothing is sent until the caller writes the body.
         */
        private HttpURLConnection getUrlConn(URL url) throws IOException {
        	HttpURLConnection UrlConn = (HttpURLConnection) url.openConnection();
        	UrlConn.setConnectTimeout(10000);
        	UrlConn.setReadTimeout(20000);
        	UrlConn.setRequestMethod("POST");
        	UrlConn.setRequestProperty("Content-Type", "text/html; charset=utf-8");
        	UrlConn.setRequestProperty("Accept-Encoding", "zip");
        	UrlConn.setUseCaches(false);
        	UrlConn.setDoInput(true);
        	UrlConn.setDoOutput(true);
        	return UrlConn;
        }

        /**
         * The list is cleared first. Each field may be a JSON number or a numeric string: when
         * optInt or optLong yields -1 (field absent, not numeric, or really -1), getInt or getLong
         * decides and throws if the field is absent. Otherwise the value is read again as a string
         * and parsed. Any throw stops the array, leaving the entries parsed so far, and run's
         * count check fills the gaps.
         */
        private void getResponseList(JSONArray jsonArray, List<MessageAck> list) {
            try {
                list.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject one = jsonArray.getJSONObject(i);
                    MessageAck msgAck = new MessageAck();
                    msgAck.code = (one.optInt("code", -1) == -1 ?
                            one.getInt("code") : Integer.parseInt(one.getString("code")));
                    msgAck.appId = (one.optInt("app_id", -1) == -1 ?
                            one.getInt("app_id") : Integer.parseInt(one.getString("app_id")));
                    msgAck.msgId = (one.optInt("msg_id", -1) == -1 ?
                            one.getInt("msg_id") : Integer.parseInt(one.getString("msg_id")));
                    msgAck.conversation = (one.optInt("conversation", -1) == -1 ?
                            one.getInt("conversation") : Integer.parseInt(one.getString("conversation")));
                    msgAck.seq = (one.optLong("seq", -1) == -1 ?
                            one.getLong("seq") : Long.parseLong(one.getString("seq")));
                    msgAck.timestamp = (one.optLong("timestamp", -1) == -1 ?
                            one.getLong("timestamp") : Long.parseLong(one.getString("timestamp")));
                    list.add(msgAck);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "MessageDeliverTask->json decode error: %s", e.getMessage());
            }
        }
    }

    /**
     * ucas消息接收任务，功能只为接受ucas推来的消息
     */
    static class MessageRecvTask implements Runnable {
        /**
         * The open stream connection, set by canConnect and cleared when a connect fails or the
         * stream ends. Only this task's thread touches it.
         */
        private HttpURLConnection conn;
        private volatile boolean stopFlag = false;
        /**
         * Consecutive failed connects. Volatile because startUCAC clears it through resetRetrys
         * from another thread.
         */
        private volatile int retrys = 0;
        private final Object reTryLock = new Object();
        
        public void stop() {
            stopFlag = true;
            notifyContinue();
        }

        public boolean isStoped() {
            return stopFlag;
        }

        public void resetRetrys() {
            retrys = 0;
        }

        /**
         * Each pass reports state 1 and holds a partial wake lock while connecting, so the device
         * can't sleep mid-connect. After a failure the wait grows by a second each time: 3 s, 4 s,
         * … 13 s. When the eleventh consecutive failure makes retrys 11 the task ends, having
         * waited 88 s in all unless resetRetrys lowered the count.
         */
        @Override
        public void run() {
            int timeout = 3000;
            while (!stopFlag) {
                updateConnectionState(1);
                PowerManager pm = (PowerManager) MyApplication.getInstance().getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wl = pm.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK, TAG);
                wl.acquire();
                LogUtil.i(TAG, "MessageRecvTask->connecting, curRetry = %d", retrys);
                int resultCode = connect();
                // The wake lock is released before receiveMessage, which can block for as long as
                // the stream stays open; the back-off then starts again at 3 s.
                if (resultCode == 0) { // connected: receive until the stream ends, then reconnect
                    wl.release();
                    LogUtil.i(TAG, "MessageRecvTask->connect success, curRetry = %d", retrys);
                    retrys = 0;
                    updateConnectionState(2);
                    receiveMessage();
                    updateConnectionState(0);
                    timeout = 3000;
                    continue;
                } else if (resultCode == 9) {
                    updateConnectionState(0);
                    UserMgr.getInstance().executeLoginTask();
                    wl.release();
                    break;
                } else {
                    // wait before retrying, one second longer each time
                    synchronized (reTryLock) {
			        	try {
							reTryLock.wait(timeout);
						} catch (Exception e) {
							LogUtil.i(TAG, "MessageRecvTask startUCAC->interrupt exception when ucac wait for net connect: %s", e.getMessage());
						}
                    }
                    retrys++;
                    timeout += 1000;
                }
                // Reached only after a failed connect; the success and not-logged-in branches
                // release the lock themselves.
                wl.release();
                if (retrys > 10) {
                    updateConnectionState(0);
                    break;
                }
            }
            stopFlag = true;
        }

        private void notifyContinue() {
        	synchronized (reTryLock) {   
	        	try {
					reTryLock.notify();
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        }

        /**
         * Once stopped, this task no longer changes the shared state, so a task stopped by
         * releaseUCAC cannot mark the channel ready or send state broadcasts again.
         */
        private void updateConnectionState(int state) {
            if (!this.isStoped()) {
                UCACClient.updateChannelState(state);
            }
        }

        /**
         * Returns 0 when connected, 7 with no network, 9 with no logged-in user, and 16 for any
         * other failure. A connection-level exception on ucasAddress gets one more try against
         * ucasAddressIP when that is set.
         */
        private int connect() {
            Context ctxt = MyApplication.getInstance().getApplicationContext();
        	if (!NetworkUtil.isNetworkAvailable(ctxt)) {
        		LogUtil.i(TAG, "MessageRecvTask->network not available, cancel connect task");
        		return 7;
        	} 
	        UserInfo curUser = MyApplication.getInstance().getCurLoginUser();
	        if (curUser == null || !curUser.isLogined()) {
	            LogUtil.e(TAG, "init->not login user info exist");
	            return 9;
	        }
	        try {
                String ucasAddressStr = curUser.ucasAddress;
				Uri uri = Uri.parse(ucasAddressStr);
				if (canConnect(curUser, uri)) {
					return 0;
				} else {
					return 16;
				}
            } catch (UnknownHostException | SSLException | ConnectException
                    | ConnectTimeoutException e) {
	            LogUtil.e(TAG, "MessageRecvTask->openConnection error: %s", e.getMessage());
                try {
                    if (!TextUtils.isEmpty(curUser.ucasAddressIP)) {
                        Uri uri = Uri.parse(curUser.ucasAddressIP);
                        if (canConnect(curUser, uri)) {
                            return 0;
                        } else {
                            return 16;
                        }
                    }
                } catch (Exception e1) {
                    LogUtil.e(TAG, "MessageRecvTask->openConnection error: %s", e1.getMessage());
                }
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
                }
                return 16;
	        } catch(Exception e) {
	            LogUtil.e(TAG, "MessageRecvTask->openConnection error: %s", e.getMessage());
	            if (conn != null) {
					conn.disconnect();
					conn = null;
				}
	            return 16;
	        }
        }

        /**
         * Builds the stream URL from the user's channel name and token and connects with GET. On
         * HTTP 200 conn stays open for receiveMessage; any other code disconnects it and returns
         * false. Exceptions from opening the connection reach the caller.
         */
        private boolean canConnect(UserInfo curUser, Uri uri) throws IOException {
            String host = uri.getHost();
            String scheme = uri.getScheme();
            int port = uri.getPort();
            String tail = "/stream?cname=" + curUser.channelName + "&token=" + curUser.token;
            String url = scheme + "://" + host + (port > 0 ? (":" + port) : "") + tail;
            // the query carries the token, so only the part before it is logged
            LogUtil.i(TAG, "connect->ucas url: %s", url.split("\\?")[0]);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            // With an 80 s read timeout, a stream silent for that long ends the read with an
            // exception, and run then reconnects.
            conn.setReadTimeout(80000);
            // The custom socket factory applies only when the URL is https; a plain http
            // connection ignores it.
            UCSSLSocketFactory sslSocketFactory = new UCSSLSocketFactory(NetworkUtil.createUCSSLSocketFactory());
            if (conn instanceof HttpsURLConnection) ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "text/html; charset=utf-8");
            conn.setRequestProperty("Accept-Encoding", "zip");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setDoInput(true);
            conn.connect();

            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // connected success.
                return true;
            } else {
                LogUtil.e(TAG, "connect->invalid responseCode : %d", code);
                conn.disconnect();
                conn = null;
                return false;
            }
        }

        /**
         * Each line of the stream is one JSON message. Reading ends at end of stream, on stop, on
         * an exception, or when procRecvMessage returns false, and the connection is always
         * disconnected and cleared afterwards.
         */
        private void receiveMessage() {
            if (conn == null) {
                LogUtil.w(TAG, "receiveMessage->invalid conn null");
                return;
            }
            BufferedReader responseReader = null;
            try {
                responseReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while (!stopFlag) {
                    String response = responseReader.readLine();
                    if (response != null) {
                        if (!stopFlag) {
                            if (!procRecvMessage(response)) {
                                LogUtil.w(TAG, "recvRun->procRecvMessage failure, will disconnect");
                                break;
                            }
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }//while end

            } catch (Exception ee) {
                LogUtil.e(TAG, "MessageRecvTask->run error: %s", ee.getMessage());
            } finally {
                if (responseReader != null) {
                    try {
                        responseReader.close();
                    } catch (IOException e) {
                        LogUtil.e(TAG, "MessageRecvTask->inStream exception: %s", e.getMessage());
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
                }     
            }
        }

        /**
         * Only a "data" message whose content fails to decode returns false and closes the stream.
         * Other types go to the processor with a null buffer and length 0, while bad JSON or a
         * processor exception is only logged, and reading goes on.
         */
        private boolean procRecvMessage(String response) {
            try {
                JSONObject responseJSONObj = new JSONObject(response);
                String type = responseJSONObj.getString("type");
                byte[] tmpBuffer = null;
                if (type.compareToIgnoreCase("data") == 0) {
                    String content = responseJSONObj.getString("content");
                    tmpBuffer = decodeData(content);
                    if (tmpBuffer == null) {
                        LogUtil.e(TAG, "procRecvMessage->not found data in ucas msg : %s", response);
                        return false;
                    }
                } else {
                    LogUtil.i(TAG, "procRecvMessage->not data msg from ucas: %s", response);
                }

                int len = (tmpBuffer != null ? tmpBuffer.length : 0);
                MessageRecv revcMessage = new MessageRecv(tmpBuffer, len, type);
                List<MessageRecv> recvList = new ArrayList<MessageRecv>();
                recvList.add(revcMessage);
                MessageProcessor.processMessage(recvList);
            } catch (Exception e1) {
                LogUtil.e(TAG, "MessageRecvTask->procRecvMessage error: %s", e1.getMessage());
            }
            return true;
        }

        /**
         * The content is Base64 decoded and then inflated as raw deflate, as Inflater(true)
         * expects no zlib header. The copy loop stops when read returns 0 or -1, and any failure
         * gives null.
         */
        private byte[] decodeData(String data) {
            InflaterInputStream inflaterInputStream = null;
            ByteArrayOutputStream outputStream = null;
            Inflater decompresser = null;
            try {
                byte[] base64decode = Base64.decode(data, Base64.DEFAULT);

                decompresser = new Inflater(true);
                inflaterInputStream = new InflaterInputStream(
                        new ByteArrayInputStream(base64decode), decompresser);
                outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inflaterInputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, len);
                }

                byte[] msg = outputStream.toByteArray();
                decompresser.end();
                return msg;
            } catch (Exception e) {
                LogUtil.e(TAG, "decodeData->decode error: %s", e.getMessage());
            } finally {
                try {
                    if (inflaterInputStream != null) {
                        inflaterInputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "decodeData->close stream error: %s", e.getMessage());
                }
                if (decompresser != null) {
                    decompresser.end();
                }
            }
            return null;
        }
    }
    
	/**
	 * Network back: the connection is started through NotifyService. Network lost: both tasks are
	 * stopped and the channel reported disconnected. The network type arguments are not read here.
	 */
	public static void processNetworkChange(Context context, boolean isNetEnabled, int newNetType, int oldNetType) {
		if (isNetEnabled) {
			NotifyService.startUCAC(context);
		} else {//network unenabled
			releaseUCAC();
		}
	}
}
