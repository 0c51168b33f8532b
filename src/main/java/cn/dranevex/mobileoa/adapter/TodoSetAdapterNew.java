package cn.dranevex.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.TodoSetModel;
import cn.dranevex.mobileoa.model.TodoSetRootModelGroupEntity;
import cn.dranevex.mobileoa.protocol.enums.TodoStatus;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class TodoSetAdapterNew extends BaseExpandableListAdapter {
	private static final String TAG = "TodoSetAdapterNew";

	private Context mContext;
	private List<TodoSetRootModelGroupEntity> mModels;
	private ViewHolder mHolder;
	/**
	 * 用于选择数量文本（待审批/已审批/我发起的）
	 */
	private TodoStatus mStatus;

	public TodoSetAdapterNew(Context context, List<TodoSetRootModelGroupEntity> models, TodoStatus status) {
		super();
		this.mContext = context;
		this.mModels = models;
		this.mStatus = status;
	}

	@Override
	public int getGroupCount() {
		// There is no null check here, so the model list must be set before the view asks for
		// counts.
		return mModels.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group's child count is the size of its category list, so each group must return a
		// non-null list.
		return mModels.get(groupPosition).getTodoTypeList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mModels.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mModels.get(groupPosition).getTodoTypeList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group and child ids are plain positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		// convertView is not reused, so a fresh header view is inflated each time a group is
		// drawn.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.adapter_todo_set_item_group, null, false);
		
		TextView name = (TextView)root.findViewById(R.id.group_name);
		TextView count = (TextView)root.findViewById(R.id.group_count);
		name.setText(mModels.get(groupPosition).getSystemName());
		// The total is shown as a bare decimal number, for example 12 as "12".
		count.setText(String.valueOf(mModels.get(groupPosition).getTotalTodoNum()));
		return root;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_todo_set_item, null);
			mHolder = new ViewHolder(convertView);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		TodoSetModel model = mModels.get(groupPosition).getTodoTypeList().get(childPosition);
		mHolder.mTvName.setText(model.getTodoTypeName());
		// UNAPPROVE, APPROVE and MINE each append their own label to the count; for example, 3
		// with UNAPPROVE reads "3条待审批".
		if (mStatus == TodoStatus.UNAPPROVE) {
			mHolder.mTvNumber.setText(model.getTodoNum() + "条待审批");
		} else if (mStatus == TodoStatus.APPROVE) {
			mHolder.mTvNumber.setText(model.getTodoNum() + "条已审批");
		} else if (mStatus == TodoStatus.MINE) {
			mHolder.mTvNumber.setText(model.getTodoNum() + "条我发起的");
		}
		
		// The divider under the last child of each group is hidden. Both branches set visibility
		// because a recycled row may have been a last child before.
		if (isLastChild) {
			mHolder.mVDriver.setVisibility(View.INVISIBLE);
		}
		else {
			mHolder.mVDriver.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets taps on child rows reach the list's child-click handling.
		return true;
	}


	/**
	 * Caches lookups of the child row's views once per inflation.
	 */
	private class ViewHolder {
		
		public SimpleDraweeView mIvIcon;
		public TextView mTvName;
		public TextView mTvNumber;
		public View mVDriver;
		private View mVPlaceholder;

		public ViewHolder(View root) {
			mIvIcon = (SimpleDraweeView) root.findViewById(R.id.iv_adapter_todo_set_item_icon);
			mTvName = (TextView) root.findViewById(R.id.tv_adapter_todo_set_item_name);
			mTvNumber = (TextView) root.findViewById(R.id.tv_adapter_todo_set_item_number);
			mVDriver = root.findViewById(R.id.todo_set_driver);
		}
	}

}
