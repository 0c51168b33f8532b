/*
 * Loads one contact by id on a worker thread, either checking ContacterMgr's lookup first or going
 * straight to the server, and reports the outcome on the UI thread. A found contact goes to the
 * listener together with a caller-supplied tag object that was stamped with the contact id at
 * construction, and can optionally trigger a broadcast. A missing contact goes to the optional
 * failure listener instead. Settings must be made before execute, since the worker thread reads
 * them.
 */
package com.sellelor.uc.activity.contact;

import android.content.Intent;
import android.os.AsyncTask;

import com.sellelor.uc.activity.OnAsyncTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.Tag;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;

import java.util.List;

public class ContacterTask<T extends Tag> extends AsyncTask<Object, Integer, Contacter>
{
    private static final String TAG = "ContacterTask";
    private int contactId;
    private OnAsyncTaskFinishListener<Contacter> listener;
    private OnFailureListener errListener;
    /**
     * When true, a successful load sends the querycontacter broadcast.
     */
    public boolean needNotify;
    private T tag = null;
    /**
     * Set false through setQueryLocalFirst to skip the lookup and always ask the server.
     */
    private boolean queryLocalFirst = true;

    public ContacterTask(int contactId, OnAsyncTaskFinishListener<Contacter> listener)
    {
        this.contactId = contactId;
        this.listener = listener;
    }

    public ContacterTask(T tag, int contactId, OnAsyncTaskFinishListener<Contacter> listener)
    {
        this.tag = tag;
        if (this.tag != null)
        {
            this.tag.setTag(contactId);
        }
        this.contactId = contactId;
        this.listener = listener;
    }

    protected Contacter loadContacter(Object... params)
    {
        LogUtil.d("GetInfoTask", "doInBackground, contactId = %s", contactId);

        Contacter contacter = null;
        if (queryLocalFirst)
        {
            contacter = ContacterMgr.getInstance().getContacter(contactId);
        }

        if (contacter == null)
        {
            // A batch request with a single id; only the first returned element is used.
            ReturnMessage result = ContacterMgr.getInstance().getContacterList(new int[] { contactId }, 1);
            if (result.isSuccessFul())
            {
                List<Contacter> list = (List<Contacter>) result.body;
                if (list != null && list.size() > 0)
                {
                    contacter = list.get(0);
                }
            }
        }

        return contacter;
    }

    protected void deliverResult(Contacter contacter)
    {
        // With no contact, only errListener and the log are reached; the main listener is not
        // called.
        if (contacter == null)
        {
            if (errListener != null)
            {
                errListener.onErr();
            }
            LogUtil.w(TAG, "doInBackground->not found contacter or contact.avatarUrl from local and server");
        }
        else
        {
            if (listener != null)
            {
                listener.onFinish(contacter, this.tag);
            }

            if (needNotify)
            {
                // The broadcast carries no extras and is sent only after a successful load.
                Intent intent = new Intent("com.sellelor.uc.action.querycontacter");
                BroadcastUtil.sendBroadcast(intent);
            }
        }

        // Once delivered, the tag and listener are dropped, so the finished task holds no
        // reference to them.
        tag = null;
        listener = null;
        super.onPostExecute(null);
    }

    @Override
    protected Contacter doInBackground(Object[] params)
    {
        return loadContacter(params);
    }

    @Override
    protected void onPostExecute(Contacter result)
    {
        deliverResult(result);
    }

    public boolean isQueryLocalFirst()
    {
        return queryLocalFirst;
    }

    public void setQueryLocalFirst(boolean queryLocalFirst)
    {
        this.queryLocalFirst = queryLocalFirst;
    }

    public OnFailureListener getErrListener()
    {
        return errListener;
    }

    public void setErrListener(OnFailureListener errListener)
    {
        this.errListener = errListener;
    }

    /**
     * Called only when neither lookup produced a contact.
     */
    public interface OnFailureListener
    {
        void onErr();
    }
}
