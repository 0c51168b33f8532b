/*
 * Tracks and runs actions on synced messages, keyed by the message's msgSyncId and an action
 * index. One shared instance keeps an OaActionState per message, holding weak references to the
 * listener and loading views plus a per-index state and progress counter. doAction registers the
 * listener, marks the index DOING and starts an OaActionTask. The task's pre-execute and result
 * callbacks then set SUCCESS or FAIL and notify the listener. UI code reads getActionState,
 * getActionLoading and getActionProgress to redraw. setActionLoading only takes effect once
 * doAction has created the message's entry.
 */
package com.sellelor.uc.biz.msgmgr;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.util.SparseArray;
import android.widget.ImageView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OaActionHelper {
    private static final String TAG = OaActionHelper.class.getSimpleName();
    /**
     * Holds one OaActionState per msgSyncId, created lazily by doAction. The getters treat a
     * missing key as no action and return NONE, null or 0.
     */
    private LongSparseArray<OaActionState> progressList = new LongSparseArray<OaActionState>();

    private OaActionHelper() {
    }

    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and JVM
     * class initialization runs that only once.
     */
    private static class SingletonHolder {
        private static OaActionHelper instance = new OaActionHelper();
    }

    public static OaActionHelper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Lifecycle of one action index: NONE until doAction, DOING while the task runs, then SUCCESS
     * or FAIL from the result callback. getValue exposes the numeric codes 0 to 3.
     */
    public enum ActionState {
        NONE(0),
        DOING(1),
        SUCCESS(2),
        FAIL(3);

        int value;

        ActionState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Receiver of action updates from this class. onStateChanged fires before the request and
     * after a failed one, while onStateChangedWithStatus fires on success with the server's status
     * and externalData.
     */
    public interface IOaActionListener {
        void onStateChanged(long msgSyncId, int index);

        void onStateChangedWithStatus(long msgSyncId, int index, int status, String externalData);

        void onCommand(String command, Object attachment);

        void onMoreAction(JSONArray actions, long msgSyncId, int index, IOaActionListener listener);
    }

    /**
     * Per-message bookkeeping; every SparseArray is keyed by action index. The listener and
     * loading views are held weakly, so a pending request does not keep them reachable, and a
     * cleared reference just means no notification or a null view.
     */
    public class OaActionState {
        public WeakReference<IOaActionListener> wListener;
        public SparseArray<WeakReference> wLoadings = new SparseArray<WeakReference>();
        public SparseArray<ActionState> actionStates = new SparseArray<ActionState>();
        public SparseArray<Integer> progresses = new SparseArray<Integer>();

        /**
         * A null view is stored as a null entry, which getLoading reports the same way as a
         * missing or collected reference.
         */
        public void setLoading(ImageView loading, int index) {
            if (loading != null) {
                this.wLoadings.put(index, new WeakReference<ImageView>(loading));
            } else {
                this.wLoadings.put(index, null);
            }
        }

        public ImageView getLoading(int index) {
            return wLoadings.get(index) == null ? null : (ImageView) wLoadings.get(index).get();
        }
    }

    public ActionState getActionState(long msgSyncId, int index) {
        // A missing message and a missing index both map to NONE, so callers never receive null.
        if (progressList.indexOfKey(msgSyncId) >= 0) {
            OaActionState actionState = progressList.get(msgSyncId);
            return actionState.actionStates.get(index) == null ? ActionState.NONE : actionState.actionStates.get(index);
        }
        return ActionState.NONE;
    }

    public ImageView getActionLoading(long msgSyncId, int index) {
        if (progressList.indexOfKey(msgSyncId) >= 0) {
            OaActionState actionState = progressList.get(msgSyncId);
            return actionState.getLoading(index);
        }
        return null;
    }

    /**
     * Does nothing if doAction has not yet run for this message, because entries are created only
     * there.
     */
    public void setActionLoading(long msgSyncId, int index, ImageView loading) {
        if (progressList.indexOfKey(msgSyncId) >= 0) {
            OaActionState actionState = progressList.get(msgSyncId);
            actionState.setLoading(loading, index);
        }
    }

    /**
     * Returns the stored counter and advances it by one modulo 12, so successive calls cycle from
     * 0 to 11 and wrap. Example: a stored 11 is returned and 0 is saved for the next call. Because
     * every call advances the counter, two calls in a row return consecutive values; doAction
     * resets it to 0.
     */
    public int getActionProgress(long msgSyncId, int index) {
        int result = 0;
        if (progressList.indexOfKey(msgSyncId) >= 0) {
            OaActionState actionState = progressList.get(msgSyncId);
            result = actionState.progresses.get(index) == null ? 0 : actionState.progresses.get(index);
            Log.e(TAG, "OaActionState " + actionState + "index " + index + "level" + result);
            int now = (result + 1) % 12;
            actionState.progresses.put(index, now);
        }
        return result;
    }

    /**
     * Starts the plain action request on AsyncTask's default executor. The listener replaces any
     * earlier one for the whole message, not just this index, so only the latest caller is
     * notified for every index of that message.
     */
    public void doAction(final Context context, final long msgSyncId, final int index, String actionUrl, final IOaActionListener listener, String suggestionName, String suggestion) {
        OaActionState actionState = null;
        if (progressList.indexOfKey(msgSyncId) >= 0) {
            actionState = progressList.get(msgSyncId);
        } else {
            actionState = new OaActionState();
            progressList.put(msgSyncId, actionState);
        }

        final OaActionState actionState1 = actionState;

        actionState.wListener = new WeakReference<IOaActionListener>(listener);
        // DOING and a zero progress are set before the task starts, so the listener sees them when
        // onPreTask notifies it.
        actionState.actionStates.put(index, ActionState.DOING);
        actionState.progresses.put(index, 0);
        new OaActionTask(context, suggestionName, suggestion, new IActionCallback() {
            @Override
            public void onResult(Context context, ReturnMessage result) {
                // FAIL is written first and becomes SUCCESS only when errorCode is 0, a body is
                // present and the JSON status is non-negative. A missing or non-integer status
                // throws, which leaves status at -1 and the state at FAIL.
                actionState1.actionStates.put(index, ActionState.FAIL);
                int status = -1;
                String externalData = null;
                if (result != null) {
                    if (result.errorCode == 0 && result.body != null) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) result.body);
                            status = jsonObject.getInt("status");
                            // optString yields an empty string rather than null when externalData
                            // is absent.
                            externalData = jsonObject.optString("externalData");
                            if (status >= 0) {
                                actionState1.actionStates.put(index, ActionState.SUCCESS);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A null result means no response was obtained, so the toast tells no network
                    // apart from a generic failure. A non-zero errorCode ends as FAIL without any
                    // toast.
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        String tip = (String) context.getText(R.string.conf_room_network_exception);
                        PromptUtil.showToastMessage(tip, context, false);
                    } else {
                        String tip = (String) context.getText(R.string.error_request_fail);
                        PromptUtil.showToastMessage(tip, context, false);
                    }
                }
                // The listener is read at completion time, so it is whichever one the latest
                // doAction set; it is skipped if it has been collected.
                IOaActionListener oaActionlistener = actionState1.wListener.get();
                if (oaActionlistener != null) {
                    // Example: a body of {"status":1} calls onStateChangedWithStatus with 1. A
                    // status of -1 or a failed parse calls onStateChanged, so the UI rereads the
                    // FAIL state.
                    if (status >= 0) {
                        oaActionlistener.onStateChangedWithStatus(msgSyncId, index, status, externalData);
                    } else {
                        oaActionlistener.onStateChanged(msgSyncId, index);
                    }
                }
            }

            @Override
            public void onPreTask() {
                // Runs on the main thread before the request starts, letting the listener redraw
                // the index as DOING.
                IOaActionListener oaActionlistener = actionState1.wListener.get();
                if (oaActionlistener != null) {
                    oaActionlistener.onStateChanged(msgSyncId, index);
                }
            }
        }).execute(actionUrl);
    }

    /**
     * Same flow as the other overload, but it also sends an image name and file id, and it runs
     * the task on ThreadPool.COMMON_THREAD_POOL instead of AsyncTask's default executor.
     */
    public void doAction(final Context context, final long msgSyncId, final int index, String actionUrl, final IOaActionListener listener, String suggestionName, String suggestion, String imageName, String imageFid) {
        OaActionState actionState = null;
        if (progressList.indexOfKey(msgSyncId) >= 0) {
            actionState = progressList.get(msgSyncId);
        } else {
            actionState = new OaActionState();
            progressList.put(msgSyncId, actionState);
        }

        final OaActionState actionState1 = actionState;

        actionState.wListener = new WeakReference<IOaActionListener>(listener);
        actionState.actionStates.put(index, ActionState.DOING);
        actionState.progresses.put(index, 0);
        new OaActionTask(context, suggestionName, suggestion, imageName, imageFid, new IActionCallback() {
            @Override
            public void onResult(Context context, ReturnMessage result) {
                actionState1.actionStates.put(index, ActionState.FAIL);
                int status = -1;
                String externalData = null;
                if (result != null) {
                    if (result.errorCode == 0 && result.body != null) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) result.body);
                            status = jsonObject.getInt("status");
                            externalData = jsonObject.optString("externalData");
                            if (status >= 0) {
                                actionState1.actionStates.put(index, ActionState.SUCCESS);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        String tip = (String) context.getText(R.string.conf_room_network_exception);
                        PromptUtil.showToastMessage(tip, context, false);
                    } else {
                        String tip = (String) context.getText(R.string.error_request_fail);
                        PromptUtil.showToastMessage(tip, context, false);
                    }
                }
                IOaActionListener oaActionlistener = actionState1.wListener.get();
                if (oaActionlistener != null) {
                    if (status >= 0) {
                        oaActionlistener.onStateChangedWithStatus(msgSyncId, index, status, externalData);
                    } else {
                        oaActionlistener.onStateChanged(msgSyncId, index);
                    }
                }
            }

            @Override
            public void onPreTask() {
                IOaActionListener oaActionlistener = actionState1.wListener.get();
                if (oaActionlistener != null) {
                    oaActionlistener.onStateChanged(msgSyncId, index);
                }
            }
        }).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, actionUrl);
    }

    /**
     * Link from OaActionTask back to this class: onPreTask is called before the background request
     * and onResult after it, both from the task's main-thread callbacks.
     */
    public interface IActionCallback {
        void onResult(Context context, ReturnMessage result);

        void onPreTask();
    }
}
