/*
 * Stores a contact list received from the server as the local contact table and hands it to the
 * listener. The response entries are converted and sorted by pinyin, then in one transaction they
 * replace the table contents. When isInvite is set, the list given to the listener keeps only
 * entries with a phone, while the table still holds all of them.
 */
package com.cydelix.tangmeeting.invitation.Task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.http.biz.resp.ContactListResp;
import com.j256.ormlite.misc.TransactionManager;
import com.cydelix.tangmeeting.invitation.Personal.PersonalPinyinComparator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class SaveContactToLocalTask extends AsyncTask<Void, Integer, Integer> {

	private ContactListResp resp = null;
	private List<BeanContactLocal> beanContactLocals;

	private DaoContactLocal mDaoContactLocal = null;

	private IGetAddressBookToLocal mImpl = null;

	private boolean isInvite = false;

	public SaveContactToLocalTask(IGetAddressBookToLocal impl, ContactListResp resp, boolean isInvite) {
		this.mDaoContactLocal = DaoContactLocal.getInstance();
		this.mImpl = impl;
		this.resp = resp;
		this.isInvite = isInvite;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Integer doInBackground(Void... voids) {
		return saveContacts(voids);
	}

	protected Integer saveContacts(Void... voids) {
		beanContactLocals = new ArrayList<>();
		for (ContactListResp.DataBean dataBean : resp.getData()) {
			BeanContactLocal beanContactLocal = BeanContactLocal.convertFromRespBean(dataBean);
			beanContactLocals.add(beanContactLocal);
		}
		Collections.sort(beanContactLocals, new PersonalPinyinComparator());

		try {
			TransactionManager.callInTransaction(TangSdkApp.getDbManager().getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					// An empty response leaves the existing table untouched, and the listener then
					// gets an empty list.
					if (beanContactLocals != null && beanContactLocals.size() > 0) {
						mDaoContactLocal.clearContactLocal();
						for (BeanContactLocal local : beanContactLocals) {
							mDaoContactLocal.addContactLocal(local);
						}
					}
					if (isInvite) {
						List<BeanContactLocal> id = new ArrayList<>();
						for (BeanContactLocal local : beanContactLocals) {
							if (TextUtils.isEmpty(local.getPhone())) {
								continue;
							}
							id.add(local);
						}
						// If the transaction fails before this point, the unfiltered list reaches
						// the listener.
						beanContactLocals = id;
					}
					return null;
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Integer integer) {
		notifyResult(integer);
	}

	/**
	 * The result argument is ignored; the listener receives beanContactLocals.
	 */
	protected void notifyResult(Integer result) {
		if (mImpl != null) {
			mImpl.getAddressBookToTableLocal(beanContactLocals);
		}
	}
}
