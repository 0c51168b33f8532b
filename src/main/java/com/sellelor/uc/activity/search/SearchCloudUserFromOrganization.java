/*
 * Defines a server-only search source with id 14, whose scope covers only cloud users. A clicked
 * Contacter is returned to the calling activity as a one-element list under
 * "extra_return_contacter", and that activity is finished.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.rest.UCClient;

import java.util.ArrayList;
import java.util.List;

public class SearchCloudUserFromOrganization extends SearchFrom {

  private static final long serialVersionUID = -2381160492967296327L;

  public SearchCloudUserFromOrganization() {
    super(14, new SearchScope(
        SearchScopeType.SEARCH_SCOPE_CLOUD_USER));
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
    // Local search is not supported. Instead of results, it returns a message carrying the fixed
    // code 158.
    return new ReturnMessage(158);
  }

  @Override
  public ReturnMessage searchServer(String keyWord, int timeStart, int page) {
    ReturnMessage retMsg = UCClient.getInstance().requestSearch(keyWord, this.scope, timeStart, page);
    // handleResult replaces the server's map body with the flat list taken from the
    // "return_cloud_user" key.
    retMsg = handleResult(retMsg);
    return retMsg;
  }

  @Override
  public void onItemClick(Activity activity, Object item) {

    // Clicks on anything other than a Contacter are ignored.
    if (item instanceof Contacter) {
      Contacter contacter = (Contacter) item;
      List<Contacter> returnContacterList = new ArrayList<Contacter>(1);
      returnContacterList.add(contacter);

      Intent data = new Intent();
      data.putParcelableArrayListExtra("extra_return_contacter",
          (ArrayList<? extends Parcelable>) returnContacterList);
      activity.setResult(Activity.RESULT_OK, data);

      activity.finish();
    }
  }
}
