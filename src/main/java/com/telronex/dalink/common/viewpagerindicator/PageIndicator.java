/*
 * Contract for an indicator bound to a ViewPager: it receives page-change callbacks, can be
 * attached with a start page, and forwards events to another listener.
 */
package com.telronex.dalink.common.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	


	public void setViewPager(ViewPager view);


	public void setViewPager(ViewPager view, int initialPosition);


	public void setCurrentItem(int item);


	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);


	public void notifyDataSetChanged();

}
