/*
 * Server-only search over the ORG scope. searchServer sends the keyword and paging window through
 * UCClient and runs the reply through handleResult. A clicked Contacter opens that user's contact
 * card by user id and card version.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.rest.UCClient;

public class SearchFromEcosystem extends SearchFrom {
    private static final long serialVersionUID = 8639023300711104877L;

    public SearchFromEcosystem() {
        super(4, new SearchScope(SearchScopeType.SEARCH_SCOPE_ORG));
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
        if (item instanceof Contacter) {
            Contacter contacter = (Contacter) item;
            IntentUtil.showContacterCard(activity, contacter.userID, contacter.cardVersion);
        }
    }

    @Override
    public ReturnMessage searchLocal(String keyWord) {
        // Local search is off, so this returns the fixed error code 158 instead of results.
        return new ReturnMessage(158);
    }

    @Override
    public ReturnMessage searchServer(String keyWord, int index, int count) {
        ReturnMessage result;
        result = UCClient.getInstance().requestSearch(keyWord, scope, index, count);
        return handleResult(result);
    }
}
