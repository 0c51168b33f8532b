/*
 * Produces the device's contact list for the listener, either by importing it fresh from the
 * Android contacts provider or by reading the cached local table. When the DAO reports that a sync
 * is needed, contacts are read keyed by raw contact id and their phones and emails are attached
 * from the data table. Entries without a phone are dropped, and the rest are sorted, normalised
 * and written to the table in one transaction. Otherwise the table is read only when the
 * constructor's doit flag is set. The filterPhone flag then keeps only entries with a phone, and
 * the result reaches the listener on the main thread.
 */
package com.cydelix.tangmeeting.invitation.Task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.db.dao.DaoContactLocal;
import com.j256.ormlite.misc.TransactionManager;
import org.apache.commons.lang3.StringUtils;
import com.cydelix.tangmeeting.invitation.Personal.PersonalPinyinComparator;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ReadAddressBookToLocalTask extends AsyncTask<Void, Integer, Integer> {

	/**
	 * Contacts keyed by raw contact id; loadAddressbookFirst fills it and loadAllPhoneEmailData
	 * completes the entries.
	 */
	private Map<String, BeanContactLocal> mContactors = null;
	/**
	 * Starts as an empty list, so the listener gets an empty list when no sync is needed and doit
	 * is false.
	 */
	private List<BeanContactLocal> res = null;
	private PersonalPinyinComparator pinyinComparator;

	private Context mContext = null;
	private DaoContactLocal mDaoContactLocal = null;

	private IGetAddressBookToLocal mImpl = null;

	private boolean isNeedGetData = false;
	private boolean filterPhone = false;

	public ReadAddressBookToLocalTask(Context context, IGetAddressBookToLocal impl, boolean doit, boolean filterPhone) {
		this.mContext = context;
		this.mContactors = new HashMap<>();
		this.res = new ArrayList<>(mContactors.values());
		this.mDaoContactLocal = DaoContactLocal.getInstance();
		this.pinyinComparator = new PersonalPinyinComparator();
		this.mImpl = impl;
		this.isNeedGetData = doit;
		this.filterPhone = filterPhone;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		handleProgress(values);
	}

	@Override
	protected Integer doInBackground(Void... voids) {
		return readAddressBook(voids);
	}

	protected Integer readAddressBook(Void... voids) {
		//如果数据库是空的 读取通讯录到数据库里面去
		if (mDaoContactLocal.isNeedSyncData()) {

			loadAddressbookFirst();
			loadAllPhoneEmailData();

			// Must run after both loads. The loop below drops contacts whose phone extra stayed
			// empty, meaning no phone row was attached.
			res = new ArrayList<>(mContactors.values());

			for (int i = res.size() - 1; i >= 0; i--) {
				if (TextUtils.isEmpty(res.get(i).getPhoneExtra())) {
					res.remove(i);
				}
			}

			try {
				TransactionManager.callInTransaction(TangSdkApp.getDbManager().getConnectionSource(), new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						mDaoContactLocal.clearContactLocal();

						// Sorting inside the transaction fixes the order in which rows are
						// inserted.
						Collections.sort(res, pinyinComparator);

						for (BeanContactLocal cnt : res) {

							cnt.setId("0");

							if (!StringUtils.startsWith(cnt.getLetters(), cnt.getSzm()) || cnt.getSzm().length() > 0 && (cnt.getSzm().charAt(0) < 'A' || cnt.getSzm().charAt(0) > 'Z')) {
								cnt.setSzm("#");
							}

							cnt.setStatus("LOCAL");
							if (!TextUtils.isEmpty(cnt.getPhoneExtra())) {
								// Normalises the phone: "138-0000 0000#12" becomes
								// "13800000000-12", because dashes and spaces are dropped first
								// and "#" is then turned into "-".
								cnt.setPhone(cnt.getPhoneExtra().trim().replaceAll("-", "").replaceAll(" ", "").replaceAll("#", "-"));
							}
							cnt.setEmail(cnt.getEmailExtra());
							cnt.setAvatar(ThemeUtil.getRandomAvator(cnt.getName()));
							mDaoContactLocal.addContactLocal(cnt);
						}
						return null;
					}
				});
			} catch (SQLException e) {
				e.printStackTrace();
				// When the transaction fails, the import is rolled back and the previously cached
				// table is returned instead.
				res = mDaoContactLocal.getAllContact();
			}
		} else {
			//从数据库读取数据
			if (isNeedGetData) {
				res = mDaoContactLocal.getAllContact();
			}
		}

		// Applies to both branches, including the case where res is still the initial empty list.
		if (filterPhone) {
			List<BeanContactLocal> data = new ArrayList<>();
			for (BeanContactLocal local : res) {
				if (!TextUtils.isEmpty(local.getPhone())) {
					data.add(local);
				}
			}
			res = data;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Integer integer) {
		notifyResult(integer);
	}

	protected void handleProgress(Integer... result) {

	}

	protected void notifyResult(Integer result) {
		if (mImpl != null) {
			mImpl.getAddressBookToTableLocal(res);
		}
	}

	private void loadAddressbookFirst() {
		mContactors.clear();
		// The "company" column is requested only when the probe query accepts it.
		String[] projection = checkCompanyColumn() ? new String[]{ContactsContract.Contacts.NAME_RAW_CONTACT_ID, "company", ContactsContract.Data.DISPLAY_NAME} : new String[]{ContactsContract.Contacts.NAME_RAW_CONTACT_ID, ContactsContract.Data.DISPLAY_NAME};
		try {
			ContentResolver cr = mContext.getContentResolver();
			// Sorted by display name, with one bean created per row.
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, ContactsContract.Data.DISPLAY_NAME);

			if (cur == null) {
				return;
			}

			int idIndex = cur.getColumnIndex(ContactsContract.Contacts.NAME_RAW_CONTACT_ID);
			int companyIndex = cur.getColumnIndex("company");
			int nameIndex = cur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);

			// If the id or name column is missing, the map stays empty and loadAllPhoneEmailData
			// then returns without querying.
			if (idIndex >= 0 && nameIndex >= 0) {
				BeanContactLocal cnt;
				while (cur.moveToNext()) {
					cnt = new BeanContactLocal();
					cnt.setUserId(cur.getString(idIndex));
					cnt.setCompany(companyIndex >= 0 ? cur.getString(companyIndex) : "");
					cnt.setName(cur.getString(nameIndex));
					// A repeated raw id overwrites the earlier bean.
					mContactors.put(cnt.getUserId(), cnt);
				}
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Probes the provider with extra columns. Any exception gives false, including the one from
	 * close on a null cursor.
	 */
	private boolean checkCompanyColumn() {
		try {
			String[] projection = new String[]{ContactsContract.Contacts.NAME_RAW_CONTACT_ID, "phonebook_label", "company", ContactsContract.Data.DISPLAY_NAME};
			ContentResolver cr = mContext.getContentResolver();
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, ContactsContract.Data.DISPLAY_NAME);
			cur.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns false when there is nothing to fill or the query fails; the caller ignores this
	 * result.
	 */
	private boolean loadAllPhoneEmailData() {
		if (mContactors == null || mContactors.size() == 0) {
			return false;
		}
		System.currentTimeMillis();
		String args[] = null;
		try {
			String strProjection[] = {ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER};
			// Selects only phone and email rows. Both kinds keep their value and type in the same
			// generic data columns, so email addresses arrive through NUMBER and setData tells the
			// two apart by mime type.
			String strSelection = "(" + ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' or " + ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'" + ")";
			// Ordering by raw contact id keeps each contact's rows together, which the loop below
			// relies on.
			String strOrder = ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID;

			ContentResolver cr = mContext.getContentResolver();
			Cursor cur = cr.query(ContactsContract.Data.CONTENT_URI, strProjection, strSelection, args, strOrder);
			if (cur == null) {
				return false;
			}
			int userIdIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID);
			int typeIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
			int dataIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			int mimeTypeIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.MIMETYPE);

			String userId;
			int type;
			String data;
			String mimeType;

			String preUserId = "";
			BeanContactLocal cnt = null;

			while (cur.moveToNext()) {
				userId = cur.getString(userIdIndex);
				type = cur.getInt(typeIndex);
				data = cur.getString(dataIndex);
				mimeType = cur.getString(mimeTypeIndex);

				// A new id closes the previous contact by building its pinyin key, then looks up
				// the next contact. Ids absent from the map leave cnt null, so their rows are
				// skipped and the lookup is retried on the next row.
				if (cnt == null || preUserId.compareTo(userId) != 0) {
					if (cnt != null) {
						cnt.initPinyinKey();
					}
					cnt = mContactors.get(userId);
					if (cnt == null) {
						continue;
					}
					preUserId = userId;
				}

				cnt.setData(mimeType, type, data);
			}

			// The last contact has no following id change, so its key is built here.
			if (cnt != null) {
				cnt.initPinyinKey();
			}

			cur.close();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
