/*
 * Lists the participants of one conference grouped by invitation state and keeps the list current
 * while the screen is open. onCreate reads the conference and the host-in-conference flag from the
 * intent, binds views, builds the list, then registers a receiver for this event's accept, reject,
 * update and forward broadcasts. Each matching broadcast runs EventTask, which reloads the
 * conference and rebuilds the list through configureMemberslist. Participants whose name or avatar
 * is missing and not found locally are fetched in batches on the avatar pool, after which the
 * adapter is redrawn. The conference, confParts and partAdapter are shared by these paths and
 * released in onDestroy.
 */
package com.sellelor.uc.activity.conf;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.contact.ContacterCardActivity;
import com.sellelor.uc.adapter.ConferencePartAdapter;
import com.sellelor.uc.adapter.OnMemberDeleteListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.msgmgr.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartStatusActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    public static final String TAG = "PartStatusActivity";
    ConferencePartAdapter partAdapter;
    /**
     * Backing list handed to the adapter; configureMemberslist clears and refills it in display
     * order.
     */
    List<ConferencePart> confParts = new ArrayList<ConferencePart>();
    Conference conference;
    /**
     * Passed to the adapter only when it is first created; later rebuilds keep that value.
     */
    boolean isHostInConference = false;
    BroadcastReceiver partStateReceiver;
    SwipeMenuListView partListView;

    ImageView backBtn;

    TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.part_conf_status);
        // Order matters: the conference must be read before initView builds the list from it, and
        // views must be bound before initListener attaches to them.
        processExtraData();
        initView();
        initListener();
        registerPartStateReceiver();
    }

    private void processExtraData()
    {
        Intent intent = getIntent();
        conference = (Conference) intent.getSerializableExtra("extra_conference");
        isHostInConference = intent.getBooleanExtra("extra_is_host_in_conference", false);
    }

    /**
     * register conf part state changed receiver
     */
    private void registerPartStateReceiver()
    {
        // Without a conference there is no event id to filter on, so no receiver is registered and
        // partStateReceiver stays null.
        if (conference == null)
        {
            return;
        }

        partStateReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                if ("com.sellelor.uc.action.confReject".equals(action) || "com.sellelor.uc.action.confAccept".equals(action)
                    || "com.sellelor.uc.action.confUpdate".equals(action) || "com.sellelor.uc.action.confForward".equals(action))
                {
                    //request updating conference immediately
                    new EventTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                    LogUtil.i(TAG, "Broadcast notify: " + action);
                }
            }
        };

        // The receiver is registered for this conference's event id only.
        String eventID = "" + conference.eventID;
        BroadcastUtil.registerConfChangedReceiver(partStateReceiver, eventID);

    }

    /**
     * Reloads the conference off the main thread and rebuilds the list from the reply; each
     * matching broadcast starts a new one.
     */
    class EventTask extends AsyncTask<Void, Void, ReturnMessage>
    {
        protected ReturnMessage doInBackground(Void... params)
        {
            ReturnMessage ret = new ReturnMessage();
            // The field is read once into a local so the whole task uses one conference even if
            // the field is replaced or cleared meanwhile.
            final Conference conf = conference;
            if (conf == null)
            {
                return ret;
            }

            LogUtil.d(TAG, "EVENTTASK getConf");
            ret = ConferenceMgrImpl.getInstance().getConf(conf.eventID, 0L, null);
            // A failed fetch is retried exactly once; a second failure is returned as is.
            if (!ret.isSuccessFul())
            {
                LogUtil.d(TAG, "EventTask->getConf failed, will try again");
                ret = ConferenceMgrImpl.getInstance().getConf(conf.eventID, 0L, null);
            }
            if (ret.isSuccessFul())
            {
                // On success, stored messages of this conference's chat session of type
                // Constants.CONFMSG_TYPE_RECEIVE_REJECT are set to state 4.
                AppFactory.getMessageDAO()
                    .updateState(getChatSessionID((int) conf.eventID), Constants.CONFMSG_TYPE_RECEIVE_REJECT, 4);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(ReturnMessage ret)
        {
            super.onPostExecute(ret);
            if (ret.isSuccessFul())
            {
                // The fresh conference replaces the field before the rebuild, so later taps and
                // broadcasts see it.
                conference = (Conference) ret.body;
                configureMemberslist();
            }
        }
    }

    /**
     * Combines the conference session type with the event id narrowed to int.
     */
    private long getChatSessionID(long eventID)
    {
        return Message.getChatSessionID(Constants.SESSION_TYPE_CONFERENCE, (int) eventID);
    }

    /**
     * The conference, list and adapter are kept while stopped and released in onDestroy.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
    }

    private void initListener()
    {
        backBtn.setOnClickListener(this);
        partListView.setOnItemClickListener(this);
    }

    private void initView()
    {
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        titleTv = (TextView) findViewById(R.id.common_title_tv);
        partListView = (SwipeMenuListView) findViewById(R.id.conf_party_list_lv);

        //binding conference parts to listview
        configureMemberslist();
    }

    /**
     * Rebuilds confParts from conference.partList in the order: isOwenConf part first, then
     * accepted, then pending (type-2 parts after the rest), then rejected, and updates the
     * adapter's per-state counts.
     */
    private void configureMemberslist()
    {
        if (conference == null || conference.partList == null)
        {
            return;
        }
        // The title count is the full partList size, including parts with an inviteState outside
        // 0, 1 and 2 that are not listed.
        titleTv.setText(getString(R.string.conf_part_detail, conference.partList.size()));
        List<ConferencePart> partList = conference.partList;
        List<ConferencePart> invitedParts = new ArrayList<ConferencePart>();
        List<ConferencePart> acceptedParts = new ArrayList<ConferencePart>();
        List<ConferencePart> rejectedParts = new ArrayList<ConferencePart>();
        List<ConferencePart> extraParts = new ArrayList<ConferencePart>();
        Contacter contacter;
        int queryCount = 0;
        // Sized for the case where every part needs a lookup; only the first queryCount slots are
        // used.
        int[] queryUserIds = new int[partList.size()];
        for (ConferencePart conferencePart : partList)
        {
            // A part for which isOwenConf is true is forced to accepted and placed at the front
            // whatever its stored state.
            if (conference.isOwenConf(conferencePart.userID))
            {
                conferencePart.inviteState = 1;
                acceptedParts.add(0, conferencePart);
                continue;
            }
            // Type-2 parts skip both the detail fill and the state sorting and always appear after
            // the pending ones.
            if (conferencePart.partType == 2)
            {
                extraParts.add(conferencePart);
                continue;
            }
            else
            {
                //fill contacter's info
                if (conferencePart.userID != 0 && (conferencePart.realName == null || conferencePart.avatarUrl == null))
                {
                    contacter = ContacterMgr.getInstance().getContacter(conferencePart.userID);
                    if (contacter != null)
                    {
                        conferencePart.realName = contacter.realName;
                        conferencePart.deptName = contacter.deptName;
                        conferencePart.avatarUrl = contacter.avatarUrl;
                    }
                    else
                    {
                        ReturnMessage retMsg = AppFactory.getContacterDAO().queryContacter(conferencePart.userID);
                        if (retMsg.isSuccessFul())
                        {
                            contacter = (Contacter) retMsg.body;
                            conferencePart.realName = contacter.realName;
                            conferencePart.deptName = contacter.deptName;
                            conferencePart.avatarUrl = contacter.avatarUrl;
                        }
                        else
                        {
                            queryUserIds[queryCount] = conferencePart.userID;
                            queryCount++;
                        }
                    }
                }
            }

            // Parts whose inviteState is not 0, 1 or 2 land in no list and are not shown.
            if (conferencePart.inviteState == 0)
            {
                if (conferencePart.partType != 2)
                {
                    invitedParts.add(conferencePart);
                }
                else
                {
                    extraParts.add(conferencePart);
                }
            }
            else if (conferencePart.inviteState == 1)
            {
                acceptedParts.add(conferencePart);
            }
            else if (conferencePart.inviteState == 2)
            {
                rejectedParts.add(conferencePart);
            }
        }
        // Type-2 parts are appended before counting, so they count as pending: with the isOwenConf
        // part, 2 accepted, 1 pending, 1 type-2 and 1 rejected, state 1 gets 3, state 0 gets 2 and
        // state 2 gets 1.
        invitedParts.addAll(extraParts);
        confParts.clear();
        confParts.addAll(acceptedParts);
        confParts.addAll(invitedParts);
        confParts.addAll(rejectedParts);

        //inviting states count
        Map<Integer, Integer> states = new HashMap<Integer, Integer>();
        states.put(1, acceptedParts.size());
        states.put(0, invitedParts.size());
        states.put(2, rejectedParts.size());

        // The adapter is built once with the first hosterID and flag; later calls only pass the
        // new list and counts.
        if (partAdapter == null)
        {
            partAdapter = new ConferencePartAdapter(this, conference.hosterID, isHostInConference, confParts, R.layout.chat_member_item);
            partAdapter.setOnMemberItemClickListener(new OnMemberDeleteListener()
            {
                @Override
                public void deleteMember(int position)
                {
                    // The adapter's delete action opens the row's swipe menu rather than removing
                    // anything.
                    partListView.smoothOpenMenu(position);
                }
            });
            partAdapter.setInviteStateMap(states);
            partListView.setAdapter(partAdapter);
        }
        else
        {
            partAdapter.setInviteStateMap(states);
            partAdapter.update(confParts);
        }

        // Trims the queue to the ids actually collected; with none, an empty array is still sent.
        queryContacters(Arrays.copyOf(queryUserIds, queryCount));

    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        // Only the back button is handled; any other view does nothing.
        switch (id)
        {

            case R.id.common_back_btn:
                super.onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View parentView, int position, long id)
    {
        ConferencePart part = (ConferencePart) partAdapter.getItem(position);
        viewContacterCard(part);
    }

    /**
     * view the member in group or conference
     */
    private void viewContacterCard(ConferencePart item)
    {
        // Parts without a positive user id have no contact card to open.
        if (item == null || item.userID <= 0)
        {
            return;
        }

        Intent intent = new Intent(this, ContacterCardActivity.class);
        // SINGLE_TOP avoids stacking a second card screen when one is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_contacter_id", item.userID);

        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException ex)
        {
            LogUtil.e(TAG,
                "viewContacterCard->contacter activity not found, exception: %s", ex.getMessage());
        }
    }

    /**
     * Asks ContacterMgr for the queued ids in chunks of at most 100 on the avatar pool; the
     * returned values are discarded and the adapter is redrawn afterward.
     */
    private void queryContacters(final int[] userIdArray)
    {

        new AsyncTask<int[], Void, Void>()
        {

            @Override
            protected Void doInBackground(int[]... params)
            {
                int[] userIds = params[0];

                if (userIds.length > 100)
                {
                    int maxLen = 100;
                    // Example: 250 ids give two full chunks, 0–99 and 100–199, then a remainder of
                    // 50 starting at 200; exactly 200 ids give two chunks and no remainder.
                    int numOfArray = userIds.length / maxLen;
                    for (int i = 0; i < numOfArray; i++)
                    {
                        int[] userIdNewArray = new int[maxLen];
                        System.arraycopy(userIds, i * maxLen, userIdNewArray, 0, userIdNewArray.length);

                        ContacterMgr.getInstance().getContacterList(userIdNewArray);
                    }

                    if (userIds.length % maxLen != 0)
                    {
                        int[] userIdNewArray = new int[userIds.length - numOfArray * maxLen];

                        System.arraycopy(userIds, numOfArray * maxLen, userIdNewArray, 0, userIdNewArray.length);

                        ContacterMgr.getInstance().getContacterList(userIdNewArray);
                    }
                }
                else
                {
                    ContacterMgr.getInstance().getContacterList(userIds);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                // partAdapter is null once onDestroy has run, so a late finish skips the redraw.
                if (partAdapter != null)
                {
                    partAdapter.notifyDataSetChanged();
                }
            }

        }.executeOnExecutor(ThreadPool.AVATAR_THREAD_POOL, userIdArray);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops further broadcasts from starting EventTask after the screen is gone.
        BroadcastUtil.unregisterReceiver(partStateReceiver);
        if (partAdapter != null)
        {
            partAdapter = null;
        }
        confParts.clear();
        conference = null;
    }

    @Override
    public boolean isEnableSildingFinishLayout()
    {
        return true;
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout()
    {
        return true;
    }
}
