/* Stand-in for the skin-loader library that the meeting screens bundle as a shaded copy
 * (com.cydelix.reference.skin.manager; no served library has this layout). No skin package is
 * ever loaded here, so colours, drawables and booleans come from the app's own resources. */
package com.cydelix.reference.skin.manager.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cydelix.reference.skin.manager.loader.SkinManager;

public class SkinBaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SkinManager.getInstance().init(this);
        super.onCreate(savedInstanceState);
    }
}
