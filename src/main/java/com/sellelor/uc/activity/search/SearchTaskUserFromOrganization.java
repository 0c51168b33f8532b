/*
 * Searches for task users on the server only and hands a picked contact back to the calling
 * screen. The constructor gives the base class a task-user search scope. searchServer forwards
 * that scope, the keyword and paging to the REST client, and handleResult processes the reply.
 * Local search is reported as unavailable both by canSearchLocal and by the fixed return message
 * of searchLocal.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.rest.UCClient;

import java.util.ArrayList;
import java.util.List;

public class SearchTaskUserFromOrganization extends SearchFrom {
    public SearchTaskUserFromOrganization() {
        super(15, new SearchScope(SearchScopeType.SEARCH_SCOPE_TASK_USER));
    }

    @Override
    public ReturnMessage searchLocal(String keyWord) {
        // local search is not supported for this source
        return new ReturnMessage(158);
    }

    @Override
    public ReturnMessage searchServer(String keyWord, int page, int per_page) {
        ReturnMessage res = UCClient.getInstance().requestSearch(keyWord, scope, page, per_page);
        return handleResult(res);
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
    public void onItemClick(Activity activity, Object obj) {
        // Clicks on anything other than a Contacter are ignored, and the screen stays open.
        if (obj instanceof Contacter) {
            Contacter contacter = (Contacter) obj;
            // The list is built as an ArrayList of one element, so the later cast to ArrayList
            // holds. The caller gets the single chosen contact under the extra key, with
            // RESULT_OK, before this activity finishes.
            List<Contacter> resultSet = new ArrayList<Contacter>(1);
            resultSet.add(contacter);
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("extra_return_contacter",
                    (ArrayList<Contacter>) resultSet);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
