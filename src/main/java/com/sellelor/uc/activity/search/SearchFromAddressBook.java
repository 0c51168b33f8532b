/*
 * Defines the address-book search source, id 2, which only searches the server. Its default scope
 * covers discussions, multichats, the organization, cloud groups, departments, broadcasts and BBS
 * posts. A click either opens the matching screen, or, in selection mode with a SelectFromWhere
 * set, hands the chosen contact or discussion to doneSelect. Because isSupportMultiAdapter is
 * true, handleResult only flattens results for a single-item scope and otherwise leaves the
 * per-type map intact.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sellelor.uc.activity.appcenter.BBSMsgListActivity;
import com.sellelor.uc.activity.appcenter.BBSMyTaskListActivity;
import com.sellelor.uc.activity.contact.OrganizationActivity;
import com.sellelor.uc.activity.select.SelectFromWhere;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.biz.appcenter.BBSBoardMsg;
import com.sellelor.uc.biz.appcenter.BBSContent;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.thrift.APITextDetailType;

import java.util.ArrayList;

public class SearchFromAddressBook extends SearchFrom {

  private static final long serialVersionUID = 324853856566913519L;

  /**
   * When true, clicks on contacts and discussions select them instead of opening a card or chat.
   */
  private boolean isSelectedType;

  private SelectFromWhere paramFrom;
  
  public SearchFromAddressBook() {
    super(2, new SearchScope(
        SearchScopeType.SEARCH_SCOPE_DISCUSSION, SearchScopeType.SEARCH_SCOPE_MULTICHAT,
        SearchScopeType.SEARCH_SCOPE_ORGANIZATION, SearchScopeType.SEARCH_SCOPE_CLOUDGROUP,
        SearchScopeType.SEARCH_SCOPE_ORG, SearchScopeType.SEARCH_SCOPE_BROADCAST, SearchScopeType.SEARCH_SCOPE_BBS));
  }

  /**
   * Uses a caller-supplied scope but keeps id 2, so equals treats it as the same source as the
   * default one.
   */
  public SearchFromAddressBook(SearchScope searchScope) {
    super(2, searchScope);
  }

  @Override
  public boolean canSearchLocal() {
    return false;
  }

  @Override
  public boolean canSearchServer() {
    return true;
  }

  @Override
  public ReturnMessage searchLocal(String keyWord) {
    // Local search is not supported here, and the result is null rather than a ReturnMessage.
    return null;
  }

  @Override
  public ReturnMessage searchServer(String keyWord, int timeStart, int page) {
    ReturnMessage retMsg = UCClient.getInstance().requestSearch(keyWord, this.scope, timeStart, page);
    retMsg = handleResult(retMsg);
    return retMsg;
  }

  @Override
  public void onItemClick(Activity activity, Object item) {
    Context context = activity;
    if (item instanceof Contacter) {
      Contacter contacter = (Contacter) item;
      // In selection mode with no paramFrom set, the click does nothing.
      if (!isSelectedType) {
        IntentUtil.showContacterCard(activity, contacter.userID, contacter.cardVersion);
      } else if (getParamFrom() != null) {
        ArrayList<Contacter> list = new ArrayList<Contacter>();
        list.add(contacter);
        getParamFrom().doneSelect(activity, list);
      }
    } else if (item instanceof Discussion) {
      Discussion discussion = (Discussion) item;
      if (!isSelectedType) {
        ChatSessionHelper.startGroupChat(activity, discussion, null);
      } else if (getParamFrom() != null) {
        getParamFrom().doneSelect(activity, discussion);
      }
    } else if (item instanceof Department) {
      // Departments always open the organization screen, even in selection mode.
      Intent intent = new Intent(context, OrganizationActivity.class);
      Department department = (Department) item;
      intent.putExtra("extra_organization_id", department.deptID);
      intent.putExtra("extra_organization_name", department.deptName);
      context.startActivity(intent);
    } else if (item instanceof BBSBoardMsg) {
      Intent intent = null;
      BBSBoardMsg entity = (BBSBoardMsg) item;
      // A "task" category opens the task list; every other category, including null, opens the
      // message list.
      if ("task".equals(entity.category)) {
        intent = new Intent(context, BBSMyTaskListActivity.class);
      } else {
       intent = new Intent(context, BBSMsgListActivity.class);
      }

      intent.putExtra("extra_bbs_board_id", entity.boardId);
      intent.putExtra("extra_bbs_board_name", entity.boardName);
      intent.putExtra("extra_bbs_feed_type", entity.category);
      context.startActivity(intent);
    } else if (item instanceof BBSContent) {

      BBSContent entity = (BBSContent) item;

      // Comments are allowed (1) only when enabled and the post is not deleted. For example,
      // commentEnabled true with isDeleted true gives 0.
      int commentable = entity.commentEnabled ? 1 : 0;
      if (entity.isDeleted) {
        commentable = 0;
      }

      String uri = "http://" + Constants.getClusterHost() + "/bbsapp/bbs/show/bbs.html?id=" + entity.bbsId
          + "&category=" + entity.category + "&comment_enable=" + commentable;
      // A non-empty link replaces the default page on the cluster host, but the same id, category
      // and comment_enable query is appended to it.
      if(!TextUtils.isEmpty(entity.link)){
        uri = entity.link + "?id=" + entity.bbsId + "&category=" + entity.category + "&comment_enable="
            + commentable;
      }
      IntentUtil.showAppMsgDetailUI(activity, null, (byte) APITextDetailType.URLType.getValue(), uri, (byte) 1,
          10488557, null, entity.category, 0);

    }
  }

  public boolean isSelectedType() {
    return isSelectedType;
  }

  public void setSelectedType(boolean isAddDiscussionChat) {
    this.isSelectedType = isAddDiscussionChat;
  }

  public SelectFromWhere getParamFrom() {
    return paramFrom;
  }

  public void setParamFrom(SelectFromWhere paramFrom) {
    this.paramFrom = paramFrom;
  }

  @Override
  public ReturnMessage handleResult(ReturnMessage ret) {
    // Only a single-item scope is flattened into a list. Other scopes keep the map body, whose
    // per-type lists feed the multiple adapters.
    if (this.scope.isSearchSingleItem()) {
      return super.handleResult(ret);
    }
    return ret;
  }

  @Override
  public boolean isSupportMultiAdapter() {
    return true;
  }

}
