/*
 * Server-only search over the ORGANIZATION scope. The keyword and paging window go through
 * UCClient.requestSearch, and the reply goes through handleResult. Clicking a Contacter opens that
 * user's contact card.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.rest.UCClient;

public class SearchFromOrganization extends SearchFrom {
    private static final long serialVersionUID = -2381160492967296327L;

    public SearchFromOrganization() {
        super(3, new SearchScope(SearchScopeType.SEARCH_SCOPE_ORGANIZATION));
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
    public void onItemClick(Activity activity, Object item) {
        // Items that are not a Contacter are ignored.
        if (item instanceof Contacter) {
            Contacter contacter = (Contacter) item;
            IntentUtil.showContacterCard(activity, contacter.userID, contacter.cardVersion);
        }
    }

    @Override
    public ReturnMessage searchLocal(String keyWord) {
        // Local search is off, so this returns the fixed error code 158 with no body.
        return new ReturnMessage(158);
    }

    @Override
    public ReturnMessage searchServer(String keyWord, int index, int count) {
        ReturnMessage result;
        result = UCClient.getInstance().requestSearch(keyWord, scope, index, count);
        return handleResult(result);
    }
}
