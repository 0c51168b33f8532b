package com.sellelor.uc.adapter;

import android.content.Context;

import java.util.List;

/**
 * 底部已选条（已选图片、已选联系人）的适配器，即 IM 库的同名适配器。
 */
public class CheckedImgAdapter<T> extends com.sellelor.library.im.media.CheckedImgAdapter<T> {
    public CheckedImgAdapter(Context ctx, List<T> list, OnItemShowListener<T> listener) {
        super(ctx, list, listener);
    }
}
