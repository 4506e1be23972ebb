/*
 * Builds a swipeable three-page introduction from splash drawables, with a row of indicator dots
 * beneath the pager. onCreate binds the views, builds the page and dot lists, then attaches the
 * adapter and a page listener. The listener keeps exactly one dot selected and shows the start
 * area only on the last page. Pressing the start button opens WarnActivity and removes this screen
 * from the back stack.
 */
package com.velsanex.driver.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telronex.dalink.common.activity.BaseActivity;
import com.velsanex.driver.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity
{   
    private ViewPager pager;

    private List<View> pageViews; // 引导页面的数组列表

    private LinearLayout pageIndicator; // 页面进度指示器

    private View startLayout;

    private Button startButton; // 开始按钮

    /**
     * Each drawable id yields one page view with that image as background, and the dot count is
     * taken from the same array, so pages and dots always match. The pageIndicator field must
     * already be bound before this runs.
     */
    private void initPages() // 初始化引导页面
    {
        pageViews = new ArrayList<View>();
        int startIds[] =
        { R.drawable.bg_splash_01, R.drawable.bg_splash_02, R.drawable.bg_splash_03 };
        for (int i = 0; i < startIds.length; i++)
        {
            pageViews.add(createPageView(startIds[i]));
        }
        // With three ids this adds three dots, which are children 0 to 2 of pageIndicator and line
        // up one to one with pager positions 0 to 2.
        addIndicators(startIds.length);
    }

    private void addIndicators(int count) // 添加页面指示器
    {
        for (int i = 0; i < count; i++)
        {
            pageIndicator.addView(createIndicatorDot());
        }
        // The pager opens on page 0 and onPageSelected is not called for the initial page, so the
        // first dot is selected by hand here. An empty id array would leave no child 0 to select.
        pageIndicator.getChildAt(0).setSelected(true);
    }

    private View createIndicatorDot() // 生成指示器小圆圈
    {
        // Inflating with a null parent drops the layout params from the XML root; the LinearLayout
        // then applies its own defaults when the dot is added.
        return LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.layout_dot, null);
    }

    private View createPageView(int resourceId) // 生成引导页面
    {
        View view = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.guide_item, null);
        view.setBackgroundResource(resourceId);
        return view;
    }

    /**
     * Finishing after startActivity means Back from WarnActivity does not come back to the guide.
     */
    private void goToWarn() // 进入Warn Activity
    {
        Intent intent = new Intent(GuideActivity.this, WarnActivity.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requesting no title must happen before setContentView, or the window rejects the feature
        // request, which is why both window calls come before the layout is set.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_activity);

        // 响应控件
        pager = (ViewPager) findViewById(R.id.viewpager);
        pageIndicator = (LinearLayout) findViewById(R.id.page_indicator);
        startLayout = findViewById(R.id.start_layout);
        startButton = (Button) findViewById(R.id.start_button);

        // 初始化引导页面
        initPages();
        // The adapter holds the same list built in initPages, so it shows the existing views and
        // never creates new ones.
        pager.setAdapter(new PageViewAdapter(pageViews));

        // 引导页面滑动事件监听
        OnPageChangeListener onPageChangeListener = new OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Only the dot at the new position is selected; for example, position 1 out of 3
                // selects child 1 and clears children 0 and 2.
                for (int i = 0; i < pageIndicator.getChildCount(); i++)
                {
                    if (i == position)
                    {
                        pageIndicator.getChildAt(i).setSelected(true);
                    }
                    else
                    {
                        pageIndicator.getChildAt(i).setSelected(false);
                    }
                }
                // The last page is getChildCount() - 1, so with three dots only position 2 shows
                // the start layout, and swiping back to 0 or 1 hides it again.
                if (position == pageIndicator.getChildCount() - 1)
                {
                    startLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    startLayout.setVisibility(View.GONE);
                }
            }
        };
        pager.setOnPageChangeListener(onPageChangeListener);

        // 响应开始按钮
        startButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goToWarn();
            }
        });
    }

    /**
     * Serves the prebuilt page views by index; the page object returned for each position is the
     * view itself.
     */
    class PageViewAdapter extends PagerAdapter // 适配器
    {
        private List<View> views;

        public PageViewAdapter(List<View> views) // 构造函数
        {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes the cached view from the container when the pager drops a page. The view
            // stays in the list, so instantiateItem can add it again later.
            container.removeView(views.get(position));
        }

        @Override
        public int getCount()
        {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Adds the stored view for this position and returns that same instance as the page
            // key.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // A plain identity check works because instantiateItem returns the view itself as the
            // key.
            return view == object;
        }

    }
}// end class
