/*
 * Imports phone numbers from the device's contacts into the local contact table page by page, off
 * the main thread. getLinkMan reads each page of up to pageCount phone rows. Each page is appended
 * to the running result and saved in its own transaction, until a page comes back empty or
 * setContinueSync(false) stops the loop. The listener set through setmImpl gets the accumulated
 * list on normal completion and on cancellation, so a stopped import still reports what was read
 * so far.
 */
package com.cydelix.tangmeeting.invitation.Task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.net.utils.LogUtil;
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

public class ReadLocalAddressBookTask extends AsyncTask<Void, Integer, Integer> {

	private static final String TAG = "ReadLocalAddressBookTask";

	private Map<String, BeanContactLocal> mContactors = null;
	private List<BeanContactLocal> res = null;
	private PersonalPinyinComparator pinyinComparator;

	private Context mContext = null;
	private DaoContactLocal mDaoContactLocal = null;

	private ILocalGetAddressBook mImpl;

	private boolean continueSync = true;

	/**
	 * Row count of the phone cursor, refreshed on every getLinkMan call; -1 until the first query.
	 */
	public int linkManCount = -1;
	/**
	 * Rows per page.
	 */
	public int pageCount = 20;

	public ReadLocalAddressBookTask(Context context) {
		this.mContext = context;
		this.mContactors = new HashMap<>();
		this.res = new ArrayList<>(mContactors.values());
		this.mDaoContactLocal = DaoContactLocal.getInstance();
		this.pinyinComparator = new PersonalPinyinComparator();
		linkManCount = -1;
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
		return readLocalContacts(voids);
	}

	protected Integer readLocalContacts(Void... voids) {
		// The table is cleared outside any transaction, before the first page, so a stopped import
		// leaves only the pages saved so far.
		mDaoContactLocal.clearContactLocal();

		int page=1;
		// Checked once per page, so clearing the flag stops the loop after the current page.
		while (continueSync){
			List<BeanContactLocal> list = getLinkMan(mContext,page);
			if(list.size()==0)break;

			page++;

			// res receives the page in cursor order. The sort inside save reorders only the page
			// list, not res.
			res.addAll(list);
			save(list);
		}

		return null;
	}

	private void save(final List<BeanContactLocal> contacts) {
		try {
			TransactionManager.callInTransaction(TangSdkApp.getDbManager().getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					{
						// Sorting is per page only, so rows are in pinyin order within each page,
						// not across the whole book.
						Collections.sort(contacts, pinyinComparator);

						for (BeanContactLocal cnt : contacts) {
							cnt.setId("0");

							// The index letter becomes "#" unless letters starts with it and it
							// begins with an uppercase A–Z.
							if (!StringUtils.startsWith(cnt.getLetters(), cnt.getSzm()) || cnt.getSzm().length() > 0 && (cnt.getSzm().charAt(0) < 'A' || cnt.getSzm().charAt(0) > 'Z')) {
								cnt.setSzm("#");
							}
							cnt.setStatus("LOCAL");
							cnt.setEmail(cnt.getEmailExtra());
							cnt.setAvatar(ThemeUtil.getRandomAvator(cnt.getName()));
							mDaoContactLocal.addContactLocal(cnt);
						}
					}
					LogUtil.i(TAG,"END----");
					return null;
				}
			});
		} catch (SQLException e) {
			// The failed page is only logged, and the loop goes on to the next page.
			e.printStackTrace();
			LogUtil.e(TAG,e.getMessage());
		}
	}

	@Override
	protected void onPostExecute(Integer integer) {
		notifyResult(integer);
	}

	/**
	 * 当处于同步过程中强制退出
	 */
	@Override
	protected void onCancelled() {
		if (mImpl != null && res!=null) {
			LogUtil.i(TAG,"BeanContactLocal  -->onCancelled-->"+res.size());
			mImpl.getLocalAddressBookToTable(res);
		}
	}

	protected void handleProgress(Integer... result) {

	}

	protected void notifyResult(Integer result) {
		if (mImpl != null && res!=null) {
			LogUtil.i(TAG,"BeanContactLocal----"+res.size());
			mImpl.getLocalAddressBookToTable(res);
		}
	}


	/**
	 * 获取联系人手机号码
	 */
	public List<BeanContactLocal> getLinkMan(Context context,int page) {

		List<BeanContactLocal> mlist = new ArrayList<>();
		ContentResolver cr = context.getContentResolver();
		String[] contract = new String[]{
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,  //联系人ID
				ContactsContract.Contacts.DISPLAY_NAME,//姓名
				ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER,
				ContactsContract.CommonDataKinds.Phone.NUMBER  // 号码
		};

		// Every call re-runs the full query ordered by contact id and then skips ahead to the
		// page.
		Cursor cursorLinkMan = cr.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				contract,
				null,
				null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID);

		linkManCount = cursorLinkMan.getCount();

		// Converts the 1-based page to 0-based. With 45 rows, page 3 starts at row 40 and reads 5
		// rows. Page 4 would start at row 60, which is not below 45, so it returns empty and ends
		// the loop.
		page--;

		if(pageCount*page<linkManCount) {
			cursorLinkMan.moveToPosition(page*pageCount);

			int count = 0;
			do {
				// Stops once pageCount rows have been read.
				if(count++>=pageCount)break;

				String contactId = cursorLinkMan.getString(0);
				String name = cursorLinkMan.getString(1);
				String number = cursorLinkMan.getString(3);

				LogUtil.i(TAG,"--> " + contactId + ", " + name + ", " + number);


				BeanContactLocal beanContactLocal = new BeanContactLocal();
				beanContactLocal.setName(name);
				// Only name and phone are set; the contact id is only logged. Spaces and dashes
				// are dropped and "#" becomes "-".
				beanContactLocal.setPhone(number.replaceAll(" ", "").replaceAll("-", "").replaceAll("#", "-"));
				beanContactLocal.initPinyinKey();
				mlist.add(beanContactLocal);
			}while (cursorLinkMan.moveToNext());
		}

		cursorLinkMan.close();

		return mlist;
	}






	public interface ILocalGetAddressBook {
		public void getLocalAddressBookToTable(List<BeanContactLocal> result);
	}

	public void setmImpl(ReadLocalAddressBookTask.ILocalGetAddressBook mImpl) {
		this.mImpl = mImpl;
	}

	public void setContinueSync(boolean continueSync) {
		this.continueSync = continueSync;
	}
}
