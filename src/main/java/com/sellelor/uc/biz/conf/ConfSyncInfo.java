package com.sellelor.uc.biz.conf;

/**
 * Sync state of a user's conferences, as ConferenceMgrImpl caches it per user; the cache is only
 * cleared, so the entry holds nothing yet.
 */
public class ConfSyncInfo {
}
