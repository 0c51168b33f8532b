package com.cydelix.core.base;

import com.cydelix.sdk.TangCallback;

import java.util.Map;

/**
 * An activity that hands the results of its permission requests to a callback (permission to
 * grant result).
 */
public interface IPermissionGrantResults {
    TangCallback<Map<String, Integer>> getGrantedCallback();

    void setGrantedCallback(TangCallback<Map<String, Integer>> grantedCallback);
}
