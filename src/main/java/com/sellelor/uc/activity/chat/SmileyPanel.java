/*
 * Shows a chat emoji picker as pages of one ViewPager whose page list, gridViewList, holds
 * built-in emoji pages first, then custom emoji pages, then pages of dynamic emoji packages;
 * basePageNum, customPageNum and dynamicPageNum give the size of each section. Page counts come
 * from ceiling division of item counts by the cells per page, and a grid is filled only when its
 * page is shown, through showPage, which also redraws the page dots and tab highlight via
 * refreshPageSelect. Custom emojis come from a background task that publishes the local database
 * list and then the server list, and each list rebuilds the custom pages through initCustom. Taps
 * on built-in emojis and on the delete cell edit the EmojiIconEditText given to setChatMsgTV, so
 * that field must be set before those taps.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.DimenUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.LocalBitmapLoader;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.widget.EmojiIconEditText;
import com.sellelor.base.emoji.EmojiIconSpan;
import com.sellelor.uc.base.widget.emoji.EmojiData;
import com.sellelor.uc.base.widget.emoji.EmojiFactory;
import com.sellelor.uc.base.widget.emoji.EmojiParser;
import com.sellelor.uc.biz.emojis.CustomEmojiGridView;
import com.sellelor.uc.biz.emojis.CustomEmojiItem;
import com.sellelor.uc.biz.emojis.DyGridView;
import com.sellelor.uc.biz.emojis.DynamicEmojiManager;
import com.sellelor.uc.biz.emojis.EmojiItem;
import com.sellelor.uc.biz.emojis.EmojiPackage;
import com.sellelor.uc.biz.emojis.SelectPackgeInfo;
import com.sellelor.uc.rest.UCClient;

import java.util.ArrayList;
import java.util.List;

public class SmileyPanel extends LinearLayout {
	public static final String TAG = "SmileyPanel";
	private Context context;
	private EmojiIconEditText chatMsgTV;
	/**
	 * Built-in emoji drawable ids in panel order. A position here matches the same position in
	 * EmojiData.EmojiPanelData when a tap is turned into text.
	 */
	private Integer[] emojiResIdArray;
	onItemSelectListener itemSelectListener;
	onDelBtnClickListener delBtnClickListener;
	private final int smileyCountPerRow = 7;
	private final int rowNumPerPage = 3;
	/**
	 * Twenty emojis fit on a built-in page, because the last of its 21 cells (imageCountPerPage)
	 * is always the delete button.
	 */
	private final int smileyCountPerPage = rowNumPerPage * smileyCountPerRow - 1;
	private final int imageCountPerPage = rowNumPerPage * smileyCountPerRow;
	private int emojiCount = 0;
	/**
	 * Index into gridViewList of the page last shown by showPage. It decides which dots are drawn
	 * and whether the pager rebuilds its pages.
	 */
	private int currentPage = 0;
	private LinearLayout pageSelect;
	private OnMessageSendListener msgSender;
	private LayoutInflater inflater;
	/**
	 * Once initCustom runs, index 0 holds the settings entry and the loaded items follow it.
	 */
	private List<CustomEmojiItem> customEmojis;
	private List<EmojiPackage> dynamicEmojis;
	/**
	 * The custom grids now in gridViewList, kept so initCustom can take out the old ones before it
	 * inserts new ones.
	 */
	private List<GridView> customGrid;
	private List<GridView> gridViewList;
	private final int dyemjCountPerRow = 4;
	private final int dyemjRowNumPerPage = 2;
	/**
	 * Eight cells per custom or dynamic page: four across, in two rows.
	 */
	private final int dyemjCountPerPage = dyemjCountPerRow * dyemjRowNumPerPage;
	private int dynamicPageNum;
	private int customPageNum;
	private int basePageNum;
	private LinearLayout baseEmojily;
	private LinearLayout customEmojily;
	private LinearLayout dynamicEmojily;
	private ViewPager viewPager;
	private boolean enableDynamicEmoji;
	private boolean enableCustomEmoji;
	private AdapterView.OnItemClickListener onCustomEmojiItemClickListener;

	public SmileyPanel(Context context) {
		this(context, null);
	}

	public SmileyPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SmileyPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout, so the find calls below search it.
		LayoutInflater.from(context).inflate(R.layout.chat_smiley_panel, this, true);
		pageSelect = (LinearLayout) findViewById(R.id.common_page_dots);
		viewPager = (ViewPager) findViewById(R.id.common_view_pager);
		baseEmojily = (LinearLayout) findViewById(R.id.base_emoji_ly);
		customEmojily = (LinearLayout) findViewById(R.id.custom_emoji_ly);
		dynamicEmojily = (LinearLayout) findViewById(R.id.dynamic_emoji_ly);
		// Stays hidden until show() is called.
		setVisibility(View.GONE);
		this.initBase();
	}

	/**
	 * Only a change from false to true builds the dynamic tabs and pages. Setting false only
	 * clears the flag.
	 */
	public void setEnableDynamicEmoji(boolean enable) {
		if (enableDynamicEmoji != enable) {
			this.enableDynamicEmoji = enable;
			if (enableDynamicEmoji)
				this.initDynamic();
		}
	}

	public void setEnableCustomEmoji(boolean enable) {
		if (enableCustomEmoji != enable) {
			this.enableCustomEmoji = enable;
			if (enableCustomEmoji) {
				customEmojily.setVisibility(View.VISIBLE);
				// The arguments are loadLocal and fetchRemote. With both true, the local list is
				// shown without refreshing the visible page, and the server result, if there is
				// one, replaces it and does refresh.
				new CustomEmojiLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, true, true);
			} else
				customEmojily.setVisibility(View.GONE);
		}
	}

	public void initListener(OnMessageSendListener sender) {
		msgSender = sender;
	}

	/**
	 * Sizes the built-in section and creates its empty grids, which get adapters only in showPage.
	 * It runs from the constructor, before any custom or dynamic pages exist, so those pages are
	 * added around these later.
	 */
	private void initBase() {
		baseEmojily.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});

		emojiResIdArray = EmojiFactory.getEmojiResIdArray();
		emojiCount = emojiResIdArray.length;
		// Ceiling division. For example, 45 emojis give 45 / 20 = 2, plus 1 for the remainder of
		// 5, so 3 pages.
		basePageNum = emojiCount % smileyCountPerPage > 0 ? emojiCount / smileyCountPerPage + 1 : emojiCount / smileyCountPerPage;
		gridViewList = new ArrayList<GridView>(basePageNum);

		for (int index = 0; index < basePageNum; index++) {
			GridView gv = (GridView) inflater.inflate(R.layout.chat_smiley_page, null);
			gv.setNumColumns(smileyCountPerRow);
			gv.setGravity(Gravity.CENTER);
			gridViewList.add(gv);
		}

		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * Adds one tab for each dynamic package that has items, and appends that package's pages after
	 * all pages already in gridViewList. Each call clears the tabs and resets dynamicPageNum
	 * before counting again.
	 */
	private void initDynamic() {
		if (enableDynamicEmoji) {
			dynamicEmojis = DynamicEmojiManager.getInstance().getAssertsPackages();
			if (dynamicEmojis == null)
				dynamicEmojis = new ArrayList<EmojiPackage>();
		} else {
			dynamicEmojis = new ArrayList<EmojiPackage>();
		}
		dynamicEmojily.removeAllViews();
		dynamicPageNum = 0;
		for (int i = 0; i < dynamicEmojis.size(); i++) {
			EmojiPackage pkg = dynamicEmojis.get(i);
			int itemSize = pkg.items.size();
			if (itemSize > 0) {
				LinearLayout dyly = new LinearLayout(context);
				dyly.setLayoutParams(new LayoutParams(DimenUtil.dp2px(60), LayoutParams.MATCH_PARENT));
				dyly.setGravity(Gravity.CENTER);
				dyly.setBackgroundColor(getResources().getColor(R.color.base_tab_bg_grey));

				ImageView iv = new ImageView(context);
				LayoutParams lp = new LayoutParams(DimenUtil.dp2px(26), DimenUtil.dp2px(26));
				lp.setMargins(DimenUtil.dp2px(17), 0, DimenUtil.dp2px(17), 0);
				iv.setLayoutParams(lp);
				dyly.addView(iv);
				// The tag is the package's first page index without the custom section. The click
				// handler adds customPageNum at tap time, so the jump stays right even when custom
				// pages load after this tab. With 3 base pages and a first package of 10 items,
				// the second package's tag is 5, and with 2 custom pages a tap goes to page 7.
				dyly.setTag(basePageNum + dynamicPageNum);
				dyly.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int goNum = ((Integer) v.getTag()).intValue() + customPageNum;
						viewPager.setCurrentItem(goNum);
					}
				});

				dynamicEmojily.addView(dyly);
				if (pkg.isAsserts) {
					LocalBitmapLoader.setAssertBitmap(context, pkg.logo, iv, R.drawable.albums_default_icon);
				} else {
					LocalBitmapLoader.setBitmap(context, pkg.logo, iv, R.drawable.albums_default_icon);
				}

				// A package of 10 items takes 2 pages of 8.
				dynamicPageNum += itemSize % dyemjCountPerPage > 0 ? itemSize / dyemjCountPerPage + 1 : itemSize / dyemjCountPerPage;
			}
		}

		List<GridView> gridViewList2 = new ArrayList<GridView>(dynamicPageNum);
		for (int index = 0; index < dynamicPageNum; index++) {
			// With attachToRoot false this panel is used only for layout params; instantiateItem
			// adds the grid to the pager.
			GridView gv = (GridView) inflater.inflate(R.layout.dynamic_emoji_grid_layout, this, false);
			gv.setNumColumns(dyemjCountPerRow);
			gv.setGravity(Gravity.CENTER);
			gridViewList2.add(gv);
		}

		// Appended at the end. initCustom inserts custom grids at basePageNum, which keeps the
		// dynamic pages last.
		gridViewList.addAll(gridViewList2);

		// Makes the pager read the new count from getToatalNum.
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the custom section from a freshly loaded list and changes that list in place by
	 * adding the settings entry at index 0. When notiryImmedial is true and the current page is a
	 * custom grid, that page is refilled and its dots and tab are redrawn at once, without waiting
	 * for showPage.
	 */
	private void initCustom(List<CustomEmojiItem> items, boolean notiryImmedial) {
		customEmojis = items;
		if (customEmojis == null)
			customEmojis = new ArrayList<CustomEmojiItem>(1);

		CustomEmojiItem add = new CustomEmojiItem();
		add.isResource = true;
		add.id = R.drawable.uc_custom_emoji_setting_icon;
		customEmojis.add(0, add);

		// The settings entry counts toward the total, so 0 loaded items give 1 page, and 8 loaded
		// items give 9 entries and so 2 pages.
		customPageNum = customEmojis.size() % dyemjCountPerPage > 0 ? customEmojis.size() / dyemjCountPerPage + 1 : customEmojis.size()
				/ dyemjCountPerPage;

		// Tapping the custom tab opens the first custom page and fetches from the server again.
		customEmojily.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(basePageNum);
				reloadCustomEmoji(true);
			}
		});

		// The old custom grids are taken out so that repeated loads replace the section instead of
		// adding to it. destroyItem later removes them from the pager.
		if (customGrid != null)
			gridViewList.removeAll(customGrid);
		customGrid = new ArrayList<GridView>(customPageNum);
		for (int index = 0; index < customPageNum; index++) {
			GridView gv = (GridView) inflater.inflate(R.layout.uc_custom_emoji_grid_layout, this, false);
			gv.setNumColumns(dyemjCountPerRow);
			gv.setGravity(Gravity.CENTER);

			if (getOnCustomEmojiItemClickListener() != null) {
				gv.setOnItemClickListener(getOnCustomEmojiItemClickListener());
			}
			customGrid.add(gv);
		}

		// Inserted right after the built-in pages, which pushes any dynamic pages back by
		// customPageNum.
		gridViewList.addAll(basePageNum, customGrid);

		if (notiryImmedial) {
			// currentPage now indexes the rebuilt list, so the grid found here may differ from the
			// one shown before.
			GridView cgv = gridViewList.get(currentPage);
			if (cgv instanceof CustomEmojiGridView) {
				CustomEmojiGridView cegv = (CustomEmojiGridView) cgv;
				// rk is the page number within the custom section. The slice is the whole list
				// when it has fewer than 8 entries; otherwise it runs from rk*8 up to (rk+1)*8 or
				// the end, so with 10 entries page 1 gets items 8 and 9.
				int rk = currentPage - basePageNum;
				List<CustomEmojiItem> froms = customEmojis.size() < dyemjCountPerPage ? customEmojis : customEmojis.subList(rk
						* dyemjCountPerPage, (rk + 1) * dyemjCountPerPage > customEmojis.size() ? customEmojis.size()
						: (rk + 1) * dyemjCountPerPage);
				cegv.setAdapter(new GridCustomEmojiAdapter(froms));
				cegv.setSenderListener(msgSender);
				cegv.setData(froms);

				List<ImageView> imageViewList = new ArrayList<ImageView>();
				pageSelect.removeAllViews();
				// Dots are drawn only when the custom section has more than one page.
				for (int index = basePageNum; index < basePageNum + customPageNum && customPageNum > 1; index++) {
					ImageView imageView = new ImageView(context);
					LayoutParams lp = new LayoutParams(20, 20);
					lp.setMargins(11, 11, 11, 11);
					imageView.setLayoutParams(lp);
					imageView.setScaleType(ImageView.ScaleType.MATRIX);
					imageView.setBackgroundResource(R.drawable.page_indicator_bg);
					imageView.setEnabled(false);
					imageViewList.add(imageView);
					pageSelect.addView(imageView);
				}
				if (rk >= 0 && rk < imageViewList.size())
					imageViewList.get(rk).setEnabled(true);

				customEmojily.setBackgroundColor(getResources().getColor(R.color.base_tab_selbg_grey));
			}
		}

		// While the current page is a custom one, getItemPosition returns POSITION_NONE, so this
		// call makes the pager rebuild its pages and show the new custom grids.
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Total page count of all three sections; the pager adapter uses it as its count.
	 */
	private int getToatalNum() {
		return basePageNum + customPageNum + dynamicPageNum;
	}

	/**
	 * Maps a pager position in the dynamic section to its package, the package's index in
	 * dynamicEmojis and the page within that package, by walking the non-empty packages and
	 * counting their pages. Positions in the custom section give a negative offset that matches no
	 * page, so they return null, as do positions outside the range. With 3 base pages, 2 custom
	 * pages and packages of 10, 0 and 5 items, positions 5 and 6 are pages 0 and 1 of package 0,
	 * and position 7 is page 0 of package 2.
	 */
	private SelectPackgeInfo getCurrentPackage(int position) {
		if (dynamicEmojis == null || position < basePageNum || position >= getToatalNum())
			return null;
		int added = 0;
		int startAdd = position - basePageNum - customPageNum;
		for (int i = 0; i < dynamicEmojis.size(); i++) {
			EmojiPackage pkg = dynamicEmojis.get(i);
			int itemSize = pkg.items.size();
			if (itemSize > 0) {
				int pageNum = itemSize % dyemjCountPerPage > 0 ? itemSize / dyemjCountPerPage + 1 : itemSize / dyemjCountPerPage;
				for (int j = 0; j < pageNum; j++) {
					if (startAdd - added == 0) {
						SelectPackgeInfo info = new SelectPackgeInfo();
						info.pkg = pkg;
						info.pkgIndex = i;
						info.index = j;
						return info;
					}
					added++;
				}
			}
		}
		return null;
	}

	/**
	 * Resets every tab to the unselected grey, then rebuilds the dots for the section that holds
	 * index and highlights that section's tab. Built-in pages always get one dot per page. Custom
	 * and dynamic sections get dots only when they span more than one page, and a dynamic package
	 * shows dots for its own pages only.
	 */
	private void refreshPageSelect(int index) {
		pageSelect.removeAllViews();
		baseEmojily.setBackgroundColor(getResources().getColor(R.color.base_tab_bg_grey));
		customEmojily.setBackgroundColor(getResources().getColor(R.color.base_tab_bg_grey));
		for (int j = 0; j < dynamicEmojily.getChildCount(); j++)
			((LinearLayout) dynamicEmojily.getChildAt(j)).setBackgroundColor(getResources().getColor(R.color.base_tab_bg_grey));

		List<ImageView> imageViewList = new ArrayList<ImageView>();

		if (index < basePageNum) {
			for (int i = 0; i < basePageNum; i++) {
				ImageView imageView = new ImageView(context);
				LayoutParams lp = new LayoutParams(20, 20);
				lp.setMargins(11, 11, 11, 11);
				imageView.setLayoutParams(lp);
				imageView.setScaleType(ImageView.ScaleType.MATRIX);
				imageView.setBackgroundResource(R.drawable.page_indicator_bg);
				imageView.setEnabled(false);
				imageViewList.add(imageView);
				pageSelect.addView(imageView);
			}

			// index is below basePageNum here, so it is a valid dot index.
			imageViewList.get(index).setEnabled(true);
			baseEmojily.setBackgroundColor(getResources().getColor(R.color.base_tab_selbg_grey));
		} else if (index < basePageNum + customPageNum) {
			for (int i = basePageNum; i < basePageNum + customPageNum && customPageNum > 1; i++) {
				ImageView imageView = new ImageView(context);
				LayoutParams lp = new LayoutParams(20, 20);
				lp.setMargins(11, 11, 11, 11);
				imageView.setLayoutParams(lp);
				imageView.setScaleType(ImageView.ScaleType.MATRIX);
				imageView.setBackgroundResource(R.drawable.page_indicator_bg);
				imageView.setEnabled(false);
				imageViewList.add(imageView);
				pageSelect.addView(imageView);
			}
			if (index - basePageNum >= 0 && index - basePageNum < imageViewList.size())
				imageViewList.get(index - basePageNum).setEnabled(true);
			customEmojily.setBackgroundColor(getResources().getColor(R.color.base_tab_selbg_grey));
		} else {
			// A null result leaves every tab grey and draws no dots.
			SelectPackgeInfo info = getCurrentPackage(index);
			if (info != null && info.pkg != null) {
				int itemSize = info.pkg.items.size();
				if (itemSize <= 0)
					return;
				int pageNum = itemSize % dyemjCountPerPage > 0 ? itemSize / dyemjCountPerPage + 1 : itemSize / dyemjCountPerPage;
				if (pageNum <= info.index || info.index < 0)
					return;
				if (pageNum > 1) {
					for (int i = 0; i < pageNum; i++) {
						ImageView imageView = new ImageView(context);
						LayoutParams lp = new LayoutParams(20, 20);
						lp.setMargins(11, 11, 11, 11);
						imageView.setLayoutParams(lp);
						imageView.setScaleType(ImageView.ScaleType.MATRIX);
						imageView.setBackgroundResource(R.drawable.page_indicator_bg);
						imageView.setEnabled(false);
						imageViewList.add(imageView);
						pageSelect.addView(imageView);
					}

					imageViewList.get(info.index).setEnabled(true);
				}

				// Empty packages have no tab, so only non-empty packages before this one count.
				int tabIndex = 0;
				for (int k = 0; k < info.pkgIndex; k++) {
					if (dynamicEmojis.get(k).items.size() > 0)
						tabIndex++;
				}
				// Worked example: with packages of 10, 0 and 5 items and pkgIndex 2, tabIndex is
				// 1, which is the second tab.
				LinearLayout ly = (LinearLayout) dynamicEmojily.getChildAt(tabIndex);
				if (ly != null)
					ly.setBackgroundColor(getResources().getColor(R.color.base_tab_selbg_grey));
			}
		}
	}

	/**
	 * Loads custom emojis off the UI thread. The first parameter asks for the local database list
	 * and the second for the server list. The local list reaches initCustom as a progress update,
	 * and the server list as the task result.
	 */
	class CustomEmojiLoadTask extends AsyncTask<Boolean, List<CustomEmojiItem>, ReturnMessage> {
		boolean loadLocal;
		boolean fetchRemote;

		@Override
		protected ReturnMessage doInBackground(Boolean... params) {
			// Runs on a background thread; publishProgress and the return value are delivered on
			// the UI thread.
			return loadEmojis(params);
		}

		@Override
		protected void onPostExecute(ReturnMessage result) {
			applyResult(result);
		}

		@Override
		protected void onProgressUpdate(List<CustomEmojiItem>... values) {
			applyProgressLists(values);
		}

		protected ReturnMessage loadEmojis(Boolean... params) {
			loadLocal = params[0];
			if (loadLocal) {
				List<CustomEmojiItem> items = AppFactory.getExpressionDAO().getExpressions();
				publishProgress(items);
			}
			fetchRemote = params[1];
			if (fetchRemote) {
				// The last sync time stored for key 'e' and the current user. A value of 0 or less
				// means there was no earlier sync, and the request then passes 1 instead of 0 as
				// its second argument.
				long queryMax = AppFactory.getTimestampDAO().queryMax('e', MyApplication.getInstance().getAppUserId());
				ReturnMessage rm = UCClient.getInstance().getExpressionList(queryMax, queryMax > 0 ? 0 : 1);
				if (rm.isSuccessFul()) {
					// Stores the server's time from rm.other when it is present, otherwise the
					// device clock, and the next fetch starts from that value.
					long last = System.currentTimeMillis();
					if (rm.other != null)
						last = ((Long) rm.other).longValue();
					AppFactory.getTimestampDAO().insertOrUpdate('e', MyApplication.getInstance().getAppUserId(), last);
					if (rm.body != null) {
						List<CustomEmojiItem> items = (List<CustomEmojiItem>) rm.body;
						if (!items.isEmpty()) {
							// New items are saved and then the whole stored list is read back, so
							// the result holds every custom emoji, not just the new ones.
							AppFactory.getExpressionDAO().saveExpressions(items);
							items = AppFactory.getExpressionDAO().getExpressions();
							rm.body = items;
							return rm;
						}
					}
				} else {
					LogUtil.w(TAG, "CustomEmojiLoadTask-> return  err");
				}
			}
			// Null is returned for a failed request, an empty or missing body, or when no remote
			// fetch was asked for, so onPostExecute changes nothing.
			return null;
		}

		protected void applyProgressLists(List<CustomEmojiItem>... results) {
			if (results != null) {
				// The local list refreshes the visible page only when no server fetch follows;
				// otherwise the server result does the refresh.
				initCustom(results[0], loadLocal && !fetchRemote);
			}
		}

		/**
		 * Only a non-null, successful result reaches initCustom, and always with the immediate
		 * refresh.
		 */
		protected void applyResult(ReturnMessage result) {
			if (result != null) {
				if (result.isSuccessFul()) {
					List<CustomEmojiItem> items = (List<CustomEmojiItem>) result.body;
					initCustom(items, true);
				}
			}
		}
	}

	/**
	 * Shows the panel, with dots only when there is more than one page in total. If the current
	 * page is in the built-in section, the panel always restarts at the first built-in page; any
	 * other page is reselected only if the adapter still has it.
	 */
	public void show() {
		setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.VISIBLE);
		if (getToatalNum() > 1)
			pageSelect.setVisibility(View.VISIBLE);
		else
			pageSelect.setVisibility(View.GONE);
		LogUtil.d(TAG, "panel.height = %d, pageSelect.height = %d", getHeight(), pageSelect.getHeight());

		if (currentPage < basePageNum)
			showPage(0);
		else {
			PagerAdapter adapter = viewPager.getAdapter();
			if (currentPage >= 0 && adapter != null && adapter.getCount() > currentPage)
				viewPager.setCurrentItem(currentPage);
		}
	}

	public void hidden() {
		viewPager.setVisibility(View.GONE);
		pageSelect.setVisibility(View.GONE);
		setVisibility(View.GONE);
	}

	/**
	 * Routes page selection to showPage, and closes a dynamic grid's pop-up while pages move.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int position) {
			showPage(position);
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (position >= basePageNum) {
				GridView item = gridViewList.get(position);
				if (item instanceof DyGridView) {
					DyGridView dgv = (DyGridView) item;
					if (dgv.getPopView() != null) {
						dgv.getPopView().dismiss();
					}
				}
			}
		}

		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Records the page, refreshes the dots and tabs, and gives the page's grid a new adapter for
	 * its slice of items. Out-of-range positions are ignored.
	 */
	void showPage(int position) {
		if (position >= 0 && position < getToatalNum()) {
			currentPage = position;
			refreshPageSelect(position);
			if (position < basePageNum) {
				GridView gv = gridViewList.get(position);
				// Only the last built-in page can be short. With 45 emojis, page 2 gets 45 - 2 *
				// 20 = 5, and cells 5 to 19 get the blank drawable.
				int currentEmojiCount = position == basePageNum - 1 ? emojiCount - position * smileyCountPerPage : smileyCountPerPage;

				Integer[] emojis = new Integer[imageCountPerPage];
				// The emojis for page p start at p * 20 in the id array.
				System.arraycopy(emojiResIdArray, position * smileyCountPerPage, emojis, 0, currentEmojiCount);
				if (currentEmojiCount < smileyCountPerPage)
					for (int i = currentEmojiCount; i < smileyCountPerPage; i++)
						// fill empty item
						emojis[i] = R.drawable.blank_background;

				// Cell 20 is the delete button. OnSmileyItemClickListener is given 21 cells and
				// treats the last position as delete.
				emojis[smileyCountPerPage] = R.drawable.btn_expression_del_selector;
				gv.setAdapter(new GridEmojiAdapter(emojis));
				gv.setOnItemClickListener(new OnSmileyItemClickListener(position, imageCountPerPage));
				gv.invalidateViews();
			} else if (position < basePageNum + customPageNum) {
				CustomEmojiGridView cgv = (CustomEmojiGridView) gridViewList.get(position);
				int rk = position - basePageNum;
				List<CustomEmojiItem> froms = customEmojis.size() < dyemjCountPerPage ? customEmojis : customEmojis.subList(rk
						* dyemjCountPerPage, (rk + 1) * dyemjCountPerPage > customEmojis.size() ? customEmojis.size() : (rk + 1)
						* dyemjCountPerPage);
				cgv.setAdapter(new GridCustomEmojiAdapter(froms));
				cgv.setSenderListener(msgSender);
				cgv.setData(froms);
				cgv.invalidateViews();
			} else {
				DyGridView dgv = (DyGridView) gridViewList.get(position);
				// The package and the page within it come from getCurrentPackage. A page whose
				// index falls outside its package is left unfilled.
				SelectPackgeInfo info = getCurrentPackage(position);
				if (info != null && info.pkg != null) {
					int itemSize = info.pkg.items.size();
					if (itemSize <= 0)
						return;
					int pageNum = itemSize % dyemjCountPerPage > 0 ? itemSize / dyemjCountPerPage + 1 : itemSize / dyemjCountPerPage;
					if (pageNum < 1 || pageNum <= info.index)
						return;
					dgv.setAdapter(new GridDynamicEmojiAdapter(info));
					dgv.setSenderListener(msgSender);
					dgv.setPackageInfo(info);
					dgv.invalidateViews();
				}
			}
		}
	}

	/**
	 * Serves grids straight from gridViewList by position, so the list must keep the order base,
	 * custom, dynamic.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return getToatalNum();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			if (position >= getToatalNum())
				return;
			GridView gv = gridViewList.get(position);
			ViewPager vp = (ViewPager) container;
			if (gv instanceof CustomEmojiGridView) {
				View[] sub = new View[vp.getChildCount()];
				boolean fit = false;
				for (int j = 0; j < vp.getChildCount(); j++) {
					if (!gridViewList.contains(vp.getChildAt(j))) {
						sub[j] = vp.getChildAt(j);
						fit = true;
					}
				}
				if (fit) {
					for (View v : sub)
						if (v != null)
							vp.removeView(v);
				}
			}
			vp.removeView(gridViewList.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			GridView gv = gridViewList.get(position);
			// A view can have only one parent, so the grid is detached from any earlier parent
			// before the pager adds it.
			if (gv.getParent() != null && gv.getParent() instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) gv.getParent();
				parent.removeView(gv);
			}
			((ViewPager) container).addView(gv);
			// The tag records the grid's position at the time it was added.
			gv.setTag(position);
			return gv;
		}

		@Override
		public int getItemPosition(Object object) {
			if (currentPage >= basePageNum + customPageNum || currentPage < basePageNum)
				return POSITION_UNCHANGED;
			else
				return POSITION_NONE;
		}
	};

	/**
	 * Fills a built-in page from a fixed array of drawable ids, one cell per id, including the
	 * blank and delete cells.
	 */
	class GridEmojiAdapter extends BaseAdapter {
		private Integer[] emojiIdArray;

		public GridEmojiAdapter(Integer[] ids) {
			this.emojiIdArray = ids;
		}

		@Override
		public int getCount() {
			return emojiIdArray.length;
		}

		@Override
		public Integer getItem(int index) {
			return emojiIdArray[index];
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.chat_smiley_item, parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) view.findViewById(R.id.emoji_icon);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			Integer imageId = getItem(index);
			// Resource ids are positive, so the hidden branch applies only to ids of zero or
			// below.
			if (imageId > 0) {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setImageResource(imageId);
			} else {
				holder.imageView.setVisibility(View.INVISIBLE);
			}
			return view;
		}

		class ViewHolder {
			public ImageView imageView;
		}
	}

	/**
	 * Fills one dynamic page from a slice of its package's items.
	 */
	class GridDynamicEmojiAdapter extends BaseAdapter {
		private SelectPackgeInfo pkgInfo;

		public GridDynamicEmojiAdapter(SelectPackgeInfo info) {
			this.pkgInfo = info;
		}

		@Override
		public int getCount() {
			// Every page except the last holds 8 cells, and the last holds the remainder. With 10
			// items, page 0 gets 8 and page 1 gets 2; with 16 items, both pages get 8.
			int pakSize = pkgInfo.pkg.items.size();
			int div = pakSize % dyemjCountPerPage;
			int availableIndex = div > 0 ? pakSize / dyemjCountPerPage : pakSize / dyemjCountPerPage - 1;
			if (pkgInfo.index < availableIndex)
				return dyemjCountPerPage;
			else
				return div == 0 ? dyemjCountPerPage : div;
		}

		@Override
		public EmojiItem getItem(int index) {
			int pakSize = pkgInfo.pkg.items.size();
			// The item offset is page * 8 + cell, so cell 1 of page 1 is item 9. Offsets past the
			// end of the package give null and an invisible image.
			int specialIndex = pkgInfo.index * dyemjCountPerPage + index;
			if (specialIndex < pakSize)
				return pkgInfo.pkg.items.get(specialIndex);
			else
				return null;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.chat_dyemoji_item, parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) view.findViewById(R.id.dyemoji_icon);
				holder.textview = (TextView) view.findViewById(R.id.dyemoji_des);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			EmojiItem item = getItem(index);
			if (item != null) {
				holder.imageView.setVisibility(View.VISIBLE);
				if (pkgInfo.pkg.isAsserts) {
					LocalBitmapLoader.setAssertBitmap(context, item.previewPath, holder.imageView, R.drawable.albums_default_icon);
				} else {
					LocalBitmapLoader.setBitmap(context, item.previewPath, holder.imageView, R.drawable.albums_default_icon);
				}
				
				// The English text is used on an English device when it is set; otherwise des_ch
				// is used when it is set.
				boolean isEn = DeviceUtil.isEn(context);
				if (isEn && !StringUtil.isEmpty(item.des_en)) {
					holder.textview.setText(item.des_en);
				} else if(!StringUtil.isEmpty(item.des_ch)){
					holder.textview.setText(item.des_ch);
				}
			} else {
				holder.imageView.setVisibility(View.INVISIBLE);
			}
			return view;
		}
	}

	/**
	 * Fills one custom page from its slice. The settings entry is drawn from a drawable, and every
	 * other item draws a bitmap decoded from its base64 thumbnail.
	 */
	class GridCustomEmojiAdapter extends BaseAdapter {
		private List<CustomEmojiItem> data;

		public GridCustomEmojiAdapter(List<CustomEmojiItem> datas) {
			this.data = datas;
		}

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public CustomEmojiItem getItem(int index) {
			return data.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.chat_custom_emoji_item, parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) view.findViewById(R.id.dyemoji_icon);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			CustomEmojiItem item = getItem(index);
			if (item.isResource) {
				holder.imageView.setImageResource(item.id);
			} else {
				if (!TextUtils.isEmpty(item.thumbnail)) {
					holder.imageView.setImageBitmap(ImageUtil.getThumbFromBase64Data(item.thumbnail));
				} else {
					holder.imageView.setImageBitmap(null);
					LogUtil.w(TAG, "thumbnail is null :" + item.index + " " + item.url);
				}
			}

			return view;
		}
	}

	/**
	 * Shared by the dynamic and custom adapters; the custom adapter sets only imageView.
	 */
	class ViewHolder {
		public ImageView imageView;
		public TextView textview;
	}

	/**
	 * Also installs the delete and emoji-select handlers, which both edit this field. The select
	 * handler is called without a null check, so this must run before a built-in emoji is tapped.
	 */
	public void setChatMsgTV(EmojiIconEditText chatMsgTV) {
		this.chatMsgTV = chatMsgTV;
		setListenerForSmileyPanel();
	}

	public void setOnDelBtnClickListener() {
		delBtnClickListener = new onDelBtnClickListener() {
			@Override
			public void onClick() {
				onDelBtnClick();
			}
		};
	}

	/**
	 * Deletes one emoji or one character before the cursor. The cursor is the selection start, or
	 * the end of the text when there is no selection. If the chosen emoji span ends at the cursor,
	 * its whole text range is deleted and the span removed; otherwise only the character just
	 * before the cursor goes. With an emoji span over 2 to 4 and the cursor at 4, the text from 2
	 * to 4 is removed; with the cursor at 5, only the text from 4 to 5 is removed.
	 */
	private void onDelBtnClick() {
		LogUtil.d(TAG, "onClick->delBtn clicked");
		int index = chatMsgTV.getSelectionStart();
		if (index < 0) {
			index = chatMsgTV.length();
		}
		LogUtil.i(TAG, "delSmiley-> index = %d", index);
		// At position 0 nothing lies before the cursor, so nothing is deleted.
		if (index > 0) {
			EmojiIconSpan spans[] = chatMsgTV.getEditableText().getSpans(0, index, EmojiIconSpan.class);
			if (spans != null && spans.length > 0) {
				// Takes the span ending exactly at the cursor, else the last one returned.
				EmojiIconSpan emojiSpan = spans[spans.length - 1];
				for (EmojiIconSpan s : spans) {
					if (chatMsgTV.getEditableText().getSpanEnd(s) == index) {
						emojiSpan = s;
						break;
					}
				}
				int startIndex = chatMsgTV.getEditableText().getSpanStart(emojiSpan);
				int endIndex = chatMsgTV.getEditableText().getSpanEnd(emojiSpan);
				LogUtil.i(TAG, "delSmiley->startIndex = %d, endIndex = %d", startIndex, endIndex);
				if (endIndex == index) {
					chatMsgTV.getEditableText().delete(startIndex, endIndex);
					chatMsgTV.getEditableText().removeSpan(emojiSpan);
				} else {
					chatMsgTV.getEditableText().delete(index - 1, index);
				}
			} else {
				chatMsgTV.getEditableText().delete(index - 1, index);
			}
		}
	}

	public void setOnItemSelectListener() {
		itemSelectListener = new onItemSelectListener() {
			@Override
			public void onSelect(String emojiCodePoint) {
				LogUtil.d(TAG, "onSelect->select smiley emojiCodePoint = %s", emojiCodePoint);
				// Inserts at the cursor, or appends when there is no selection. EmojiParser turns
				// the code point string into the text placed in the field.
				int startIndex = chatMsgTV.getSelectionStart();
				if (startIndex >= 0) {
					chatMsgTV.getEditableText().insert(startIndex, getEmojiStrValue(emojiCodePoint));
				} else {
					chatMsgTV.append(getEmojiStrValue(emojiCodePoint));
				}

			}
		};
	}

	private String getEmojiStrValue(String codePoint) {
		return EmojiParser.getEmojiStrValue(codePoint);
	}

	public interface onDelBtnClickListener {
		void onClick();
	}

	public interface onItemSelectListener {
		void onSelect(String emojiCodePoint);
	}

	/**
	 * Turns a tap on a built-in page into either the delete action or the emoji string whose index
	 * in EmojiData.EmojiPanelData matches the cell.
	 */
	class OnSmileyItemClickListener implements AdapterView.OnItemClickListener {
		private int curPage;
		private int curPageCount;

		public OnSmileyItemClickListener(int page, int pageCount) {
			curPage = page;
			curPageCount = pageCount;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position == curPageCount - 1) {
				if (delBtnClickListener != null) {
					delBtnClickListener.onClick();
				}
			} else {
				// Page 1, cell 3 is emoji 1 * 20 + 3 = 23. Blank cells on the last page give
				// indexes at or past emojiCount and only log a warning.
				int index = curPage * smileyCountPerPage + position;
				if (index >= 0 && index < emojiCount) {
					itemSelectListener.onSelect(EmojiData.EmojiPanelData[index]);
				} else {
					LogUtil.w(TAG, "onItemClick->not  found smiley at position %d", index);
				}
			}
		}
	}

	public AdapterView.OnItemClickListener getOnCustomEmojiItemClickListener() {
		return onCustomEmojiItemClickListener;
	}

	/**
	 * The listener is applied only to custom grids created after it is assigned, so assign it
	 * before custom emojis load.
	 */
	public void setOnCustomEmojiItemClickListener(AdapterView.OnItemClickListener onCustomEmojiItemClickListener) {
		this.onCustomEmojiItemClickListener = onCustomEmojiItemClickListener;
	}

	/**
	 * Installs the same handlers as setChatMsgTV without changing the field.
	 */
	public void setListenerForSmileyPanel() {
		setOnDelBtnClickListener();
		setOnItemSelectListener();
	}

	/**
	 * A remote reload skips the database and applies only a non-empty server list. A local reload
	 * reads the database and refreshes the visible custom page at once.
	 */
	public void reloadCustomEmoji(boolean remote) {
		if (remote)
			new CustomEmojiLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, false, true);
		else
			new CustomEmojiLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, true, false);
	}
}
