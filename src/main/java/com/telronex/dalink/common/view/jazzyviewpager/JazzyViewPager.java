/*
 * ViewPager that can turn off finger swiping and, in CubeOut mode, turns the two visible pages
 * like faces of a cube while scrolling. Pages are found through the objects registered per
 * position with setObjectForPosition, matched against the pager's children by the adapter's
 * isViewFromObject. The rotation is set in onPageScrolled before ViewPager's own handling runs.
 */
package com.telronex.dalink.common.view.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

/**
 * 带切换动画的 ViewPager：Standard 为普通滑动，CubeOut 为立方体外翻
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard, CubeOut
    }

    private TransitionEffect mEffect = TransitionEffect.Standard;

    /**
     * When false, both touch handlers return false, so a finger cannot change page.
     */
    private boolean mScanScroll = true;

    /**
     * Position to page object; a page never registered here gets no cube rotation.
     */
    private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        mEffect = effect;
    }

    /**
     * 是否允许手指滑动翻页
     */
    public void setScanScroll(boolean scanScroll) {
        mScanScroll = scanScroll;
    }

    public void setObjectForPosition(Object object, int position) {
        mObjs.put(position, object);
    }

    public View findViewFromObject(int position) {
        Object o = mObjs.get(position);
        if (o == null || getAdapter() == null) {
            return null;
        }
        // Linear scan of the attached children; a page that is not attached gives null.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (getAdapter().isViewFromObject(v, o)) {
                return v;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mScanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScanScroll && super.onTouchEvent(ev);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        // offset runs from 0 to 1 as the page at position moves left. At 0.25 the left page turns
        // -22.5 degrees about its right edge and the right page 67.5 degrees about its left edge,
        // so their edges meet; at 0 the right page stands at 90 degrees.
        if (mEffect == TransitionEffect.CubeOut) {
            View left = findViewFromObject(position);
            View right = findViewFromObject(position + 1);
            if (left != null) {
                left.setPivotX(left.getMeasuredWidth());
                left.setPivotY(left.getMeasuredHeight() * 0.5f);
                left.setRotationY(-90.0f * offset);
            }
            if (right != null) {
                right.setPivotX(0);
                right.setPivotY(right.getMeasuredHeight() * 0.5f);
                right.setRotationY(90.0f * (1 - offset));
            }
        }
        super.onPageScrolled(position, offset, offsetPixels);
    }
}
