package com.cydelix.tangmeeting.share;

/**
 * Where a meeting invitation is shared to.
 */
public enum ShareType {
    QQ,
    WX
}
