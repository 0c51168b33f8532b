/*
 * Base class for search sources. Each subclass fixes an integer id and a SearchScope, says whether
 * it searches locally, on the server or both, runs those searches and handles clicks on results.
 * It also holds per-search state: the keyword, a cancel flag, a show-person flag and a header
 * flag. handleResult flattens a server reply map into one list, following the scope and a fixed
 * key order. Defaults include pages of 12, a single adapter, and three items per type when several
 * adapters are used.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.widget.ListView;

import com.sellelor.uc.base.common.ReturnMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 定义搜索来源以及搜索的范围
 */
public abstract class SearchFrom implements Serializable {

  /**
   * False unless a subclass sets it; this class has no setter for it.
   */
  protected boolean showHeaderView = false;

  protected SearchScope scope;

  /**
   * Identifies the kind of source; equals compares only this value.
   */
  protected int from;

  private boolean isCancled;

  protected String keyWord;

  private boolean showPerson;


  protected SearchFrom(int from, SearchScope scope) {
    this.from = from;
    this.scope = scope;
  }

  public int getFrom() {
    return this.from;
  }

  public SearchScope getScope() {
    return this.scope;
  }

  /**
   * This overloads rather than overrides Object.equals, so collections and maps that call
   * equals(Object) still compare by identity.
   */
  public boolean equals(SearchFrom other) {
    if (other == null) {
      return false;
    } else {
      return this.getFrom() == other.getFrom();
    }
  }

  /**
   * 根据scope取出返回数据
   * 
   * @param ret
   */

  protected ReturnMessage handleResult(ReturnMessage ret) {
    // The body must be a Map or this cast throws. A null body is returned unchanged.
    Map retData = (Map) ret.body;
    List<Object> searchResultAllList = new ArrayList<Object>();

    if (null == retData) {
      return ret;
    }
    //返回所有数据
    if (this.scope.isSearchMessage() && retData.containsKey("return_msg")) {
      searchResultAllList.addAll((Collection) retData.get("return_msg"));
    }
    if (this.scope.isSearchOrganization() && retData.containsKey("return_contact")) {
      searchResultAllList.addAll((Collection) retData.get("return_contact"));
    }
    if (this.scope.isSearchDiscussion() && retData.containsKey("return_group")) {
      searchResultAllList.addAll((Collection) retData.get("return_group"));
    }
    if (this.scope.isSearchMultiChat() && retData.containsKey("return_multichat")) {
      searchResultAllList.addAll((Collection) retData.get("return_multichat"));
    }
    if (this.scope.isSearchConference() && retData.containsKey("return_conf")) {
      searchResultAllList.addAll((Collection) retData.get("return_conf"));
    }
    if (this.scope.isSearchCloudGroup() && retData.containsKey("return_cloud_group")) {
      searchResultAllList.addAll((Collection) retData.get("return_cloud_group"));
    }
    if (this.scope.isSearchCallRecord() && retData.containsKey("return_call_record")) {
      searchResultAllList.addAll((Collection) retData.get("return_call_record"));
    }
    if (this.scope.isSearchPhoneBook() && retData.containsKey("return_phonebook")) {
      searchResultAllList.addAll((Collection) retData.get("return_phonebook"));
    }
    if (this.scope.isSearchCountryCode() && retData.containsKey("return_countrycode")) {
      searchResultAllList.addAll((Collection) retData.get("return_countrycode"));
    }
    if (this.scope.isSearchOrg() && retData.containsKey("return_org")) {
      searchResultAllList.addAll((Collection) retData.get("return_org"));
    }
    if (this.scope.isSearchTagPosition() && retData.containsKey("msg_search_result_high_level_tag_position")){
      searchResultAllList.addAll((Collection) retData.get("msg_search_result_high_level_tag_position"));
    }
    if (this.scope.isSearchTagRegion() && retData.containsKey("msg_search_result_high_level_tag_region")){
      searchResultAllList.addAll((Collection) retData.get("msg_search_result_high_level_tag_region"));
    }
    if (this.scope.isSearchCloudUser() && retData.containsKey("return_cloud_user")) {
      searchResultAllList.addAll((Collection) retData.get("return_cloud_user"));
    }

    if (this.scope.isSearchTaskUser() && retData.containsKey("return_task_user")) {
      searchResultAllList.addAll((Collection) retData.get("return_task_user"));
    }
    if (this.scope.isSearchBroadcast() && retData.containsKey("return_broadcast")) {
      searchResultAllList.addAll((Collection) retData.get("return_broadcast"));
    }
    if (this.scope.isSearchBBS() && retData.containsKey("return_bbs")) {
      searchResultAllList.addAll((Collection) retData.get("return_bbs"));
    }
    // The combined list becomes the body and the original map is emptied. Lists for types outside
    // the scope are dropped.
    ret.body = searchResultAllList;
    retData.clear();
    return ret;
  }

  public boolean canShowHeaderView() {
    return this.showHeaderView;
  }

  /**
   * 关键字变化时回调，默认只记录关键字
   * 
   * @param listview
   */
  public void onKeywordChange(ListView listview, String keyword) {
    // The ListView argument is unused here. Subclasses may override this to react to the new
    // keyword.
    keyWord = keyword;
  }

  public abstract boolean canSearchLocal();

  public abstract boolean canSearchServer();

  /**
   * Hook with no default behaviour.
   */
  public void onHeaderBarCreate(ListView searchResultListView) {
    return;
  }

  public void setKeyWord(String keyword) {
    keyWord = keyword;
  }

  public String getKeyWord() {
    return keyWord;
  }

  /**
   * 是否支持多个数据源显示
   */
  public boolean isSupportMultiAdapter() {
    return false;
  }

  /**
   * 当为多个数据源显示时，每个数据源的最大显示个数 <br>
   * 默认为3，子类可Override修改<br>
   */
  public int getMultiAdapterMaxCount(SearchScopeType type) {
    // Applies whatever the type argument is, unless a subclass overrides it.
    return 3;
  }

  public boolean isShowPerson() {
    return this.showPerson;
  }

  public void setShowPerson(boolean isShow) {
    this.showPerson = isShow;
  }

  /**
   * 当前分页大小
   */
  public int getPageSize() {
    return 12;
  }

  public abstract ReturnMessage searchLocal(String keyword);

  public abstract ReturnMessage searchServer(String keyword, int timeStart, int page);

  public abstract void onItemClick(Activity activity, Object item);


  public boolean isCancled() {
    return isCancled;
  }

  public void setCancled(boolean isCancled) {
    // Only stored here; this class never reads the flag itself.
    this.isCancled = isCancled;
  }

}
