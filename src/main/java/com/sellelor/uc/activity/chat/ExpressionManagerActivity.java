/*
 * Lets the user view, add and delete custom emojis in a four-column grid. The list loads first
 * from the local expression store, and after each successful add or delete it is synced from the
 * server and re-read locally. The edit button swaps the add bar for an edit bar, in which grid
 * taps toggle items in selectedList and delete sends their ids to the server. Pictures come either
 * from the album picker, which delivers media through onNewIntent, or from the camera, whose photo
 * is compressed first. Each picture is uploaded with FSUploadTask and then registered with
 * AddExpressionTask. hasEdit records any change so that finish reports RESULT_OK to the caller.
 */
package com.sellelor.uc.activity.chat;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.task.AddExpressionTask;
import com.sellelor.uc.activity.groupsend.ImageForGroupSend;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.UCPermission;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.biz.emojis.CustomEmojiItem;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.thrift.MediaContent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 自定义表情管理
 */
public class ExpressionManagerActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "ExpressionManagerActivity";
	private RelativeLayout addRL;
	private GridView gridview;
	/**
	 * Null until the first load completes; the adapter and the select-all logic treat null as an
	 * empty list.
	 */
	private List<CustomEmojiItem> data;
	private ExpressionAdapter adapter;
	/**
	 * Screen width in pixels, used to make each grid cell a quarter of the width tall.
	 */
	private int width;
	private TextView editTV;
	private RelativeLayout editRL;
	private TextView deleteTV;
	/**
	 * Items chosen in edit mode; membership is tested with contains, so it depends on
	 * CustomEmojiItem equality.
	 */
	private List<CustomEmojiItem> selectedList = new ArrayList<CustomEmojiItem>(2);
	/**
	 * Temp file path handed to the camera app and checked again in onActivityResult.
	 */
	private String curShootFileName;
	private TextView selectAllTV;
	/**
	 * Set after a successful add or delete so finish returns RESULT_OK.
	 */
	private boolean hasEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uc_expression_manager);

		width = getResources().getDisplayMetrics().widthPixels;

		findViews();
	}

	private void findViews() {
		TextView titleTV = (TextView) findViewById(R.id.common_title_tv);
		titleTV.setText(getString(R.string.uc_expression_manager_title));

		ImageView backBtn = (ImageView) findViewById(R.id.common_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		editTV = (TextView) findViewById(R.id.common_option_tv);
		editTV.setText(getString(R.string.uc_common_edit));
		editTV.setVisibility(View.VISIBLE);
		editTV.setOnClickListener(this);

		addRL = (RelativeLayout) findViewById(R.id.add_rl);
		addRL.setOnClickListener(this);

		editRL = (RelativeLayout) findViewById(R.id.edit_rl);

		selectAllTV = (TextView) findViewById(R.id.select_all_tv);
		selectAllTV.setOnClickListener(this);

		deleteTV = (TextView) findViewById(R.id.delete_tv);
		deleteTV.setOnClickListener(this);

		gridview = (GridView) findViewById(R.id.gridview);
		adapter = new ExpressionAdapter();
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Taps only toggle selection while the edit bar is shown; outside edit mode they
				// do nothing.
				if(editRL.getVisibility() != View.VISIBLE) {
					return;
				}

				if(selectedList.contains(adapter.getItem(position))) {
					selectedList.remove(adapter.getItem(position));
					adapter.notifyDataSetChanged();
					// The delete button is enabled only while at least one item is selected.
					deleteTV.setEnabled(!selectedList.isEmpty());
				}else {
					selectedList.add(adapter.getItem(position));
					adapter.notifyDataSetChanged();
					deleteTV.setEnabled(!selectedList.isEmpty());
				}

				updateSelectAllTv();
			}
		});

		// Loads from the local store only; a server sync runs here only after an add or delete.
		new CustomEmojiLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Boolean[]{true, false});
	}

	private void updateSelectAllTv() {
		if(data == null) {return;}
		// The select-all label is dimmed to 0.4 alpha when everything is already selected, e.g. 5
		// of 5 items.
		selectAllTV.setAlpha(selectedList.size() == data.size() ? 0.4f : 1.0f);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Album picks arrive here rather than in onActivityResult, and only the first media item
		// of the list is uploaded.
		if(intent.hasExtra("extra_media_content_list")) {
			List<MediaContent> list = (List<MediaContent>) intent.getSerializableExtra("extra_media_content_list");
			if(list != null && !list.isEmpty()) {
				FSUploadTask uploadTask = new FSUploadTask(list.get(0));
				uploadTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.common_back_btn) {
			onBackPressed();
		}else if(id == R.id.common_option_tv) {
			// Edit mode cannot be entered while there are no emojis.
			if(data == null || data.isEmpty()) {
				return;
			}
			if(addRL.getVisibility() == View.VISIBLE) {
				addRL.setVisibility(View.GONE);
				editRL.setVisibility(View.VISIBLE);
				editTV.setText(getString(R.string.msg_cancel_menu_title));
			}else {
				addRL.setVisibility(View.VISIBLE);
				editRL.setVisibility(View.GONE);
				editTV.setText(getString(R.string.uc_common_edit));

				// Leaving edit mode drops the selection so it does not survive into the next edit
				// session.
				selectedList.clear();
				adapter.notifyDataSetChanged();
				updateSelectAllTv();
			}
		}else if(id == R.id.select_all_tv) {
			if(data != null) {
				selectedList.clear();
				selectedList.addAll(data);
				deleteTV.setEnabled(!selectedList.isEmpty());
				adapter.notifyDataSetChanged();
				updateSelectAllTv();
			}
		}else if(id == R.id.delete_tv) {
			if(selectedList.isEmpty()) {return;}

			// The selected items' index values become a JSON array string, e.g. [3,7], sent as one
			// delete request.
			JSONArray eids = new JSONArray();
			for(CustomEmojiItem item : selectedList) {
				eids.put(item.index);
			}

			new DeleteExpression().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, eids.toString());
		}else if(id == R.id.add_rl) {
			// Menu entries are identified by their string resource ids, and the chosen action is
			// compared against them; the cancel entry only dismisses the dialog.
			List<Integer> listData = new ArrayList<Integer>(3);
			listData.add(R.string.chatmedia_photo_label);
			listData.add(R.string.chatmedia_shoot_label);
			listData.add(R.string.msg_cancel_menu_title);

			PromptUtil.showMsgMenu(null, listData, this, new OnMenuClickListener() {
				@Override
				public void onClick(Dialog dialog, int action) {
					if(action == R.string.chatmedia_photo_label) {
						chooseImage();
					}else if(action == R.string.chatmedia_shoot_label) {
						shootImage();
					}

					dialog.dismiss();
				}
			}, false);
		}
	}

	class ExpressionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public CustomEmojiItem getItem(int i) {
			return data.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			if(view == null) {
				holder = new ViewHolder();
				view = getLayoutInflater().inflate(R.layout.uc_expression_manager_item, viewGroup, false);
				holder.thumbView = (ImageView)view.findViewById(R.id.iv);
				holder.selectedView = view.findViewById(R.id.selected_rl);
				view.setTag(holder);
				// Each cell is a quarter of the screen width tall, e.g. 1080 px wide gives 270 px
				// rows.
				view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width/4));
			}else {
				holder = (ViewHolder) view.getTag();
			}

			CustomEmojiItem item = getItem(i);
			// The thumbnail is decoded from Base64 data each time a row is bound, with no caching.
			Bitmap bitmap = ImageUtil.getThumbFromBase64Data(item.thumbnail);
			holder.thumbView.setImageBitmap(bitmap);
			holder.selectedView.setVisibility(selectedList.contains(adapter.getItem(i)) ? View.VISIBLE : View.GONE);
			return view;
		}
	}

	class ViewHolder {
		View selectedView;
		ImageView thumbView;
	}
	
	private void initData(List<CustomEmojiItem> data) {
		this.data = data;
		adapter.notifyDataSetChanged();
	}

	class CustomEmojiLoadTask extends AsyncTask<Boolean, List<CustomEmojiItem>, ReturnMessage> {
		@Override
		protected ReturnMessage doInBackground(Boolean... params) {
			//params[0]: 加载本地数据标识; params[1]: 加载远程数据标识
			List<CustomEmojiItem> list = null;
			ReturnMessage returnMessage = null;

			// Local data is published to the UI thread before any network call, so the grid fills
			// without waiting for the server.
			if(params[0]) {
				list = AppFactory.getExpressionDAO().getExpressions();
				publishProgress(list);
			}

			if(params[1]) {
				// The last sync time is stored under key 'e' for the current user; the second
				// argument is 0 when a stored time exists and 1 when it is 0 or below.
				long updateTime = AppFactory.getTimestampDAO().queryMax('e', MyApplication.getInstance().getAppUserId());
				returnMessage = UCClient.getInstance().getExpressionList(updateTime, updateTime > 0 ? 0 : 1);
				if(returnMessage.isSuccessFul()) {
					// The new sync time comes from the server in other when present, otherwise
					// from the device clock.
					long newUpdateTime = System.currentTimeMillis();
					if(returnMessage.other != null) {
						newUpdateTime = (Long)returnMessage.other;
					}
					AppFactory.getTimestampDAO().insertOrUpdate('e', MyApplication.getInstance().getAppUserId(), newUpdateTime);

					// Only a non-empty server list is saved, and the full local list is then
					// re-read and returned; failure or an empty list falls through to null so the
					// UI is left alone.
					if(returnMessage.body != null && !((List<CustomEmojiItem>) returnMessage.body).isEmpty()) {
						AppFactory.getExpressionDAO().saveExpressions((List<CustomEmojiItem>) returnMessage.body);
						returnMessage.body = AppFactory.getExpressionDAO().getExpressions();//返回本地保存后的完整列表
						return returnMessage;
					}

				}else {
					LogUtil.w(TAG, "CustomEmojiLoadTask-> return  err");
				}
			}

			return null;//返回空表示，不需要更新UI视图
		}

		@Override
		protected void onProgressUpdate(List<CustomEmojiItem>... datas) {
			if(datas != null) {
				initData(datas[0]);
			}
		}

		@Override
		protected void onPostExecute(ReturnMessage returnMsg) {
			if(returnMsg != null && returnMsg.isSuccessFul()) {
				initData((List<CustomEmojiItem>) returnMsg.body);
			}
		}
	}

	class FSUploadTask extends AsyncTask<Void, Integer, ReturnMessage> {
		Dialog progressDialog;
		MediaContent media;

		@Override
		protected void onPreExecute() {
			// The dialog stays up through upload and registration and is closed from
			// handleProgress or the AddExpressionTask callback.
			progressDialog = PromptUtil.showProgressMessage(getString(R.string.common_sending_msg), ExpressionManagerActivity.this, null);
		}

		public FSUploadTask(MediaContent media) {
			this.media = media;
		}

		@Override
		protected ReturnMessage doInBackground(Void... params) {
			return uploadFile();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			handleProgress(values);
		}

		protected ReturnMessage uploadFile() {
			// The local file path is held in media_down_url before upload; on status 0 with
			// progress at 100 it is replaced by the server response and 0 is published, status 1
			// publishes 1, and other callbacks are ignored.
			return FileTransportManager.instance().fsUpload(media.getMedia_down_url(), 0, 8, new FileTransportFS.FSUploadCallBack() {
				@Override
				public void callBack(long transferId, String filePath, String errorDesc, int status, int progress, String resp, String messagerId) {
					if(status == 0) {
						if(progress >= 100) {
							media.setMedia_down_url(resp);
							publishProgress(0);
						}
					}else if(status == 1) {
						publishProgress(1);
					}
				}
			});
		}

		protected void handleProgress(Integer... values) {
			if(values != null && values.length > 0) {
				// Once the upload is done, the uploaded URL, name and thumbnail are registered as
				// an emoji; on success the list is re-synced from the server, otherwise a failure
				// toast is shown.
				if(values[0] == 0) {//uploaded
					new AddExpressionTask(ExpressionManagerActivity.this, media.media_filename, null, media.media_down_url, media.media_thumb, 0,
							new OnTaskFinishListener<ReturnMessage>() {
								@Override
								public void onFinish(ReturnMessage result) {
									if(progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
									}

									if(result.isSuccessFul()) {
										hasEdit = true;
										new CustomEmojiLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Boolean[]{false, true});
									}else {
										PromptUtil.showToastMessage(getString(R.string.common_contact_adding_fail_msg), false);
									}
								}
							}).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
				}else if(values[0] == 1) {//upload error
					if(progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					PromptUtil.showToastMessage(getString(R.string.common_send_failure_msg), false);
				}
			}
		}
	}

	class DeleteExpression extends AsyncTask<String, Void, ReturnMessage> {
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = PromptUtil.showProgressMessage(getString(R.string.common_deleting_msg), ExpressionManagerActivity.this, null);
		}

		@Override
		protected ReturnMessage doInBackground(String... params) {
			// params[0] is the JSON id array built in onClick.
			return UCClient.getInstance().deleteExpression(params[0]);
		}

		protected void onPostExecute(ReturnMessage resultMsg) {
			handleDeleteResult(resultMsg);
		}

		protected void handleDeleteResult(ReturnMessage resultMsg) {
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// On success, edit mode is reset and the grid is refreshed by a server sync instead of
			// removing the items locally.
			if(resultMsg.isSuccessFul()) {
				selectedList.clear();
				adapter.notifyDataSetChanged();
				editRL.setVisibility(View.GONE);
				addRL.setVisibility(View.VISIBLE);
				editTV.setText(getString(R.string.uc_common_edit));

				hasEdit = true;
				new CustomEmojiLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Boolean[]{false, true});
			}else {
				PromptUtil.showToastMessage(getString(R.string.meeting_record_delete_failure), false);
			}
		}
	}

	public void chooseImage() {
		if(!hasSdcard()) {return;}

		Intent intent = new Intent(this, AlbumsActivity.class);
		intent.putExtra("extra_media_type", 1);
		intent.putExtra("extra_image_for_what", new ImageForGroupSend(getClass()));
		intent.putExtra("extra_albums_is_load_video", false);
		// Request code 100 is not handled in onActivityResult, which reacts only to 2; the picked
		// media comes back through onNewIntent.
		startActivityForResult(intent, 100);
	}

	public void shootImage() {
		if(!hasSdcard()) {return;}

		if(!DeviceUtil.checkDeviceCameraPermission()) {
			UCPermission.showDeniedToast(6);
			return;
		}

		StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
		StrictMode.setVmPolicy(policy);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A fresh random file name under the temp directory is created before launching the
		// camera; if creating it fails, the camera is not started.
		curShootFileName = Configuration.getTempDirectoryPath() + UniqueKeyUtil.generateRandomUUID() + ".jpg";
		File file = new File(curShootFileName);
		try {
			file.createNewFile();
		}catch (IOException e) {
			LogUtil.e(TAG, "shootImage->io exception: %s", e.getMessage());
			return;
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, 2);
	}

	private boolean hasSdcard() {
		if(!DeviceUtil.hasSDCard()) {
			LogUtil.w(TAG, "hasSdcard->sdcard not found");
			PromptUtil.showAlertMessage(null, getString(R.string.common_sdcard_notfound_msg), this);
			return false;
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Proceeds only for the camera request code, a successful result and a photo file that
		// actually exists.
		if(requestCode == 2 && resultCode == RESULT_OK
				&& !TextUtils.isEmpty(curShootFileName) && FileUtil.fileExists(curShootFileName)) {
			final Dialog progressDialog = PromptUtil.showProgressMessage(getString(R.string.common_sending_msg), this, null);
			// The photo is compressed first and the resulting media is passed to FSUploadTask;
			// this dialog covers only the compression step, since the upload task shows its own.
			MediaCompressTask mediaCompressTask = new MediaCompressTask(ExpressionManagerActivity.this, 3, new OnTaskFinishListener<ReturnMessage>() {
				@Override
				public void onFinish(ReturnMessage returnMsg) {
					if(returnMsg.isSuccessFul()) {
						MediaContent media = (MediaContent)returnMsg.body;
						FSUploadTask uploadTask = new FSUploadTask(media);
						uploadTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
					}else {
						PromptUtil.showToastMessage(getString(R.string.common_send_failure_msg), false);
					}
					if(progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}, true);
			mediaCompressTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, curShootFileName);
		}
	}

	@Override
	public void finish() {
		// The result is set only when something changed, so callers can skip reloading otherwise.
		if(hasEdit) {
			setResult(RESULT_OK);
		}

		super.finish();
	}
}
