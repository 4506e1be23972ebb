/*
 * Row of icons, one per adapter page, kept in step with a ViewPager: it becomes the pager's
 * page-change listener, marks the current icon selected and passes every callback on to an
 * optional outside listener. setViewPager must come before setCurrentItem or notifyDataSetChanged,
 * since both read mViewPager.
 */
package com.telronex.dalink.common.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 图标页面指示器：每页一个图标（IconPagerAdapter.getIconResId），当前页的图标为选中状态
 */
public class IconPageIndicator extends LinearLayout implements PageIndicator {

    private ViewPager mViewPager;

    /**
     * Outside listener; needed because setViewPager replaces the pager's listener with this
     * indicator.
     */
    private ViewPager.OnPageChangeListener mListener;

    /**
     * Page whose icon is selected; kept across the rebuild in notifyDataSetChanged.
     */
    private int mSelectedIndex;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Passing the same pager again does nothing, so the icons are not rebuilt.
        if (mViewPager == view) {
            return;
        }
        mViewPager = view;
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // notifyDataSetChanged has just selected the old index; this then moves to
        // initialPosition.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mSelectedIndex = item;
        mViewPager.setCurrentItem(item);
        // Exactly one child is selected, the one at item; an item outside the range selects none.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        // Throws ClassCastException unless the pager's adapter implements IconPagerAdapter.
        IconPagerAdapter iconAdapter = (IconPagerAdapter) adapter;
        int count = iconAdapter.getCount();
        for (int i = 0; i < count; i++) {
            ImageView view = new ImageView(getContext());
            view.setImageResource(iconAdapter.getIconResId(i));
            addView(view);
        }
        // Clamps after the page count shrinks: index 3 with 2 pages becomes 1. With no pages it
        // becomes -1 and no icon is selected.
        if (mSelectedIndex >= count) {
            mSelectedIndex = count - 1;
        }
        setCurrentItem(mSelectedIndex);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Updates the icons for a swipe before the outside listener hears of it.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }
}
