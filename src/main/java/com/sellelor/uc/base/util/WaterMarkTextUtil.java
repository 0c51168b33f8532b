package com.sellelor.uc.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * 水印：把文字斜着平铺在视图背景上
 */
public class WaterMarkTextUtil {
    public static void waterBitmap(Context context, View view, String text) {
        if (view == null || text == null) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(0x22, 0, 0, 0));
        paint.setTextSize(14 * density);
        int w = (int) (paint.measureText(text) + 60 * density);
        int h = (int) (100 * density);
        Bitmap tile = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        canvas.rotate(-20, w / 2f, h / 2f);
        canvas.drawText(text, 30 * density, h / 2f, paint);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), tile);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        view.setBackground(drawable);
    }
}
