/*
 * Asks UCClient for the last call invite of a conference on a background thread, then hands the
 * resulting CallAudioInfo to the listener on the main thread. Failures are only logged, and the
 * listener is not called.
 */
package com.sellelor.uc.activity.call;

import android.os.AsyncTask;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.rest.UCClient;

import org.json.JSONException;

public class GetLastCallInviteTask extends AsyncTask<Object, Integer, ReturnMessage> {
	private static final String TAG = "GetLastCallInviteTask";
	private OnTaskFinishListener listener;

	@Override
	protected ReturnMessage doInBackground(Object... params) {
		return fetchLastCallInvite(params);
	}

	@Override
	protected void onPostExecute(ReturnMessage returnMessage) {
		handleLastCallInviteResult(returnMessage);
	}

	public GetLastCallInviteTask(OnTaskFinishListener listener) {
		this.listener = listener;
	}

	protected ReturnMessage fetchLastCallInvite(Object... params) {
		// params[0] must be an Integer conference id. A missing argument, null or another type
		// throws here.
		int confId = (Integer)params[0];
		ReturnMessage rm = null;
		try {
			rm = UCClient.getInstance().requestGetLastCallInvite(confId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rm;
	}

	protected void handleLastCallInviteResult(ReturnMessage returnMessage) {
		super.onPostExecute(returnMessage);
		if (returnMessage != null && returnMessage.isSuccessFul() && returnMessage.body != null) {
			// A successful body is assumed to be a CallAudioInfo.
			CallAudioInfo audioInfo = (CallAudioInfo)returnMessage.body;
			if (listener != null) {
				listener.onFinish(audioInfo);
			}
		} else {
			LogUtil.d(TAG, "GetLastCallInviteTask error");
		}
	}
}
