package com.sellelor.uc.base.handler;

import android.view.View;

/**
 * The IM's name for the base library's root-layout handler, which keeps the bottom panel and the
 * soft keyboard from both taking space.
 */
public class KPSwitchRootLayoutHandler extends com.sellelor.base.keyborad.KPSwitchRootLayoutHandler {
    public KPSwitchRootLayoutHandler(View rootView) {
        super(rootView);
    }
}
