/*
 * Shows a paged list of one contacter's colleagues, fetched from the server twelve at a time, and
 * opens a card page for a tapped row. onCreate builds the views, reads the contacter id from the
 * intent and starts the first GetFellowListTask. Further pages are started by the scroll listener
 * once the list rests on its last row and noMoreData is still false. Each result raises pageIndex,
 * appends rows to FellowListAdapter, sets the title count, and adds or removes a spinner footer.
 * runningTask holds the fetch in flight: the scroll listener starts a new page only while it is
 * null, and the back button cancels it.
 */
package com.sellelor.uc.activity.contact;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FellowListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    final static String TAG = "FellowListActivity";
    Context context;

    /**
     * One-based page number sent with the next request. It is raised only after a non-empty page
     * arrives, so a failed fetch asks for the same page again.
     */
    int pageIndex = 1;
    /**
     * Becomes true once a page comes back empty or with fewer than 12 rows. From then on the
     * scroll listener starts no more fetches.
     */
    boolean noMoreData = false;
    // 记录列表是不是已经到达了屏幕底部
    boolean scrolledToEnd;

    TextView titleTV;
    ImageView backBtn;
    ListView fellowListView;
    FellowListAdapter adapter;

    RelativeLayout loadingArea;
    ImageView progressBar;
    AnimationDrawable loadingAnimation;

    /**
     * The fetch between its onPreExecute and its result or cancellation. It is null when idle.
     */
    GetFellowListTask runningTask;

    /**
     * Read from the "extra_contacter_id" extra, defaulting to 0, and sent with every page request.
     */
    private int contacterID;

    /**
     * Footer with a spinner, kept under the list while more pages may follow. It is attached only
     * after a page of 12 rows.
     */
    private LinearLayout listFootView;
    private ImageView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_contacter_fellow);
        this.context = this;
        initView();
        initData();
    }

    private void initData()
    {
        // Must be set before the first task starts, because requestFellows reads this field on the
        // background thread.
        contacterID = getIntent().getIntExtra("extra_contacter_id", 0);
        setupListScroll();
        new GetFellowListTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    private void initView()
    {
        titleTV = (TextView) this.findViewById(R.id.common_title_tv);
        backBtn = (ImageView) this.findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        fellowListView = (ListView) this.findViewById(R.id.addressbook_contacter_fellow_list_view);

        loadingArea = (RelativeLayout) this.findViewById(R.id.common_loading_area);
        progressBar = (ImageView) loadingArea.findViewById(R.id.common_progress_bar);
        // The progress view's background is cast to an AnimationDrawable. onPreExecute starts it
        // and handleFellowResult stops it.
        loadingAnimation = (AnimationDrawable) progressBar.getBackground();

        LayoutInflater inflater = LayoutInflater.from(context);
        // The footer hides its prompt section and shows its searching section, so it only ever
        // shows the loading spinner.
        listFootView = (LinearLayout) inflater.inflate(R.layout.addressbook_search_server, null);
        RelativeLayout layout = (RelativeLayout) listFootView.findViewById(R.id.search_prompt);
        layout.setVisibility(View.GONE);
        layout = (RelativeLayout) listFootView.findViewById(R.id.search_ing);
        loading = (ImageView) layout.findViewById(R.id.loadProgressBar);
        layout.setVisibility(View.VISIBLE);

        backBtn.setOnClickListener(this);

        // The adapter is set before any footer exists. handleResult sets it again the first time
        // the footer is added.
        adapter = new FellowListAdapter(context, R.layout.addressbook_fellow_list_item);
        fellowListView.setAdapter(adapter);
        fellowListView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy()
    {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();

        // Nulling the adapter and context lets a result that arrives after destruction return
        // early in handleFellowResult, which checks both.
        if (null != adapter)
        {
            adapter.clear();
            adapter = null;
        }
        fellowListView = null;
        context = null;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.common_back_btn)
        {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no result is
            // applied after leaving.
            if (null != runningTask)
            {
                runningTask.cancel(true);
            }

            super.onBackPressed();
        }
    }

    private void updateTitle(int count)
    {
        // The count fills the placeholder in the contact_fellow_count string; for example, 8
        // colleagues puts 8 there.
        titleTV.setText(String.format(getString(R.string.contact_fellow_count), count));
    }

    private void notifyAdapterToRefresh()
    {
        adapter.notifyDataSetChanged();
    }

    public class FellowListAdapter extends ArrayAdapter<Object> implements SectionIndexer
    {
        /**
         * Rows live in this list, not in ArrayAdapter's own storage, which is why getCount,
         * getItem and getView all read fellowList. It is null until the first addAll.
         */
        private List<Contacter> fellowList;
        private int mTextViewResourceID = 0;
        private Context mContext;

        public FellowListAdapter(Context context, int textViewResourceId)
        {
            super(context, textViewResourceId);
            mTextViewResourceID = textViewResourceId;
            mContext = context;
        }

        public int getCount()
        {
            return null != fellowList ? fellowList.size() : 0;
        }

        /**
         * This overload takes List<Contacter> and appends to fellowList. A null batch appends
         * nothing but still creates the list and refreshes the view.
         */
        public void addAll(List<Contacter> tempList)
        {
            if (null == fellowList)
            {
                fellowList = new ArrayList<Contacter>();
            }

            fellowList.addAll(null == tempList ? new ArrayList<Contacter>(0) : tempList);
            notifyDataSetChanged();
        }

        public Contacter getItem(int index)
        {
            Contacter contacter = null;

            // Any index outside 0 to getCount()-1 yields null instead of throwing.
            if (index >= 0 && index < getCount())
            {
                contacter = fellowList.get(index);
            }
            return contacter;
        }

        public long getItemId(int index)
        {
            return index;
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            return false;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            AddViewHolder viewHolder;
            // View-holder pattern: a new row stores its holder under R.id.tag_add, and a recycled
            // row reads it back instead of calling findViewById again.
            if (null == convertView)
            {
                convertView = LayoutInflater.from(mContext).inflate(mTextViewResourceID, null);
                viewHolder = new AddViewHolder();
                viewHolder.portraitIV = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
                viewHolder.nameTV = (TextView) convertView.findViewById(R.id.contact_add_item_name_tv);
                viewHolder.signTV = (TextView) convertView.findViewById(R.id.contact_add_item_post_tv);
                convertView.setTag(R.id.tag_add, viewHolder);
            }
            else
            {
                viewHolder = (AddViewHolder) convertView.getTag(R.id.tag_add);
            }
            Contacter contacter = fellowList.get(position);
            AvatarUtil.setContacterAvatar(viewHolder.portraitIV, null, contacter.avatarUrl);
            viewHolder.nameTV.setText(contacter.realName);

            // Builds the second line from department and position. For example, "Sales" and "Lead"
            // give "Sales  Lead", only "Lead" gives "  Lead" with its leading spaces, and neither
            // gives an empty line.
            String signString = "";
            if (!TextUtils.isEmpty(contacter.deptName))
            {
                signString = signString + contacter.deptName;
            }
            if (!TextUtils.isEmpty(contacter.position))
            {
                signString = signString + "  " + contacter.position;
            }

            viewHolder.signTV.setText(signString);

            return convertView;
        }

        @Override
        public Object[] getSections()
        {
            return null;
        }

        @Override
        public int getPositionForSection(int sectionIndex)
        {
            return -1;
        }

        @Override
        public int getSectionForPosition(int position)
        {
            return 0;
        }
    }

    public static class AddViewHolder
    {
        public TextView nameTV;
        public TextView signTV;
        public ImageView portraitIV;
        public TextView catalogTV;
    }

    /**
     * Fetches one page. Execution parameters are passed through but not used by requestFellows.
     */
    class GetFellowListTask extends AsyncTask<Integer, Integer, ReturnMessage>
    {
        @Override
        protected ReturnMessage doInBackground(Integer... params)
        {
            return requestFellows(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            handleFellowResult(result);
        }

        protected ReturnMessage requestFellows(Integer... args)
        {
            // The page size of 12 matches the full-page threshold in handleResult.
            return ContacterMgr.getInstance().getFellowsFromServer(contacterID, pageIndex, 12);
        }

        protected void handleFellowResult(ReturnMessage result)
        {
            // Runs on the UI thread, possibly after onDestroy has nulled these fields.
            if (null == context || null == adapter)
            {
                LogUtil.e(TAG, "This Acitvity has been destroyed ~ ");
                return;
            }

            // Cleared before the result is applied, so the scroll listener may start the next
            // page.
            runningTask = null;
            loadingAnimation.stop();
            loadingArea.setVisibility(View.GONE);

            LogUtil.d(TAG, "onPostExecute");

            if (result.isSuccessFul())
            {
                handleResult(result.body);
            }
            else
            {
                // On failure the footer is dropped so its spinner does not stay under the list.
                if (fellowListView.getFooterViewsCount() > 0)
                {
                    fellowListView.removeFooterView(listFootView);
                }
                DialogInterface.OnDismissListener dismissListener = null;
                // Only a failed first page gets a dismiss listener that finishes the activity. A
                // later failure keeps the loaded rows and leaves pageIndex unchanged, so the next
                // scroll to the end retries that page.
                if (pageIndex == 1)
                {
                    dismissListener = new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            LogUtil.i(TAG, "onPostExecute->onDismiss");
                            FellowListActivity.this.finish();
                        }
                    };
                }
                ErrorHandler.handleErrorCode(context, result.errorCode, dismissListener);
            }

            super.onPostExecute(result);

        }

        @Override
        protected void onPreExecute()
        {
            LogUtil.d(TAG, "onPreExecute");
            // Runs on the UI thread before the background work, so runningTask is set before the
            // scroll listener can check it again.
            runningTask = this;
            loadingAnimation.start();
            super.onPreExecute();
        }

        @Override
        protected void onCancelled()
        {
            LogUtil.d(TAG, "onCancelled");
            // After cancel, handleFellowResult never runs, so runningTask has to be cleared here.
            runningTask = null;
            super.onCancelled();
        }

        private void handleResult(Object result)
        {
            @SuppressWarnings("unchecked")
            Map<String, Object> resultMap = (Map<String, Object>) result;
            // The title changes only for a positive colleague_count; otherwise it keeps its layout
            // text. The value is cast to Integer.
            if (resultMap.containsKey("colleague_count"))
            {
                int colleagueCount = (Integer) resultMap.get("colleague_count");
                if (colleagueCount > 0)
                {
                    updateTitle(colleagueCount);
                }
            }
            List<Contacter> tempObjects = null;
            if (resultMap.containsKey("colleague"))
            {
                @SuppressWarnings("unchecked")
                List<Contacter> tempList = (List<Contacter>) resultMap.get("colleague");
                tempObjects = tempList;
            }
            // A missing or empty "colleague" list counts as the end of the data.
            if (VerifyUtil.isNullOrEmpty(tempObjects))
            {
                noMoreData = true;
                if (fellowListView.getFooterViewsCount() > 0)
                {
                    fellowListView.removeFooterView(listFootView);
                }
            }
            else
            {
                pageIndex++;
                // For example, a page of 12 rows keeps the footer and allows another fetch, while
                // a page of 7 sets noMoreData and drops the footer.
                if (tempObjects.size() >= 12)
                {
                    if (fellowListView.getFooterViewsCount() < 1)
                    {
                        fellowListView.addFooterView(listFootView, null, false);// 代码中添加footView，一定要在setAdapter之前,且 mode 参数设置为false
                        // The adapter is set again the first time only, because the footer is
                        // added after the first setAdapter call.
                        if (!(fellowListView.getAdapter() instanceof HeaderViewListAdapter))
                        {
                            fellowListView.setAdapter(adapter);
                        }
                    }
                }
                else
                {
                    noMoreData = true;
                    if (fellowListView.getFooterViewsCount() > 0)
                    {
                        fellowListView.removeFooterView(listFootView);
                    }
                }
                // Rows are appended only after the footer decision, and only for a non-empty page.
                adapter.addAll(tempObjects);

            }

            LogUtil.d("tag", "getCount()=%d", adapter.getCount());

        }
    }

    private void setupListScroll()
    {
        // scrolledToEnd is set by onScroll and read by onScrollStateChanged. Together they trigger
        // the next page.
        fellowListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // 当最后一条显示的时候，且数据没有加载完毕，自动加载更多
                if (scrolledToEnd && !noMoreData)
                {
                    ((AnimationDrawable) loading.getBackground()).start();
                    // 当不滚动时;只有在停止的时候才加载
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && null == runningTask)
                    {
                        // The spinner starts on any state change at the end of the list. A fetch
                        // starts only once scrolling is idle and no task is running.
                        Log.i(TAG, "开始加载..");
                        new GetFellowListTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // For example, first visible row 10 plus 6 visible rows equals 16 total, so the
                // last row, or the footer when attached, is on screen. An empty list never counts
                // as scrolled to the end.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0)
                {// 判断滚动到最后一行
                    scrolledToEnd = true;
                }
                else
                {
                    scrolledToEnd = false;
                }

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        LogUtil.d(TAG, "onItemClick->view.id = %d, position = %d, id = %d", view.getId(), position, id);
        Intent intent = new Intent(context, ContacterCardActivity.class);

        // The tapped row's userID and cardVersion go to ContacterCardActivity.
        // FLAG_ACTIVITY_SINGLE_TOP reuses that activity if it is already on top.
        Contacter contact = adapter.getItem(position);
        intent.putExtra("extra_contacter_id", contact.userID);
        intent.putExtra("extra_cardversion", contact.cardVersion);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        LogUtil.d(TAG, "userID=%d.cardVersion=%d ", contact.userID, contact.cardVersion);
        startActivity(intent);
    }
}
