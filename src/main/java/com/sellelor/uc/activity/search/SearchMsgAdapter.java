/*
 * Supplies a list view with one row per search category: a static table fixes thirteen positions,
 * 0 to 12, each bound to a scope type, and a row's results are the collection stored in dataMap
 * under that type's data key. Callers fill dataMap through update or addAll and set the keyword.
 * getView then hands each row a copied result list, the keyword and its scope through a
 * SearchMsgHolder kept in the row view's tag. ArrayAdapter's own item list is not used for these
 * rows: the row count comes from the table, and the mutators request refreshes themselves.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import com.sellelor.uc.base.log.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search adapter for multi catalog list view.
 */
public class SearchMsgAdapter extends ArrayAdapter<Object> implements SectionIndexer {
    public static final String TAG = "SearchMsgAdapter";

    /**
     * Row positions double as SparseArray keys; because they run from 0 to 12 without gaps,
     * get(position) finds a scope for every position below getCount.
     */
    private static final int SEARCH_POSITION_CALL_RECORD = 0;
    private static final int SEARCH_POSITION_CONTACTER = 1;
    private static final int SEARCH_POSITION_DISCUSSION = 2;
    private static final int SEARCH_POSITION_MULTICHAT = 3;
    private static final int SEARCH_POSITION_ORG = 4;
    private static final int SEARCH_POSITION_CONFERENCE = 5;
    private static final int SEARCH_POSITION_CLOUD_GROUP = 6;
    private static final int SEARCH_POSITION_MESSAGE = 7;
    private static final int SEARCH_POSITION_PHONE_CONTACT = 8;

    private static final int SEARCH_POSITION_HIGH_LEVEL_TAG_POSITION = 9;
    private static final int SEARCH_POSITION_HIGH_LEVEL_TAG_REGION = 10;
    private static final int SEARCH_POSITION_BROADCAST = 11;
    private static final int SEARCH_POSITION_BBS = 12;

    private Context mContext;
    private SearchFrom searchFrom;
    private Map<String, Object> dataMap;
    private String keyWord;
    /**
     * Maps row position to scope type; its size, 13 after the static block, is the adapter's row
     * count, and the put order below does not matter since SparseArray orders by key.
     */
    private static final SparseArray<SearchScopeType> scopePosMap = new SparseArray<SearchScopeType>(12);

    static {
        scopePosMap.put(SEARCH_POSITION_CALL_RECORD, SearchScopeType.SEARCH_SCOPE_CALLRECORD);
        scopePosMap.put(SEARCH_POSITION_CONTACTER, SearchScopeType.SEARCH_SCOPE_ORGANIZATION);
        scopePosMap.put(SEARCH_POSITION_DISCUSSION, SearchScopeType.SEARCH_SCOPE_DISCUSSION);
        scopePosMap.put(SEARCH_POSITION_MULTICHAT, SearchScopeType.SEARCH_SCOPE_MULTICHAT);
        scopePosMap.put(SEARCH_POSITION_CONFERENCE, SearchScopeType.SEARCH_SCOPE_CONFERENCE);
        scopePosMap.put(SEARCH_POSITION_CLOUD_GROUP, SearchScopeType.SEARCH_SCOPE_CLOUDGROUP);
        scopePosMap.put(SEARCH_POSITION_MESSAGE, SearchScopeType.SEARCH_SCOPE_MESSAGE);
        scopePosMap.put(SEARCH_POSITION_PHONE_CONTACT, SearchScopeType.SEARCH_SCOPE_PHONEBOOK);
        scopePosMap.put(SEARCH_POSITION_ORG, SearchScopeType.SEARCH_SCOPE_ORG);
        scopePosMap.put(SEARCH_POSITION_HIGH_LEVEL_TAG_POSITION, SearchScopeType.SEARCH_SCOPE_HIGH_LEVEL_TAG_POSITION);
        scopePosMap.put(SEARCH_POSITION_HIGH_LEVEL_TAG_REGION, SearchScopeType.SEARCH_SCOPE_HIGH_LEVEL_TAG_REGION);
        scopePosMap.put(SEARCH_POSITION_BROADCAST, SearchScopeType.SEARCH_SCOPE_BROADCAST);
        scopePosMap.put(SEARCH_POSITION_BBS, SearchScopeType.SEARCH_SCOPE_BBS);
    }


    public SearchMsgAdapter(Context context, SearchFrom searchFrom) {
        super(context, 0);
        mContext = context;
        this.searchFrom = searchFrom;
        // With auto-notify off, ArrayAdapter changes do not refresh the view, so update, addAll
        // and setNoneResult call notifyDataSetChanged themselves.
        setNotifyOnChange(false);

        initDataMap();
    }

    private void initDataMap(){

        int size = scopePosMap.size();
        dataMap = new HashMap<String, Object>(size);
    }

    /**
     * Returns the live map, so edits made through it show up in getItem but trigger no refresh.
     */
    public Map<String, Object> getData(){
        return dataMap;
    }

    /**
     * Only stored; the holders see it on the next getView, so set it before the refresh that
     * should use it.
     */
    public void setKeyword(String keyWord){
        this.keyWord = keyWord;
    }

    @SuppressWarnings("unchecked")
    public void update(Map<String, Object> srcDataMap) {
        // Cleared before the null check, so update(null) empties the results but returns without
        // notifying; the rows change only at the next refresh.
        dataMap.clear();

        if (srcDataMap == null) {
            return;
        }

        // Values that are not collections are dropped, which keeps the Collection cast in getItem
        // from failing.
        for (String key:srcDataMap.keySet()) {
            Object value = srcDataMap.get(key);
            // 保证value类型为列表集合
            if (value instanceof Collection) {
                dataMap.put(key, value);
            }
        }

        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void addAll(Map<String, Object> srcDataMap) {
        // srcDataMap must be non-null. For a key already present, the stored value is cast to List
        // and the new items are appended in place; e.g. 5 stored messages plus 3 new under
        // "return_msg" become one 8-item list.
        for (String key:srcDataMap.keySet()) {
            Object value = srcDataMap.get(key);
            // 保证value类型为列表集合
            if (value instanceof List) {
                Object dstList = dataMap.get(key);
                if (dstList != null) {
                    ((List) dstList).addAll((List) value);
                } else {
                    // The incoming list object itself is stored, so later addAll calls for this
                    // key append into the caller's list.
                    dataMap.put(key, value);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Unlike update(null), this also notifies, so every row is rebound to an empty list.
     */
    public void setNoneResult() {
        if (dataMap != null) {
            dataMap.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Fixed at 13 whatever the data holds; a category with no results still gets a row, which
        // SearchMsgHolder renders with its header hidden.
        return scopePosMap.size();
    }

    @Override
    public List<Object> getItem(int position) {
        SearchScopeType scopeType = scopePosMap.get(position);
        if(scopeType == null){
            LogUtil.e(TAG, "getItem->not found scopeType at position: %d", position);
            return new ArrayList<Object>(0);
        }

        // A fresh copy is returned, so the holder's subList and inner adapter never touch the list
        // held in dataMap; a category missing from dataMap yields an empty list.
        List<Object> tempList = new ArrayList<Object>();
        if (dataMap.containsKey(scopeType.getDataKey())) {
            tempList.addAll((Collection) dataMap.get(scopeType.getDataKey()));
        }

        return tempList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchMsgHolder holder;
        View view;

        // A new holder inflates the row and stores itself in the view's tag; recycled views are
        // rebound through that tag.
        if (convertView == null) {
            holder = new SearchMsgHolder(mContext, searchFrom);
            view = holder.createItemView(mContext);
        } else {
            view = convertView;
            holder = (SearchMsgHolder) view.getTag();
        }

        SearchScopeType scopeType = scopePosMap.get(position);
        if(scopeType == null){
            LogUtil.e(TAG, "getView->not found scopeType at position: %d", position);
        } else{
            // Order matters: setItemValue branches on the scope and passes the keyword to the
            // inner adapter, so both are set first; setLoadMoreListener needs the footer built in
            // createItemView.
            holder.setItemScope(scopeType);
            holder.setKeyWord(keyWord);
            holder.setItemValue(mContext, getItem(position));
            holder.setLoadMoreListener();
        }

        return view;
    }

    @Override
    public void clear() {
        if (dataMap != null) {
            dataMap.clear();
        }
        // mContext is null after this, and getView passes it to new holders, so getView must not
        // build new rows after clear.
        mContext = null;
        super.clear();
    }

    @Override
    public int getPositionForSection(int section) {
        // Section indexing does nothing: every lookup gives 0 and getSections gives no sections.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
