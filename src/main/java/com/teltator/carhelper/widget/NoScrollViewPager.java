/*
 * A ViewPager whose swiping and page-change animation can each be turned off. When canScroll is
 * false, both touch hooks return false, so the pager neither intercepts nor consumes gestures and
 * its children still get them. setCurrentItem(int) always goes through the two-argument form with
 * hasScrollAnim.
 */
package com.teltator.carhelper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可关闭左右滑动和切换动画的 ViewPager
 */
public class NoScrollViewPager extends ViewPager {

    private boolean canScroll = true;
    private boolean hasScrollAnim = true;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setHasScrollAnim(boolean hasScrollAnim) {
        this.hasScrollAnim = hasScrollAnim;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, hasScrollAnim);
    }
}
