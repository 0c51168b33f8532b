package cn.dranevex.mobileoa.ui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.protocol.enums.TodoStatus;
import cn.dranevex.mobileoa.ui.BaseNavigationFragment;
import cn.dranevex.mobileoa.ui.acttivity.KeySearchActivity;

public class ToDoNavigationFragment extends BaseNavigationFragment {

	public static final String TAG = "ToDoNavigationFragment";

	private TextView mRbMine;
	private TextView mRbUnapproved;
	private TextView mRbApproved;
	private ImageView ivSearch;

	/**
	 * The child on screen. initData sets it and switchContent updates it; onResume and
	 * onHiddenChanged call it without a null check, so it must be set before either runs.
	 */
	private Fragment mCurrentFragment;
	private Fragment mUnapproved;
	private Fragment mApproved;
	private Fragment mMine;

	/**
	 * Fragment-manager tags. initData uses them to find and remove children left by an earlier
	 * instance, and switchContent uses them when adding.
	 */
	private static final String TAG_UNAPPROVED = "todo_unapproved";
	private static final String TAG_APPROVED = "todo_approved";
	private static final String TAG_MINE = "todo_mine";

	/**
	 * Selected tab's status, passed to the search screen both by name and by ordinal.
	 */
	private TodoStatus mTodoStatus;

	@Override
	public int getResource() {
		return R.layout.fragment_todo_navigation;
	}

	@Override
	protected void initView() {

		mRbUnapproved = (TextView) mRootView.findViewById(R.id.rb_fragment_todo_navigation_unapproved);
		mRbApproved = (TextView) mRootView.findViewById(R.id.rb_fragment_todo_navigation_approved);
		mRbMine = (TextView) mRootView.findViewById(R.id.rb_fragment_todo_navigation_mine);
		ivSearch = (ImageView) mRootView.findViewById(R.id.todo_iv_search);

	}

	@Override
	protected void initData() {
		mUnapproved = getTargetFragment(R.id.rb_fragment_todo_navigation_unapproved);
		mApproved = getTargetFragment(R.id.rb_fragment_todo_navigation_approved);
		mMine = getTargetFragment(R.id.rb_fragment_todo_navigation_mine);

		//初始化默认值： 待办
		mTodoStatus = TodoStatus.UNAPPROVE;
		// The children live in the activity's fragment manager, so children tagged by an earlier
		// instance can still be there. Removing them first keeps one copy per tag.
		FragmentManager fm = mActivity.getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		for (String tag : new String[] { TAG_UNAPPROVED, TAG_APPROVED, TAG_MINE }) {
			Fragment old = fm.findFragmentByTag(tag);
			if (old != null) {
				transaction.remove(old);
			}
		}

		// Only the default tab is added here; switchContent adds the other two the first time each
		// is selected.
		transaction.add(R.id.fl_fragment_todo_navigation_content, mUnapproved, TAG_UNAPPROVED);
		// commitAllowingStateLoss does not throw if the activity has already saved its state, but
		// the change may then be lost when that state is restored.
		transaction.commitAllowingStateLoss();
		mCurrentFragment = mUnapproved;
	}

	@Override
	protected void initListeners() {
		mRbUnapproved.setOnClickListener(_changeListener);
		mRbApproved.setOnClickListener(_changeListener);
		mRbMine.setOnClickListener(_changeListener);
		ivSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, KeySearchActivity.class);
				intent.putExtra("original", mTodoStatus.getName());
				intent.putExtra("todoStatus", mTodoStatus.ordinal());
				startActivity(intent);
			}
		});
	}

	/**
	 * Each tab click sets the status, shows or hides search, swaps the child and restyles the
	 * labels. The selected label becomes 17sp bold in color_00111A and the other two 14sp normal
	 * in color_7e888c.
	 */
	private View.OnClickListener _changeListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.rb_fragment_todo_navigation_unapproved:
				mTodoStatus = TodoStatus.UNAPPROVE;
				ivSearch.setVisibility(View.VISIBLE);
				switchContent(view.getId());
				mRbUnapproved.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				mRbUnapproved.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				mRbUnapproved.setTextColor(getResources().getColor(R.color.color_00111A));
				mRbApproved.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				mRbApproved.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				mRbApproved.setTextColor(getResources().getColor(R.color.color_7e888c));
				mRbMine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				mRbMine.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				mRbMine.setTextColor(getResources().getColor(R.color.color_7e888c));

				break;
			case R.id.rb_fragment_todo_navigation_approved:
				mTodoStatus = TodoStatus.APPROVE;
				ivSearch.setVisibility(View.VISIBLE);
				switchContent(view.getId());
				mRbApproved.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				mRbApproved.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				mRbApproved.setTextColor(getResources().getColor(R.color.color_00111A));
				mRbUnapproved.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				mRbUnapproved.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				mRbUnapproved.setTextColor(getResources().getColor(R.color.color_7e888c));
				mRbMine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				mRbMine.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				mRbMine.setTextColor(getResources().getColor(R.color.color_7e888c));
				break;
			case R.id.rb_fragment_todo_navigation_mine:
				mTodoStatus = TodoStatus.MINE;
				ivSearch.setVisibility(View.GONE);      //已发起的待办，去掉搜索
				switchContent(view.getId());
				mRbApproved.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				mRbApproved.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				mRbApproved.setTextColor(getResources().getColor(R.color.color_7e888c));
				mRbUnapproved.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				mRbUnapproved.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				mRbUnapproved.setTextColor(getResources().getColor(R.color.color_7e888c));
				mRbMine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				mRbMine.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				mRbMine.setTextColor(getResources().getColor(R.color.color_00111A));
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Builds one transaction: add the chosen child if it was never added, show it, and hide the
	 * other two. An id that matches no tab commits an empty transaction and leaves
	 * mCurrentFragment unchanged.
	 */
	private void switchContent(int id) {
		FragmentManager fm = mActivity.getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (id == R.id.rb_fragment_todo_navigation_unapproved) {
			mCurrentFragment = mUnapproved;
			if (!mUnapproved.isAdded()) {
				ft.add(R.id.fl_fragment_todo_navigation_content, mUnapproved, TAG_UNAPPROVED);
			}
			ft.show(mUnapproved);
			ft.hide(mApproved);
			ft.hide(mMine);

		} else if (id == R.id.rb_fragment_todo_navigation_approved) {
			mCurrentFragment = mApproved;
			if (!mApproved.isAdded()) {
				ft.add(R.id.fl_fragment_todo_navigation_content, mApproved, TAG_APPROVED);
			}
			ft.show(mApproved);
			ft.hide(mUnapproved);
			ft.hide(mMine);

		} else if (id == R.id.rb_fragment_todo_navigation_mine) {
			mCurrentFragment = mMine;
			if (!mMine.isAdded()) {
				ft.add(R.id.fl_fragment_todo_navigation_content, mMine, TAG_MINE);
			}
			ft.show(mMine);
			ft.hide(mUnapproved);
			ft.hide(mApproved);
		}
		// Unlike initData, a plain commit throws IllegalStateException if called after the
		// activity has saved its state.
		ft.commit();
	}

	private Fragment getTargetFragment(int id) {
		Bundle bundle = new Bundle();
		switch (id) {
		case R.id.rb_fragment_todo_navigation_approved:
			bundle.putInt(TodoSetFragment.TODO_STATUS, TodoStatus.APPROVE.ordinal());
			break;
		case R.id.rb_fragment_todo_navigation_mine:
			bundle.putInt(TodoSetFragment.TODO_STATUS, TodoStatus.MINE.ordinal());
			break;
		case R.id.rb_fragment_todo_navigation_unapproved:
			bundle.putInt(TodoSetFragment.TODO_STATUS, TodoStatus.UNAPPROVE.ordinal());
			break;
		default:
			return null;
		}

		TodoSetFragment fragment = new TodoSetFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public String getClassName() {
		return getClass().getSimpleName();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Only the child on screen is told, so it can cancel its request when hidden or refresh when
	 * shown again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		mCurrentFragment.onHiddenChanged(hidden);

	}

	@Override
	public void onResume() {
		super.onResume();
		mCurrentFragment.onResume();
	}

}
