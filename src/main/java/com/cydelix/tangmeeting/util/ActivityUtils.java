package com.cydelix.tangmeeting.util;

import android.app.Fragment;
import android.app.FragmentManager;

public class ActivityUtils {
    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        fragmentManager.beginTransaction().add(frameId, fragment).commit();
    }
}
