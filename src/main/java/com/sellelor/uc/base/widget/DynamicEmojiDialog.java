/*
 * Dialog that previews one emoji item as an animated GIF and places itself near a given screen
 * point without running past the right or bottom edge. onCreate inflates the layout and finds the
 * GifImageView, so show(item, x, y) calls the plain show first to trigger that before using the
 * view. The item loads from assets or from a file path; if GIF decoding fails, the loader helper
 * draws it as a static bitmap with a default icon. The window is then measured and its top-left
 * offset pulled in to keep a 20-pixel margin.
 */
package com.sellelor.uc.base.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.LocalBitmapLoader;
import com.sellelor.uc.biz.emojis.EmojiItem;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifIOException;
import pl.droidsonroids.gif.GifImageView;

public class DynamicEmojiDialog extends AlertDialog {
    public static final String TAG = "DynamicEmojiDialog";
    private Context context;
    private GifImageView iv;

    public DynamicEmojiDialog(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        View view = LayoutInflater.from(this.context).inflate(R.layout.chat_dyemoji_dlg, null);
        setContentView(view);

        iv = (GifImageView) findViewById(R.id.dyemoji_iv);
    }

    public void show(EmojiItem item, int x, int y) {
        // Tapping outside the preview dismisses it.
        setCanceledOnTouchOutside(true);

        // Must come before the loading below: the first show runs onCreate, which assigns iv.
        show();
        // isAsserts selects between paths inside the app's assets and paths on the file system.
        if (item.isAsserts) {
            try {
                GifDrawable gifFromAssets = new GifDrawable(context.getAssets(), item.path);
                iv.setImageDrawable(gifFromAssets);
            } catch (GifIOException ex) {
                LocalBitmapLoader.setAssertBitmap(context, item.path, iv, R.drawable.albums_default_icon);
            } catch(Exception e) {
                LogUtil.e(TAG, "setBitmap exception: " + e.getMessage());
            } 
        } else {
            try {
                GifDrawable gifFromAssets = new GifDrawable(item.path);
                iv.setImageDrawable(gifFromAssets);
            } catch (GifIOException ex) {
                LocalBitmapLoader.setBitmap(context, item.path, iv, R.drawable.albums_default_icon);
            } catch(Exception e) {
                LogUtil.e(TAG, "setBitmap exception: " + e.getMessage());
            }
        }
        
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        Window win = this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // Left and top gravity make params.x and params.y offsets from the screen's top-left
        // corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        View decor = win.getDecorView();
        // Measuring with unspecified specs gives the content's natural size, used whenever params
        // carry no positive width or height.
        decor.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int dlgWidth = params.width > 0 ? params.width : decor.getMeasuredWidth();
        int dlgHeight = params.height > 0 ? params.height : decor.getMeasuredHeight();
        
        // Example: screen width 1080, dialog 400, x 700 gives 700 + 400 + 20 = 1120 > 1080, so x
        // becomes 1080 - 400 - 20 = 660.
        if ((dlgWidth + x + 20) > screenWidth) {
            params.x = screenWidth - dlgWidth - 20;
        } else {
            params.x = x;
        }
        
        // Same clamp vertically: screen height 1920, dialog 500, y 1500 gives 2020 > 1920, so y
        // becomes 1400.
        if ((dlgHeight + y + 20) > screenHeight) {
            params.y = screenHeight - dlgHeight - 20;
        } else {
            params.y = y;
        }
        
        // Applied after show, so the already visible window is moved into place.
        win.setAttributes(params);
    }
}
