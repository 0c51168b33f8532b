/*
 * Records which search categories a search covers as an array of integer scope codes taken from
 * SearchScopeType, and answers one yes/no question per category by looking the code up in that
 * array. Being Serializable, it can travel inside the SearchFrom objects that SearchMsgHolder
 * builds for its single-scope load-more search.
 */
package com.sellelor.uc.activity.search;

import java.io.Serializable;

import org.apache.commons.lang.ArrayUtils;

/**
 * Search scope includes search messages|discussions|members|organization|conferences.
 */
public class SearchScope implements Serializable {
    /**
     * Kept fixed so that instances serialized earlier still deserialize; changing it makes them
     * fail with InvalidClassException.
     */
    private static final long serialVersionUID = -4503029082101831736L;

    /**
     * These constants repeat the codes of SearchScopeType, e.g. SEARCH_MESSAGE and
     * SEARCH_SCOPE_MESSAGE are both 3; the checks below use the enum, so a code changed in only
     * one place makes the two disagree.
     */
    public static final int SEARCH_CALLRECORD = -1;

    public static final int SEARCH_ORGANIZATION = 1;
    public static final int SEARCH_DISCUSSION = 2;
    public static final int SEARCH_MESSAGE = 3;
    public static final int SEARCH_CONFERENCE = 4;
    public static final int SEARCH_ORG = 5;
    public static final int SEARCH_MULTICHAT = 22;
    public static final int SEARCH_CLOUDGROUP = 23;
    public static final int SEARCH_PHONEBOOK = 8;
    public static final int SEARCH_SPECIAL_MESSAGE = 31;
    public static final int SEARCH_COUNTRYCODE = 9;

    public static final int SEARCH_CLOUD_USER = 14;
    public static final int SEARCH_TASK_USER = 15;

    public static final int SEARCH_BROADCAST = 82;
    public static final int SEARCH_BBS = 81;

    /**
     * Scope codes in the order passed to the constructor; duplicates are kept.
     */
    private int[] values;

    /**
     * An empty call gives an empty array, so every check is false; a null element throws
     * NullPointerException when getScope is called on it.
     */
    public SearchScope(SearchScopeType... values) {
        this.values = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            this.values[i] = values[i].getScope();
        }
    }

    /**
     * Check if need search message.
     * @return boolean
     */
    public boolean isSearchMessage() {
        // Each check is a linear search by code, true if the code appears at least once.
        return ArrayUtils.contains(values, SearchScopeType.SEARCH_SCOPE_MESSAGE.getScope());
    }

    /**
     * Check if need search discussion.
     * @return boolean
     */
    public boolean isSearchDiscussion() {
        return ArrayUtils.contains(values, SearchScopeType.SEARCH_SCOPE_DISCUSSION.getScope());
    }

    public boolean isSearchOrg() {
        return ArrayUtils.contains(values, SearchScopeType.SEARCH_SCOPE_ORG.getScope());
    }

    public boolean isSearchTagPosition() {
        return ArrayUtils.contains(values, SearchScopeType.SEARCH_SCOPE_HIGH_LEVEL_TAG_POSITION.getScope());
    }

    public boolean isSearchTagRegion() {
        return ArrayUtils.contains(values, SearchScopeType.SEARCH_SCOPE_HIGH_LEVEL_TAG_REGION.getScope());
    }

    /**
     * Check if need search organization.
     * @return boolean
     */
    public boolean isSearchOrganization() {
        return ArrayUtils.contains(values, SearchScopeType.SEARCH_SCOPE_ORGANIZATION.getScope());
    }

    /**
     * Check if need search conference.
     * @return boolean
     */
    public boolean isSearchConference() {
        return ArrayUtils.contains(values, SearchScopeType.SEARCH_SCOPE_CONFERENCE.getScope());
    }

    /**
     * Check if need search multiChat.
     *
     * @return boolean
     */
    public boolean isSearchMultiChat() {
        return ArrayUtils.contains(values, SearchScopeType.SEARCH_SCOPE_MULTICHAT.getScope());
    }

    public boolean isSearchCloudGroup() {
        return ArrayUtils.contains(values, SearchScopeType.SEARCH_SCOPE_CLOUDGROUP.getScope());
    }

    /**
     * Check if need search call record.
     *
     * @return boolean
     */
    public boolean isSearchCallRecord() {
        return ArrayUtils.contains(values, SearchScopeType.SEARCH_SCOPE_CALLRECORD.getScope());
    }

    /**
     * Check isP2PSearchMessage or not.
     *
     * @return boolean
     */
    public boolean isP2PSearchMessage() {
        // Tests for code 31, the specified-message scope, which the constants above name
        // SEARCH_SPECIAL_MESSAGE.
        return ArrayUtils.contains(values, SearchScopeType.SEARCH_SCOPE_SPECIFIED_MESSAGE.getScope());
    }

    /**
     * Check isSearchPhoneBook or not
     *
     * @return boolean
     */
    public boolean isSearchPhoneBook() {
        return ArrayUtils.contains(values, SearchScopeType.SEARCH_SCOPE_PHONEBOOK.getScope());
    }

    /**
     * Check isSearchCountryCode or not.
     *
     * @return boolean
     */
    public boolean isSearchCountryCode() {
        return ArrayUtils.contains(values, SearchScopeType.SEARCH_SCOPE_COUNTRYCODE.getScope());
    }

    public boolean isSearchCloudUser() {
        return ArrayUtils.contains(values, SearchScopeType.SEARCH_SCOPE_CLOUD_USER.getScope());
    }

    public boolean isSearchTaskUser() {
        return ArrayUtils.contains(values, SearchScopeType.SEARCH_SCOPE_TASK_USER.getScope());
    }

    public boolean isSearchBroadcast() {
        return ArrayUtils.contains(values, SearchScopeType.SEARCH_SCOPE_BROADCAST.getScope());
    }

    public boolean isSearchBBS() {
        return ArrayUtils.contains(values, SearchScopeType.SEARCH_SCOPE_BBS.getScope());
    }

    /**
     * Check isSearchSingleItem or not.
     *
     * @return boolean
     */
    public boolean isSearchSingleItem() {
        // Counts entries, not distinct scopes: new SearchScope(SEARCH_SCOPE_MESSAGE) gives true,
        // but passing SEARCH_SCOPE_MESSAGE twice gives length 2 and false.
        return (values.length == 1);
    }

    /**
     * Gets the scope values.
     * @return the scope int array
     */
    public int[] getScopeIntArray() {

        // The internal array itself is returned, so writes into it change this scope.
        return values;
    }
}
