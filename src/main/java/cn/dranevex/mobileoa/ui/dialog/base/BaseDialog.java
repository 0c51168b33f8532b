/*
 * Base for this app's dialogs: a subclass supplies a layout id and its view and listener setup,
 * and the base builds the window around them. The constructors only record settings: width margin
 * or fixed width, height, gravity, alpha, dim and animation. onCreate then inflates the layout and
 * applies these settings to the window. After that it calls initViews and initListeners in that
 * order. It also routes back and volume keys and outside touches to hooks that subclasses can
 * override. Screen size is stored in static fields that every instance overwrites.
 */
package cn.dranevex.mobileoa.ui.dialog.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.dranevex.mobileoa.R;

/**
 * 自定义Dialog的基类，所有的Dialog都需要继承此类，此类已经设置了统一的样式，点击与背景的的动画效果。自己需要做的，就是设置不同的Dialog layout文件
 */
public abstract class BaseDialog extends Dialog implements Dialog.OnDismissListener {

    /**
     * 透明度，默认为1.0，范围0~1.0
     */
    private float alpha = 1.0f;
    /**
     * 背景色，默认为0.0，范围0-1.0
     */
    private float dim = 0.0f;
    /**
     * 方向，默认为居中
     */
    private int gravity = Gravity.CENTER;
    /**
     * 默认安无动画
     */
    private boolean isAnimation = false;
    /**
     * 默认不设置宽
     */
    private boolean isWidth = false;
    /**
     * 减去的宽
     */
    private int widthMargin = 0;
    /**
     * 高
     */
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    //定义屏幕的宽高
    public static int mScreenWidth;
    /**
     * Static, so every instance shares it; the last dialog to be constructed or created overwrites
     * both values.
     */
    public static int mScreenHeight;

    /**
     * Null until onCreate inflates the layout, so subclasses may use it only from initViews
     * onward.
     */
    protected View layoutView;
    /**
     * Set in onCreate just before initViews, so a subclass can change it there and apply it again
     * with setAttributes.
     */
    protected WindowManager.LayoutParams layoutParams;
    protected Context context;



    /**
     * 默认宽布局填充，高包裹内容
     */
    public BaseDialog(@NonNull Context context) {
        // Every other constructor starts here, so each of them records the screen size and the
        // context before applying its own settings.
        super(context);
        //获取屏幕宽高
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;

        this.context = context;
        this.isAnimation = false;
    }

    /**
     * 默认宽布局填充，高包裹内容',并设置显示的方向
     */
    public BaseDialog(@NonNull Context context, int gravity) {
        this(context);
        this.gravity = gravity;
    }

    /**
     * 默认宽布局填充，高包裹内容，并设置透明度
     */
    public BaseDialog(@NonNull Context context, float alpha, float dim) {
        this(context);
        this.alpha = alpha;
        this.dim = dim;
    }

    /**
     * 设置宽，高
     */
    public BaseDialog(@NonNull Context context, int widthMargin, int height) {
        this(context);
        this.widthMargin = widthMargin;
        this.height = height;
    }

    /**
     * 设置显示的方向和透明度
     */
    public BaseDialog(@NonNull Context context, int gravity, float alpha, float dim) {
        this(context);
        this.gravity = gravity;
        this.alpha = alpha;
        this.dim = dim;
    }

    /**
     * 设置显示的方向和透明度,和是否需要动画
     */
    public BaseDialog(@NonNull Context context, int gravity, float alpha, float dim,
                      boolean isAnimation) {
        this(context);
        this.gravity = gravity;
        this.alpha = alpha;
        this.dim = dim;
        this.isAnimation = isAnimation;
    }

    /**
     * 设置宽、高、方向
     *
     * @param widthMargin 从屏幕宽度中减去的宽，为0时为屏幕全宽
     * @param height      高
     * @param gravity     显示方向
     */
    public BaseDialog(@NonNull Context context, int widthMargin, int height, int gravity) {
        this(context);
        this.widthMargin = widthMargin;
        this.height = height;
        this.gravity = gravity;
    }

    /**
     * 设置宽、高、方向和动画
     *
     * @param widthMargin 从屏幕宽度中减去的宽，为0时为屏幕全宽
     * @param height      高
     * @param gravity     显示方向
     * @param isAnimation 是否显示动画
     */
    public BaseDialog(@NonNull Context context, int widthMargin, int height, int gravity,
                      boolean isAnimation) {
        this(context);
        this.widthMargin = widthMargin;
        this.height = height;
        this.gravity = gravity;
        this.isAnimation = isAnimation;
    }

    /**
     * 设置宽、高、方向和透明度
     *
     * @param widthMargin 从屏幕宽度中减去的宽，为0时为屏幕全宽
     * @param height      高
     * @param gravity     显示方向
     * @param alpha       透明
     * @param dim         背景
     */
    public BaseDialog(@NonNull Context context, int widthMargin, int height, int gravity,
                      float alpha, float dim) {
        this(context);
        this.widthMargin = widthMargin;
        this.height = height;
        this.gravity = gravity;
        this.alpha = alpha;
        this.dim = dim;
    }

    /**
     * 设置宽、高、方向、透明度、背景、是否动画
     *
     * @param widthMargin 从屏幕宽度中减去的宽，为0时为屏幕全宽
     * @param height      高
     * @param gravity     显示方向
     * @param alpha       透明
     * @param dim         背景
     */
    public BaseDialog(@NonNull Context context, int widthMargin, int height, int gravity,
                      float alpha, float dim, boolean isAnimation) {
        this(context);
        this.widthMargin = widthMargin;
        this.height = height;
        this.gravity = gravity;
        this.alpha = alpha;
        this.dim = dim;
        this.isAnimation = isAnimation;
    }

    /**
     * 设置宽、方向、是否动画
     *
     * @param widthMargin 从屏幕宽度中减去的宽，为0时为屏幕全宽
     * @param gravity     显示方向
     * @param isAnimation 是否显示动画
     */
    public BaseDialog(@NonNull Context context, int widthMargin, int gravity, boolean isAnimation) {
        this(context);
        this.widthMargin = widthMargin;
        this.gravity = gravity;
        this.isAnimation = isAnimation;
    }

    /**
     * 设置宽、高、方向、是否动画
     *
     * @param widthMargin isWidth为true时为宽度，否则为从屏幕宽度中减去的宽
     * @param height      高
     * @param gravity     显示方向
     * @param isAnimation 是否显示动画
     * @param isWidth     是否以width来设置宽度
     */
    public BaseDialog(@NonNull Context context, int widthMargin,
                      int height, int gravity, float alpha, float dim, boolean isAnimation, boolean isWidth) {
        this(context);
        this.widthMargin = widthMargin;
        this.height = height;
        this.gravity = gravity;
        this.alpha = alpha;
        this.dim = dim;
        this.isAnimation = isAnimation;
        this.isWidth = isWidth;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting no title has to happen before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The context is cast to Activity, so a dialog built from a non-Activity context fails
        // here.
        layoutView = ((Activity) context).getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(layoutView);
        //获取屏幕宽高
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Read again because the display may have rotated or changed since construction.
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;

        // By default widthMargin is subtracted from the screen width: on a 1080 px wide screen a
        // margin of 100 gives 980 px. When isWidth is true, widthMargin is used as the width
        // itself.
        if (!isWidth) {
            getWindow().setLayout(mScreenWidth - widthMargin, height);
        } else {
            getWindow().setLayout(widthMargin, height);
        }
        getWindow().setGravity(gravity);
        // The attributes are read after setLayout and setGravity, so alpha and dim are added on
        // top of the size and position just applied.
        layoutParams = getWindow().getAttributes();
        layoutParams.alpha = alpha;
        layoutParams.dimAmount = dim;
        getWindow().setAttributes(layoutParams);
        if (isAnimation) {
            getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        }
        // Views are set up before listeners, so listeners can safely refer to views found in
        // initViews.
        initViews();
        initListeners();
        setOnDismissListener(this);
        // Taken from an overridable hook whose default is true.
        setCanceledOnTouchOutside(isCancelableOnTouchOutside());
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled. When isCancelableOnBack returns false, the back key
                // does nothing at all.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (isCancelableOnBack()) {
                        onBackKeyPressed();
                        dismiss();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                    onVolumeKey(0);
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                    onVolumeKey(1);
                }
                // Every key event is consumed, including back key up events and volume keys, so
                // the system volume does not change while the dialog has focus.
                return true;
            }
        });
    }

    /**
     * 该布局是代替系统setContentView的布局，所以这里需要将实现的布局传入即可
     *
     * @return 实现的布局
     */
    protected abstract int getLayoutId();

    /**
     * 监听音量键事件
     *
     * @param flag 0 为音量减动作，1 为音量加动作
     */
    protected void onVolumeKey(int flag) {

    }

    /**
     * 初始化控件
     */
    protected abstract void initViews();

    /**
     * 初始化控件事件
     */
    protected abstract void initListeners();

    /**
     * 设置点击窗口外部消失，默认为可以消失
     */
    protected boolean isCancelableOnTouchOutside() {
        // Subclasses override this to make outside touches leave the dialog open.
        return true;
    }

    /**
     * 设置点击后退键消失，默认为可以消失
     */
    protected boolean isCancelableOnBack() {
        return true;
    }

    /**
     * 按下返回键消失对话框前的回调
     */
    protected abstract void onBackKeyPressed();


    /**
     * 点击对话框外部区域
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hook runs before the default handling; that default handling may then cancel the
        // dialog if touching outside is allowed.
        if (isOutOfBounds(getContext(), event)) {
            onTouchOutside();
        }
        return super.onTouchEvent(event);
    }

    /**
     * 点击对话框外部区域回调方法
     */
    protected abstract void onTouchOutside();

    //判断点击空白处
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        // The point is outside when it is beyond the decor view's edges by more than the touch
        // slop. With a slop of 10 and a width of 500, x = 505 counts as inside and x = 511 as
        // outside.
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /**
     * Registered as this dialog's own dismiss listener in onCreate; it does nothing unless a
     * subclass overrides it.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    public void showDialog() {
        // onCreate, and with it all window setup, runs during the first show.
        this.show();
    }
}
