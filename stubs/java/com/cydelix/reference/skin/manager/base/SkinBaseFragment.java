/* Stand-in for the skin-loader library that the meeting screens bundle as a shaded copy
 * (com.cydelix.reference.skin.manager; no served library has this layout). No skin package is
 * ever loaded here, so colours, drawables and booleans come from the app's own resources. */
package com.cydelix.reference.skin.manager.base;

import android.app.Fragment;
import android.content.Context;

import com.cydelix.reference.skin.manager.loader.SkinManager;

public class SkinBaseFragment extends Fragment {
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SkinManager.getInstance().init(context);
    }
}
