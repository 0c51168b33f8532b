/*
 * Collects contacts for a list of ids on a worker thread and passes the result to a listener on
 * the UI thread. Contacts that ContacterMgr returns directly are kept, the rest are fetched in one
 * batch request, and both are returned together in a ReturnMessage with code 0.
 */
package com.sellelor.uc.activity.contact;

import android.os.AsyncTask;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;

import java.util.ArrayList;
import java.util.List;

public class ContacterListTask extends AsyncTask<Void, Void, ReturnMessage> {
	private static final String TAG = "ContacterListTask";

	private List<Integer> contactIds;
	private OnTaskFinishListener<ReturnMessage> listener;

	public ContacterListTask(List<Integer> contactIds, OnTaskFinishListener<ReturnMessage> listener) {
		this.contactIds = contactIds;
		this.listener = listener;
	}

	protected ReturnMessage loadContacters(Void... params) {
		ReturnMessage result;
		// A null or empty id list yields a ReturnMessage with code -1 and no body, without any
		// lookup.
		if (VerifyUtil.isNullOrEmpty(contactIds)) {
			result = new ReturnMessage(-1);
			return result;
		}

		List<Contacter> contacters = new ArrayList<Contacter>();
		List<Integer> needQueryIds = new ArrayList<Integer>();
		// 1. 遍历需要加载的联系人，尝试从本地获取联系人信息
		for (Integer contactId : contactIds) {
			Contacter contacter = ContacterMgr.getInstance().getContacter(contactId);
			if (contacter == null) {
				needQueryIds.add(contactId);
			} else {
				contacters.add(contacter);
			}
		}

		// 2. 对于本地未获取到联系人信息的ID批量查询
		if (!VerifyUtil.isNullOrEmpty(needQueryIds)) {
			// Unboxing into int[] for the batch call; a null id in the list would throw here.
			int[] ids = new int[needQueryIds.size()];
			int index = 0;
			for (Integer id : needQueryIds) {
				ids[index++] = id;
			}
			ReturnMessage loadResult = ContacterMgr.getInstance().getContacterList(ids);
			// A failed batch is dropped, and the result is still code 0 holding only the contacts
			// found directly.
			if (loadResult.isSuccessFul()) {
				@SuppressWarnings("unchecked")
				List<Contacter> loadContactList = (List<Contacter>) loadResult.body;
				if (!VerifyUtil.isNullOrEmpty(loadContactList)) {
					contacters.addAll(loadContactList);
				}
			}
		}

		// 3. 构造返回的结果对象
		result = new ReturnMessage(0);
		// Order: directly found contacts first in input order, then fetched ones in response
		// order. Ids [5,8,9] with only 8 found locally give [8, then 5 and 9 as returned].
		result.body = contacters;
		return result;
	}

	/**
	 * The listener is optional; without it the result is discarded.
	 */
	protected void deliverResult(ReturnMessage data) {
		if (listener != null) {
			listener.onFinish(data);
		}
	}

    @Override
    protected ReturnMessage doInBackground(Void[] params)
    {
        return loadContacters(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage result)
    {
        deliverResult(result);
    }
}
