package com.sellelor.external.pulltorefresh.library;

/**
 * The texts of the pull indicators.
 */
public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);
}
