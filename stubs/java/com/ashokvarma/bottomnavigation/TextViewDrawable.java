// Stand-in for the bottom-navigation library's TextViewDrawable (com.ashokvarma.bottomnavigation,
// not served): the app uses it as a plain text view with its compound drawables.
package com.ashokvarma.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewDrawable extends TextView {

    public TextViewDrawable(Context context) {
        super(context);
    }

    public TextViewDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
