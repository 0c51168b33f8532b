/*
 * Lets the user build a list of meeting participants next to a time line showing a date. The
 * option button starts SelectContacterActivity with request code 32 and passes the IDs already
 * chosen. The result is merged into shared state by handleContacterList. That state has three
 * parts: mChoosedMap keyed by user or discussion ID, mEmailPhoneParts for external contacts, and
 * contacters, the ordered list the avatar adapter draws. A broadcast from the selection screen
 * removes a deleted item from the same structures and redraws the list. The receiver is registered
 * in onCreate and unregistered in onDestroy.
 */
package com.sellelor.uc.activity.conf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromAddConfPart;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.ExternalContact;
import com.sellelor.uc.view.TimeLineView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 选择与会者和时间
 */
public class AddConferAndTimeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AddConferAndTimeActivity";
    /**
     * External contacts have no numeric ID, so they are kept here rather than in mChoosedMap.
     */
    private List<ExternalContact> mEmailPhoneParts = new ArrayList<ExternalContact>(0);
    /**
     * Maps a Contacter's userID or a Discussion's ID to the chosen object. Its values supply the
     * ID arrays sent to the selector.
     */
    private Map<Integer, Object> mChoosedMap = new HashMap<Integer, Object>();
    private ListView avatarListView;
    private AvatarAdapter avatarAdapter;
    private BroadcastReceiver receiver;
    /**
     * Display order for the adapter. It holds contacters, discussions and external contacts
     * together.
     */
    private List<Object> contacters = new ArrayList<Object>();
    /**
     * Formats a date as month and day with Chinese unit characters, for example "03月07日" for March
     * 7.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
    private TextView currentDate;
    private TimeLineView timeLineView;
    /**
     * When this is zero, allowsAdd filters out the logged-in user instead of a shared user.
     */
    private int mShareUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_confer_time);
        findViews();
        registerReceiver();
    }

    private void findViews() {
        TextView title = (TextView) findViewById(R.id.common_title_tv);
        title.setText("日程时间和与会者");

        View backBtn = findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        View optionBtn = findViewById(R.id.common_option_btn);
        optionBtn.setVisibility(View.VISIBLE);
        optionBtn.setOnClickListener(this);

        avatarListView = (ListView) findViewById(R.id.add_confer_time_listview);
        avatarAdapter = new AvatarAdapter();
        avatarListView.setAdapter(avatarAdapter);

        currentDate = (TextView) findViewById(R.id.add_confer_time_scroll_date);
        timeLineView = (TimeLineView) findViewById(R.id.timeLineView);
        // The date label starts at the time line's original time.
        currentDate.setText(dateFormat.format(new Date(timeLineView.getOriginalTime())));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_option_btn:
                startSelectContacter();
                break;
        }
    }

    /**
     * On a delete broadcast, a Contacter is matched by userID against the map. Only the first
     * match is removed, from both the map and the display list. An ExternalContact is removed from
     * both lists by object equality. The list is redrawn whatever the item type.
     */
    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                LogUtil.i(TAG, "onReceive->receive broadcast, action = %s", intent.getAction());
                if ("com.sellelor.uc.action.selectedItemDelete".equals(intent.getAction())) {
                    Serializable item = intent.getSerializableExtra("extra_deleted_item");
                    if (item instanceof Contacter) {
                        Contacter contacter = (Contacter) item;
                        Iterator<Map.Entry<Integer, Object>> it = mChoosedMap.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<Integer, Object> entry = it.next();
                            Object value = entry.getValue();
                            if (value instanceof Contacter && contacter.userID == ((Contacter) value).userID) {
                                it.remove();
                                contacters.remove(contacter);
                                break;
                            }
                        }

                    } else if (item instanceof ExternalContact) {
                        ExternalContact part = (ExternalContact) item;
                        mEmailPhoneParts.remove(part);
                        contacters.remove(part);
                    }

                    if (avatarAdapter != null) {
                        avatarAdapter.notifyDataSetChanged();
                    }
                }

            }
        };
        // Registered under the same action string that onReceive checks, so only delete broadcasts
        // reach this receiver.
        BroadcastUtil.registerReceiver(receiver, "com.sellelor.uc.action.selectedItemDelete");
    }

    /**
     * Passes the current choices so the selector can show them. Contacters go as user IDs and
     * discussions as group IDs. External contacts are not passed. An empty ID list is left out of
     * the intent rather than sent as an empty array.
     */
    private void startSelectContacter() {
        Intent intent = new Intent();
        intent.setClass(AddConferAndTimeActivity.this, SelectContacterActivity.class);
        intent.putExtra("extra_select_from", new SelectFromAddConfPart(AddConferAndTimeActivity.this.getClass()));
        intent.putExtra("extra_judge_change_title", true);
        intent.putExtra("extra_share_id", mShareUserId);

        List<Integer> userIds = new ArrayList<Integer>(10);
        List<Integer> gids = new ArrayList<Integer>(5);

        Iterator<Object> it = mChoosedMap.values().iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof Contacter) {
                Contacter c = (Contacter) obj;
                userIds.add(Integer.valueOf(c.userID));
            } else if (obj instanceof Discussion) {
                Discussion d = (Discussion) obj;
                gids.add(Integer.valueOf(d.ID));
            }
        }
        if (!VerifyUtil.isNullOrEmpty(userIds)) {
            intent.putExtra("extra_userid_list", listToArray(userIds));
        }
        if (!VerifyUtil.isNullOrEmpty(gids)) {
            intent.putExtra("extra_groupid_list", listToArray(gids));
        }

        // Request code 32 must match the check in onActivityResult, or the result is ignored.
        startActivityForResult(intent, 32);
    }

    /**
     * Unboxes each element in order. For example, [3, 9] becomes int[]{3, 9}. A null element would
     * throw on intValue.
     */
    private int[] listToArray(List<Integer> list) {
        int[] result = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i).intValue();
        }
        return result;
    }

    /**
     * Appends each returned item to the shared structures. Contacters go in only if allowsAdd
     * accepts their userID, while discussions and external contacts are always added. The adapter
     * is notified once after the loop. A null or empty list only logs a warning.
     */
    private void handleContacterList(List<Contacter> contacters) {
        if (contacters == null || contacters.size() == 0) {
            LogUtil.w(TAG, "contacters is null");
            return;
        }
        for (int i = 0; i < contacters.size(); i++) {
            Object obj = contacters.get(i);
            if (obj instanceof Contacter) {
                Contacter c = (Contacter) obj;
                if (c != null && allowsAdd(c.userID)) {
                    this.mChoosedMap.put(c.userID, c);
                    this.contacters.add(c);
                }
            } else if (obj instanceof Discussion) {
                Discussion d = (Discussion) obj;
                mChoosedMap.put(d.ID, d);
                this.contacters.add(d);
            } else if (obj instanceof ExternalContact) {
                ExternalContact part = (ExternalContact) obj;
                if (part != null) {
                    mEmailPhoneParts.add(part);
                    this.contacters.add(part);
                }
            }
        }
        avatarAdapter.notifyDataSetChanged();
    }

    /**
     * With mShareUserId 5, user 5 is rejected and every other user is accepted. With mShareUserId
     * 0, only the logged-in user is rejected.
     */
    private boolean allowsAdd(int userId) {
        if (mShareUserId != 0) {
            return mShareUserId != userId;
        } else {
            return (userId != MyApplication.getInstance().getAppUserId());
        }
    }

    private class AvatarAdapter extends BaseAdapter {
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return contacters != null ? contacters.size() : 0;
        }

        /**
         * Recycles row views through a ViewHolder stored in the view's tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.add_confer_avatar_item, parent, false);
                vh.avatar = (ImageView) convertView.findViewById(R.id.add_confer_avatar_portrait);
                vh.name = (TextView) convertView.findViewById(R.id.add_confer_avatar_name);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            Object obj = contacters.get(position);
            if (obj instanceof Contacter) {
                Contacter c = (Contacter) obj;
                AvatarUtil.setContacterAvatar(vh.avatar, null, c.avatarUrl);
                vh.name.setText(c.realName);
            } else if (obj instanceof Discussion) {
                // 讨论组不设置头像
                vh.avatar.setImageDrawable(null);
                vh.name.setText(((Discussion) obj).name);
            } else if (obj instanceof ExternalContact) {
                // 外部联系人不设置头像
                vh.avatar.setImageDrawable(null);
                vh.name.setText(((ExternalContact) obj).getContent());
            }

            return convertView;
        }
    }

    class ViewHolder {
        ImageView avatar;
        TextView name;
    }

    @Override
    protected void onActivityResult(int requesetCode, int resultCode, Intent intent) {
        // Only accepts a successful result for request 32 that carries data. Cancelling the
        // selector changes nothing.
        if (requesetCode == 32 && resultCode == RESULT_OK && intent != null) {
            List<Contacter> cs = intent.getParcelableArrayListExtra("extra_contacter_list");
            handleContacterList(cs);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the delete receiver so it stops touching this activity's lists after
        // destruction.
        if (receiver != null) {
            BroadcastUtil.unregisterReceiver(receiver);
        }
    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        return false;
    }
}
