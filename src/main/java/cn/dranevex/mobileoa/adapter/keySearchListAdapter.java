package cn.dranevex.mobileoa.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.TodoListModel;
import cn.dranevex.mobileoa.protocol.enums.QuickHandlableType;
import cn.dranevex.mobileoa.ui.fragment.TodokeyserchFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class keySearchListAdapter extends BaseAdapter {

	private Activity mContext;
	private List<TodoListModel> mModels;
	private TodokeyserchFragment fragment;
	private int mStatus;
	/**
	 * Starts as an empty list and is replaced wholesale by setmIds; getmIds returns this same
	 * instance, so callers can edit it in place.
	 */
	private List<String> mIds = new ArrayList<>();

	public keySearchListAdapter(Activity context, List<TodoListModel> models,
			int status, TodokeyserchFragment fragment) {
		super();
		this.mContext = context;
		this.mModels = models;
		this.mStatus = status;
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mModels == null ? 0 : mModels.size();
	}

	@Override
	public Object getItem(int position) {
		return mModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A local holder, so each bind works only with the row it returns.
		ViewHolder mHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_common_approve_item, null);
			mHolder = new ViewHolder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// The model is decrypted in place before its getters are read. The selected and pressed
		// flags are cleared below so a recycled row does not keep its previous item's look.
		TodoListModel model = mModels.get(position);
		// 解密数据
		model.decryptSomeField();

		// The pending bar is shown only for mode 1. It is set on each bind rather than at
		// inflation.
		if (mStatus == 1) {
			mHolder.mLlUnapprovedRoot.setVisibility(View.VISIBLE);
		} else {
			mHolder.mLlUnapprovedRoot.setVisibility(View.GONE);
		}

		// 重置状态
		mHolder.mRlRoot.setSelected(false);
		mHolder.mRlRoot.setPressed(false);

		// The key is fetched per bind, so highlights follow the fragment's current search term.
		String key = fragment.getmKey();

		// The name goes straight to setKeyData, whereas the summary and comments below are checked
		// for emptiness first.
		SpannableString mKeySpannab = setKeyData(model.getInitiatorName(), key);
		mHolder.mTvName.setText(mKeySpannab);

		mHolder.mTvTime.setText(model.getInitTime());

		if (TextUtils.isEmpty(model.getSummary())) {
			mHolder.mTvSummary.setText("");
		} else {
			SpannableString spannableString = setKeyData(model.getSummary(),
					key);
			mHolder.mTvSummary.setText(spannableString);
		}

		// Empty comments are hidden with GONE; otherwise they are highlighted like the summary.
		if (TextUtils.isEmpty(model.getComments())) {
			mHolder.mTvComments.setText("");
			mHolder.mTvComments.setVisibility(View.GONE);
		} else {
			SpannableString spannableString = setKeyData(model.getComments(),
					key);
			mHolder.mTvComments.setText(spannableString);
			mHolder.mTvComments.setVisibility(View.VISIBLE);
		}

		// 隐藏操作按钮

		if (model.getQuickHandlable() == QuickHandlableType.NO) {
			// NO hides both quick buttons, YES shows both, and ONLY_YES shows only agree.
			mHolder.mTvUnapprovedReject.setVisibility(View.GONE);
			mHolder.mTvUnapprovedAgree.setVisibility(View.GONE);
		} else if (model.getQuickHandlable() == QuickHandlableType.YES) {
			mHolder.mTvUnapprovedReject.setVisibility(View.VISIBLE);
			mHolder.mTvUnapprovedAgree.setVisibility(View.VISIBLE);
		} else if (model.getQuickHandlable() == QuickHandlableType.ONLY_YES) {
			mHolder.mTvUnapprovedReject.setVisibility(View.GONE);
			mHolder.mTvUnapprovedAgree.setVisibility(View.VISIBLE);
		}

		// The arrow appears when flag is 1 or a detail URL exists; INVISIBLE keeps its space in
		// the layout.
		if (model.getFlag() == 1 || !TextUtils.isEmpty(model.getDetailUrl())) {
			mHolder.mIvApprovedArrow.setVisibility(View.VISIBLE);
		} else {
			mHolder.mIvApprovedArrow.setVisibility(View.INVISIBLE);
		}

		// Every row shares the same two listener objects. The rows are told apart only by the tag,
		// which is rewritten on each bind to the current position.
		mHolder.mTvUnapprovedReject.setTag(position);
		mHolder.mTvUnapprovedReject.setOnClickListener(_reject);

		mHolder.mTvUnapprovedAgree.setTag(position);
		mHolder.mTvUnapprovedAgree.setOnClickListener(_agree);

		return convertView;
	}

	private View.OnClickListener _reject = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps are forwarded only when the tag holds an Integer position and a listener is
			// set; otherwise they do nothing.
			if (v != null && v.getTag() != null
					&& v.getTag() instanceof Integer) {
				int postion = (Integer) v.getTag();

				if (_listener != null) {
					_listener.onRejectClick(postion, (TextView) v);
				}
			}
		}
	};

	private View.OnClickListener _agree = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null && v.getTag() != null
					&& v.getTag() instanceof Integer) {
				int postion = (Integer) v.getTag();

				if (_listener != null) {
					_listener.onAgreeClick(postion, (TextView) v);
				}
			}
		}
	};

	public void setOnTodoButtonListener(TodoListAdapter.OnTodoButtonListener listener) {
		this._listener = listener;
	}

	private TodoListAdapter.OnTodoButtonListener _listener;

	private class ViewHolder {

		public RelativeLayout mRlRoot;
		private TextView mTvTime;
		public TextView mTvName;
		public TextView mTvSummary;
		public TextView mTvComments;

		public LinearLayout mLlUnapprovedRoot;
		public TextView mTvUnapprovedReject;
		public TextView mTvUnapprovedAgree;

		private LinearLayout ll_view;
		public TextView mTvApprovedResult;
		public ImageView mIvApprovedArrow;
		private View view;
		private ImageView mCheckIcon;

		/**
		 * Looks up the row's child views once per inflation of adapter_common_approve_item.
		 */
		public ViewHolder(View root) {
			mRlRoot = (RelativeLayout) root
					.findViewById(R.id.rl_adapter_todo_list_item_root);
			mTvName = (TextView) root
					.findViewById(R.id.tv_adapter_todo_list_item_name);
			mTvSummary = (TextView) root
					.findViewById(R.id.tv_adapter_todo_list_item_summary);
			mTvComments = (TextView) root
					.findViewById(R.id.tv_adapter_todo_list_item_comments);
			mLlUnapprovedRoot = (LinearLayout) root
					.findViewById(R.id.ll_adapter_todo_list_item_unapproved_root);
			mTvUnapprovedReject = (TextView) root
					.findViewById(R.id.btn_adapter_todo_list_item_unapproved_reject);
			mTvUnapprovedAgree = (TextView) root
					.findViewById(R.id.btn_adapter_todo_list_item_unapproved_agree);
			ll_view = (LinearLayout) root.findViewById(R.id.ll_view);
			mIvApprovedArrow = (ImageView) root
					.findViewById(R.id.iv_adapter_todo_list_item_approved_arrow);
			mTvTime = (TextView) root.findViewById(R.id.tv_time);
			mCheckIcon = (ImageView) root.findViewById(R.id.check_box);
			view = root;
		}
	}

	public List<String> getmIds() {
		return mIds;
	}

	public void setmIds(List<String> mIds) {
		this.mIds = mIds;
	}

	// 高亮查询关键词
	private SpannableString setKeyData(String str, String key) {
		// Pattern.quote makes the key match literally. Every occurrence gets its own span; for
		// example, "abcab" with key "ab" colours offsets 0–2 and 3–5.
		SpannableString sp = new SpannableString(str);
		Pattern p = Pattern.compile(Pattern.quote(key));
		Matcher m = p.matcher(sp);
		int color = Color.parseColor("#198BFF");

		while (m.find()) {
			sp.setSpan(new ForegroundColorSpan(color), m.start(), m.end(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return sp;
	}

	/**
	 * A public flag that callers can set; nothing in this class reads it.
	 */
	public boolean ifBatchApprove;

}
