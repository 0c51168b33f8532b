/*
 * Shows one conference's details and its attendee roster in two alternating panels of the same
 * screen. Once the views are bound, a posted request asks the presenter for the meeting info of
 * the logged-in conference ID. The answer fills the info panel through showMeetingInfo. A null
 * answer, or an automatic cancel of the loading dialog, shows a failure prompt that finishes the
 * activity. Tapping the attendee row swaps to the roster panel, and back navigation swaps back
 * before finishing. Roster-change notifications refresh the count and list half a second later on
 * the SDK handler.
 */
package com.sellelor.sdk.control.ptz.conferenceInfo;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CUserLoginJSON;
import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.sellelor.sdk.control.LoginInfoData;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.adapter.ConfInfoAttendeesAdapter;
import com.sellelor.sdk.control.common.Constants;
import com.sellelor.sdk.control.core.base.BaseFragment;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.sellelor.sdk.control.util.DateUtil;
import com.sellelor.sdk.control.util.PromptUtil;
import com.sellelor.sdk.control.view.LoadingDialog;
import com.cydelix.tangnetwork.callbackBean.CbMeetingInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * 会议信息界面的管理类
 */
public class ConferenceInfoFragment extends BaseFragment implements ConferenceInfoContract.ConferenceInfoView,
        DialogInterface.OnCancelListener, View.OnClickListener, LoadingDialog.OnLoadingDialogListener {
    private static final String TAG = ConferenceInfoFragment.class.getSimpleName();

    private TextView mTitle;
    private TextView mHostName;
    private TextView mConfTime;
    private TextView mHostPwd;
    private TextView mAttendeePwd;
    private TextView mAttendees;
    private LinearLayout mMeetingInfoArea;
    private LinearLayout mAttendeeListArea;
    private LinearLayout mAttendeeList;
    private ListView mListView = null;
    private ConferenceInfoContract.IConferenceInfoPresenter mPresenter;
    ConfInfoAttendeesAdapter attendeesAdapter = null;
    /**
     * Latest roster snapshot, rebuilt from the presenter on every refresh.
     */
    private ArrayList<String> attendees;

    public static ConferenceInfoFragment newInstance() {
        return new ConferenceInfoFragment();
    }

    @Override
    protected View initView(final LayoutInflater inflater, final ViewGroup container) {
        return inflater.inflate(R.layout.gsdk_control_fragment_meeting_info, contentFrame);
    }

    /**
     * A single shared Runnable lets onDestroyView remove every pending post of it with one
     * removeCallbacks call.
     */
    final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    @Override
    public void attendeeListUpdate() {
        // Each notification posts another delayed refresh and none is cancelled here. A burst of N
        // notifications therefore runs refresh N times, each 500 ms after its own post.
        QSRemoteControllerSDK
                .getHandler().postDelayed(refreshTask, 500);
    }

    @Override
    public void showDialog() {
        // The fragment registers itself as the loading dialog's listener, so an automatic cancel
        // routes to onAutoCancel.
        showLoadingDialog(getActivity().getString(R.string.gsdk_control_get_conference_info), false);
        if (loadingDialog != null) {
            loadingDialog.setOnLoadingDialogListener(this);
        }
    }

    @Override
    public void showQsAlertMessage(String title, String message) {
        // The title argument is not used; the alert gets an empty title and one acknowledge
        // button.
        super.showAlertDialog("", message, R.string.gsdk_control_i_know);
    }

    @Override
    public void cancelDialog() {
        stopProgressDialog();
    }

    public void showMeetingInfo(final CbMeetingInfo info) {
        if (info != null) {
            // A successful answer shows the info panel and hides the roster panel, whatever was
            // visible before.
            mMeetingInfoArea.setVisibility(View.VISIBLE);
            mAttendeeListArea.setVisibility(View.GONE);

            Date dateStart = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss", info.getData().getContents().getStartTime());
            Date dateEnd = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss", info.getData().getContents().getEndTime());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateStart);
            int weekday = calendar.get(Calendar.DAY_OF_WEEK);

            CLogCatAdapter.d(TAG, "dateStart:"+dateStart+",dateEnd:"+dateEnd+",weekday:"+weekday);

            // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday); WEEK_DAYS is indexed from 0.
            if (weekday >= 1 && weekday <= 7) {
                // For a start on a Wednesday, DAY_OF_WEEK is 4 and WEEK_DAYS[3] is used. A start
                // at 09:00 and an end at 10:30 then append （09:00-10:30） after the yyyy年MM月dd日
                // date and the weekday.
                String weekdayStr = Constants.WEEK_DAYS[weekday - 1];
                String conferenceTime = DateUtil.getDateTime("yyyy年MM月dd日", dateStart) + " " + weekdayStr;
                String conferenceTime1 = conferenceTime + " （" + DateUtil.getDateTime("HH:mm", dateStart) + "-" + DateUtil.getDateTime("HH:mm", dateEnd) + "）";

                mConfTime.setText(conferenceTime1);
            }

            // The host is found through the presenter's master user ID. When no user info exists
            // for that ID, the title and host line fall back to the server record's conference
            // title and host name.
            CConfUserInfo cConfUserInfo = mPresenter.getUserInfo(mPresenter.getMasterUserID());

            // 会议标题用主持人名称代替
            if (cConfUserInfo != null)
                mTitle.setText(cConfUserInfo.getUserName());
            else
                mTitle.setText(info.getData().getContents().getConferenceTitle());


            if (mPresenter != null && cConfUserInfo != null) {
                String name = cConfUserInfo.getUserName();
                mHostName.setText(MessageFormat.format(getString(R.string.gsdk_control_meeting_info_host), name));
            } else {
                mHostName.setText(MessageFormat.format(getString(R.string.gsdk_control_meeting_info_host), info.getData().getContents().getConfHostName()));
            }

            // pcode2 fills the attendee password line and pcode1 fills the host password line.
            // setupViews keeps the host line hidden for non-masters.
            mAttendeePwd.setText(MessageFormat.format(getString(R.string.gsdk_control_meeting_info_pcode2), info.getData().getContents().getPcode2()));
            mHostPwd.setText(MessageFormat.format(getString(R.string.gsdk_control_meeting_info_pcode1), info.getData().getContents().getPcode1()));
        } else {
            // Integer.MAX_VALUE is passed as the prompt's duration argument. Dismissing the prompt
            // finishes the hosting activity, so a failed lookup closes this screen once
            // acknowledged.
            PromptUtil.prompt(getActivity(), getString(R.string.gsdk_control_get_info_failed), Integer.MAX_VALUE, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    protected void setContentView(View view) {
        mHostPwd = (TextView) view.findViewById(R.id.conference_info_host_pwd);
        mListView = (ListView) view.findViewById(R.id.listView);
        mMeetingInfoArea = (LinearLayout) view.findViewById(R.id.meeting_info);
        mAttendeeListArea = (LinearLayout) view.findViewById(R.id.attendee_list_area);
        mAttendeeList = (LinearLayout) view.findViewById(R.id.attendee_list);
        mTitle = (TextView) view.findViewById(R.id.conference_info_title);
        mAttendees = (TextView) view.findViewById(R.id.attendees);
        mAttendeePwd = (TextView) view.findViewById(R.id.conference_info_attendee_pwd);
        mHostName = (TextView) view.findViewById(R.id.conference_info_host_name);
        mConfTime = (TextView) view.findViewById(R.id.conference_info_time);

        // The request is posted rather than run inline, so it executes on a later UI-thread pass
        // after view binding has returned. It uses the conference ID held by the LoginInfoData
        // singleton.
        view.post(new Runnable() {
            @Override
            public void run() {
                mPresenter.getMeetingInfo(LoginInfoData.getInstance().getConfID());
            }
        });

    }

    @Override
    protected String getTitle() {
        return getString(R.string.gsdk_control_conf_detail_info);
    }

    @Override
    protected void initData() {
        // Sets the attendee count from the presenter's current roster; the list itself is only
        // filled while it is visible.
        refresh();
    }

    @Override
    protected void setupListeners() {
        mAttendeeList.setOnClickListener(this);
    }

    @Override
    protected void setupViews() {
        // Both panels start hidden; the info panel appears only when meeting info arrives.
        mMeetingInfoArea.setVisibility(View.GONE);
        mAttendeeListArea.setVisibility(View.GONE);
        if (!mPresenter.getSelfMaster()) {
            mHostPwd.setVisibility(View.GONE);
        } else {
            mHostPwd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void goBack2() {
        // Back from the roster panel returns to the info panel and restores its title; from any
        // other state the activity finishes.
        if (!mAttendeeListArea.isShown()) {
            getActivity().finish();
        } else {
            mMeetingInfoArea.setVisibility(View.VISIBLE);
            setTitleText(getString(R.string.gsdk_control_conf_detail_info));
            mAttendeeListArea.setVisibility(View.GONE);
        }
    }

    @Override
    protected IPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected TOOL_BAR_TYPE getToolBarType() {
        return TOOL_BAR_TYPE.COMMON_TOOL_BAR;
    }

    @Override
    protected void exitConference() {

    }

    @Override
    protected void onBackKeyClick() {

    }

    @Override
    protected int getMode() {
        return 2;
    }

    @Override
    public void reConnected() {

    }

    @Override
    public void setPresenter(ConferenceInfoContract.IConferenceInfoPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void enterConference(ArrayList<CConfUserInfo> cClientInfoLos)
    {
        enterConferenceMessage(cClientInfoLos);
    }

    @Override
    public void quitConference(String name, long userID, boolean isRoleCommon)
    {
        quitConferenceMessage(name, isRoleCommon);
    }

    @Override
    public void disconnected(long lStatusCode)
    {
        // Disconnects are forwarded only when the host is ConferenceInfoActivity, which then opens
        // PTZActivity with the code.
        if (getActivity() instanceof ConferenceInfoActivity)
        {
            ((ConferenceInfoActivity) getActivity()).disconnected(lStatusCode);
        }
    }

    @Override
    public void cameraDeviceChange(boolean isOpen)
    {
        showCameraTips(isOpen);
    }

    @Override
    public void audioDeviceChange(boolean isOpen)
    {
        showAudioDevTips(isOpen);
    }

    @Override
    public void boxQuitConference(CUserLoginJSON clUserLoginJSON)
    {
        // A null login record, or a leave reason outside 4000 to 4003 inclusive, simply leaves.
        // For example, 4002 shows the end-meeting dialog with that reason, while 4004 leaves
        // directly.
        if(clUserLoginJSON == null){
            leaveConference();
        }else if (clUserLoginJSON.getLeaveConfReason() >= 4000L
                && clUserLoginJSON.getLeaveConfReason() <= 4003L){
            showEndMeetingDialog(clUserLoginJSON.getLeaveConfReason());
        }else{
            leaveConference();
        }
    }


    @Override
    public void controlKickout()
    {
        super.showOutByAnotherDialog();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The presenter is started again on every resume of the fragment.
        mPresenter.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending refreshes are dropped, so none runs against views after they are destroyed.
        QSRemoteControllerSDK.getHandler().removeCallbacks(refreshTask);
    }

    /**
     * Collects user names from the values of the presenter's attendee map, skipping null entries
     * and null values. The order follows the map's iteration order, and a null map yields an empty
     * list.
     */
    private ArrayList<String> getAttendeeList() {
        ArrayList<String> attendees = new ArrayList<>();
        if (null != mPresenter.getAttendeeList()) {
            Iterator iter = mPresenter.getAttendeeList().entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();

                if (null != entry) {
                    Object val = entry.getValue();
                    if (null != val) {
                        CConfUserInfo user = (CConfUserInfo) val;
                        attendees.add(user.getUserName());
                    }
                }
            }
        }

        return attendees;
    }

    @Override
    public void onClick(View v) {
        if (v == mAttendeeList) {
            // The roster panel is made visible before refresh, because refresh only fills the list
            // while the ListView is shown.
            mMeetingInfoArea.setVisibility(View.GONE);
            setTitleText(getString(R.string.gsdk_control_attendee));
            mAttendeeListArea.setVisibility(View.VISIBLE);
            refresh();
        }
    }

    private void refresh() {
        attendees = getAttendeeList();
        // The count label is always updated. The list changes only while it is shown; an
        // adapter is first attached once the roster is non-empty, and an empty roster then clears it.
        mAttendees.setText(MessageFormat.format(getString(R.string.gsdk_control_attendees), attendees.size()));
        if (mListView.isShown()) {
			if (attendees.size() > 0 || mListView.getAdapter() != null) {
                // The adapter object is built once, from the first non-empty roster seen while the
                // list is visible. Later refreshes replace its contents in place.
                if (attendeesAdapter == null) {
                    attendeesAdapter = new ConfInfoAttendeesAdapter(getActivity(), attendees);
                }

				// The cast expects an ArrayAdapter of strings; this code only ever sets
				// attendeesAdapter on the list.
				ArrayAdapter<String> adapter = (ArrayAdapter<String>)mListView.getAdapter();
				if (adapter != null) {
					adapter.clear();
					adapter.addAll(attendees);
					adapter.notifyDataSetChanged();
				} else {
					mListView.setAdapter(attendeesAdapter);
				}
			}
		}
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling a dialog that uses this listener finishes the hosting activity.
        getActivity().finish();
    }

    @Override
    public void onManualCancel() {

    }

    @Override
    public void onAutoCancel() {
        // An automatic cancel of the loading dialog is handled as a failed lookup, reusing the
        // null path of showMeetingInfo.
        showMeetingInfo(null);
    }
}
