/*
 * Shows a horizontal row of stars. Tapping a star sets the rating to its position, and tapping the
 * highest filled star again clears the rating to 0. Size, star count, padding and both drawables
 * come from XML attributes, with defaults of 20, 5 and 15; if either drawable is missing, both are
 * replaced by the built-in star pair. initStars rebuilds the row whenever the count or the
 * drawables change and keeps the current fill, and setFillCount repaints the row.
 */
package com.sellelor.uc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellelor.uc.R;

public class RatingBarView extends LinearLayout {
    public interface OnRatingListener {
        void onRating(int rating);
    }

    private Drawable fillDrawable;
    private Drawable emptyDrawable;
    private float padding;
    private float width;
    private int totalCount;
    private int fillCount;

    private OnRatingListener onRatingListener;

    private boolean clickable = true;

    public RatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);

        TypedArray params = context.obtainStyledAttributes(attrs, R.styleable.RatingBarView);
        width = params.getDimension(R.styleable.RatingBarView_size, 20);
        totalCount = params.getInteger(R.styleable.RatingBarView_count, 5);
        emptyDrawable = params.getDrawable(R.styleable.RatingBarView_emptyDrawable);
        fillDrawable = params.getDrawable(R.styleable.RatingBarView_fillDrawable);
        padding = params.getDimension(R.styleable.RatingBarView_padding, 15.0f);

        params.recycle();
        if (emptyDrawable == null || fillDrawable == null) {
            emptyDrawable = context.getResources().getDrawable(R.drawable.bbs_score_star_off);
            fillDrawable = context.getResources().getDrawable(R.drawable.bbs_score_star_on);
        }
        initStars(context);
    }

    private void initStars(Context context) {
        removeAllViews();
        for (int i = 0; i < totalCount; i++) {
            final ImageView star = getStarView(context);
            star.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (!clickable) {
                        return;
                    }

                    // The filled test compares Drawable references, which works because every
                    // filled star gets the same fillDrawable instance. With 3 stars filled,
                    // tapping the third star (index 2) gives 0, and tapping the second gives 2.
                    if (star.getDrawable() == fillDrawable && (getFillCount() == indexOfChild(v) + 1)) {
                        fillCount = 0;
                    } else {
                        fillCount = indexOfChild(v) + 1;
                    }

                    setFillCount(fillCount);
                    if (onRatingListener != null) {
                        onRatingListener.onRating(fillCount);
                    }
                }
            });
            addView(star);
        }

        // Reapplies the current rating so that a rebuilt row keeps its filled stars.
        setFillCount(fillCount);
    }

    private ImageView getStarView(Context context) {
        ImageView img = new ImageView(context);
        // Each star is a square, width by width. The right padding sits inside that square and
        // separates the stars.
        img.setLayoutParams(new ViewGroup.LayoutParams(Math.round(width), Math.round(width)));
        img.setPadding(0, 0, (int) padding, 0);
        img.setImageDrawable(emptyDrawable);
        return img;
    }

    /**
     * Drawing uses the value clamped to 0..totalCount. The loops index children 0..totalCount-1,
     * which relies on initStars having built exactly totalCount children.
     */
    public void setFillCount(int fillCount) {
        this.fillCount = fillCount;
        if (fillCount > totalCount) {
            fillCount = totalCount;
        }
        if (fillCount < 0) {
            fillCount = 0;
        }

        for (int i = 0; i < fillCount; i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(fillDrawable);
        }

        for (int j = totalCount - 1; j >= fillCount; j--) {
            ((ImageView) getChildAt(j)).setImageDrawable(emptyDrawable);
        }

    }

    public void setStarDrawable(Drawable fillDrawable, Drawable emptyDrawable) {
        this.fillDrawable = fillDrawable;
        this.emptyDrawable = emptyDrawable;
        initStars(getContext());
    }

    /**
     * Only gates the star tap handler; the View's own clickable state is left unchanged.
     */
    @Override
    public void setClickable(boolean bool) {
        clickable = bool;
    }

    public void setTotalCount(int i) {
        totalCount = i;
        initStars(getContext());
    }

    public int getFillCount() {
        return fillCount;
    }

    public void setOnRatingListener(OnRatingListener listener) {
        onRatingListener = listener;
    }

}
