package com.sellelor.tasksdk.ui.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.ViewUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.error.ErrHandler;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.BatchReturnValue;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.event.ManifestEvent;
import com.sellelor.tasksdk.core.event.MemberEvent;
import com.sellelor.tasksdk.core.event.SyncEvent;
import com.sellelor.tasksdk.core.event.TaskEvent;
import com.sellelor.tasksdk.core.event.TaskListEvent;
import com.sellelor.tasksdk.ui.view.SlideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * 联系人列表界面
 */
public class MemFragment extends Fragment
        implements AdapterView.OnItemClickListener,
        ManifestEvent.IManifestMemEvent,
        MemberEvent.IContacterListLoadEvent,
        MemberEvent.IMemTopEvent,
        MemberEvent.ISyncMemberEvent,
        SyncEvent.ISyncDownEvent,
        TaskEvent.ITaskArchiveEvent,
        TaskEvent.ITaskBatchOperateEvent,
        TaskEvent.ITaskCreateEvent,
        TaskEvent.ITaskUpdateEvent,
        TaskListEvent.IContactNumStatEvent {

    private static final String TAG = "MemFragment";

    private ListView listView;

    private SlideBar slideBar;
    private TextView tvLetter;

    /**
     * Set in onAttach and cleared in onDetach. It feeds the adapter, the error toast and the
     * Intent that opens a member's tasks.
     */
    private Context context;

    private MemAdapter adapter;

    /**
     * pinyinComparator orders the non-pinned rows of the list. letterComparator orders the TreeSet
     * of SlideBar letters, and that set also removes repeated letters.
     */
    private PinyinComparator pinyinComparator;
    private LetterComparator letterComparator;

    /**
     * Ids of the newest contact-load and count-query requests. Every new request overwrites its
     * id, so only the reply to the most recent call is applied.
     */
    private int loadMemCallId;
    private int loadTaskNumCallId;

    public static MemFragment newInstance() {
        return new MemFragment();
    }

    /**
     * Events are registered here, not when the view is built, so the fragment stays subscribed for
     * as long as it is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.i(TAG, "onAttach");
        this.context = activity;
        registerEvent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView has to run before initData, because the replies to the requests that initData
        // starts write into adapter and slideBar.
        View view = inflater.inflate(R.layout.ts_fragment_mem, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.ts_common_list_view);
        slideBar = (SlideBar) view.findViewById(R.id.slideBar);
        tvLetter = (TextView) view.findViewById(R.id.tv_letter);

        pinyinComparator = new PinyinComparator();
        letterComparator = new LetterComparator();

        adapter = new MemAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        slideBar.setTextView(tvLetter);
        slideBar.setOnTouchingLetterChangedListener(new SlideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String letter) {
                // An empty letter jumps to the top of the list. Otherwise the first character is
                // looked up as a section, and -1 means no row starts with it, so the list does not
                // move. The header count is added because ListView positions include header views.
                if (letter.length() > 0) {
                    int pos = adapter.getPositionForSection(letter.charAt(0));
                    if (pos != -1) {
                        listView.setSelection(pos + listView.getHeaderViewsCount());
                    }
                } else {
                    listView.setSelection(0);
                }

            }
        });
    }

    private void initData() {
        // Starts both loads. Every event that can change who is listed comes through here, so the
        // contacts and their counts are refreshed together.
        loadMemCallId = ServiceFactory.instance().getMemberService().loadContacters();
        queryContactNum();
    }

    private void registerEvent() {
        ServiceFactory.instance().getTaskListener().registerEvent(this);
        ServiceFactory.instance().getMemberListener().registerEvent(this);
        ServiceFactory.instance().getTaskListListener().registerEvent(this);
        ServiceFactory.instance().getSyncListener().registerEvent(this);
        ServiceFactory.instance().getMfListener().registerEvent(this);
    }

    private void unregisterEvent() {
        ServiceFactory.instance().getTaskListener().unregisterEvent(this);
        ServiceFactory.instance().getMemberListener().unregisterEvent(this);
        ServiceFactory.instance().getTaskListListener().unregisterEvent(this);
        ServiceFactory.instance().getSyncListener().unregisterEvent(this);
        ServiceFactory.instance().getMfListener().unregisterEvent(this);
    }

    /**
     * Only the count request is resent. The contact rows stay as they are until the reply arrives
     * in onContactNumStatLoad.
     */
    private void queryContactNum() {
        loadTaskNumCallId = ServiceFactory.instance().getTaskListService().queryContactNumStat();
    }

    @Override
    public void onMemTopLoad(int callId, ReturnData<Map<Long, Boolean>> data) {

    }

    @Override
    public void onContacterListLoad(int callId, ReturnData<List<Member>> data) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, data);
        // Replies from earlier or unrelated loads are ignored; only the id saved by the latest
        // initData is accepted.
        if (loadMemCallId != callId) {
            return;
        }
        // On failure the current list is left unchanged and a timeout toast is shown.
        if (!data.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, data.getCode());
            ErrHandler.toastTimeout(context);
            return;
        }
        List<Member> members = data.getData();

        // 分离置顶成员
        List<Member> topMembers = new ArrayList<>(0);
        SortedSet<String> letterSet = new TreeSet<>(letterComparator);
        // The list taken from data is edited in place through the iterator, so it must allow
        // removal. Pinned members leave it here and are put back at the front after sorting.
        Iterator<Member> iter = members.iterator();
        while (iter.hasNext()) {
            Member member = iter.next();
            if (member.isTop) {
                member.sortLetter = "\u2191";
                topMembers.add(member);
                iter.remove();
                letterSet.add("\u2191");
            } else {
                // TextUtils.isEmpty covers both null and "", and such names go under #.
                if (TextUtils.isEmpty(member.namePinyin)) {
                    member.sortLetter = "#";
                    letterSet.add("#");
                } else {
                    // Only the first pinyin character counts. "zhang" gives Z, while "1a" gives 1,
                    // which fails [A-Z] and so falls to #.
                    String letter = member.namePinyin.substring(0, 1).toUpperCase();
                    if (letter.matches("[A-Z]")) {
                        member.sortLetter = letter.toUpperCase();
                        letterSet.add(member.sortLetter);
                    } else {
                        member.sortLetter = "#";
                        letterSet.add(member.sortLetter);
                    }
                }
            }
        }

        // Collections.sort is stable and PinyinComparator compares only sortLetter, so members
        // with the same letter keep the order they arrived in. For letters B, #, A the result is
        // A, B, #.
        Collections.sort(members, pinyinComparator);
        Collections.sort(topMembers);
        members.addAll(0, topMembers);
        adapter.setDataSet(members);

        // The letter array follows letterComparator's order. The bar is hidden when the combined
        // list, pinned members included, is empty.
        slideBar.setLetter(letterSet.toArray(new String[letterSet.size()]));
        ViewUtil.setVisible(slideBar, members.size() > 0);

    }

    @Override
    public void onContactNumStatLoad(int callId, ReturnData<Map<Long, Integer>> data) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, data);
        // Uses the same stale-reply filter as the contact load, but a failure here is only logged:
        // no toast is shown and the old counts stay.
        if (loadTaskNumCallId != callId) {
            return;
        }
        if (!data.isOK()) {
            LogUtil.e(TAG, "numStatLoad failed: callId = %d, errCode = %d", callId, data.getCode());
            return;
        }
        adapter.setNum(data.getData(0), data.getData(1));
    }

    @Override
    public void onMemTopAdd(int callId, ReturnData<Long> data) {
        // Pinning or unpinning moves a member between sections, so the whole list is reloaded
        // rather than patched.
        LogUtil.i(TAG, "callId = %d, result = %s", callId, data);
        if (!data.isOK()) {
            LogUtil.e(TAG, "numStatLoad failed: callId = %d, errCode = %d", callId, data.getCode());
            return;
        }
        initData();
    }

    @Override
    public void onMemTopDel(int callId, ReturnData<Long> data) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, data);
        if (!data.isOK()) {
            LogUtil.e(TAG, "numStatLoad failed: callId = %d, errCode = %d", callId, data.getCode());
            return;
        }
        initData();
    }

    @Override
    public void onMembersSync(int callId, ReturnData<Integer> data) {
        // A member sync may add, drop or rename contacts, so both the list and the counts are
        // fetched again.
        LogUtil.i(TAG, "callId = %d, result = %s", callId, data);
        if (!data.isOK()) {
            LogUtil.e(TAG, "numStatLoad failed: callId = %d, errCode = %d", callId, data.getCode());
            return;
        }
        initData();
    }

    @Override
    public void onMfMemAdd(int callId, ReturnData<UpdateReturnValue<long[]>> data) {
        // Adding, removing or leaving a manifest member can change who appears as a contact. For
        // that reason this handler and the two after it reload both lists.
        LogUtil.i(TAG, "callId = %d, result = %s", callId, data);
        if (!data.isOK()) {
            LogUtil.e(TAG, "numStatLoad failed: callId = %d, errCode = %d", callId, data.getCode());
            return;
        }
        initData();
    }

    @Override
    public void onMfMemDel(int callId, ReturnData<MfMemRelation> data) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, data);
        if (!data.isOK()) {
            LogUtil.e(TAG, "numStatLoad failed: callId = %d, errCode = %d", callId, data.getCode());
            return;
        }
        initData();
    }

    @Override
    public void onMfMemQuit(int callId, ReturnData<MfMemRelation> data) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, data);
        if (!data.isOK()) {
            LogUtil.e(TAG, "numStatLoad failed: callId = %d, errCode = %d", callId, data.getCode());
            return;
        }
        initData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's indexes do not include the list headers, so the header count is removed
        // first. A null item, for example a tap on a header, is logged and ignored.
        int realPosition = position - listView.getHeaderViewsCount();
        Member member = (Member) adapter.getItem(realPosition);
        if (member == null) {
            LogUtil.w(TAG, "not found member at realPosition: %d", realPosition);
            return;
        }
        Intent intent = new Intent(context, TaskMemListActivity.class);
        // The Member is put into the Intent as a whole object, so TaskMemListActivity gets it
        // without another lookup.
        intent.putExtra("extra_member", member);
        startActivity(intent);
    }

    @Override
    public void onTaskBatchOperate(int callId, ReturnData<BatchReturnValue> data) {
        // Batch operations, creation, archive, undo-archive and undo-complete can change how many
        // tasks each contact has. These handlers only re-query counts and never reload the
        // contacts.
        LogUtil.i(TAG, "callId = %d, result = %s", callId, data);
        if (!data.isOK()) {
            LogUtil.e(TAG, "numStatLoad failed: callId = %d, errCode = %d", callId, data.getCode());
            return;
        }
        queryContactNum();
    }

    @Override
    public void onTaskCreate(int callId, ReturnData<Task> data) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, data);
        if (!data.isOK()) {
            LogUtil.e(TAG, "numStatLoad failed: callId = %d, errCode = %d", callId, data.getCode());
            return;
        }
        queryContactNum();
    }

    @Override
    public void onTaskArchive(int callId, ReturnData<String> data) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, data);
        if (!data.isOK()) {
            LogUtil.e(TAG, "numStatLoad failed: callId = %d, errCode = %d", callId, data.getCode());
            return;
        }
        queryContactNum();
    }

    @Override
    public void onTaskUndoArchive(int callId, ReturnData<Task> data) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, data);
        if (!data.isOK()) {
            LogUtil.e(TAG, "numStatLoad failed: callId = %d, errCode = %d", callId, data.getCode());
            return;
        }
        queryContactNum();
    }

    @Override
    public void onTaskUpdate(int callId, ReturnData<UpdateReturnValue> data) {
        // Unlike the other task handlers, this one looks at the update action first and re-queries
        // only for the listed cases.
        LogUtil.i(TAG, "callId = %d, result = %s", callId, data);
        if (!data.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, data.getCode());
            return;
        }
        byte action = data.getData().action;
        // only these update actions change the per-contact task counts
        switch (action) {
            case 5:
            case 9:
            case 11:
            case 18:
                queryContactNum();
                break;
        }
    }

    @Override
    public void onTaskUndoComplete(int callId, ReturnData<Task> data) {
        LogUtil.d(TAG, "callId = %d, result = %s", callId, data);
        if (!data.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, data.getCode());
            return;
        }
        queryContactNum();
    }

    @Override
    public void onSyncDown(int callId, ReturnData<Integer> data) {
        // Data pulled down by a sync may touch both members and tasks, so everything is reloaded.
        LogUtil.i(TAG, "callId = %d, result = %s", callId, data);
        if (!data.isOK()) {
            LogUtil.e(TAG, "numStatLoad failed: callId = %d, errCode = %d", callId, data.getCode());
            return;
        }
        initData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.i(TAG, "onDetach");
        // Dropping context and unregistering here keeps callbacks from reaching the fragment after
        // it has left its activity.
        context = null;
        unregisterEvent();
    }

}
