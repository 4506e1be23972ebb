/*
 * Supplies the two main pages and one indicator icon per page; any position other than 0 gives
 * SecondaryMenuFragment.
 */
package com.velsanex.driver.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telronex.dalink.common.viewpagerindicator.IconPagerAdapter;
import com.telronex.dalink.main.fragment.MainMenuFragment;
import com.telronex.dalink.main.fragment.SecondaryMenuFragment;
import com.velsanex.driver.R;

/**
 * 主界面两页：第 0 页为主菜单，第 1 页为常用应用
 */
public class MainPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter
{
    public MainPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public Fragment getItem(int position)
    {
        // FragmentPagerAdapter calls getItem only when no fragment with the page's tag exists, so
        // a new instance is made once per page, not on every swipe.
        if (position == 0)
            return new MainMenuFragment();
        return new SecondaryMenuFragment();
    }

    /**
     * FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + this id.
     */
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getIconResId(int index)
    {
        // Both pages share one selector; the indicator's selected state picks its look.
        return R.drawable.selector_main_indicator;
    }

    @Override
    public int getCount()
    {
        // Fixed at 2; both the pages and the indicator icons follow this count.
        return 2;
    }
}
