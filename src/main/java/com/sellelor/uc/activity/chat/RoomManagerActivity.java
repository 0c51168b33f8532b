/*
 * Shows a paged, pull-to-refresh list of room records fetched through UCConfClient, marks a tapped
 * unread record as read, and opens a room web page for users who hold a manager role. Each request
 * runs as a fresh DataLoadTask on the shared thread pool: doLoad makes the call in the background
 * and handleResult applies the result to the adapter on the UI thread. The page counter is shared
 * by all tasks. An initial load resets it to 1, a load-more increments it, and a failed load-more
 * steps it back. The login session ID is AES-encrypted and hex-encoded before it goes into the
 * page URL, and leaving the screen sends a broadcast before normal back handling.
 */
package com.sellelor.uc.activity.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.common.WebViewActivity;
import com.sellelor.uc.adapter.RoomManagerAdapter;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.conf.RoomRecord;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.rest.conf.UCConfClient;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RoomManagerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private final static String TAG = "RoomManagerActivity";
	private PullToRefreshListView listView;
	private RoomManagerAdapter adapter;
	/**
	 * Number of the last page requested. Tasks change it in doLoad and handleResult, and it starts
	 * at 1.
	 */
	private int page = 1;
	private View backBtn;
	private TextView titleTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_manager);
		LogUtil.i(TAG, "onCreate");
		findViews();
		initData();
	}

	private void findViews() {
		listView = (PullToRefreshListView) findViewById(R.id.bbs_board_listview);
		backBtn = findViewById(R.id.common_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		titleTV = (TextView) findViewById(R.id.common_title_tv);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		backBtn.setOnClickListener(this);
		adapter = new RoomManagerAdapter(this);
		listView.setAdapter(adapter);
	}

	private void initData() {
		titleTV.setText(getString(R.string.uc_room_manager));
		executeTask(DataLoadTask.TYPE_INIT);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions from the pull-to-refresh list count its header rows, so the header count is
		// subtracted to get the adapter index; with one header, position 1 maps to item 0.
		int index = position - listView.getRefreshableView().getHeaderViewsCount();
		final RoomRecord room = (RoomRecord) adapter.getItem(index);

		// A status of 0 is treated as unread. The read request goes out before the permission
		// check, so a tap marks the record read even when nothing opens.
		if (room.status == 0) {// set status to read
			List<RoomRecord> list = new ArrayList<RoomRecord>(1);
			list.add(room);
			executeTask(DataLoadTask.TYPE_READ, list);
		}

		// show a prompt if the user has no manager permission
		final UserInfo userInfo = MyApplication.getInstance().getLoginUser();
		// No login user, no manager info, or role -1 all count as no permission; the alert's only
		// button just dismisses it, and nothing opens.
		if (null == userInfo || null == userInfo.manager || userInfo.manager.role == -1) {
			PromptUtil.showCustomAlertMessage(null, getString(R.string.uc_room_no_permission),
					getString(R.string.meeting_record_known), null, this, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, null, false);
			return;
		}

		// Records of type 2 or approval status 3 stop here, so a tap only marks them read.
		if (room.type == 2 || room.approvalStatus == 3) {
			return;
		}

		String url = userInfo.manager.url;
		try {
			// If encryption fails and returns null, byteToHexString throws when it reads the array
			// length; the catch below logs that and no page opens.
			url = url + "?roomId=" + room.roomId + "&eventId=" + room.eventId + "&from=bee_client&userId="
					+ userInfo.userID + "&sessionId="
					+ byteToHexString(AES_CBC_Encrypt(userInfo.loginSessionID.getBytes())) + "&lang="
					+ DeviceUtil.getLanguage(this);
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("extra_data", url);
			intent.putExtra("extra_title", getString(R.string.uc_room_manager));
			intent.putExtra("extra_enable_webview_cache", false);
			startActivity(intent);
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		}
	}

	/**
	 * Encrypts with AES/CBC/PKCS5Padding using a 16-byte IV and key taken from string literals.
	 * Any exception is logged and gives null. Padding rounds the output up to the next multiple of
	 * 16 bytes, so 20 bytes of input give 32, and exactly 16 also give 32.
	 */
	public static byte[] AES_CBC_Encrypt(byte[] content) {
		Key key;
		byte[] enCodeFormat;
		try {
			String iv = "1234567890123456"; // The initialization vector must be 16 bytes
			AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv.getBytes());// Constructing parameters for CBC modes

			String password = "YOUR_AES_KEY_16B";
			key = new SecretKeySpec(password.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
			return cipher.doFinal(content);
		} catch (Exception e) {
			LogUtil.w(TAG, e.getMessage());
		}
		return null;
	}

	/**
	 * Masking with 0xFF stops negative bytes from sign-extending: byte -1 gives "ff", not
	 * "ffffffff". One-digit values get a leading 0, so 0x0A gives "0a". An empty array gives "",
	 * and the output is always twice the input length.
	 */
	public static String byteToHexString(byte[] bytes) {
		StringBuffer sb = new StringBuffer(bytes.length);
		String sTemp;
		for (int i = 0; i < bytes.length; i++) {
			sTemp = Integer.toHexString(0xFF & bytes[i]);
			if (sTemp.length() < 2) {
				sb.append(0);
			}
			sb.append(sTemp);
		}
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.common_back_btn) {
			onBackPressed();
		}
	}

	/*** listview pull down refresh & pull up to load more */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		executeTask(DataLoadTask.TYPE_INIT);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		executeTask(DataLoadTask.TYPE_REFRESH_MORE);
	}

	/**
	 * A new task is built for every call because an AsyncTask instance can run only once; params
	 * are passed through to doInBackground.
	 */
	private void executeTask(int type, Object... params) {
		DataLoadTask task = new DataLoadTask(type);
		task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, params);
	}

	class DataLoadTask extends AsyncTask<Object, Void, ReturnMessage> {
		public static final int TYPE_INIT = 0;
		public static final int TYPE_REFRESH_MORE = 1;
		public static final int TYPE_READ = 2;

		/**
		 * Selects both the request made in doLoad and the branch taken in handleResult.
		 */
		private int type = TYPE_INIT;
		/**
		 * Set in the background for TYPE_READ and read again in handleResult, so the same record
		 * objects get their status updated.
		 */
		private List<RoomRecord> param;

		public DataLoadTask(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ReturnMessage doInBackground(Object... params) {
			return doLoad(params);
		}

		@Override
		protected void onPostExecute(ReturnMessage result) {
			handleResult(result);
		}

		protected ReturnMessage doLoad(Object... params) {
			switch (type) {
			case TYPE_INIT:
				page = 1;
				return UCConfClient.getInstance().getRecordList(page);
			case TYPE_REFRESH_MORE:
				// Pre-increment: from page 1 this requests page 2. handleResult undoes the step if
				// the call fails.
				return UCConfClient.getInstance().getRecordList(++page);
			case TYPE_READ:
				param = (List<RoomRecord>) params[0];
				return UCConfClient.getInstance().recordRead(param);
			default:
				break;
			}
			// Unknown types return null; the default branch of handleResult never reads the
			// result.
			return null;
		}

		protected void handleResult(ReturnMessage result) {
			// Stops the refresh indicator for every task type, read requests included.
			listView.onRefreshComplete();
			switch (type) {
			case TYPE_INIT:
				if (result.isSuccessFul()) {
					if (result.body != null) {
						// A first-page load replaces the whole list. A null body only logs, so the
						// old rows stay.
						adapter.setDataList((List<RoomRecord>) result.body);
						adapter.notifyDataSetChanged();
					} else {
						LogUtil.w(TAG, "no data");
					}
				} else {
					PromptUtil.showToastMessage(getString(R.string.common_loading_failure_msg), false);
				}
				break;
			case TYPE_REFRESH_MORE:
				if (result.isSuccessFul()) {
					if (result.body != null) {
						// Appends to the adapter's own list. A null body is taken to mean no more
						// data, and page stays at the value just requested.
						adapter.getDataList().addAll((List<RoomRecord>) result.body);
						adapter.notifyDataSetChanged();
					} else {
						PromptUtil.showToastMessage(getString(R.string.chat_no_more_msg), false);
					}
				} else {
					// Rolls back the increment so the next pull asks for the same page again; a
					// failure on page 3 leaves page at 2.
					page--;
					PromptUtil.showToastMessage(getString(R.string.common_loading_failure_msg), false);
				}
				break;
			case TYPE_READ:
				// Sets status 1 on the objects passed in, which came from adapter.getItem, so the
				// list redraws them as read.
				if (param != null) {
					for (RoomRecord unread : param) {
						unread.status = 1;
					}
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Collects records of type 2 or approval status 3 and sends them as a single read request.
		 * It does nothing for null or empty input, or when no record matches.
		 */
		private void filterUnread(List<RoomRecord> records) {
			if (records == null || records.isEmpty()) {
				return;
			}

			List<RoomRecord> unreadList = new ArrayList<RoomRecord>(1);
			for (RoomRecord r : records) {
				if (r.type == 2 || r.approvalStatus == 3) {
					unreadList.add(r);
				}
			}

			if (!unreadList.isEmpty()) {
				executeTask(DataLoadTask.TYPE_READ, unreadList);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The broadcast goes out before the default back handling finishes the activity.
		Intent it = new Intent("com.sellelor.uc.action.roommanager.msg");
		BroadcastUtil.sendBroadcast(it);
		super.onBackPressed();
	}
}
