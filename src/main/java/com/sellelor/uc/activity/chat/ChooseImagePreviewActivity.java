/*
 * Shows a full-screen, swipeable preview of chosen media so the user can tick or untick items and
 * then send them or hand them back to the caller. The selection comes from an "extra_file_path"
 * extra or from the application cache, and the paged list comes from the cache or a copy of the
 * selection; both feed a FilePagerAdapter. The checkbox listener edits the selection, and page
 * changes re-sync the checkbox and the "n/total" title. Confirm does one of three things: it
 * returns the paths, sets result 111, or compresses the media and opens ChatRoomActivity. onCreate
 * must run initAction, then initView, initListener and initData in that order.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.external.touchgallery.GalleryWidget.BasePagerAdapter;
import com.sellelor.external.touchgallery.GalleryWidget.FilePagerAdapter;
import com.sellelor.external.touchgallery.GalleryWidget.GalleryViewPager;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.groupsend.ImageForGroupSend;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChooseImagePreviewActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ChooseImagePreviewActivity.class.getSimpleName();

	/**
	 * Created in initListener and attached to the pager in initData; the click and checkbox
	 * listeners read the current page from it.
	 */
	FilePagerAdapter<MediaInfo> pagerAdapter;

	// 传值
	List<MediaInfo> allMediaList;
	/**
	 * Always a fresh CopyOnWriteArrayList, so adding and removing items here never changes the
	 * list object that was pulled from the cache.
	 */
	List<MediaInfo> selectedMediaList;
	/**
	 * 0 pages over the cached full media list; any other value, including the default 1, pages
	 * over a copy of the selection.
	 */
	int previewType;
	int clickedPosition;
	private ImageForWhat imageForWhat;

	// 界面对象
	GalleryViewPager viewPager;
	View commonTopBar;
	TextView titleTV;
	ImageView backBtn;
	CheckBox selectBox;
	Button sendBtn;
	ImageView videoMask;

	private View topBar;
	private View bottomBar;
	/**
	 * True while the top and bottom bars are visible; showControlBar() flips it on each content
	 * tap.
	 */
	private boolean showControlBar = true;

	Context context;
	/**
	 * Raw action code from the intent, -1 when absent; it is echoed back in the result of
	 * onBackPressed.
	 */
	private int actionVal;
	/**
	 * Stays CHOOSE_IMG_AND_SEND unless the intent carries an action code, and it decides which
	 * branch the back and confirm buttons take.
	 */
	private AlbumsActivity.PicturePickenAction requestAction = AlbumsActivity.PicturePickenAction.CHOOSE_IMG_AND_SEND;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.albums_media_preview);
		context = this;
		// Runs before anything else so requestAction is set before any click can happen.
		initAction(getIntent());

		previewType = this.getIntent().getIntExtra("extra_preview_type", 1);
		clickedPosition = this.getIntent().getIntExtra("extra_preview_clicked_position", 0);
		imageForWhat = (ImageForWhat) getIntent().getSerializableExtra("extra_image_for_what");
		String file_path = getIntent().getStringExtra("extra_file_path");
		// A single path means the selection holds exactly one item, with only its data field set.
		if (file_path != null) {
			selectedMediaList = new CopyOnWriteArrayList<MediaInfo>();
			MediaInfo info = new MediaInfo();
			info.data = file_path;
			selectedMediaList.add(info);
		}
		else {
			List<MediaInfo> listObject = new ArrayList<MediaInfo>();
			Object obj = MyApplication.getInstance().pullFromCache("extra_preview_selected_medialist");
			listObject = (List<MediaInfo>) obj;
			// The cached list is copied rather than used directly, so edits go to this activity's
			// own list until onBackPressed pushes it back.
			selectedMediaList = new CopyOnWriteArrayList<MediaInfo>(listObject);
		}
		
		// With any type other than 0 the pager keeps its own snapshot, so unticking an item does
		// not drop its page. For example, with 3 selected items, unticking one leaves 3 pages and
		// a selection of 2.
		if (previewType == 0) {
			allMediaList = (List<MediaInfo>) MyApplication.getInstance().pullFromCache("extra_preview_all_medialist");
		}
		else {
			allMediaList = new ArrayList<MediaInfo>(selectedMediaList);
		}

		// initListener needs the views found by initView, and it builds pagerAdapter before
		// initData attaches it.
		initView();
		initListener();
		initData();
	}

	private void initView() {
		viewPager = (GalleryViewPager) findViewById(R.id.albums_gallery_view);
		commonTopBar = findViewById(R.id.common_top_bar);
		titleTV = (TextView) findViewById(R.id.common_title_tv);
		backBtn = (ImageView) findViewById(R.id.common_back_btn);
		selectBox = (CheckBox) findViewById(R.id.media_select_box);
		sendBtn = (Button) findViewById(R.id.common_select_confirm_btn);
		videoMask = (ImageView) findViewById(R.id.albums_video_mask);
		topBar = findViewById(R.id.common_action_bar);
		bottomBar = findViewById(R.id.common_select_bar);

		viewPager = (GalleryViewPager) findViewById(R.id.albums_gallery_view);
	}

	private void initListener() {
		backBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton v, boolean checked) {
				LogUtil.d(TAG, "onCheckedChanged->checked = %b", checked);
				int curPosition = pagerAdapter.getCurrentPosition();
				LogUtil.d(TAG, "onCheckedChanged->curPosition = %d", curPosition);
				// Guards against a pager position outside the list, for example while the adapter
				// has no current page yet.
				if (curPosition < 0 || curPosition >= allMediaList.size()) { return; }
				MediaInfo bigInfo = allMediaList.get(curPosition);
				if (checked) {
					// The contains check stops duplicates when onItemChange calls setChecked(true)
					// for an item that is already selected.
					if (!selectedMediaList.contains(bigInfo)) {
						// 选择的图片数量，最多为9
						if (selectedMediaList.size() >= 9) {
							String message = getString(R.string.chat_mediaselect_max_count_msg, 9);
							PromptUtil.showToastMessage(message, context, true);
							v.setChecked(false);
						}
						else if (bigInfo.mediaType == 3 && bigInfo.duration > 60) {
							PromptUtil.showToastMessage(getString(R.string.chat_mediaselect_max_duration_msg), context, true);
							v.setChecked(false);
						}
						else {
							selectedMediaList.add(bigInfo);
						}
					}
				}
				else {
					selectedMediaList.remove(bigInfo);
				}

				// Runs after every toggle, including a rejected one, so the count on the button
				// always matches the selection.
				setSendBtnTitle(selectedMediaList.size());
			}
		});
		// Pages are built over allMediaList: the path comes from data, the type from mediaType,
		// and no item is ever treated as a GIF.
		pagerAdapter = new FilePagerAdapter<MediaInfo>(this, allMediaList) {

			@Override
			public String getMediaPathOrUrl(MediaInfo mediaFile) {
				return mediaFile.data;
			}

			@Override
			public int getMediaType(MediaInfo mediaFile) {
				return mediaFile.mediaType;
			}

			@Override
			public boolean isGifMedia(MediaInfo mediaFile) {
				return false;
			}
		};
		pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {

			@Override
			public void onItemChange(int currentPosition) {
				// Keeps the checkbox in step with the selection and sets the title to the 1-based
				// position, for example "2/5" on the second of five pages.
				if (currentPosition < allMediaList.size()) {
					MediaInfo bigInfo = allMediaList.get(currentPosition);
					if (bigInfo != null && selectedMediaList.indexOf(bigInfo) >= 0) {
						selectBox.setChecked(true);
					}
					else {
						selectBox.setChecked(false);
					}

					titleTV.setText(String.format("%d/%d", currentPosition + 1, allMediaList.size()));
				}
			}
		});

		// The play button opens VideoPreviewActivity for the current page, and the original
		// intent's session is copied onto the new intent.
		pagerAdapter.setOnPlayBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int curPosition = pagerAdapter.getCurrentPosition();
				if (curPosition < 0 || curPosition >= allMediaList.size()) {
					LogUtil.w(TAG, "onClick->clickVideoMask->error curposition = %d", curPosition);
					return;
				}

				MediaInfo mediaFile = allMediaList.get(curPosition);
				Intent videoIntent = new Intent(context, VideoPreviewActivity.class);
				videoIntent.putExtra("extra_file_path", mediaFile.data);
				IntentUtil.setIntentSession(videoIntent, ChooseImagePreviewActivity.this.getIntent());
				startActivity(videoIntent);
			}
		});

		pagerAdapter.setContentViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showControlBar();
			}
		});
	}

	private void initData() {
		// Keeps 3 pages on each side of the current one alive off screen.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(pagerAdapter);

		// Page 0 is the pager's default, so only a positive position needs setting.
		if (clickedPosition > 0) {
			viewPager.setCurrentItem(clickedPosition);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.common_back_btn: {
				// 选择或拍照时取消并关闭，其他均返回预览页
				if (requestAction.equals(AlbumsActivity.PicturePickenAction.CHOOSE_IMG) || requestAction.equals(AlbumsActivity.PicturePickenAction.TAKE_IMG)) {
					cancelAndFinish();
				}
				else {
					this.onBackPressed();
				}
				break;
			}
			case R.id.common_select_confirm_btn: {
				// An empty selection only shows a toast; nothing is returned or sent.
				if (selectedMediaList.size() <= 0) {
					Toast.makeText(context, getString(R.string.chat_albums_selectedmedia_null_msg), Toast.LENGTH_LONG).show();
					break;
				}

				// 拍照选择，设置返回值后直接返回
				if (requestAction.equals(AlbumsActivity.PicturePickenAction.CHOOSE_IMG) || requestAction.equals(AlbumsActivity.PicturePickenAction.TAKE_IMG) || requestAction.equals(AlbumsActivity.PicturePickenAction.TAKE_VIDEO)) {
					// For the choose, take-picture and take-video actions, the paths are returned
					// to the caller instead of sent.
					setAndFinish();
					break;
				}

				// 发送
				if (imageForWhat instanceof ImageForGroupSend) {
					// For ImageForGroupSend the activity only sets result code 111 and finishes,
					// with no data and no compression; any other target goes through sendMediaMsg.
					setResult(111);
					finish();
				}
				else
					sendMediaMsg();

				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Writes the edited selection back under the same cache key it was read from, and returns
		// RESULT_OK carrying the original action code.
		MyApplication.getInstance().pushToCache("extra_preview_selected_medialist", selectedMediaList);
		Intent data = new Intent();
		Bundle extras = new Bundle();
		extras.putInt("picture_picken_action_name", actionVal);
		data.putExtras(extras);
		setResult(RESULT_OK, data);
		super.onBackPressed();
	}

	private void sendMediaMsg() {
		// Compresses the selection on ThreadPool.COMMON_THREAD_POOL. On success the compressed
		// list from result.body goes to ChatRoomActivity with FLAG_ACTIVITY_CLEAR_TOP; on failure
		// nothing happens here and the activity stays open.
		new MediaCompressTask(context, 1, new OnTaskFinishListener<ReturnMessage>() {

			@Override
			public void onFinish(ReturnMessage result) {
				if (result.isSuccessFul()) {
					ArrayList mediaList = (ArrayList) result.body;
					Intent intent = new Intent(ChooseImagePreviewActivity.this, ChatRoomActivity.class);
					intent.putExtra("extra_media_content_list", mediaList);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					IntentUtil.setIntentSession(intent, ChooseImagePreviewActivity.this.getIntent());
					startActivity(intent);
                    // The intent already holds mediaList, so clearing both lists after
                    // startActivity does not affect what is sent.
                    selectedMediaList.clear();
					allMediaList.clear();
					finish();
				}
			}
		}, true).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, selectedMediaList);
	}

	@Override
	protected void onStart() {
		// Refreshes the count each time the activity becomes visible again, for example after
		// returning from the video preview; the null check keeps the count at 0 if the list is not
		// set.
		int count = (selectedMediaList != null ? selectedMediaList.size() : 0);
		setSendBtnTitle(count);
		super.onStart();
	}

	private void setSendBtnTitle(int count) {
		// Three selected items show the send title followed by "(3)"; zero items show the plain
		// title.
		if (count > 0) {
			sendBtn.setText(String.format("%s(%d)", getString(R.string.common_send_btn_title), count));
		}
		else {
			sendBtn.setText(getString(R.string.common_send_btn_title));
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		// Drops both cache entries so a later preview cannot pick up stale lists.
		MyApplication.getInstance().removeFromCache("extra_preview_all_medialist");
		MyApplication.getInstance().removeFromCache("extra_preview_selected_medialist");
		super.onDestroy();
	}

	@Override
	public boolean isLeftOnlySildingFinishLayout() {
		return true;
	}

	private void showControlBar() {
		// Hides the bars with INVISIBLE rather than GONE, so the layout keeps their space and the
		// pager does not resize.
		if (showControlBar) {
			topBar.setVisibility(View.INVISIBLE);
			bottomBar.setVisibility(View.INVISIBLE);
		}
		else {
			topBar.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
		}
		showControlBar = !showControlBar;
	}

	private void initAction(Intent intent) {
		actionVal = intent.getIntExtra("picture_picken_action_name", -1);
		// -1 is the "no action" value; requestAction then keeps its default.
		if (actionVal != -1) {
			requestAction = AlbumsActivity.PicturePickenAction.buildAction(actionVal);
		}
	}

	private void cancelAndFinish() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private void setAndFinish() {
		Intent data = new Intent();
		// Paths are copied in selection order. The CopyOnWriteArrayList iterator works on a
		// snapshot, so the array length always matches the item count. The list itself is also
		// attached, under the "extra_preview_all_medialist" key. With an empty selection the
		// result is RESULT_OK with no extras.
		if (selectedMediaList != null && selectedMediaList.size() > 0) {
			String list[] = new String[selectedMediaList.size()];
			int index = 0;
			Iterator<MediaInfo> iterator = selectedMediaList.iterator();
			while (iterator.hasNext()) {
				list[index++] = iterator.next().data;
			}
			data.putExtra("picture_picken_data", list);
			data.putExtra("extra_preview_all_medialist", (Serializable) selectedMediaList);
		}
		setResult(RESULT_OK, data);
		finish();
	}
}
