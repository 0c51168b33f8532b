/*
 * Builds and binds one category row of the multi-category search list: a header with the category
 * title, an inner ListView backed by a SearchAdapter, and a "load more" footer. createItemView
 * runs first, since it inflates the views, wires the inner adapter and stores the holder in the
 * row's tag. setItemScope and setKeyWord then supply state that setItemValue and the click
 * handlers read. setItemValue titles the row from the scope, hides the header when there are no
 * results and caps the visible items at the per-scope maximum from SearchFrom, showing the footer
 * only above it.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;

import java.util.List;

/**
 * Holder for search adapter multi item view.
 */
public class SearchMsgHolder implements AdapterView.OnItemClickListener {
    // Base log TAG
    public static final String TAG = "SearchMsgHolder";

    // Catalog layout
    private RelativeLayout catalogArea;

    // Catalog title
    private TextView catalogView;

    // Search result list view
    private ListView contentLV;

    /**
     * Footer row offering more results; attached to contentLV only while a row's results exceed
     * the per-scope maximum.
     */
    private RelativeLayout loadMoreView;
    private TextView loadMoreTV;

    /**
     * Inner adapter for the visible results; onItemClick reads items from it by position.
     */
    private SearchAdapter adapter;

    // context
    private Context context;

    /**
     * Set on each bind by SearchMsgAdapter and read again when the footer is clicked, so the click
     * carries the keyword of the latest bind.
     */
    private String keyWord;

    private SearchFrom searchFrom;

    /**
     * When false, its default, createItemView inflates the footer; setItemValue and
     * setLoadMoreListener use loadMoreView without a null check, so rows bound through them need
     * it false.
     */
    private boolean isSearchSingleItem;

    /**
     * Must be set through setItemScope before setItemValue, which calls equals on it.
     */
    private SearchScopeType scopeType;

    /**
     * constructor
     */
    public SearchMsgHolder(Context context, SearchFrom searchFrom) {
        this.context = context;
        this.searchFrom = searchFrom;
    }

    /**
     * Creates item view.
     *
     * @param context The context of view
     * @return The search multi item view
     */
    public View createItemView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_from_msg_item, null);

        catalogArea = (RelativeLayout) view.findViewById(R.id.swipe_item_head);
        catalogView = (TextView) view.findViewById(R.id.msg_search_title);
        contentLV = (ListView) view.findViewById(R.id.search_from_msg_item_list_view);

        if (!isSearchSingleItem) {
            // Inflated once per holder and reused across binds; it is added to or removed from
            // contentLV as the result count changes.
            loadMoreView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.addressbook_search_load_more, null);
            loadMoreTV = (TextView) loadMoreView.findViewById(R.id.search_load_more_text);
        }

        adapter = new SearchAdapter(context, searchFrom);
        adapter.setShowTime(false);
        // The footer, when added later, sits after the items, so item positions in onItemClick
        // still match adapter indexes.
        contentLV.setAdapter(adapter);
        contentLV.setOnItemClickListener(this);

        // Lets SearchMsgAdapter reuse this holder when the view comes back as convertView.
        view.setTag(this);
        return view;
    }

    /**
     * Sets item value.
     *
     * @param context The context of view
     * @param resultMap The search result list
     */
    public void setItemValue(Context context, List<Object> resultMap) {
        // resultMap must be non-null; it is the copy made by SearchMsgAdapter.getItem.
        int length = resultMap.size();

        // Uses the overloaded equals(SearchScopeType), which compares scope codes. A scope with no
        // branch, such as SEARCH_SCOPE_SPECIFIED_MESSAGE, leaves both texts as they were, which on
        // a recycled row is the earlier category's title.
        if (scopeType.equals(SearchScopeType.SEARCH_SCOPE_MESSAGE)) {
            String text = context.getString(R.string.setting_chat_record);
            catalogView.setText(text);
            loadMoreTV.setText(String.format(context.getString(R.string.conf_list_foot_load_more), text));
        } else if (scopeType.equals(SearchScopeType.SEARCH_SCOPE_ORGANIZATION)) {
            String text = context.getString(R.string.contact_title);
            catalogView.setText(text);
            loadMoreTV.setText(String.format(context.getString(R.string.conf_list_foot_load_more), text));
        } else if (scopeType.equals(SearchScopeType.SEARCH_SCOPE_DISCUSSION)) {
            String text = context.getString(R.string.contact_group_activity_title);
            catalogView.setText(text);
            loadMoreTV.setText(String.format(context.getString(R.string.conf_list_foot_load_more), text));
        } else if (scopeType.equals(SearchScopeType.SEARCH_SCOPE_MULTICHAT)) {
            String text = context.getString(R.string.multi_chat);
            catalogView.setText(text);
            loadMoreTV.setText(String.format(context.getString(R.string.conf_list_foot_load_more), text));
        } else if (scopeType.equals(SearchScopeType.SEARCH_SCOPE_CONFERENCE)) {
            String text = context.getString(R.string.home_conference_label);
            catalogView.setText(text);
            loadMoreTV.setText(String.format(context.getString(R.string.conf_list_foot_load_more), text));
        } else if (scopeType.equals(SearchScopeType.SEARCH_SCOPE_CLOUDGROUP)) {
            String text = context.getString(R.string.yunku_group_title);
            catalogView.setText(text);
            loadMoreTV.setText(context.getString(R.string.conf_list_foot_load_more, text));
        } else if (scopeType.equals(SearchScopeType.SEARCH_SCOPE_CALLRECORD)) {
            String text = context.getString(R.string.search_call_record);
            catalogView.setText(text);
            loadMoreTV.setText(context.getString(R.string.conf_list_foot_load_more, text));
        } else if (scopeType.equals(SearchScopeType.SEARCH_SCOPE_PHONEBOOK)) {
            String text = context.getString(R.string.uc_call_search_phoneaddr_title);
            catalogView.setText(text);
            loadMoreTV.setText(context.getString(R.string.conf_list_foot_load_more, text));
        } else if (scopeType.equals(SearchScopeType.SEARCH_SCOPE_ORG)) {
            String text = context.getString(R.string.contact_card_dept);
            catalogView.setText(text);
            loadMoreTV.setText(context.getString(R.string.conf_list_foot_load_more, text));
        }else if (scopeType.equals(SearchScopeType.SEARCH_SCOPE_HIGH_LEVEL_TAG_POSITION)) {
            String text = context.getString(R.string.uc_position);
            catalogView.setText(text);
            loadMoreTV.setText(context.getString(R.string.conf_list_foot_load_more, text));
        }else if (scopeType.equals(SearchScopeType.SEARCH_SCOPE_HIGH_LEVEL_TAG_REGION)) {
            String text = context.getString(R.string.uc_region);
            catalogView.setText(text);
            loadMoreTV.setText(context.getString(R.string.conf_list_foot_load_more, text));
        } else if (scopeType.equals(SearchScopeType.SEARCH_SCOPE_BROADCAST)) {
            String text = context.getString(R.string.uc_bbs_name);
            catalogView.setText(text);
            loadMoreTV.setText(context.getString(R.string.conf_list_foot_load_more, text));
        } else if (scopeType.equals(SearchScopeType.SEARCH_SCOPE_BBS)) {
            String text = context.getString(R.string.uc_bbs_content);
            catalogView.setText(text);
            loadMoreTV.setText(context.getString(R.string.conf_list_foot_load_more, text));
        }

        // Set visibility.
        if (length == 0) {
            // With no results the header is hidden and any footer removed; the inner list is still
            // updated below with the empty list, clearing a recycled row's old items.
            catalogArea.setVisibility(View.GONE);
            // The count check avoids removing a footer that was never added; loadMoreView is the
            // only footer this holder adds.
            if (contentLV.getFooterViewsCount() > 0) {
                contentLV.removeFooterView(loadMoreView);
            }
        } else {
            // Worked case with a maximum of 3: 2 results show the header and drop the footer; 5
            // results show the header and leave the footer to the block below.
            if (length <= searchFrom.getMultiAdapterMaxCount(scopeType)) {
                catalogArea.setVisibility(View.VISIBLE);
                if (contentLV.getFooterViewsCount() > 0) {
                    contentLV.removeFooterView(loadMoreView);
                }
            } else {
                catalogArea.setVisibility(View.VISIBLE);
            }
        }

        adapter.setKeyWord(keyWord);
        // With 5 results and a maximum of 3, subList(0, 3) shows the first three; subList is a
        // view of getItem's copy, so dataMap is unaffected.
        if (length > searchFrom.getMultiAdapterMaxCount(scopeType)) {
            List<Object> subList = resultMap.subList(0, searchFrom.getMultiAdapterMaxCount(scopeType));

            if (contentLV.getFooterViewsCount() < 1) {
                contentLV.addFooterView(loadMoreView);
                // Setting the adapter again after addFooterView makes the ListView wrap it
                // together with the new footer; older Android versions accept footers only before
                // setAdapter.
                contentLV.setAdapter(adapter);
            }
            adapter.update(subList);
        } else {
            adapter.update(resultMap);
        }
    }

    /**
     * Set scope type.
     *
     * @param scopeType The search scope type
     */
    public void setItemScope(SearchScopeType scopeType) {
        this.scopeType = scopeType;
    }

    /**
     * Set "load more" button listener.
     */
    public void setLoadMoreListener() {
        // A new listener replaces the previous one on each bind, and it reads scopeType and
        // keyWord from the holder at click time, so a recycled row opens the search for its
        // current category.
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra holds a SearchFrom of the same kind as this one, narrowed to this
                // row's single category; for kinds not listed below, only the keyword extra is
                // sent.
                Intent intent = new Intent(context, SearchActivity.class);
                if (searchFrom instanceof SearchFromSession) {
                    intent.putExtra("extra_search_from", new SearchFromSession(new SearchScope(scopeType)));
                } else if (searchFrom instanceof SearchFromAddressBook) {
                    SearchFromAddressBook searchFromAddressBook = new SearchFromAddressBook(new SearchScope(scopeType));
                    // Address-book searches also carry the selection type and parameter source
                    // over to the new screen.
                    searchFromAddressBook.setSelectedType(((SearchFromAddressBook) searchFrom).isSelectedType());
                    searchFromAddressBook.setParamFrom(((SearchFromAddressBook) searchFrom).getParamFrom());
                    intent.putExtra("extra_search_from", searchFromAddressBook);
                } else if(searchFrom instanceof SearchFromOrgInTag){
                    SearchFromOrgInTag searchFromOrgInTag = new SearchFromOrgInTag(((SearchFromOrgInTag) searchFrom).getTags(),new SearchScope(scopeType));
                    // The org-in-tag search keeps its tags and also receives the keyword inside
                    // the SearchFrom, besides the extra.
                    searchFromOrgInTag.setKeyWord(keyWord);
                    intent.putExtra("extra_search_from", searchFromOrgInTag);
                } else if (searchFrom instanceof SearchFromBroadcast) {
                    intent.putExtra("extra_search_from", new SearchFromBroadcast(new SearchScope(scopeType)));
                }
                intent.putExtra("extra_keyword", keyWord);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The constructor's context must be an Activity, or this cast throws ClassCastException;
        // position indexes the capped list last passed to the inner adapter.
        searchFrom.onItemClick((Activity)context, adapter.getItem(position));
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

}
