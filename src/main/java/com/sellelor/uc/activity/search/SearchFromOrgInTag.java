/*
 * Server search over the ORG scope that also matches the keyword against high-level tag values
 * held in memory. searchServer fetches results through UCClient. handleResult then adds the
 * matching position and region tag values to the reply map under their own keys and raises
 * total_count by the number added. The multi adapter shows at most three rows for each of those
 * three scope types. Clicking a result reopens HighLevelActivity with that item and closes the
 * search screen.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;

import com.sellelor.uc.activity.select.HighLevelActivity;
import com.sellelor.uc.activity.select.SelectFromWhere;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.contact.HighLevelTag;
import com.sellelor.uc.rest.UCClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchFromOrgInTag extends SearchFrom {
    /**
     * Tag list matched in handleResult. When it is null, no tag matches are added.
     */
    private List<HighLevelTag> tags;

    /**
     * Only stored and returned. setParamFrom returns this so calls can be chained.
     */
    private SelectFromWhere paramFrom;

    public SearchFromOrgInTag(List<HighLevelTag> tags) {
        // The default scope holds org results plus position and region tag groups.
        super(5, new SearchScope(SearchScopeType.SEARCH_SCOPE_ORG,
            SearchScopeType.SEARCH_SCOPE_HIGH_LEVEL_TAG_POSITION,
            SearchScopeType.SEARCH_SCOPE_HIGH_LEVEL_TAG_REGION));
        this.tags = tags;
    }

    public SearchFromOrgInTag(List<HighLevelTag> tags, SearchScope searchScope) {
        super(5, searchScope);
        this.tags = tags;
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
        return null;
    }

    @Override
    public ReturnMessage searchServer(String keyWord, int index, int count) {
        ReturnMessage result = null;
        result = UCClient.getInstance().requestSearch(keyWord, scope, index, count);
        return handleResult(result);
    }

    @Override
    public boolean isSupportMultiAdapter() {
        return true;
    }

    @Override
    public ReturnMessage handleResult(ReturnMessage result) {
        // 匹配高级标签条目并合并到结果中
        if (null != tags && null != result && null != result.body) {
            @SuppressWarnings("unchecked")
            Map<String, Object> body = (Map<String, Object>) result.body;
            for (HighLevelTag tag : tags) {
                // A fresh list for each tag, so each tag's matches are collected separately.
                List<HighLevelTag.Value> valueList = new ArrayList<HighLevelTag.Value>(5);
                if (null != tag.valueList) {
                    for (HighLevelTag.Value value : tag.valueList) {
                        // Case-sensitive substring match against getKeyWord(). Each match has its
                        // parent set to the tag it came from.
                        if (value.value.contains(getKeyWord())) {
                            value.parent = tag;
                            valueList.add(value);
                        }
                    }

                    if (!valueList.isEmpty()) { // 匹配到结果
                        // Only the two known code names are merged, and matches under any other
                        // tag are dropped. For example, if total_count is 12 and two position
                        // values match, it becomes 14.
                        if ("tag_u_g_position".equals(tag.code_name)) { // 职位
                            body.put("msg_search_result_high_level_tag_position", valueList);
                            body.put("total_count",
                                totalCount(body) + valueList.size()); // 跟新结果总数
                        }
                        else if ("tag_u_g_region".equals(tag.code_name)) { // 地区
                            body.put("msg_search_result_high_level_tag_region", valueList);
                            body.put("total_count",
                                totalCount(body) + valueList.size()); // 跟新结果总数
                        }
                    }
                }
            }
            result.body = body;
        }

        // Tag merging runs before this check, so both the single-item path and the mixed path see
        // the added entries.
        if (scope.isSearchSingleItem()) {
            return super.handleResult(result);
        }
        else {
            return result;
        }
    }

    @Override
    public int getMultiAdapterMaxCount(SearchScopeType scopeType) {
        // Each of the three scope types in the default scope is capped at 3 rows. Any other type
        // is unlimited.
        switch (scopeType) {
        case SEARCH_SCOPE_ORG:
        case SEARCH_SCOPE_HIGH_LEVEL_TAG_POSITION:
        case SEARCH_SCOPE_HIGH_LEVEL_TAG_REGION:
            return 3;
        default:
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public void onItemClick(Activity activity, Object item) {
        // CLEAR_TOP together with SINGLE_TOP lets an existing HighLevelActivity in the task
        // receive the item rather than a new copy being stacked.
        Intent intent = new Intent(activity, HighLevelActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The clicked item must be Serializable, or this cast throws ClassCastException.
        intent.putExtra("extra_data", (Serializable) item);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * @return the paramFrom
     */
    public SelectFromWhere getParamFrom() {
        return paramFrom;
    }

    /**
     * @param paramFrom
     *            the paramFrom to set
     */
    public SearchFromOrgInTag setParamFrom(SelectFromWhere paramFrom) {
        this.paramFrom = paramFrom;
        return this;
    }

    /**
     * @return the tags
     */
    public List<HighLevelTag> getTags() {
        return tags;
    }

    /**
     * @param tags
     *            the tags to set
     */
    public void setTags(List<HighLevelTag> tags) {
        this.tags = tags;
    }

    /**
     * Reads total_count and treats a missing entry as 0. A value stored as anything other than
     * Integer throws ClassCastException.
     */
    private static int totalCount(Map<String, Object> body) {
        Object total = body.get("total_count");
        return null == total ? 0 : (Integer) total;
    }
}
