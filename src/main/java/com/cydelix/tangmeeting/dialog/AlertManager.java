package com.cydelix.tangmeeting.dialog;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.components.QsToast;

/**
 * Shows the meeting SDK's short notices.
 */
public class AlertManager {
    private static final AlertManager instance = new AlertManager();

    public static AlertManager getInstance() {
        return instance;
    }

    public void showToast(String message) {
        QsToast.show(TangSdkApp.getAppContext(), message);
    }
}
