/*
 * Shows a meeting room's status in a dialog and, for a booked room, finds who holds it so the user
 * can start a chat with one of them. The caller sets the delete listener and the conference time
 * window before show(), which inflates the layout, binds the views and attaches listeners. For a
 * booked room, setBusyInfo runs a busy/free query on a thread pool and collects a set of host ids.
 * getContacterInfo turns those ids into contact cards, filling the parallel hostNames and
 * contacterList lists and the hosts text. The contact button then offers those hosts, minus the
 * logged-in user, as a menu.
 */
package com.sellelor.uc.activity.conf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.OnMenuClickListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.rest.conf.UCConfClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MeetingResDialog
{
    private static final String TAG = "MeetingResDialog";
    /**
     * Placed between host names in the hosts text; it is one character long, which the
     * trailing-separator trim in getContacterInfo relies on.
     */
    private static final String HOST_NAME_SPLIT = "、";
    private ConferenceRoomInfo resInfo;
    private Context mContext;
    private AlertDialog dialog;
    private Button delBtn;
    private Button contactBtn;
    private ImageView statusImg;
    private TextView statusTv;
    private TextView hostPeopleTv;
    private RelativeLayout hostPeopleLayout;
    /**
     * Parallel to contacterList: index i of both refers to the same host, because getContacterInfo
     * adds to both together and the contact click removes the same index from both.
     */
    private List<String> hostNames = new ArrayList<String>();
    private TextView titleTv;
    private TextView remarkTv;
    /**
     * Must be set through setDelListener before the delete button can be pressed; the click
     * handler calls it without a null check.
     */
    private EmulateDelClick emulateDelListener;
    private Button cancelBtn;
    private LinearLayout contactResLayout;
    /**
     * Contact cards in the same order as hostNames; the menu position the user picks is used as an
     * index into this list.
     */
    private List<Contacter> contacterList = new ArrayList<Contacter>();

    /**
     * Only stores the arguments; no view exists until show() is called.
     */
    public MeetingResDialog(Context mContext, ConferenceRoomInfo temp)
    {
        this.resInfo = temp;
        this.mContext = mContext;
    }

    /**
     * The view fields are bound and the listeners attached only here, so they stay null until
     * show() is called. For a booked room (roomBFStatus 1) it then starts the busy query and the
     * host lookup.
     */
    public void show()
    {
        dialog = new AlertDialog.Builder(mContext).create();
        View view = LayoutInflater.from(mContext).inflate(R.layout.meeting_resource_info_layout, null);
        // Zero padding lets the inflated layout fill the dialog frame.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
        dialog.setCancelable(true);
        titleTv = (TextView) view.findViewById(R.id.info_title);
        statusImg = (ImageView) view.findViewById(R.id.res_status_img);
        statusTv = (TextView) view.findViewById(R.id.schedule_info);
        hostPeopleTv = (TextView) view.findViewById(R.id.res_host_people_txt);
        remarkTv = (TextView) view.findViewById(R.id.res_schedule_mark_txt);
        hostPeopleLayout = (RelativeLayout) view.findViewById(R.id.res_schedule_people_layout);
        contactResLayout = (LinearLayout) view.findViewById(R.id.contact_res_host_layout);
        delBtn = (Button) view.findViewById(R.id.delete_res_btn);
        contactBtn = (Button) view.findViewById(R.id.contact_people_btn);
        cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        // Listeners are attached only after every view is looked up, since initListener
        // dereferences the buttons.
        initListener();
        if (resInfo.roomBFStatus == ConferenceRoomInfo.DEVICE_BF_STATUS_BUSY)
        {
            // The room id is the only id queried, and isEquip false selects the room branch of the
            // busy query.
            setBusyInfo(resInfo.roomId, false);
        }
    }

    private void initListener()
    {
        delBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The listener receives the room before the dialog closes.
                emulateDelListener.delClickEvent(resInfo);
                dialog.dismiss();
            }
        });

        contactBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (hostNames == null)
                {
                    return;
                }
                // The logged-in user's own name is dropped so they are not offered a chat with
                // themselves, and the same index is removed from contacterList to keep the lists
                // aligned; hosts [A, Me, B] become [A, B].
                int selfIndex = hostNames.indexOf(MyApplication.getInstance().getLoginUser().realName);
                if (selfIndex >= 0)
                {
                    hostNames.remove(selfIndex);
                    contacterList.remove(selfIndex);
                }
                if (hostNames.size() <= 0) { return; }
                // A cancel entry is appended last, so its position is hostNames.size() - 1 in the
                // callback; with [A, B] the menu is [A, B, Cancel] and position 2 cancels.
                hostNames.add(MyApplication.getInstance().getString(R.string.msg_cancel_menu_title));
                PromptUtil.showMsgMenu(null, null, hostNames, mContext, new OnMenuClickListener()
                {
                    @Override
                    public void onClick(Dialog dialog, int which)
                    {
                        // Here dialog is the menu handed to the callback, not the resource dialog
                        // field.
                        if (which == hostNames.size() - 1)
                        {
                            dialog.dismiss();
                        }
                        else
                        {
                            // Because the cancel entry is last, every other position is a valid
                            // index into contacterList.
                            Contacter contacter = contacterList.get(which);
                            ChatSessionHelper.startSingleChat(mContext, contacter.userID, contacter.realName, 0,
                                contacter.siteID, null, true);
                            dialog.dismiss();
                        }
                    }
                }, false);
                // Closes the resource dialog itself while the menu stays open.
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    public void setDelListener(EmulateDelClick listener)
    {
        emulateDelListener = listener;
    }

    /**
     * Callback receiving the room whose delete button was pressed; the dialog is dismissed right
     * after it returns.
     */
    public interface EmulateDelClick
    {
        void delClickEvent(ConferenceRoomInfo resInfo);
    }

    private long startTime;
    private long endTime;
    private long eventId;

    /**
     * Stores the values the busy query sends; call before show(), because for a booked room the
     * query starts inside show() and would otherwise send 0 for all three.
     */
    public void setConfParams(long eventId, long startTime, long endTime)
    {
        this.startTime = startTime;
        this.endTime = endTime;
        this.eventId = eventId;
    }

    /**
     * Shows the booked state at once, then asks the server who holds the room or device in the
     * stored time window and passes the host ids on to getContacterInfo.
     */
    private void setBusyInfo(final long hostId, final boolean isEquip)
    {
        UserInfo mUser = MyApplication.getInstance().getLoginUser();
        // The contact row appears only if the logged-in user's settings allow chat; a null user
        // leaves it hidden.
        if (mUser != null && mUser.config.canChat())
        {
            contactResLayout.setVisibility(View.VISIBLE);
        }
        hostPeopleLayout.setVisibility(View.VISIBLE);
        statusImg.setImageResource(R.drawable.uc_meeting_res_busy);
        statusTv.setText(mContext.getResources().getString(R.string.uc_meeting_res_sheduled_label));

        // The network call runs on the common pool; onPostExecute runs on the main thread, so it
        // may update views.
        new AsyncTask<Void, Void, ReturnMessage>()
        {
            protected ReturnMessage doInBackground(Void... params)
            {
                if (isEquip)
                {
                    List<Long> equipIdList = new ArrayList<Long>();
                    equipIdList.add(hostId);
                    return UCConfClient.getInstance().getConfBusyFree(0, eventId, startTime, endTime, null, null, equipIdList);
                }
                else
                {
                    List<Long> resIdList = new ArrayList<Long>();
                    resIdList.add(hostId);
                    return UCConfClient.getInstance().getConfBusyFree(0, eventId, startTime, endTime, null, resIdList, null);
                }
            }

            protected void onPostExecute(ReturnMessage retMsg)
            {
                // A null or invalid reply leaves the booked labels in place with no host names.
                if (retMsg == null || !retMsg.isValid()) { return; }
                // The body is read as a map whose "room" or "equip" key holds a map of lists, each
                // entry carrying a Long under "hostId"; a missing key ends processing silently.
                HashMap<String, Object> resultObj = (HashMap<String, Object>) retMsg.body;
                Set<Long> hostIdSet = new HashSet<Long>();
                if (isEquip)
                {
                    HashMap<String, List<Map<String, Object>>> resObj = (HashMap<String, List<Map<String, Object>>>) resultObj.get("equip");
                    if (resObj == null)
                    {
                        return;
                    }
                    Collection<List<Map<String, Object>>> values = resObj.values();
                    for (List<Map<String, Object>> list : values)
                    {
                        for (int i = 0; i < list.size(); i++)
                        {
                            long busyId = (Long) list.get(i).get("hostId");
                            // The set collapses a host listed in several entries to one id.
                            hostIdSet.add(busyId);
                            LogUtil.i(TAG, "equip hostId: " + busyId);
                        }
                    }
                }
                else
                {
                    HashMap<String, List<Map<String, Object>>> resObj = (HashMap<String, List<Map<String, Object>>>) resultObj.get("room");
                    if (resObj == null)
                    {
                        return;
                    }
                    Collection<List<Map<String, Object>>> values = resObj.values();
                    for (List<Map<String, Object>> list : values)
                    {
                        for (int i = 0; i < list.size(); i++)
                        {
                            long busyId = (Long) list.get(i).get("hostId");
                            hostIdSet.add(busyId);
                            LogUtil.i(TAG, "room hostId: " + busyId);
                        }
                    }
                }
                //filter the host is me
                int selfId = MyApplication.getInstance().getAppUserId();
                Set<Long> noSelfIdSet = new HashSet<Long>();
                noSelfIdSet.addAll(hostIdSet);
                // The int id is boxed to Long so remove() can match the set's Long elements.
                noSelfIdSet.remove(Long.valueOf(selfId));
                if (noSelfIdSet.size() <= 0)
                {
                    // If the only host is the logged-in user, nobody is left to contact, so the
                    // contact row is hidden.
                    contactResLayout.setVisibility(View.GONE);
                }
                // The full set, including the user's own id, is looked up; the contact click
                // removes the user's own name later.
                getContacterInfo(hostIdSet);
            }
        }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Void[0]);
    }

    /**
     * Fetches a contact card for each host id on the common pool, then shows the names joined by
     * the separator.
     */
    private void getContacterInfo(final Set<Long> hostIdSet)
    {
        new AsyncTask<Void, Void, ReturnMessage>()
        {
            protected ReturnMessage doInBackground(Void... params)
            {
                LogUtil.i(TAG, "get resource host contacter info");
                for (Long userId : hostIdSet)
                {
                    ReturnMessage msg = ContacterMgr.getInstance().getContacterCard(userId.intValue());
                    if (msg != null && msg.isValid())
                    {
                        Contacter contacter = (Contacter) msg.body;
                        // Only successful lookups are added, to both lists at once, so index i of
                        // each stays on the same host; these adds run on the worker thread.
                        contacterList.add(contacter);
                        hostNames.add(contacter.realName);
                    }
                }
                // onPostExecute does not read this message.
                return new ReturnMessage();
            }

            protected void onPostExecute(ReturnMessage msg)
            {
                // With no names found, the hosts text keeps its layout default.
                if (hostNames.size() <= 0) { return; }
                StringBuilder sb = new StringBuilder();
                for (String userName : hostNames)
                {
                    sb.append(userName).append(HOST_NAME_SPLIT);
                }
                String temp = sb.toString();
                // Drops the one-character trailing separator: names [A, B] give "A、B、", then
                // "A、B".
                if (!StringUtil.isEmpty(temp) && temp.endsWith(HOST_NAME_SPLIT))
                {
                    temp = temp.substring(0, temp.length() - 1);
                }
                hostPeopleTv.setText(temp);
            }
        }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Void[0]);
    }

}
