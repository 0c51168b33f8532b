/*
 * Draws a horizontal 24-hour timeline: a strip of hour labels, one gray vertical line per hour
 * column, a stack of gray blocks below, and a translucent green block marking the selected column,
 * which the user can drag sideways after a long press. onMeasure computes the title height, the
 * origin X and the selection bounds that onDraw and the touch handling read later. getTitle turns
 * any X coordinate into an hour label by counting columns from originalX, wrapping every 24
 * columns in both directions.
 */
package com.sellelor.uc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.sellelor.uc.R;

import java.util.Calendar;

public class TimeLineView extends View implements GestureDetector.OnGestureListener
{
    
    // 标题
    private String[] titles = { "00:00", "1:00", "2:00", "3:00", "4:00", "5:00", "6:00", "7:00", "8:00", "9:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00" };
    /**
     * Width in pixels of one hour column. The line step, the selection width, the row width and
     * the label layout width all use it.
     */
    public int title_width = 125;
    
    // 初始X坐标
    public int originalX;
    // 绘制起始X坐标
    public int leftX;
    // 绘制结束X坐标
    public int rightX;
    // x个数
    public int count;
    
    /**
     * Number of gray rows drawn below the title strip. With itemHeight 240 this gives a content
     * height of 3600 px.
     */
    private int itemsCount = 15;
    
    private int itemHeight = 80 * 3;
    
    // 标题高度
    private int titleHeight;
    
    private Drawable ninePatchDrawable, selectedDrawable;
    private Paint linePaint;
    private TextPaint textPaint;
    private Paint bitmapPaint;
    private GestureDetector detector;
    StaticLayout titleLayout;
    
    /**
     * Left, top, right and bottom of the selection block. onMeasure fills it, and dragging shifts
     * it horizontally.
     */
    int[] selectedBounds = new int[4];
    
    /* 被选择的item的下标值 */
    private int selectedIndex = -1;
    
    private long originalTime;
    int downX, downY;
    int[] savedBounds;
    private boolean isDrag;
    
    public TimeLineView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        linePaint = new Paint();
        linePaint.setColor(Color.GRAY);
        linePaint.setStyle(Style.FILL);
        linePaint.setAntiAlias(true);
        
        textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Style.FILL);
        textPaint.setTextSize(30.0f);
        textPaint.setAntiAlias(true);
        
        bitmapPaint = new Paint();
        bitmapPaint.setAlpha(100);
        
        // Replaces the -1 default, so the selection starts in the third column to the right of the
        // origin.
        selectedIndex = 2;
        
        selectedDrawable = getResources().getDrawable(R.drawable.green);
        // 半透明
        selectedDrawable.setAlpha(100);
        ninePatchDrawable = getResources().getDrawable(R.drawable.gray);
        detector = new GestureDetector(getContext(), this);
        // originalTime starts one hour before the moment the view is built; only the getter reads
        // it.
        initOriginTime();
    }
    
    public TimeLineView(Context context)
    {
        this(context, null);
    }
    
    public TimeLineView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    // 1小时前
    private void initOriginTime()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, -1);
        setOriginalTime(calendar.getTimeInMillis());
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int measuredHeight = 0;// 高
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthSpecMode != MeasureSpec.EXACTLY)
        {
            // 测量宽度
            int desire = titles.length * title_width;
        }
        // An exact height is kept as given. In any other mode the block below uses the title strip
        // plus 15 rows of 240 px.
        if (heightSpecMode == MeasureSpec.EXACTLY)
        {
            measuredHeight = heightSpecSize;
        }
        {
            // 测量高度
            if (titles != null && titles.length > 0)
            {
                // Keeps the first label with the most characters. Later five-character labels such
                // as "10:00" do not replace "00:00" on a tie, so that layout sets the strip
                // height.
                String maxContent = titles[0];
                for (int index = 1; index < titles.length; index++)
                    if (maxContent.length() < titles[index].length())
                    {
                        maxContent = titles[index];
                    }
                // 构建文本载体
                titleLayout =
                        new StaticLayout(maxContent, textPaint, title_width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            }
            
            // 标题部分高度
            titleHeight = getPaddingTop() + titleLayout.getHeight();
            // 内容部分高度
            int itemHeight = itemsCount * this.itemHeight;
            // 控件总高度
            if (heightSpecMode != MeasureSpec.EXACTLY)
                measuredHeight = titleHeight + itemHeight;
            
        }
        // When direct subclass of View sets their own dimensions, it has to call one of these two methods.
        setMeasuredDimension(Integer.MAX_VALUE, measuredHeight);
        
        // The zero-hour column sits at half the measured width. titleHeight is measured in every
        // height mode.
        originalX = getMeasuredWidth() / 2;
        // 设置绘制范围
        setDrawRangeX(originalX);
        // For index 2, the left edge is originalX + 2 × 125 + 2 = originalX + 252, and the right
        // edge is one column further. Top is the bottom of the title strip, and bottom is the full
        // measured height.
        selectedBounds[0] = originalX + selectedIndex * title_width + 2;
        selectedBounds[1] = titleHeight;
        selectedBounds[2] = selectedBounds[0] + title_width;
        selectedBounds[3] = getMeasuredHeight();
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        // 内容部分
        for (int index = 0; index < itemsCount; index++)
        {
            // Each row is a gray block three columns wide starting at originalX. It sits at the
            // top of row index+1 (240, 480 … 3600) and is three times the drawable's minimum
            // height tall.
            ninePatchDrawable.setBounds(originalX, (index + 1) * itemHeight, originalX + title_width * 3,
                    (index + 1) * itemHeight + ninePatchDrawable.getMinimumHeight() * 3);
            ninePatchDrawable.draw(canvas);
        }
        // Steps one column at a time from leftX to rightX, both inclusive. With the default
        // 24-column range this draws 25 lines, and the last is labelled "00:00" again because
        // getTitle wraps at 24.
        for (int drawX = leftX; drawX <= rightX; drawX += title_width)
        {
            // 画线
            canvas.drawLine(drawX, titleHeight, drawX + 2, getMeasuredHeight(), linePaint);
            // 画标题
            titleLayout =
                    new StaticLayout(getTitle(drawX), textPaint, title_width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            canvas.save();
            // Places the label 5 px right of its line with its bottom on titleHeight. save and
            // restore keep this translation from shifting the next label.
            canvas.translate(drawX + 5, titleHeight - titleLayout.getHeight());
            // Draw the title as a static layout
            titleLayout.draw(canvas);
            canvas.restore();
        }
        // Drawn last, so the translucent block lies over the lines and labels of its column.
        selectedDrawable.setBounds(selectedBounds[0], selectedBounds[1], selectedBounds[2], selectedBounds[3]);
        selectedDrawable.draw(canvas);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every event reaches the detector first, so it can time a long press from the down event.
        detector.onTouchEvent(event);
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = (int)event.getX();
                downY = (int)event.getY();
                // Snapshot of the bounds at touch-down. Move offsets are applied to this copy, not
                // to the live bounds.
                savedBounds = selectedBounds.clone();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDrag)
                {
                    // The offset is measured from the down position, not from the previous move,
                    // so it gives an absolute shift. For example, down at 300 and a move to 420
                    // places the block 120 px right of where it started. Only the horizontal edges
                    // change.
                    int scrollx = (int)event.getX() - downX;
                    System.out.println("========" + scrollx);
                    selectedBounds[0] = scrollx + savedBounds[0];
                    selectedBounds[2] = scrollx + savedBounds[2];
                    selectedDrawable
                            .setBounds(selectedBounds[0], selectedBounds[1], selectedBounds[2], selectedBounds[3]);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Gives the parent back the right to intercept touches, which onLongPress took
                // away for the drag.
                getParent().requestDisallowInterceptTouchEvent(false);
                isDrag = false;
                System.out.println("-------------" + (selectedBounds[0] - savedBounds[0]));
                break;
            default:
                break;
        }
        // Returning true claims the whole gesture, so move and up events keep arriving here.
        return true;
    }
    
    /**
     * Partial columns are truncated toward the origin. Right of it, originalX + 375 is column 3,
     * "3:00". Left of it, originalX - 125 is column 1, which maps to titles[23], "23:00".
     */
    public String getTitle(int drawX)
    {
        int index;
        String title = "";
        if (drawX >= originalX)
        {
            index = ((drawX - originalX) / title_width) % titles.length;
            title = titles[index];
        }
        else
        {
            index = ((originalX - drawX) / title_width) % titles.length;
            // A distance under one column, or an exact multiple of 24 columns, gives 0. That is
            // turned into 24 so the lookup uses titles[0] instead of indexing past the array.
            index = index == 0 ? titles.length : index;
            title = titles[titles.length - index];
        }
        return title;
    }
    
    /** 设置绘制范围 */
    public void setDrawRangeX(int leftX, int rightX)
    {
        this.leftX = leftX;
        this.rightX = rightX;
    }
    
    /** 设置绘制范围 */
    public void setDrawRangeX(int leftX)
    {
        this.leftX = leftX;
        // The range spans 24 columns, which is 3000 px with the default width.
        this.rightX = this.leftX + titles.length * title_width;
    }
    
    public long getOriginalTime()
    {
        return originalTime;
    }
    
    public void setOriginalTime(long originalTime)
    {
        this.originalTime = originalTime;
    }
    
    /** 获取下一个绘制的右边界X坐标 */
    public int nextRightDrawX()
    {
        // Six columns right of leftX, 750 px with the default width.
        return leftX + 6 * title_width;
    }
    
    /** 获取下一个绘制的左边界X坐标 */
    public int nextLeftDrawX()
    {
        // One full day of 24 columns to the left of leftX.
        return leftX - titles.length * title_width;
    }
    
    public void refresh()
    {
        // Redraws only the band between leftX and rightX, over the full height.
        invalidate(leftX, 0, rightX, getMeasuredHeight());
    }
    
    @Override
    public void onLongPress(MotionEvent e)
    {
        // Starts a drag only when the press lies strictly between the selection's left and right
        // edges. The vertical position is not checked.
        if ((e.getX() - selectedBounds[2]) < 0 && (e.getX() - selectedBounds[0]) > 0)
        {
            // Keeps a scrolling parent from taking the move events while the block is dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
            isDrag = true;
        }
    }
    
    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }
    
    @Override
    public void onShowPress(MotionEvent e)
    {
        
    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }
}
