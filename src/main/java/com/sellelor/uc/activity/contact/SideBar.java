/*
 * Draws a vertical alphabet index and reports which entry a finger is over. letters holds 28
 * entries: a search slot at index 0, drawn as an icon only when isShowSearch is true, then A to Z
 * and #. onDraw spaces the entries evenly and highlights the one in choose. dispatchTouchEvent
 * turns the touch height into an index, notifies the listener, shows the entry in the optional
 * popup TextView and redraws. Lifting or cancelling the touch clears the highlight and hides the
 * popup.
 */
package com.sellelor.uc.activity.contact;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sellelor.uc.R;

/**
 * 字母索引侧边栏
 */
public class SideBar extends View {
    // 触摸事件
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    // 索引项：首项为搜索，其后为26个字母和#
    public String[] letters = {"", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * -1 means no entry is highlighted; otherwise this is the index of the entry under the finger.
     */
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView mTextDialog;
    private boolean isShowSearch;

    public String[] getLetter() {
        return letters;
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight(); // 获取对应高度
        int width = getWidth(); // 获取对应宽度
        // Each slot gets an equal share of the height minus 35 pixels; for example, a height of
        // 875 gives (875 - 35) / 28 = 30 per slot.
        int singleHeight = (height-35) / getLetter().length; // 获取每一个字母的高度

        DisplayMetrics metrics = new DisplayMetrics();

        for (int i = 0; i < getLetter().length; i++) {
            // 点击后改变背景颜色并且改变文字是不是加粗
            paint.setColor(getResources().getColor(R.color.base_text_color_grey));
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            paint.setTextSize(getRawSize(TypedValue.COMPLEX_UNIT_SP, 13));
            // 选中的状态
            if (i == choose) {
                paint.setColor(Color.parseColor("#4ABDCC"));
                paint.setFakeBoldText(true);
            }
            float xPos = width / 2 - paint.measureText(getLetter()[i]) / 2.0F; // x坐标等于中间-字符串宽度的一半.
            // Letters sit at the bottom of their slot plus 11 pixels, so with 30-pixel slots "A"
            // (i = 1) has its baseline at 30 + 30 + 11 = 71; the search slot uses the slot bottom
            // without the offset.
            float yPos = i == 0 ? (singleHeight * i + singleHeight) : (singleHeight * i + singleHeight + 11);

            if (i == 0) {
                if (!isShowSearch) {
                    // With search hidden, index 0 draws nothing and its slot stays blank.
                    continue;
                } else {
                    Bitmap searchBmp = ((BitmapDrawable) getResources().getDrawable(R.drawable.search_small_icon)).getBitmap();
                    int searchBmpWidth = searchBmp.getWidth();
                    int searchBmpHeight = searchBmp.getHeight();
                    // The search icon is centred horizontally, and its vertical middle sits on the
                    // bottom edge of the first slot.
                    float searchLeft = width / 2 - (searchBmpWidth / 2);
                    float searchTop = singleHeight * i + singleHeight - (searchBmpHeight / 2);
                    canvas.drawBitmap(searchBmp, searchLeft, searchTop, paint);
                }
            } else {
                canvas.drawText(getLetter()[i], xPos, yPos, paint);
            }
            // reset clears the colour, size and fake bold used for this entry; the next pass sets
            // them again.
            paint.reset();
        }
    }

    /**
     * 获取Raw格式大小
     *
     * @param unit 单位
     * @param size 大小
     * @return float 大小
     */
    public float getRawSize(int unit, float size) {
        // Falls back to system resources when the view has no context, then converts the size in
        // the given unit to pixels with that display's metrics.
        Context c = getContext();
        Resources r;

        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }

        return TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
    }

    /**
     * Scales by the smaller of the two ratios, so the whole image fits the target box and keeps
     * its aspect. For example, 200x100 into 100x100 gives ratios 0.5 and 1.0, so it uses 0.5 and
     * returns a 100x50 result.
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleX = (float) newWidth / width;
        float scaleY = (float) newHeight / height;
        float scale = Math.min(scaleX, scaleY);
        // 缩放图片动作
        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
    }

    /**
     * Resolves image sources as integer resource ids, and a source that does not parse as an int
     * throws NumberFormatException. Bounds are set to the drawable's own size because a drawable
     * is only drawn within its bounds.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);

            //  根据id从资源文件中获取图片对象
            Drawable d = getResources().getDrawable(id);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();// 点击y坐标
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // The touch height's share of the full view height, times 28 entries, picks the index; for
        // a height of 840 and y = 300, 300 / 840 * 28 = 10, which is "J".
        final int c = (int) (y / getHeight() * getLetter().length);// 点击y坐标所占总高度的比例*letters数组的长度就等于点击letters中的个数.

        switch (action) {
            // Lifting or cancelling the touch restores a transparent background, clears the
            // highlight and hides the popup.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                setBackgroundResource(R.drawable.sidebar_background);
                // Every other action shows the pressed background. The listener and popup fire
                // only when the index changes and lies inside letters, so sliding within one slot
                // does not repeat them.
                if (oldChoose != c && c >= 0 && c < getLetter().length) {
                    if (listener != null) {
                        listener.onTouchingLetterChanged(getLetter()[c]);
                    }
                    if (mTextDialog != null) {
                        switch (c) {
                            case 0:
                                if (isShowSearch) {
                                    mTextDialog.setText(R.string.common_search_btn_title);
                                    mTextDialog.setTextSize(30);
                                } else {
                                    // With search hidden, touching slot 0 returns before choose is
                                    // updated, so the highlight and popup stay on the previous
                                    // entry.
                                    return true;
                                }
                                break;
                            default:
                                mTextDialog.setText(getLetter()[c]);
                                mTextDialog.setTextSize(37);
                                break;
                        }
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    choose = c;
                    invalidate();
                }
                break;
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    public void setIsShowSearch(boolean isShowSearch) {
        this.isShowSearch = isShowSearch;
    }

    /**
     * 向外公开的方法
     */
    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

}
