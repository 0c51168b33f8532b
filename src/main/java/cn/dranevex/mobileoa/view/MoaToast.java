/*
 * Builds a toast centered on screen from a custom layout with one line of text. Each makeText call
 * creates a new MoaToast, whose constructor inflates the layout, wraps it in a Toast and centers
 * it. makeText then sets the text and duration, and show hands the toast to the system. The
 * duration is limited to the two Toast constants through the Duration annotation.
 */
package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.IntDef;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.util.DeviceUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * MOA自定义Toast
 */

public class MoaToast {
    private static final String TAG = MoaToast.class.getSimpleName();

    /** 短时间显示 */
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    /** 长时间显示 */
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    /**
     * Source retention only: lint flags any duration other than LENGTH_SHORT or LENGTH_LONG, but
     * nothing checks it at runtime.
     */
    @IntDef({LENGTH_SHORT, LENGTH_LONG})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Duration {
    }

    private Context mContext;
    private TextView mTvTitle;
    private ImageView mIvIcon;
    private Toast mToast;

    public MoaToast(Context context) {
        mContext = context;
        DeviceUtil.getDeviceSize(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the Toast takes the view as its own content.
        View view = inflater.inflate(R.layout.view_moa_toast, null);
        mTvTitle = (TextView) view.findViewById(R.id.tv_view_moa_toast_title);

        mToast = new Toast(mContext);
        mToast.setView(view);
        // Zero x and y offsets place it exactly at the screen centre.
        mToast.setGravity(Gravity.CENTER, 0, 0);
    }

    /**
     * 创建MoaToast
     *
     * @param context  上下文
     * @param text     显示的文字
     * @param duration 显示的时间长度
     * @return MoaToast
     */
    public static MoaToast makeText(Context context, CharSequence text, @Duration int duration) {
        // A fresh instance per call, so no view or Toast is shared between messages.
        MoaToast result = new MoaToast(context);
        result.mTvTitle.setText(text);
        result.mToast.setDuration(duration);
        return result;
    }

    /**
     * 创建MoaToast
     *
     * @param context  上下文
     * @param resId    显示的文字资源id
     * @param duration 显示的时间长度
     * @return MoaToast
     * @throws android.content.res.Resources.NotFoundException 如果文字资源id不存在
     */
    public static MoaToast makeText(Context context, @StringRes int resId, @Duration int duration) throws Resources.NotFoundException {
        MoaToast result = new MoaToast(context);
        // The id is resolved here by setText, which is where NotFoundException would come from.
        result.mTvTitle.setText(resId);
        result.mToast.setDuration(duration);
        return result;
    }

    /**
     * 显示MoaToast
     */
    public void show() {
        mToast.show();
    }
}
