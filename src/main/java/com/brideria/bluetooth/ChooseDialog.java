/*
 * Shows a white dialog with a camera option and an album option, which launch the system camera
 * (request code 2, writing to the given Uri) or the image picker (request code 1) through the
 * Activity's startActivityForResult. Their results return through the Activity to
 * BTWebView.setResult, which answers the file-chooser callback. If the dialog closes without a
 * choice, dismiss answers that callback with null itself, so the callback is answered on every
 * path.
 */
package com.brideria.bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 功能:选择相机或相册弹出框
 */
public class ChooseDialog extends Dialog {

    private Activity context;
    private Uri imageUri;
    private ValueCallback<Uri[]> fileChooserParams;
    /**
     * 当dialog消失时，所做的不同
     */
    private int num = 0;

    public ChooseDialog(Activity context, Uri uri, ValueCallback<Uri[]> fileChooserParams) {
        super(context);
        this.context = context;
        this.imageUri = uri;
        this.fileChooserParams = fileChooserParams;
        addView();
    }

    private void addView() {
        LinearLayout linearLayout = new LinearLayout(context);
        // Sizes are given in dp and converted with dp2px, so the dialog scales with screen
        // density.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(dp2px(400), LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        title.setLayoutParams(new LinearLayout.LayoutParams(dp2px(500), LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        title.setPadding(dp2px(20), dp2px(8), dp2px(8), dp2px(20));
        title.setTextSize(20.0f);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        title.setText("请选择");
        linearLayout.addView(title);

        TextView camera = new TextView(context);
        camera.setLayoutParams(new LinearLayout.LayoutParams(dp2px(500), LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        camera.setPadding(dp2px(20), dp2px(8), dp2px(8), dp2px(20));
        camera.setTextSize(18.0f);
        camera.setText("相机");
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                调用系统相机，照片写入imageUri
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                context.startActivityForResult(intent, 2);

                // Set before dismiss so the overridden dismiss does not cancel the pending
                // callback.
                num = 1;
                ChooseDialog.this.dismiss();
            }
        });
        linearLayout.addView(camera);

        TextView album = new TextView(context);
        album.setLayoutParams(new LinearLayout.LayoutParams(dp2px(500), LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        album.setPadding(dp2px(20), dp2px(8), dp2px(8), dp2px(20));
        album.setTextSize(18.0f);
        album.setText("相册");
        linearLayout.addView(album);
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                跳转到调用系统图库
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                context.startActivityForResult(intent, 1);
                // Same as the camera option: the picker's result will answer the callback, so
                // dismiss must not.
                num = 1;
                ChooseDialog.this.dismiss();
            }
        });
        setContentView(linearLayout);
    }

    @Override
    public void dismiss() {
        //当dialog消失时，如果此时num==0，就是用户没有点击dialog上面的选项就关闭了dialog，回调null取消选择
        if (num == 0) {
            fileChooserParams.onReceiveValue(null);
        }
        super.dismiss();
    }

    /**
     * Converts dp to pixels using the screen density, e.g. 20 dp at density 2.0 gives 40 px; the
     * int cast drops any fraction.
     */
    private int dp2px(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
