/*
 * Enumerates the search categories, each pairing an integer scope code, which SearchScope stores
 * and compares, with a data key under which SearchMsgAdapter looks up that category's result list.
 * fromScope maps a code back to its constant, and an overloaded equals compares constants by code.
 */
package com.sellelor.uc.activity.search;

/**
 * when need to add a new search scope type,add new one to this enum.
 */

public enum SearchScopeType {
    /**
     * search message item
     */
    SEARCH_SCOPE_MESSAGE(3, "return_msg"),
    /**
     * search contacter item
     */
    SEARCH_SCOPE_ORGANIZATION(1, "return_contact"),
    /**
     * search discussion item
     */
    SEARCH_SCOPE_DISCUSSION(2, "return_group"),
    /**
     * search multiChat item
     */
    SEARCH_SCOPE_MULTICHAT(22, "return_multichat"),
    /**
     * search organization
     */
    SEARCH_SCOPE_ORG(5, "return_org"),
    /**
     * search conference item
     */
    SEARCH_SCOPE_CONFERENCE(4, "return_conf"),
    /**
     * search cloudGroup item
     */
    SEARCH_SCOPE_CLOUDGROUP(23, "return_cloud_group"),
    /**
     * search call-record item
     */
    SEARCH_SCOPE_CALLRECORD(-1, "return_call_record"),
    /**
     * search phone book item
     */
    SEARCH_SCOPE_PHONEBOOK(8, "return_phonebook"),
    /**
     * for search p2p group chat item
     */
    SEARCH_SCOPE_SPECIFIED_MESSAGE(31, "return_p2p_group_msg"),


    SEARCH_SCOPE_COUNTRYCODE(9, "return_countrycode"),

    SEARCH_SCOPE_CLOUD_USER(14,"return_cloud_user"),

    SEARCH_SCOPE_TASK_USER(15,"return_task_user"),

    /**
     * Codes -2 and -3 have no matching constant in SearchScope; the checks there call getScope on
     * these constants directly.
     */
    SEARCH_SCOPE_HIGH_LEVEL_TAG_POSITION(-2,"msg_search_result_high_level_tag_position"),

    SEARCH_SCOPE_HIGH_LEVEL_TAG_REGION(-3,"msg_search_result_high_level_tag_region"),

    SEARCH_SCOPE_BROADCAST(82, "return_broadcast"),

    SEARCH_SCOPE_BBS(81, "return_bbs"),
    ;

    /**
     * Codes must stay unique: equals and the SearchScope checks compare by code alone, so two
     * constants sharing a code would be indistinguishable there.
     */
    private int scope;
    /**
     * Must match the keys of the result map that SearchMsgAdapter.update receives, or that
     * category's row stays empty.
     */
    private String dataKey;

    private SearchScopeType(int scope, String dataKey) {
        this.scope = scope;
        this.dataKey = dataKey;
    }

    public int getScope() {
        return this.scope;
    }

    public String getDataKey() {
        return this.dataKey;
    }

    /**
     * Compares in the order written and returns the first match; e.g. fromScope(22) gives
     * SEARCH_SCOPE_MULTICHAT.
     */
    public static SearchScopeType fromScope(int scope) {
        if (scope == SEARCH_SCOPE_MESSAGE.getScope()) {
            return SEARCH_SCOPE_MESSAGE;

        } else if (scope == SEARCH_SCOPE_ORGANIZATION.getScope()) {
            return SEARCH_SCOPE_ORGANIZATION;

        } else if (scope == SEARCH_SCOPE_DISCUSSION.getScope()) {
            return SEARCH_SCOPE_DISCUSSION;

        }else if(scope == SEARCH_SCOPE_MULTICHAT.getScope()) {
            return SEARCH_SCOPE_MULTICHAT;

        }else if(scope == SEARCH_SCOPE_ORG.getScope()) {
            return SEARCH_SCOPE_ORG;

        } else if (scope == SEARCH_SCOPE_CONFERENCE.getScope()) {
            return SEARCH_SCOPE_CONFERENCE;

        }else if (scope == SEARCH_SCOPE_CLOUDGROUP.getScope()) {
            return SEARCH_SCOPE_CLOUDGROUP;

        } else if (scope == SEARCH_SCOPE_CALLRECORD.getScope()) {
            return SEARCH_SCOPE_CALLRECORD;

        } else if (scope == SEARCH_SCOPE_PHONEBOOK.getScope()) {
            return SEARCH_SCOPE_PHONEBOOK;

        } else if (scope == SEARCH_SCOPE_SPECIFIED_MESSAGE.getScope()) {
            return SEARCH_SCOPE_SPECIFIED_MESSAGE;

        }

        else if (scope == SEARCH_SCOPE_COUNTRYCODE.getScope()) {
            return SEARCH_SCOPE_COUNTRYCODE;

        }else if (scope == SEARCH_SCOPE_BROADCAST.getScope()) {
            return SEARCH_SCOPE_BROADCAST;

        }else if (scope == SEARCH_SCOPE_BBS.getScope()) {
                return SEARCH_SCOPE_BBS;

        }
        // Codes without a branch give null, including 14, 15, -2 and -3, which belong to constants
        // of this enum.
        return null;
    }

    /**
     * Overloads rather than overrides equals(Object), so it is chosen only when the argument's
     * static type is SearchScopeType; collections and equals(Object) calls still use identity.
     * Because codes are unique, the two agree for non-null constants.
     */
    public boolean equals(SearchScopeType scopeType) {
        if(scopeType == null) {
            return false;
        }

        return this.getScope() == scopeType.getScope();
    }

}
