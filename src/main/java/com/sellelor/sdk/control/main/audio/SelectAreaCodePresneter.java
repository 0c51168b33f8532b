/*
 * Connects the area-code view to an outside listener. The constructor registers this presenter
 * with the view, and selectedAreaCode forwards each chosen code and label to the ISelectAreaCode
 * listener set through setmListener. Selections made while no listener is set are dropped.
 */
package com.sellelor.sdk.control.main.audio;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sellelor.sdk.control.core.base.BasePresenter;
import com.sellelor.sdk.control.util.CommonUtil;

/**
 * <li>文件名：SelectAreaCodePresneter.java</li>
 */
public class SelectAreaCodePresneter extends BasePresenter implements AreaCodeContract.Presenter {

    private AreaCodeContract.View mView = null;
    private Context mContext = null;
    private ISelectAreaCode mListener = null;

    @Override
    public void start() {
    }

    public SelectAreaCodePresneter(@NonNull AreaCodeContract.View view,  @NonNull Context context) {
        mView = CommonUtil.checkNotNull(view, "mLoginView cannot be null!");
        // Registering here means the view can reach its presenter as soon as construction
        // finishes.
        mView.setPresenter(this);
        mContext = context;
    }

    public void setmListener(ISelectAreaCode mListener) {
        this.mListener = mListener;
    }

    @Override
    public void selectedAreaCode(String areaCode, String areaCodeName) {
        if (mListener != null) {
            mListener.selectAreaCode(areaCode, areaCodeName);
        }
    }

}
