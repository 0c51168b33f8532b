/*
 * Persists a server contact list and rebuilds the merged contact table from it and the device
 * contacts, off the main thread. Both steps run in one database transaction. First the server list
 * is filled in (avatar, index letter, status) and stored in the server table. Then the contact
 * table is cleared and, when a local list was set, refilled with the server entries followed by
 * the local entries that match no server entry. setLocalContactList must be called before execute
 * for the merge to happen; without it the contact table is cleared and not refilled. The listener
 * gets the server list on the main thread.
 */
package com.cydelix.tangmeeting.invitation.Task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanContact;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.db.bean.BeanContactServer;
import com.cydelix.db.dao.DaoContact;
import com.cydelix.db.dao.DaoContactServer;
import com.j256.ormlite.misc.TransactionManager;
import org.apache.commons.lang3.StringUtils;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class GetAddressBookToServerTask extends AsyncTask<Void, Integer, Integer> {

	/**
	 * Edited in place by the save and passed as-is to the listener, so the caller sees the
	 * filled-in avatars, index letters and status.
	 */
	private List<BeanContactServer> mDatas = null;

	private Context mContext = null;
	private DaoContactServer mDaoContactServer = null;
	private DaoContact mDaoContact = null;

	/**
	 * Device contacts to merge. Matching entries are removed from this same list during the save,
	 * so the caller's list shrinks.
	 */
	private List<BeanContactLocal> localContacts;

	private IGetAddressBookToServer mImpl = null;

	public GetAddressBookToServerTask(Context context, IGetAddressBookToServer impl, List<BeanContactServer> data) {
		this.mContext = context;
		this.mDaoContactServer = DaoContactServer.getInstance(this.mContext);
		this.mDaoContact = DaoContact.getInstance(this.mContext);
		this.mImpl = impl;
		this.mDatas = data;
	}

	public void setLocalContactList(List<BeanContactLocal> beanContactLocals) {
		this.localContacts = beanContactLocals;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Integer doInBackground(Void... voids) {
		return saveAddressBook(voids);
	}

	/**
	 * Always returns null, whether or not the transaction succeeds. A SQLException rolls back the
	 * whole transaction and is only printed, and the listener is still called.
	 */
	protected Integer saveAddressBook(Void... voids) {

		try {
			TransactionManager.callInTransaction(TangSdkApp.getDbManager().getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {

					List<BeanContactServer> beanContactServers = new ArrayList<>();
					// A null or empty server list leaves the server table as it was, but the
					// contact table below is still cleared.
					if (mDatas != null && mDatas.size() > 0) {
						mDaoContactServer.clearContactLocal();
						for (BeanContactServer data : mDatas) {
							// A missing or empty avatar gets one derived from the name.
							if (data.getAvatar() == null || data.getAvatar().length() == 0) {
								data.setAvatar("" + ThemeUtil.getRandomAvator(data.getName()));
							}
							// The index letter falls back to "#" unless letters starts with it and
							// its first char is an uppercase A–Z. For example, letters "ZHANGSAN"
							// with szm "Z" keeps "Z", while szm "z", or letters "LISI" with szm
							// "Z", becomes "#".
							if (!StringUtils.startsWith(data.getLetters(), data.getSzm()) || data.getSzm().length() > 0 && (data.getSzm().charAt(0) < 'A' || data.getSzm().charAt(0) > 'Z')) {
								data.setSzm("#");
							}
							data.setStatus("SERVER");
							mDaoContactServer.addContactServer(data);
							beanContactServers.add(data);
						}
					}

					mDaoContact.clearContact();
					if (localContacts != null) {
						//判断本地联系人
						for (BeanContactServer beanContactServer : beanContactServers) {
							// Walks backwards so that removing index i does not shift the entries
							// still to be checked.
							for (int i = localContacts.size() - 1; i >= 0; i--) {
								// A local contact counts as a duplicate only when name, email and
								// phone all match; two nulls count as equal.
								if (TextUtils.equals(beanContactServer.getName(), localContacts.get(i).getName()) && TextUtils.equals(beanContactServer.getEmail(), localContacts.get(i).getEmail()) && TextUtils.equals(beanContactServer.getPhone(), localContacts.get(i).getPhone())) {
									localContacts.remove(localContacts.get(i));
								}
							}
						}
						// The surviving local entries are copied into server beans and appended
						// after the server ones, keeping their own status.
						for (BeanContactLocal beanContactLocal : localContacts) {
							BeanContactServer beanContactServer = new BeanContactServer();
							beanContactServer.setAvatar(beanContactLocal.getAvatar());
							beanContactServer.setcId(beanContactLocal.getcId());
							beanContactServer.setCompany(beanContactLocal.getCompany());
							beanContactServer.setEmail(beanContactLocal.getEmail());
							beanContactServer.setGid(beanContactLocal.getGid());
							beanContactServer.setId(beanContactLocal.getId());
							beanContactServer.setLetters(beanContactLocal.getLetters());
							beanContactServer.setNameAbb(beanContactLocal.getNameAbb());
							beanContactServer.setUserId(beanContactLocal.getUserId());
							beanContactServer.setStatus(beanContactLocal.getStatus());
							beanContactServer.setRawDataId(beanContactLocal.getRawDataId());
							beanContactServer.setPhone(beanContactLocal.getPhone());
							beanContactServer.setSzm(beanContactLocal.getSzm());
							beanContactServer.setName(beanContactLocal.getName());
							beanContactServers.add(beanContactServer);
						}

						// Every merged entry, server ones first, is copied field by field into the
						// contact table.
						for (BeanContactServer beanContactServer : beanContactServers) {
							BeanContact contact = new BeanContact();
							contact.setAvatar(beanContactServer.getAvatar());
							contact.setcId(beanContactServer.getcId());
							contact.setCompany(beanContactServer.getCompany());
							contact.setEmail(beanContactServer.getEmail());
							contact.setGid(beanContactServer.getGid());
							contact.setId(beanContactServer.getId());
							contact.setLetters(beanContactServer.getLetters());
							contact.setNameAbb(beanContactServer.getNameAbb());
							contact.setUserId(beanContactServer.getUserId());
							contact.setStatus(beanContactServer.getStatus());
							contact.setRawDataId(beanContactServer.getRawDataId());
							contact.setPhone(beanContactServer.getPhone());
							contact.setSzm(beanContactServer.getSzm());
							contact.setName(beanContactServer.getName());
							mDaoContact.addContact(contact);
						}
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
	 * The result argument is ignored; the listener receives mDatas, not the merged list.
	 */
	protected void notifyResult(Integer result){
		if (mImpl != null) {
			mImpl.getAddressBookToTableServer(mDatas);
		}
	}
}
