/*
 * Shows a titled list of contacters that it gets in one of two ways. If the launching intent
 * carries a serializable callback, a background task asks it for user IDs, resolves each one from
 * ContacterMgr's cache and fetches the rest in one batch request. If the intent comes from
 * GroupMsgEditActivity, the list is read straight from the intent. Both paths write the shared
 * users field and then notify the adapter, which reads that field directly. The title gets the
 * count appended, and tapping a row opens that contacter's card.
 */
package com.sellelor.uc.activity.contact;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.groupsend.GroupMsgEditActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    static final String TAG = FellowListActivity.class.getSimpleName();

    public static final String EXTRA_FROM_CLASS = "extra_from_class";
    public static final String EXTRA_CONTACTER_DATA = "extra_contacter_data";

    ImageView backBtn;
    TextView titleTV;
    ListView contacterListView;
    private UserListAdapter adapter;
    private String title;
    private IGetUseIdCallback callBack;
    private Class fromClass;
    private List<Contacter> users;
    private RelativeLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list);
        // initView must run before initData, because the GroupMsgEditActivity path in initData
        // touches loadingLayout, titleTV and adapter at once.
        initView();
        initData();
    }

    private void initData() {
        title = getIntent().getStringExtra("extra_title");

        if (title == null)      title = "";

        callBack = (IGetUseIdCallback) getIntent().getSerializableExtra("extra_getuserids_callback");
        fromClass = (Class) getIntent().getSerializableExtra(EXTRA_FROM_CLASS);

        // The callback path takes precedence over fromClass; when neither applies, the loading
        // area stays visible and the list stays empty.
        if (callBack != null) {
            new UserListTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        } else if (fromClass != null && fromClass.equals(GroupMsgEditActivity.class)) {
            users = (List<Contacter>) getIntent().getSerializableExtra(EXTRA_CONTACTER_DATA);
            loadingLayout.setVisibility(View.GONE);
            if (users != null) {
                // Appends the count, so three contacters turn a title of "Members" into
                // "Members(3)"; if users is null the title view is never set.
                title += "(" + users.size() + ")";
                titleTV.setText(title);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initView() {
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        contacterListView = (ListView) findViewById(R.id.contacter_list_view);

        backBtn.setOnClickListener(this);
        contacterListView.setOnItemClickListener(this);
        adapter = new UserListAdapter();
        contacterListView.setAdapter(adapter);
        loadingLayout = (RelativeLayout) findViewById(R.id.common_loading_area);
        // Visible from the start and hidden once either data path finishes.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.common_back_btn:
            {
                super.onBackPressed();
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d(TAG, "onItemClick->view.id = %d, position = %d, id = %d", view.getId(), position, id);
        Intent intent = new Intent(this, ContacterCardActivity.class);
        // getItemAtPosition goes through the adapter's getItem, so position indexes directly into
        // users.
        Contacter contacter = (Contacter) contacterListView.getItemAtPosition(position);
        intent.putExtra("extra_contacter_id", contacter.userID);
        intent.putExtra("extra_cardversion", contacter.cardVersion);
        // SINGLE_TOP reuses a ContacterCardActivity already at the top of the stack instead of
        // pushing another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        LogUtil.d(TAG, "userID=%d.cardVersion=%d ",contacter.userID,contacter.cardVersion);
        startActivity(intent);
    }

    /**
     * Runs on ThreadPool.COMMON_THREAD_POOL: queryContacters runs off the UI thread, and
     * showContacters updates views on it; onUpdateProgress is only reached through
     * onProgressUpdate, and nothing here publishes progress.
     */
    public class UserListTask extends AsyncTask<Void, Void, List<Contacter>> {

        @Override
        protected List<Contacter> doInBackground(Void... params) {
            return queryContacters(params);
        }

        @Override
        protected void onPostExecute(List<Contacter> users) {
            showContacters(users);
        }

        protected void onUpdateProgress(Void... progress) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            onUpdateProgress(values);
        }

        protected List<Contacter> queryContacters(Void... params) {
            if (callBack != null) {
                long[] ids = callBack.queryUserId();
                // Cleared after one use, so the callback is queried only once and any later call
                // returns null.
                callBack = null;

                if (ids != null && ids.length > 0) {
                    // Counts the requested IDs, not the contacters finally resolved, so 5 IDs give
                    // "(5)" even if fewer end up in the list.
                    title += "(" + ids.length + ")";
                    ArrayList<Contacter> userList = new ArrayList<Contacter>(ids.length);
                    // Collects IDs missing from the local cache; cnt counts them, so only the
                    // first cnt slots are meaningful.
                    int[] localUserIds = new int[ids.length];
                    int cnt = 0;

                    for (long id : ids) {
                        // Each long ID is narrowed to int, because ContacterMgr looks contacters
                        // up by int.
                        Contacter user = ContacterMgr.getInstance().getContacter((int) id);

                        if (user != null) {
                            userList.add(user);
                        } else {
                            localUserIds[cnt++] = (int) id;
                        }
                    }

                    if (localUserIds.length > 0) {
                        // Sends only the trimmed array, e.g. IDs {7, 9, 12} with only 9 cached
                        // sends {7, 12}; cached contacters stay first in the list, followed by the
                        // fetched ones.
                        ReturnMessage response = ContacterMgr.getInstance().getContacterList(Arrays.copyOf(localUserIds, cnt));

                        // On a null or failed response the fetched part is dropped, and only
                        // cached contacters are returned.
                        if (response != null && response.isSuccessFul()) {
                            List<Contacter> queryUsers = (List<Contacter>) response.body;
                            userList.addAll(queryUsers);
                        }
                    }

                    return userList;
                }
            }

            // Null means there was no callback or it returned no IDs; showContacters then only
            // hides the loading area.
            return null;
        }

        protected void showContacters(List<Contacter> response) {
            loadingLayout.setVisibility(View.GONE);
            // A null result leaves users and the title view unchanged.
            if (response != null) {
                users = response;
                titleTV.setText(title);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public class UserListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows until users is set, so the list can be attached before data
            // arrives.
            return users != null? users.size() : 0;
        }

        @Override
        public Contacter getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AddViewHolder holder;

            if (convertView == null) {
                convertView = UserListActivity.this.getLayoutInflater().inflate(R.layout.user_list_item, null);
                holder = new AddViewHolder();
                holder.portraitIV = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
                holder.nameTV = (TextView) convertView.findViewById(R.id.contact_add_item_name_tv);
                holder.signTV = (TextView) convertView.findViewById(R.id.contact_add_item_post_tv);
                // The holder is stored under the R.id.tag_add key and read back under that same
                // key when the view is recycled.
                convertView.setTag(R.id.tag_add, holder);
            } else {
                holder = (AddViewHolder) convertView.getTag(R.id.tag_add);
            }

            Contacter contacter = users.get(position);

            AvatarUtil.setContacterAvatar(holder.portraitIV, null, contacter.avatarUrl);
            holder.nameTV.setText(contacter.realName);

            // Joins department and position with two spaces; with only a position the text starts
            // with those spaces, and with neither it stays empty.
            String sign = "";

            if (!TextUtils.isEmpty(contacter.deptName))         sign += contacter.deptName;
            if (!TextUtils.isEmpty(contacter.position))         sign += "  " + contacter.position;

            holder.signTV.setText(sign);
            return convertView;
        }
    }

    public static class AddViewHolder {
        public ImageView portraitIV;
        public TextView nameTV;
        public TextView signTV;
        public TextView catalogTV;
    }

    /**
     * Serializable so it can travel as the "extra_getuserids_callback" intent extra; queryUserId
     * is invoked on a worker thread.
     */
    public interface IGetUseIdCallback extends Serializable {
        public long[] queryUserId();
    }

}
