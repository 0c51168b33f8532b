package cn.dranevex.mobileoa.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.adapter.TodoSetAdapterNew;
import cn.dranevex.mobileoa.constant.ActSkipConstants;
import cn.dranevex.mobileoa.event.RefreshTodoSetEvent;
import cn.dranevex.mobileoa.event.UpdateTodoSetEvent;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.model.TodoSetModel;
import cn.dranevex.mobileoa.model.TodoSetRootModelGroup;
import cn.dranevex.mobileoa.model.TodoSetRootModelGroupEntity;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.protocol.enums.TodoStatus;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.support.RedDotService;
import cn.dranevex.mobileoa.view.MoaToast;

import com.dranevex.android.LogAgent;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class TodoSetFragment extends Fragment {

	public static final String TODO_STATUS = "ToDoStatus";
	private static final String TAG = "TodoSetFragment";

	private View mContentView;
	private ExpandableListView elv;
	/**
	 * The adapter reads this list directly. It is only cleared and refilled in place, never
	 * replaced, so the adapter always sees the current contents.
	 */
	private List<TodoSetRootModelGroupEntity> mModels = new ArrayList<>();
	private LinearLayout mFvFriendly;
	private TextView mTvFriendlyTitle;
	private SmartRefreshLayout mSrlRefresh;
	private TodoStatus mStatus;
	private TodoSetAdapterNew mAdapter;
	/**
	 * Latest request, overwritten by each refresh and by onResume; only that request can be
	 * cancelled when the fragment is hidden.
	 */
	private Call<RootModel<TodoSetRootModelGroup>> call;

	@Override
	public
	@Nullable
	View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_todo_set, container, false);
		return mContentView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		loadDataAndShowUi();
		registerListener();
	}

	private void initView() {
		mFvFriendly = (LinearLayout) mContentView.findViewById(R.id.fv_fragment_todo_set_friendly);
		mTvFriendlyTitle = (TextView) mContentView.findViewById(R.id.fv_fragment_todo_set_friendly_title);
		mSrlRefresh = (SmartRefreshLayout) mContentView.findViewById(R.id.srl_fragment_todo_set_refresh);
		elv = (ExpandableListView) mContentView.findViewById(R.id.elv);
		elv.setGroupIndicator(null);
	}

	private void loadDataAndShowUi() {

		int index = getArguments().getInt(TODO_STATUS);
		mStatus = TodoStatus.values()[index];
		Log.d("wolf", "mStatus:" + mStatus.getIndex() + " mStatus name:" + mStatus.getName());

		mAdapter = new TodoSetAdapterNew(getActivity(), mModels, mStatus);
		elv.setAdapter(mAdapter);

	}

	private void registerListener() {
		mSrlRefresh.setOnRefreshListener(_refresh);
		// autoRefresh fires _refresh, which sends the first request.
		mSrlRefresh.autoRefresh();

		elv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Indexes mModels with the positions the list reports, so the adapter must order
				// groups and children exactly as mModels and getTodoTypeList do.
				TodoSetModel clickModel = mModels.get(groupPosition).getTodoTypeList().get(childPosition);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("typeName", clickModel.getTodoTypeName());
				map.put("typeCode", clickModel.getTodoTypeCode());
				map.put("todoNum", clickModel.getTodoNum() + "");
				LogAgent.onEvent("click", map);
				ActSkip.toTodoList(TodoSetFragment.this, mStatus.getName(), mStatus.ordinal(), clickModel.getTodoTypeCode(),
						clickModel.getTodoTypeName(), clickModel.getBatchApprovalFlag());
				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
		});
	}

	private OnRefreshListener _refresh = new OnRefreshListener() {
		@Override
		public void onRefresh(RefreshLayout layout) {
			// getTodoSet returns the Call, and the response comes back through _callback.
			call = MobileOAProtocol.getInstance().getTodoSet(mStatus, _callback);
		}
	};

	private IProcotolCallback<RootModel<TodoSetRootModelGroup>> _callback = new IProcotolCallback<RootModel<TodoSetRootModelGroup>>() {

		@Override
		public void onBegin() {
			//不需要进行加载
		}

		@Override
		public void onEnd() {
			// The adapter is notified when mModels changes, and invalidated again one second after
			// the request ends.
			mHandler.sendMessageDelayed(mHandler.obtainMessage(0), 1000);
			// Ending the refresh state lets later autoRefresh calls pass their isRefreshing
			// checks.
			mSrlRefresh.finishRefresh();
		}

		@Override
		public void onResult(RootModel<TodoSetRootModelGroup> resultModel) {

			// Code 0 means success. mModels is cleared only in that case, so a failed response
			// leaves the previous list on screen.
			if (resultModel.getCode() == 0) {
				mModels.clear();
				//对于待办需要处理
				if (mStatus == TodoStatus.UNAPPROVE) {
					if (getActivity() != null) {
						getActivity().startService(new Intent(getActivity(), RedDotService.class));
					}
				}
				// A non-empty group list replaces the content. A null or empty list shows the
				// friendly view, the adapter redraws the now-empty list, and a status-specific
				// hint is set.
				if (resultModel.getContent().getTodoTypeGroupList() != null && !resultModel.getContent().getTodoTypeGroupList().isEmpty()) {
					mFvFriendly.setVisibility(View.GONE);
					mModels.addAll(resultModel.getContent().getTodoTypeGroupList());
					mAdapter.notifyDataSetChanged();
				} else {
					mFvFriendly.setVisibility(View.VISIBLE);
					mAdapter.notifyDataSetChanged();
					// Returns without setting the hint when the fragment is no longer attached to
					// an activity.
					if (getActivity() == null) {
						return;
					}
					if (mStatus == TodoStatus.UNAPPROVE) {
						mTvFriendlyTitle.setText(R.string.friendly_todo_set_hint);
					} else if (mStatus == TodoStatus.APPROVE) {
						mTvFriendlyTitle.setText(R.string.friendly_todo_set_been_approval_hint);
					} else if (mStatus == TodoStatus.MINE) {
						mTvFriendlyTitle.setText("\u6682\u65f6\u6ca1\u6709\u5df2\u53d1\u8d77\u7684");
					}
				}

			} else {
				// A failure whose message equals this exact literal is dropped silently; any other
				// failure message is shown as a toast.
				if ("信息缺失".equals(resultModel.getMessage())) {
					return;
				}
				MoaToast.makeText(getActivity(), resultModel.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == ActSkipConstants.ACT_SKIP_TODO_LIST_REQUEST_CODE && resultCode == ActSkipConstants.ACT_SKIP_TODO_LIST_RESULT_CODE) {
			if (mStatus == TodoStatus.UNAPPROVE) {
				mSrlRefresh.autoRefresh();
				getActivity().startService(new Intent(getActivity(), RedDotService.class));
				EventBus.getDefault().post(new UpdateTodoSetEvent());
			}
		}
	}

	/**
	 * Skipped when the views are not yet found or a refresh is already running.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnRefreshTodoSetEvent(RefreshTodoSetEvent event) {
		if (mSrlRefresh != null && !mSrlRefresh.isRefreshing()) {
			mSrlRefresh.autoRefresh();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnUpdateTodoSetEvent(UpdateTodoSetEvent event) {
		// Only the approved tab reacts to this event.
		if (mStatus == TodoStatus.APPROVE) {
			mSrlRefresh.autoRefresh();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart can run many times, and the isRegistered check keeps a single registration.
		// Unregistering waits until onDetach, so stopped or hidden instances still receive events.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			// isExecuted is true once the call has been enqueued or executed, so only a started
			// request is cancelled when the tab is hidden.
			if (call != null && call.isExecuted()) {
				call.cancel();
			}
		}

		// Becoming visible triggers a refresh unless one is already running.
		if (!hidden) {
			if ((mSrlRefresh != null) && !mSrlRefresh.isRefreshing()) {
				mSrlRefresh.autoRefresh();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// mStatus is set in onActivityCreated; the check skips the request when onResume is called
		// before the arguments have been read.
		if(mStatus != null)
		{
			// Requests directly instead of through autoRefresh, so the refresh indicator is not
			// started for this load.
			call = MobileOAProtocol.getInstance().getTodoSet(mStatus, _callback);
		}
	}

	/**
	 * The handler holds the fragment weakly, so the one-second delayed message queued in onEnd
	 * does not keep the fragment reachable.
	 */
	private final Handler mHandler = new MyHandler(this);

	private static class MyHandler extends Handler {

		private final WeakReference<Fragment> mActivity;

		public MyHandler(Fragment fragment) {
			mActivity = new WeakReference<Fragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			TodoSetFragment fragment = (TodoSetFragment) mActivity.get();
			if (fragment == null) {
				return;
			}
			// Every message, whatever its what value, invalidates the adapter. mAdapter is set in
			// loadDataAndShowUi before any request can end.
			fragment.mAdapter.notifyDataSetInvalidated();
		}
	}
}
