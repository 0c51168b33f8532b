package cn.dranevex.mobileoa.adapter;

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
import cn.dranevex.mobileoa.ui.fragment.CommonApproveFragment;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TodoListAdapter extends BaseAdapter {
	private static final String TAG = "TodoListAdapter";

	private Context mContext;
	private List<TodoListModel> mModels;
	/**
	 * Points at the holder of the row being bound right now; it is reassigned on every getView
	 * call and says nothing about other rows.
	 */
	public ViewHolder mHolder;
	private CommonApproveFragment commonApproveFragment;
	/**
	 * Row mode: 1 means pending, 2 means approved, and 100 is checked in the search branch to
	 * leave the initiator name unhighlighted.
	 */
	private int mStatus;

	public TodoListAdapter(Context context, List<TodoListModel> models,
			int status, CommonApproveFragment fragment) {
		super();
		this.mContext = context;
		this.mModels = models;
		this.mStatus = status;
		this.commonApproveFragment = fragment;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return mModels == null ? 0 : mModels.size();
	}

	@Override
	public Object getItem(int position) {
		return mModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_todo_list_item, null);
			mHolder = new ViewHolder(convertView);
			// Bar visibility depends only on mStatus, which never changes for this adapter, so
			// setting it once at inflation is enough for every later reuse of the row.
			mHolder.mLlUnapprovedRoot.setVisibility(mStatus == 1 ? View.VISIBLE : View.GONE);
			mHolder.mLlApprovedRoot.setVisibility(mStatus == 2 ?  View.VISIBLE : View.GONE);
			convertView.setTag(mHolder);
			// These listeners are attached only to freshly inflated rows and read the position
			// from the button tag at click time, which is why the tag is refreshed at the end of
			// every bind.
			mHolder.mTvUnapprovedAgree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_listener != null) {
						_listener.onAgreeClick((Integer) v.getTag(), (TextView) v);
					}
				}
			});
			mHolder.mTvUnapprovedReject.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_listener != null) {
						_listener.onRejectClick((Integer) v.getTag(), (TextView) v);
					}
				}
			});
		} else {

			mHolder = (ViewHolder) convertView.getTag();
		}

		// The model is decrypted in place before any getter is read. A recycled row's selected and
		// pressed flags are cleared so it does not keep the look of the item it showed before.
		final TodoListModel model = mModels.get(position);
		//解密数据
		model.decryptSomeField();
		//重置状态
		mHolder.mRlRoot.setSelected(false);
		mHolder.mRlRoot.setPressed(false);
		// 时间
		mHolder.mTvTime.setText(model.getInitTime());

		// 备注
		boolean isCommentsEmpty = TextUtils.isEmpty(model.getComments());
		// Empty comments are hidden with GONE, so the row takes no space for them.
		mHolder.mTvComments.setText(isCommentsEmpty ? "" : model.getComments());
		mHolder.mTvComments.setVisibility(isCommentsEmpty ? View.GONE : View.VISIBLE);

		//关键词查询时的字体颜色
		if (commonApproveFragment.isIfSearch()) {
			// The key is fetched on every bind, so highlights follow the fragment's latest search
			// term.
			String key = commonApproveFragment.getmKey();
			// Mode 100 highlights only the summary and shows the initiator name as plain text.
			if (mStatus == 100) {
				mHolder.mTvName.setText(TextUtils.isEmpty(model.getInitiatorName()) ? "" : model.getInitiatorName());
				SpannableString mKeySpannab = setKeyData(TextUtils.isEmpty(model.getSummary()) ? "" : model.getSummary(), key);
				mHolder.mTvSummary.setText(mKeySpannab);
			} else {
				// Other modes highlight both the name and the summary; an empty summary is set to
				// "" directly without building a span.
				SpannableString mKeySpannab = setKeyData(TextUtils.isEmpty(model.getInitiatorName()) ? "" : model.getInitiatorName(), key);
				mHolder.mTvName.setText(mKeySpannab);

				if (TextUtils.isEmpty(model.getSummary())) {
					mHolder.mTvSummary.setText("");
				} else {
					SpannableString spannableString = setKeyData(model.getSummary(),
							key);
					mHolder.mTvSummary.setText(spannableString);
				}
			}
		} else {
			// With no search active, null or empty name and summary are shown as "".
			mHolder.mTvName.setText(TextUtils.isEmpty(model.getInitiatorName()) ? "" : model.getInitiatorName());
			mHolder.mTvSummary.setText(TextUtils.isEmpty(model.getSummary()) ? "" : model.getSummary());
		}
		//待审批
		if (mStatus == 1) {
			//隐藏操作按钮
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

			// The arrow appears when flag is 1 or a detail URL exists; INVISIBLE rather than GONE
			// keeps the row layout from shifting.
			if (model.getFlag() == 1 || !TextUtils.isEmpty(model.getDetailUrl())) {
				mHolder.mIvApprovedArrow.setVisibility(View.VISIBLE);
			} else {
				mHolder.mIvApprovedArrow.setVisibility(View.INVISIBLE);
			}
			//已经审批
		} else {
			// Every mode other than 1 shows the action name as the result text, with null or empty
			// shown as "".
			String result = model.getActionName();
			mHolder.mTvApprovedResult.setText(TextUtils.isEmpty(result) ? "" : result);
			if (model.getFlag() == 1 || !TextUtils.isEmpty(model.getDetailUrl())) {
				mHolder.mIvApprovedArrow.setVisibility(View.VISIBLE);
			} else {
				mHolder.mIvApprovedArrow.setVisibility(View.INVISIBLE);
			}
		}

		// Tags are rewritten on each bind. For example, a row recycled from position 3 to position
		// 10 gets tag 10, so a tap on agree then reports 10.
		mHolder.mTvUnapprovedReject.setTag(position);
		mHolder.mTvUnapprovedAgree.setTag(position);
		return convertView;
	}

	//高亮查询关键词
	private SpannableString setKeyData(String str, String key) {
		// Pattern.quote makes the key match literally, so characters such as '.' or '*' are not
		// treated as regex syntax. Each match gets its own span; for example, "abcab" with key
		// "ab" colours offsets 0–2 and 3–5.
		SpannableString sp = new SpannableString(str);
		Pattern p = Pattern.compile(Pattern.quote(key));
		Matcher m = p.matcher(sp);
		int color = Color.parseColor("#198BFF");

		while (m.find()) {
			sp.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return sp;
	}

	/**
	 * With no listener set, or with null, button taps are silently ignored.
	 */
	public void setOnTodoButtonListener(OnTodoButtonListener listener) {
		this._listener = listener;
	}

	private OnTodoButtonListener _listener;

	/**
	 * Receives the row position taken from the button tag, together with the tapped TextView.
	 */
	public interface OnTodoButtonListener {

		void onAgreeClick(int position, TextView view);

		void onRejectClick(int position, TextView view);
	}


	/**
	 * Looks up the row's child views once per inflation, so recycled rows skip findViewById.
	 */
	private class ViewHolder {

		public RelativeLayout mRlRoot;
		private TextView mTvTime;
		public TextView mTvName;
		public TextView mTvSummary;
		public TextView mTvComments;

		public LinearLayout mLlUnapprovedRoot;
		public TextView mTvUnapprovedReject;
		public TextView mTvUnapprovedAgree;

		public LinearLayout mLlApprovedRoot;
		private LinearLayout ll_view;
		public TextView mTvApprovedResult;
		public ImageView mIvApprovedArrow;
		private View view;

		public ViewHolder(View root) {
			mRlRoot = (RelativeLayout) root.findViewById(R.id.rl_adapter_todo_list_item_root);
			mTvName = (TextView) root.findViewById(R.id.tv_adapter_todo_list_item_name);
			mTvSummary = (TextView) root.findViewById(R.id.tv_adapter_todo_list_item_summary);
			mTvComments = (TextView) root.findViewById(R.id.tv_adapter_todo_list_item_comments);
			mLlUnapprovedRoot = (LinearLayout) root.findViewById(R.id.ll_adapter_todo_list_item_unapproved_root);
			mTvUnapprovedReject = (TextView) root.findViewById(R.id.btn_adapter_todo_list_item_unapproved_reject);
			mTvUnapprovedAgree = (TextView) root.findViewById(R.id.btn_adapter_todo_list_item_unapproved_agree);
			mLlApprovedRoot = (LinearLayout) root.findViewById(R.id.ll_adapter_todo_list_item_approved_root);
			ll_view = (LinearLayout) root.findViewById(R.id.ll_view);
			mTvApprovedResult = (TextView) root.findViewById(R.id.tv_adapter_todo_list_item_approved_result);
			mIvApprovedArrow = (ImageView) root.findViewById(R.id.iv_adapter_todo_list_item_approved_arrow);
			mTvTime = (TextView) root.findViewById(R.id.tv_time);
			view=root;
		}
	}

}
