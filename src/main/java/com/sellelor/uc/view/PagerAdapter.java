package com.sellelor.uc.view;

/**
 * VerticalViewPager 的页面适配器，即日历库的同名适配器。
 */
public abstract class PagerAdapter extends com.sellelor.calendar.PagerAdapter {
}
