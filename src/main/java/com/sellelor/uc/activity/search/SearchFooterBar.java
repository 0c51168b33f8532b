/*
 * Search-list footer inflated from a layout with three alternative areas: a keyword prompt, a
 * loading indicator and a load-more link. Each show method makes exactly one area visible, hides
 * the other two and sets whether the bar reacts to clicks. The loading image's background is
 * started and stopped as a frame animation separately from these visibility changes.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.R;

public class SearchFooterBar extends LinearLayout {

  private static final String TAG = "SearchFooterBar";

  private View promptArea;

  private View loadingArea;

  private View clickMoreArea;

  private TextView promptKeywordTV;

  private ImageView loadingBar;

  private TextView clickMoreTV;

  public SearchFooterBar(Context context) {
    this(context, null);
  }

  public SearchFooterBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SearchFooterBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Attaching to this LinearLayout puts the layout's children under it. init must run afterwards
    // so that findViewById can find them.
    LayoutInflater.from(context).inflate(R.layout.addressbook_search_server, this, true);
    init();
  }

  private void init() {
    promptArea = findViewById(R.id.search_prompt);
    loadingArea = findViewById(R.id.search_ing);
    clickMoreArea = findViewById(R.id.click_loadmore);

    promptKeywordTV = (TextView) findViewById(R.id.keyword_tv);
    loadingBar = (ImageView) findViewById(R.id.loadProgressBar);
    clickMoreTV = (TextView) findViewById(R.id.load_desc);
  }

  public void showPromptBar() {
    promptArea.setVisibility(View.VISIBLE);
    loadingArea.setVisibility(View.GONE);
    clickMoreArea.setVisibility(View.GONE);
    setClickable(true);
  }

  public void showLoadingBar() {
    promptArea.setVisibility(View.GONE);
    loadingArea.setVisibility(View.VISIBLE);
    clickMoreArea.setVisibility(View.GONE);
    // Clicks are disabled only in the loading state. The prompt and load-more states enable them
    // again.
    setClickable(false);
  }

  public void showClickMoreBar() {
    promptArea.setVisibility(View.GONE);
    loadingArea.setVisibility(View.GONE);
    clickMoreArea.setVisibility(View.VISIBLE);
    setClickable(true);
  }

  public void setPromptKeywordText(CharSequence s) {
    promptKeywordTV.setText(s);
  }

  public void setClickMoreText(CharSequence s) {
    clickMoreTV.setText(s);
  }

  /**
   * These checks read the current visibility, so callers can tell which of the three states the
   * bar is in.
   */
  public boolean isPromptBarVisible() {
    return promptArea.getVisibility() == View.VISIBLE;
  }

  public boolean isLoadingBarVisible() {
    return loadingArea.getVisibility() == View.VISIBLE;
  }

  public boolean isClickMoreBarVisible() {
    return clickMoreArea.getVisibility() == View.VISIBLE;
  }

  public void startLoadingAnim() {
    ((AnimationDrawable) loadingBar.getBackground()).start();
  }

  public void stopLoadingAnim() {
    ((AnimationDrawable) loadingBar.getBackground()).stop();
  }
}
