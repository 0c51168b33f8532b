/*
 * Stand-in for the afinal library's FinalBitmap (net.tsz.afinal), which no registry serves. The
 * project carries its own copy of this loader as com.sellelor.afinal.FinalBitmap; this class is
 * that loader under the library's name, with its own instance (the IM part configures its own
 * cache, sizes and placeholder images).
 */
package net.tsz.afinal;

import android.content.Context;

public class FinalBitmap extends com.sellelor.afinal.FinalBitmap {
    private static FinalBitmap instance;

    private FinalBitmap(Context context) {
        super(context);
    }

    public static synchronized FinalBitmap create(Context context) {
        if (instance == null) {
            instance = new FinalBitmap(context);
        }
        return instance;
    }
}
