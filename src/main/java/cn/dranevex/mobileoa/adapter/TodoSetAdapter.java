package cn.dranevex.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.TodoSetModel;
import cn.dranevex.mobileoa.protocol.enums.TodoStatus;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class TodoSetAdapter extends BaseAdapter {
	private static final String TAG = "TodoSetAdapter";

	private Context mContext;
	private List<TodoSetModel> mModels;
	/**
	 * Reassigned on each getView call; it only describes the row being bound.
	 */
	private ViewHolder mHolder;
	/**
	 * 用于选择数量文本（已审批/待审批）
	 */
	private TodoStatus mStatus;

	public TodoSetAdapter(Context context, List<TodoSetModel> models, TodoStatus status) {
		super();
		this.mContext = context;
		this.mModels = models;
		this.mStatus = status;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_todo_set_item, null);
			mHolder = new ViewHolder(convertView);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		TodoSetModel model = mModels.get(position);

		// The placeholder appears only above the first row. It is set on every bind because a
		// recycled row can move into or out of position 0.
		mHolder.mVPlaceholder.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		mHolder.mIvIcon.setImageURI(model.getIconUrl());
		mHolder.mTvName.setText(model.getTodoTypeName());
		String message = mContext.getString(mStatus == TodoStatus.APPROVE ? R.string.todo_set_approve_number_info
				: R.string.todo_set_unapprove_number_info, String.valueOf(model.getTodoNum()));
		mHolder.mTvNumber.setText(message);

		return convertView;
	}

	private class ViewHolder {

		public RelativeLayout mRlRoot;
		public SimpleDraweeView mIvIcon;
		public TextView mTvName;
		public TextView mTvNumber;
		private View mVPlaceholder;

		/**
		 * Resolves the row's child views once per inflation for reuse on later binds.
		 */
		public ViewHolder(View root) {
			mIvIcon = (SimpleDraweeView) root.findViewById(R.id.iv_adapter_todo_set_item_icon);
			mTvName = (TextView) root.findViewById(R.id.tv_adapter_todo_set_item_name);
			mTvNumber = (TextView) root.findViewById(R.id.tv_adapter_todo_set_item_number);
			mVPlaceholder = root.findViewById(R.id.v_adapter_todo_set_item_placeholder);
		}
	}
}
