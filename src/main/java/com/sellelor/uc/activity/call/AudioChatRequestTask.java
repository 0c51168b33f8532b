/*
 * Runs a create, join or quit request for an audio-call conference on a background thread and
 * hands the server reply to a listener on the main thread. The operation type comes in as the
 * first execute argument. requestConference stores it so that notifyResult, run later, can choose
 * the matching callback. Only create and join replies reach the listener; quit replies and
 * anything arriving after cancellation are dropped.
 */
package com.sellelor.uc.activity.call;

import android.os.AsyncTask;
import android.util.Log;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.conf.AudioCallConference;
import com.sellelor.uc.biz.conf.AudioCallConference.AudioCallRequestType;
import com.sellelor.uc.biz.conf.AudioCallConference.IAudioCallRequestResult;
import com.sellelor.uc.rest.UCClient;

public class AudioChatRequestTask extends AsyncTask {
    AudioCallConference conference;
    AudioCallRequestType requestType;

    IAudioCallRequestResult resultListener;

    public AudioChatRequestTask(AudioCallConference conf, IAudioCallRequestResult listener) {
        this.conference = conf;
        this.resultListener = listener;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // a raw AsyncTask hands its params in as Object[]: cast the element, not the array
        return requestConference((AudioCallRequestType) objects[0]);
    }

    @Override
    protected void onPostExecute(Object o) {
        // The background step returns a ReturnMessage or null, so this cast holds for every path.
        ReturnMessage result = (ReturnMessage) o;
        notifyResult(result);
    }

    /**
     * 多方语音, 创建/加入/离开 语音电话会议
     * @param params 会议操作类型
     */
    protected ReturnMessage requestConference(AudioCallRequestType... params) {
        // Kept in a field because notifyResult runs later on the main thread and needs the same
        // type.
        this.requestType = params[0];
        // Each case forwards its own type to the client; any other value yields a null reply.
        switch (requestType) {
            case CREATE:
                return UCClient.getInstance().requestAudioCallConf(AudioCallRequestType.CREATE, conference);

            case JOIN:
                return UCClient.getInstance().requestAudioCallConf(AudioCallRequestType.JOIN, conference);

            case QUIT:
                return UCClient.getInstance().requestAudioCallConf(AudioCallRequestType.QUIT, conference);

            default:
                return null;
        }
    }

    protected void notifyResult(ReturnMessage result) {
        // A cancelled task logs and delivers nothing, even if the background request finished.
        if (isCancelled()) {
            Log.e("AudioChatRequestTask", "cancelled");
            return;
        }
        if (resultListener == null) {
            return;
        }

        // QUIT falls through to the default case, so its reply is never reported.
        switch (requestType) {
            case CREATE:
                resultListener.onCreateResult(result);
                break;

            case JOIN:
                resultListener.onJoinResult(result);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCancelled() {
        // Clearing the listener ensures nothing is called back on it once the task is cancelled.
        resultListener = null;
        super.onCancelled();
    }
}
