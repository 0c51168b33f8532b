/*
 * A clickable span that also takes a long-click callback, which LinkMovementClickMethod calls.
 */
package com.sellelor.tasksdk.ui.view;

import android.text.style.ClickableSpan;
import android.view.View;

public abstract class  LongClickableSpan extends ClickableSpan {
    public abstract void onLongClick(View view);
}
