/*
 * Backs a ListView of mixed search results. Each result object is mapped by its runtime class to
 * one of eleven view types. A SearchHolder of the matching kind then builds the row and binds the
 * keyword, the value and the click listener to it. Data arrives through update, which replaces the
 * list, or setData, which appends to it, and both refresh the list. Row reuse depends on the
 * SearchFrom given at construction: a session search only reuses rows when its scope is a single
 * item.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.appcenter.BBSBoardMsg;
import com.sellelor.uc.biz.appcenter.BBSContent;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.HighLevelTag;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.settings.CountryCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果数据源配置适配器
 */
public class SearchAdapter extends BaseAdapter {
  private static final String TAG = SearchAdapter.class.getSimpleName();

  /* viewHolder tags */
  private static final int TAG_CONTACTER = 0;

  private static final int TAG_DISCUSSION = 1;

  private static final int TAG_SESSIONINFO = 2;

  private static final int TAG_CONFERENCE = 3;

  private static final int TAG_CALL_RECORD = 4;

  private static final int TAG_PHONEBOOK = 5;

  private static final int TAG_COUNTRYCODE = 6;

  private static final int TAG_ORG = 7;

  private static final int TAG_HIGHLEVEL_TAG = 8;


  private static final int TAG_BROADCAST = 9;

  private static final int TAG_BBS_CONTENT = 10;

  private Context mContext;

  private SearchFrom searchFrom;

  /**
   * 搜索结果数据源
   */
  private List<Object> dataList;

  private String keyWord;

  private boolean showTime = true;

  boolean sessionFrom = false;
  boolean singleItemScope = false;
  boolean canReuseView = false;

  public SearchAdapter(Context context, SearchFrom searchFrom) {
    this.mContext = context;
    this.searchFrom = searchFrom;
    // Derived once at construction: any non-session source reuses rows. A session source reuses
    // rows only with a single-item scope. For example, a SearchFromSession with a multi-type scope
    // gives sessionFrom true and singleItemScope false, so canReuseView is false and every getView
    // builds a fresh holder.
    this.sessionFrom = searchFrom instanceof SearchFromSession;
    this.singleItemScope = searchFrom.getScope().isSearchSingleItem();
    this.canReuseView = !sessionFrom || singleItemScope;
  }

  public List<Object> getData() {
    return dataList;
  }

  public void update(List list) {
    // Keeps the caller's list object itself rather than a copy, so later setData, setNoneResult
    // and clear change that list too. A null list becomes an empty one.
    dataList = (list == null) ? new ArrayList<>(0) : list;
    notifyDataSetChanged();
  }

  public void setData(List<Object> list) {
    if (dataList == null) {
      dataList = new ArrayList<Object>();
    }

    // Appends to whatever is already shown instead of replacing it. A null argument appends
    // nothing but still triggers a refresh.
    dataList.addAll(list == null ? new ArrayList(0) : list);
    notifyDataSetChanged();
  }

  public void setNoneResult() {
    if (dataList != null) {
      // Empties the list in place and keeps the same instance. If the list came from update, the
      // caller's list is emptied as well.
      dataList.clear();
    }
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return dataList != null ? dataList.size() : 0;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * 需与getItemViewType返回的类型数一致
   */
  @Override
  public int getViewTypeCount() {
    // Matches the eleven tag constants 0 to 10. Unknown objects get -1, which is
    // AdapterView.ITEM_VIEW_TYPE_IGNORE, so ListView never recycles those rows.
    return 11;
  }

  @Override
  public int getItemViewType(int position) {
    return getItemViewType(getItem(position));
  }

  private int getItemViewType(Object obj) {
    // The first matching instanceof wins, so the order of these checks decides the type of any
    // object that fits more than one branch.
    if (obj instanceof Contacter) {
      return TAG_CONTACTER;
    } else if (obj instanceof Discussion) {
      return TAG_DISCUSSION;
    } else if (obj instanceof SessionInfo) {
      return TAG_SESSIONINFO;
    } else if (obj instanceof Conference) {
      return TAG_CONFERENCE;
    } else if (obj instanceof CallRecord) {
      return TAG_CALL_RECORD;
    } else if (obj instanceof PhoneContacter) {
      return TAG_PHONEBOOK;
    } else if (obj instanceof CountryCode) {
      return TAG_COUNTRYCODE;
    } else if (obj instanceof Department) {
      return TAG_ORG;
    } else if (obj instanceof HighLevelTag.Value) {
      return TAG_HIGHLEVEL_TAG;
    } else if (obj instanceof BBSBoardMsg) {
      return TAG_BROADCAST;
    } else if (obj instanceof BBSContent) {
      return TAG_BBS_CONTENT;
    } else {
      return -1;
    }
  }

  @Override
  public boolean areAllItemsEnabled() {
    // Returning false makes ListView ask isEnabled for each position instead of assuming every row
    // is enabled.
    return false;
  }

  @Override
  public Object getItem(int position) {
    // An out-of-range position yields null. getItemViewType maps null to -1, and getView then has
    // no new holder to build for it.
    if (position >= 0 && position < getCount()) {
      return dataList.get(position);
    }
    return null;

  }

  public int getPosition(Object object) {

    if (dataList != null) {
      // Uses equals on the list elements. Gives -1 both when the object is absent and when no data
      // was ever set.
      return dataList.indexOf(object);
    }
    return -1;

  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Object object = getItem(position);
    int viewType = getItemViewType(object);

    View v = null;
    SearchHolder holder = null;
    // 非Session页面或者搜索单个item时，复用convertView
    if (canReuseView && convertView != null) {
      v = convertView;
      holder = (SearchHolder) v.getTag();
    }

    switch (viewType) {
      case TAG_CONTACTER:
        if (!(holder instanceof ContacterHolder)) {
          holder = new ContacterHolder(sessionFrom);
          v = holder.createItemView(mContext);
        }
        break;
      case TAG_DISCUSSION:
        if (!(holder instanceof DiscussionHolder)) {
          holder = new DiscussionHolder(sessionFrom);
          v = holder.createItemView(mContext);
        }
        break;
      case TAG_SESSIONINFO:
        if (!(holder instanceof SessionHolder)) {
          // These two flags are set only when a SessionHolder is created. A reused SessionHolder
          // keeps the values it was built with, so later changes to showTime affect only newly
          // created rows.
          holder = new SessionHolder(sessionFrom);
          ((SessionHolder) holder).setShowPerson(searchFrom.isShowPerson());
          ((SessionHolder) holder).setShowTime(isShowTime());
          v = holder.createItemView(mContext);
        }
        break;
      case TAG_CONFERENCE:
        if (!(holder instanceof ConferenceHolder)) {
          holder = new ConferenceHolder(sessionFrom);
          v = holder.createItemView(mContext);
        }
        break;
      case TAG_CALL_RECORD:
        if (!(holder instanceof CallRecordHolder)) {
          holder = new CallRecordHolder();
          v = holder.createItemView(mContext);
        }
        break;
      case TAG_PHONEBOOK:
        if (!(holder instanceof PhoneBookHolder)) {
          holder = new PhoneBookHolder();
          v = holder.createItemView(mContext);
        }
        break;
      case TAG_COUNTRYCODE:
        if (!(holder instanceof CountryCodeHolder)) {
          holder = new CountryCodeHolder(searchFrom);
          v = holder.createItemView(mContext);
        }
        break;
      case TAG_ORG:
        // Org and high-level-tag rows always get a new holder and view, even when a recycled view
        // is available.
        holder = new OrgHolder();
        v = holder.createItemView(mContext);
        break;
      case TAG_HIGHLEVEL_TAG:
        holder = new HighLevelTagHolder();
        v = holder.createItemView(mContext);
        break;
      case TAG_BROADCAST:
        if (!(holder instanceof BBSBoardMsgHolder)) {
          holder = new BBSBoardMsgHolder();
          v = holder.createItemView(mContext);
        }
        break;
      case TAG_BBS_CONTENT:
        if (!(holder instanceof BBSContentHolder)) {
          holder = new BBSContentHolder();
          v = holder.createItemView(mContext);
        }
        break;
      default:
        LogUtil.w(TAG, "getView->unknown tag type: %d, %s", viewType, object);
        break;
    }

    if (holder != null) {
      // The keyword is set before the value is bound, so setItemValue sees the keyword current at
      // this call.
      holder.setKeyword(keyWord);
      holder.setItemValue(mContext, object);
      holder.setItemListener(object);
    }
    else {
      // With no holder at all, a blank View is returned so that getView never returns null.
      v = new View(mContext);
    }

    return v;
  }

  public String getKeyWord() {
    return keyWord;
  }

  public void setKeyWord(String keyWord) {
    // Does not refresh the list. Visible rows pick up the new keyword only on their next getView.
    this.keyWord = keyWord;
  }

  public boolean isShowTime() {
    return showTime;
  }

  public void setShowTime(boolean showTime) {
    this.showTime = showTime;
  }

  public void clear() {

    if (dataList != null){
      dataList.clear();
    }
    // After this, both the context and the source are null, so getView and the constructor-derived
    // behaviour must not be relied on again.
    searchFrom = null;
    mContext = null;
  }
}
