/*
 * A GridView with a transparent selector, so presses show no highlight, that measures itself tall
 * enough to show every row instead of scrolling.
 */
package com.telronex.dalink.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class CustomGridView extends GridView {

	public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	public CustomGridView(Context context) {
		super(context);
		this.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits the 30-bit size field of a MeasureSpec, and AT_MOST lets the
		// grid take all the height its rows need.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
