/*
 * Receives a context and the selected items; as a Serializable type, an implementation can be held
 * in serialized form.
 */
package com.sellelor.uc.activity.select;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

public interface SelectCallbackListener extends Serializable {
    /**
     * 选择回调接口
     * @param context
     * @param identities
     */
    public <T> void callback(Context context, ArrayList<T> identities);
}
