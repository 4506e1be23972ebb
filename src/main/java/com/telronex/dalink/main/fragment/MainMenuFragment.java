/*
 * Builds the home menu screen: six buttons that open music, contacts, navigation, settings,
 * developer options and Bluetooth settings, plus a clock panel and a swipeable weather pager with
 * a three-day forecast strip. onInitView binds the views and fills the known navigation app list.
 * initWeatherData then uses the device language to show the weather pager, the Chinese clock with
 * an add-city prompt, or the English clock. The cached weather list is shared by the pager
 * adapter, the page-change listener and the forecast strip, which is redrawn for whichever city
 * page is selected. A time broadcast receiver, registered in onStart and removed in onStop,
 * redraws the clock text.
 */
package com.telronex.dalink.main.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telronex.dalink.common.bean.PackageItem;
import com.telronex.dalink.common.fragment.BaseFragment;
import com.telronex.dalink.common.util.PackageUtil;
import com.telronex.dalink.common.view.jazzyviewpager.JazzyViewPager;
import com.telronex.dalink.contacts.activity.ContactListDialerActivity;
import com.telronex.dalink.main.DALinkApplication;
import com.telronex.dalink.main.activity.SettingActivity;
import com.telronex.dalink.main.adapter.MainWeatherPagerAdapter;
import com.telronex.dalink.main.bean.MapBean;
import com.telronex.dalink.main.util.SharePreUtil;
import com.telronex.dalink.music.activity.MusicMainActivity;
import com.telronex.dalink.weather.activity.WeatherCityManagerActivity;
import com.velsanex.driver.weather.bean.WeatherResultBean;
import com.telronex.dalink.weather.util.CityUtil;
import com.telronex.dalink.weather.util.WeatherDataUtil;
import com.velsanex.driver.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainMenuFragment extends BaseFragment implements View.OnClickListener {

    private static String LOG_TAG = "MainMenuFragment";

    private ImageButton ibNavigation;
    private ImageButton ibContact;
    private ImageButton ibMusic;
    private ImageButton ibSetting;
    private ImageButton ibHome;
    private ImageButton ibExit;
    private JazzyViewPager mJazzy;
    /**
     * Created once in setupJazziness around the field's initial empty list; later city lists are
     * pushed into it with clear and setList.
     */
    private MainWeatherPagerAdapter viewPageradapter;

    private TextView timeTv, weekTv, dateTv;
    private LinearLayout addCityLayout, timeLayout, forecastLayout;
    private TextView engTimeTv, engWeekTv, engDateTv;
    private LinearLayout engTimeLayout, engDateLayout;
    /**
     * One weather result per city, with the index matching the pager page. initWeatherData
     * replaces it from the weather cache, and the page listener reads it to map a selected page to
     * a city.
     */
    private List<WeatherResultBean> cacheResults = new ArrayList<WeatherResultBean>();
    //第一行
    private ImageView wdgForeImg, wdgForeImg1, wdgForeImg2;
    private TextView wdgForeWeek, wdgForeWeek1, wdgForeWeek2;
    private TextView wdgForeTemp, wdgForeTemp1, wdgForeTemp2;
    /**
     * Static, so it lasts for the whole process rather than one fragment instance. Once it is
     * true, opentMap skips the installed-app scan and launches the saved package.
     */
    private static boolean isInitNavigation = false;

    /**
     * Known navigation apps in priority order, filled by initMapList; initNavigation saves the
     * first entry whose package is installed.
     */
    private List<MapBean> mapList = new ArrayList<MapBean>();


    /**
     * <p>
     * 初始化常用导航APP列表
     * </p>
     */
    private void initMapList() {

        // Order matters here: an earlier installed entry wins over any later one. A second
        // onInitView call would append the entries again, but first-match selection is not
        // affected by the repeats.
        mapList.add(new MapBean("百度地图", "com.baidu.BaiduMap"));//百度地图
        mapList.add(new MapBean("百度导航", "com.baidu.navi"));//百度导航
        mapList.add(new MapBean("高德导航", "com.autonavi.xmgd.navigator"));//高德导航
        mapList.add(new MapBean("高德地图", "com.autonavi.minimap"));//高德地图
        mapList.add(new MapBean("Google地图", "com.google.android.apps.maps"));//google
        mapList.add(new MapBean("搜狗地图", "com.sogou.map.android.maps"));//搜狗地图
        mapList.add(new MapBean("腾讯地图", "com.tencent.map"));//腾讯地图
        mapList.add(new MapBean("老虎地图", "com.tigerknows"));//老虎地图

        mapList.add(new MapBean("凯立德导航", "cld.navi.mainframe"));//凯立德导航
        mapList.add(new MapBean("图吧导航", "com.mapbar.android.mapbarmap"));//图吧导航
        mapList.add(new MapBean("图吧地图", "com.mapbar.android.mapbarmap1"));//图吧地图

        mapList.add(new MapBean("导航犬", "cn.com.tiros.android.navidog"));
        mapList.add(new MapBean("和地图", "com.autonavi.cmccmap"));//和地图
        mapList.add(new MapBean("天翼导航", "com.pdager"));//天翼导航
        mapList.add(new MapBean("图吧导航离线版", "com.mapbar.android.trybuynavi"));//图吧导航离线版
        mapList.add(new MapBean("飞路快导航", "com.raxtone.flynavi"));//飞路快导航
        mapList.add(new MapBean("高德导航公众版", "com.autonavi.xmgd.navigator4x"));//高德导航公众版
        mapList.add(new MapBean("凯立德手机导航", "cld.navi.cm"));//凯立德手机导航

        mapList.add(new MapBean("百度导航HD", "com.baidu.navi.hd"));//百度导航HD
        mapList.add(new MapBean("Sygic导航", "com.sygic.aura"));//Sygic导航
        mapList.add(new MapBean("Waze", "com.waze"));//Waze


    }

    /**
     * fragName is ignored; every call returns a fresh fragment with no arguments.
     */
    public static Fragment newInstance(String fragName) {
        return new MainMenuFragment();
    }

    @Override
    public int getContentView() {

        // This layout must contain every view id looked up below, or the casts and setters fail.
        return R.layout.main_menu_fragment;
    }

    @Override
    public void onInitView() {
        // initWeatherData sets visibility on the layouts bound by the two clock initialisers and
        // on the pager created here, so all three calls must run before it does.
        setupJazziness(JazzyViewPager.TransitionEffect.Standard);
        initEngTimeView();
        initDateTimeView();
        initMenuView();
        initWeatherItemView();
        // Needed before the first navigation click, because initNavigation scans this list.
        initMapList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the language code is compared, so every Chinese region variant takes the "zh"
        // branch.
        String language = Locale.getDefault().getLanguage();

        // In Chinese, weather is reloaded when the update flag is set or the cache holds more
        // cities than the pager shows (as on a start). The flag is then cleared, so later resumes
        // only refresh the clock. Other languages always reset the layout visibility and the
        // English clock.
        if (language.equals("zh")) {
            if (viewPageradapter != null && (SharePreUtil.isUpdateWeather() || viewPageradapter.getCount() < WeatherDataUtil.getCacheData().size())) {
                // Pushes the fresh cache into the adapter before the strip reads cacheResults, so
                // that index 0 is the first cached city.
                initWeatherData();
                if (cacheResults.size() > 0) {
                    WeatherResultBean mResult = cacheResults.get(0);
                    initWeatherItemData(mResult);
                }
                // Cleared so that later resumes skip the reload until something sets the flag
                // again.
                SharePreUtil.putUpdateWeather(false);
            } else {
                // Rebinds the Chinese clock views and rewrites the time, weekday and date text.
                initDateTimeView();
            }
        } else {
            // Outside Chinese this only switches the visible layouts; the loaded cache is not
            // pushed into the adapter.
            initWeatherData();
            initEngTimeView();
        }
    }

    /**
     * <p>
     * 设置动画
     * </p>
     *
     * @param effect 动画样式
     */
    private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
        // getView() must already be non-null here, which is why this runs from onInitView.
        mJazzy = (JazzyViewPager) getView().findViewById(R.id.jazzy_pager);
        mJazzy.setTransitionEffect(effect);
        viewPageradapter = new MainWeatherPagerAdapter(getActivity(), mJazzy, cacheResults);
        mJazzy.setAdapter(viewPageradapter);
        // ViewPager takes this gap between pages in pixels.
        mJazzy.setPageMargin(30);
        // Selecting a page redraws the forecast strip for that page's city.
        mJazzy.setOnPageChangeListener(new GuidePageChangeListener());
        mJazzy.setScanScroll(true);
    }

    /**
     * <p>
     * 判断天气数据是否为空，若为空设置显示为时间
     * </p>
     */
    private void initWeatherData() {
        // Replaces the field in every language, so the page listener always reads the latest
        // cache.
        cacheResults = WeatherDataUtil.getCacheData();
        String language = Locale.getDefault().getLanguage();
        if (language.equals("zh")) {
            // Chinese locale with cached cities: hide both clocks and the add-city prompt, then
            // show the pager and the forecast strip.
            if (cacheResults.size() > 0) {
                engTimeLayout.setVisibility(View.GONE);
                engDateLayout.setVisibility(View.GONE);
                addCityLayout.setVisibility(View.GONE);
                timeLayout.setVisibility(View.GONE);
                mJazzy.setVisibility(View.VISIBLE);
                forecastLayout.setVisibility(View.VISIBLE);
                viewPageradapter.clear();
                viewPageradapter.setList(cacheResults);
            } else {
                engTimeLayout.setVisibility(View.GONE);
                engDateLayout.setVisibility(View.GONE);
                addCityLayout.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.VISIBLE);
                mJazzy.setVisibility(View.GONE);
                forecastLayout.setVisibility(View.GONE);
            }
        } else {
            // Any other language shows only the English clock, whatever the cache holds.
            addCityLayout.setVisibility(View.GONE);
            timeLayout.setVisibility(View.GONE);
            mJazzy.setVisibility(View.GONE);
            forecastLayout.setVisibility(View.GONE);
            engTimeLayout.setVisibility(View.VISIBLE);
            engDateLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebinds its views on every call, which lets the minute receiver and onResume refresh the
     * text without other setup. It also binds forecastLayout and addCityLayout, which
     * initWeatherData depends on.
     */
    private void initDateTimeView() {

        String language = Locale.getDefault().getLanguage();
        forecastLayout = (LinearLayout) getView().findViewById(R.id.forecast);
        addCityLayout = (LinearLayout) getView().findViewById(R.id.add_layout);
        if (language.equals("zh")) {
            // The add-city prompt is clickable only in Chinese; onClick sends it to the city
            // manager.
            addCityLayout.setOnClickListener(this);
        }

        timeLayout = (LinearLayout) getView().findViewById(R.id.timelayout);
        timeTv = (TextView) getView().findViewById(R.id.timelayout_time);
        weekTv = (TextView) getView().findViewById(R.id.timelayout_week);
        dateTv = (TextView) getView().findViewById(R.id.timelayout_date);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR); //获取年
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Calendar numbers weekdays from 1 for Sunday to 7 for Saturday, which the string chain
        // below maps to localized names.
        int week = c.get(Calendar.DAY_OF_WEEK);
        String mWeek = String.valueOf(week);
        // Calendar.MONTH counts from 0, so January is read as 0 and shown as 1.
        month = month + 1;
        if ("1".equals(mWeek)) {
            mWeek = getString(R.string.sunday);
        } else if ("2".equals(mWeek)) {
            mWeek = getString(R.string.monday);
        } else if ("3".equals(mWeek)) {
            mWeek = getString(R.string.tuesday);
        } else if ("4".equals(mWeek)) {
            mWeek = getString(R.string.wednesday);
        } else if ("5".equals(mWeek)) {
            mWeek = getString(R.string.thursday);
        } else if ("6".equals(mWeek)) {
            mWeek = getString(R.string.friday);
        } else if ("7".equals(mWeek)) {
            mWeek = getString(R.string.saturday);
        }
        // Hour and minute are zero-padded by hand: hour 9 and minute 5 give "09 : 05", while hour
        // 14 and minute 30 give "14 : 30".
        if (minute < 10) {
            if (hour < 10) {
                timeTv.setText("0" + hour + " : 0" + minute);
            } else {
                timeTv.setText(hour + " : 0" + minute);
            }
        } else {
            if (hour < 10) {
                timeTv.setText("0" + hour + " : " + minute);
            } else {
                timeTv.setText(hour + " : " + minute);
            }
        }
        weekTv.setText(mWeek);
        // The date is written year-month-day with no padding, so month 3 and day 7 appear as "3"
        // and "7".
        dateTv.setText(year + "-" + month + "-" + day);
    }

    /**
     * <p>
     * 初始化英文activity时间布局
     * </p>
     */
    private void initEngTimeView() {
        // forecastLayout is bound here as well, so the English path has it even when the Chinese
        // clock path has not run.
        forecastLayout = (LinearLayout) getView().findViewById(R.id.forecast);

        engTimeLayout = (LinearLayout) getView().findViewById(R.id.eng_timelayout);
        engDateLayout = (LinearLayout) getView().findViewById(R.id.eng_datelayout);
        engTimeTv = (TextView) getView().findViewById(R.id.eng_timelayout_time);
        engWeekTv = (TextView) getView().findViewById(R.id.eng_datelayout_week);
        engDateTv = (TextView) getView().findViewById(R.id.eng_datelayout_date);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR); //获取年
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int week = c.get(Calendar.DAY_OF_WEEK);
        String mWeek = String.valueOf(week);
        month = month + 1;
        if ("1".equals(mWeek)) {
            mWeek = getString(R.string.sunday);
        } else if ("2".equals(mWeek)) {
            mWeek = getString(R.string.monday);
        } else if ("3".equals(mWeek)) {
            mWeek = getString(R.string.tuesday);
        } else if ("4".equals(mWeek)) {
            mWeek = getString(R.string.wednesday);
        } else if ("5".equals(mWeek)) {
            mWeek = getString(R.string.thursday);
        } else if ("6".equals(mWeek)) {
            mWeek = getString(R.string.friday);
        } else if ("7".equals(mWeek)) {
            mWeek = getString(R.string.saturday);
        }
        if (minute < 10) {
            if (hour < 10) {
                engTimeTv.setText("0" + hour + " : 0" + minute);
            } else {
                engTimeTv.setText(hour + " : 0" + minute);
            }
        } else {
            if (hour < 10) {
                engTimeTv.setText("0" + hour + " : " + minute);
            } else {
                engTimeTv.setText(hour + " : " + minute);
            }
        }
        engWeekTv.setText(mWeek);
        // The English layout orders the date day-month-year, also without padding.
        engDateTv.setText(day + "-" + month + "-" + year);
    }


    /**
     * All six buttons send their clicks to this fragment's onClick, which dispatches on the view
     * id.
     */
    private void initMenuView() {

        ibMusic = (ImageButton) getView().findViewById(R.id.rl_music);
        ibMusic.setOnClickListener(this);

        ibNavigation = (ImageButton) getView().findViewById(R.id.rl_navigation);
        ibNavigation.setOnClickListener(this);

        ibContact = (ImageButton) getView().findViewById(R.id.rl_contacts);
        ibContact.setOnClickListener(this);

        ibSetting = (ImageButton) getView().findViewById(R.id.rl_settings);
        ibSetting.setOnClickListener(this);

        ibHome = (ImageButton) getView().findViewById(R.id.rl_home);
        ibHome.setOnClickListener(this);

        ibExit = (ImageButton) getView().findViewById(R.id.rl_exit);
        ibExit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The add_layout case can only be reached in Chinese, because only then is this listener
        // attached to it.
        switch (v.getId()) {
            case R.id.rl_music:
                Intent music = new Intent(getActivity(), MusicMainActivity.class);
                getActivity().startActivity(music);
                break;
            case R.id.rl_contacts:
                Intent phone = new Intent(getActivity(), ContactListDialerActivity.class);
                startActivity(phone);
                break;
            case R.id.rl_navigation:
                // The analytics event is logged before the launch, so it counts presses even when
                // no app opens.
                MobclickAgent.onEvent(getActivity(), "Navigation");
                opentMap();
                break;
            case R.id.rl_settings:
                Intent setI = new Intent(getActivity(), SettingActivity.class);
                startActivity(setI);
                break;
            case R.id.rl_home:
                MobclickAgent.onEvent(getActivity(), "Develo");
                // Aims an explicit component at the developer settings screen; when startActivity
                // throws, the catch falls back to the general settings screen, and a second
                // failure is only logged.
                try {
                    Intent intent = new Intent("/");
                    ComponentName cm = new ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings");
                    intent.setComponent(cm);
                    // This action replaces the one given to the constructor, so only the component
                    // and the view action take part in resolution.
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 开发者选项打不开时退回系统设置
                    try {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    } catch (Exception el) {
                        el.printStackTrace();
                    }
                }

                break;
            // Despite the button's id, this case opens the system Bluetooth settings.
            case R.id.rl_exit:

                MobclickAgent.onEvent(getActivity(), "Bluetooth");
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                break;
            case R.id.add_layout:
                Intent i = new Intent(getActivity(), WeatherCityManagerActivity.class);
                startActivity(i);
                break;
        }
    }

    /**
     * <p>
     * 初始化天气小布局
     * </p>
     */
    private void initWeatherItemView() {

        // Three forecast slots, each made of an icon, a date and a temperature view;
        // initWeatherItemData fills slot n from forecast entry n+1.
        wdgForeImg = (ImageView) getView().findViewById(R.id.wdg_fore_img);
        wdgForeImg1 = (ImageView) getView().findViewById(R.id.wdg_fore_img1);
        wdgForeImg2 = (ImageView) getView().findViewById(R.id.wdg_fore_img2);

        wdgForeWeek = (TextView) getView().findViewById(R.id.wdg_fore_week);
        wdgForeWeek1 = (TextView) getView().findViewById(R.id.wdg_fore_week1);
        wdgForeWeek2 = (TextView) getView().findViewById(R.id.wdg_fore_week2);


        wdgForeTemp = (TextView) getView().findViewById(R.id.wdg_fore_temp);
        wdgForeTemp1 = (TextView) getView().findViewById(R.id.wdg_fore_temp1);
        wdgForeTemp2 = (TextView) getView().findViewById(R.id.wdg_fore_temp2);

    }

    /**
     * <p>
     * 初始化天气数据
     * </p>
     *
     * @param resultBean
     */
    private void initWeatherItemData(WeatherResultBean resultBean) {
        // The slots show the three days after today; a shorter forecast leaves them as they are.
        if (resultBean.getWeather_data().size() < 4) {
            return;
        }

        // Entries 1 to 3 map to slots 0 to 2, and entry 0 is never shown in the strip.
        wdgForeWeek.setText(resultBean.getWeather_data().get(1).getDate());
        // The icon is loaded from the entry's day picture URL through the application's shared
        // bitmap utility.
        DALinkApplication.getmInstance().getBitmapUtils().display(wdgForeImg, resultBean.getWeather_data().get(1).getDayPictureUrl());
        wdgForeTemp.setText(resultBean.getWeather_data().get(1).getTemperature());

        //带星期的日期
        wdgForeWeek1.setText(resultBean.getWeather_data().get(2).getDate());
        //天气图标
        DALinkApplication.getmInstance().getBitmapUtils().display(wdgForeImg1, resultBean.getWeather_data().get(2).getDayPictureUrl());
        //天气温度
        wdgForeTemp1.setText(resultBean.getWeather_data().get(2).getTemperature());

        wdgForeWeek2.setText(resultBean.getWeather_data().get(3).getDate());
        //天气图标
        DALinkApplication.getmInstance().getBitmapUtils().display(wdgForeImg2, resultBean.getWeather_data().get(3).getDayPictureUrl());
        //天气温度
        wdgForeTemp2.setText(resultBean.getWeather_data().get(3).getTemperature());

    }


    /**
     * Only page selection matters here; the scroll callbacks are left empty.
     */
    private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // A position outside cacheResults is ignored. For example, with two cities, selecting
            // page 1 redraws the strip from cacheResults.get(1), while a page 2 would change
            // nothing.
            if (position >= 0 && position < cacheResults.size()) {
                if (cacheResults.size() > 0) {

                    WeatherResultBean resultBean = cacheResults.get(position);
                    initWeatherItemData(resultBean);
                }
            }
        }
    }

    /**
     * Chooses how the navigation button launches. In Chinese with the system-select flag on, it
     * uses the saved package after a one-time scan. In other languages with that flag on, it sends
     * a generic map intent. With the flag off, it launches the user's saved package directly.
     */
    private void opentMap() {

        CityUtil.getLocationCityName();
        CityUtil.getLocationLatitude();
        CityUtil.getLocationLongitude();
        // A geo: URI with a view action lets the system offer any app that handles map locations.
        String uriStr = "geo:0,0";
        String language = Locale.getDefault().getLanguage();
        if (SharePreUtil.isSystemSelectOpenMap()) {// 系统默认定义导航
            //首次启动选择默认启动的导航。
            if (language.equals("zh")) {
                // The first call in a process saves the first installed known app. If none is
                // found, the saved package stays as it was, and startOpenMapApp reports a failure
                // with its toast.
                if (!isInitNavigation) {
                    initNavigation();// 初始化常用导航
                }
                startOpenMapApp(SharePreUtil.getStartMapPkg());//选中配置文件中设定的导航启动
            } else {
                try {
                    // If no installed app handles the geo intent, startActivity throws, and the
                    // toast reports that nothing was found.
                    Uri mUri = Uri.parse(uriStr);
                    Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Not Found", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // The saved package is launched without checking it against the known list.
            startOpenMapApp(SharePreUtil.getStartMapPkg());
            Log.d(LOG_TAG, "----打开自定义导航软件列表----");
        }
    }

    /**
     * <p>
     * 启动第三方导航 client
     * </p>
     *
     * @param packageName
     */
    private void startOpenMapApp(String packageName) {
        try {
            // Any exception while resolving or starting the package, such as an app that is not
            // installed, ends in the not-installed toast instead of a crash.
            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.mainmenu_fragment_noinstall, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * <p>
     * 获取已安装导航并设置现在的默认导航
     * </p>
     */
    private void initNavigation() {

        // Returns installed known apps in mapList order, so index 0 is the highest-priority
        // installed one.
        List<PackageItem> initList = getInstallMapApp();
        // Set even when nothing is found, so the scan runs once per process and an app installed
        // later is not picked up by this path.
        isInitNavigation = true;
        if (initList.isEmpty()) {
            Log.d(LOG_TAG, "未发现常用导航");
        } else {
            SharePreUtil.putStartMapPkg(initList.get(0).getPackageName());
        }
    }

    /**
     * Checks each mapList package and keeps the installed ones in list order; the result is empty
     * when none are installed.
     */
    private List<PackageItem> getInstallMapApp() {
        List<PackageItem> installMapApp = new ArrayList<PackageItem>();
        PackageItem packageInfo;
        for (MapBean mapBean : mapList) {
            if (PackageUtil.isAppInstalled(mapBean.getPakegeName())) {
                packageInfo = PackageUtil.getPackageInfoByPackageName(mapBean.getPakegeName());
                installMapApp.add(packageInfo);
            }
        }
        return installMapApp;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration here pairs with unregistration in onStop; the receiver must be registered
        // before it is unregistered.
        IntentFilter mTimeFilter = new IntentFilter();
        // TIME_TICK arrives each minute, and TIME_CHANGED arrives when the clock is set, so both
        // keep the displayed time current.
        mTimeFilter.addAction(Intent.ACTION_TIME_TICK);
        mTimeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        getActivity().registerReceiver(timeReceiver, mTimeFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the onStart registration so the receiver does not outlive the visible fragment.
        getActivity().unregisterReceiver(timeReceiver);
        Log.d("timeReceiver", "----- timeReceiver unregister------");
    }

    /**
     * 广播接收
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        // The language is read once, when the receiver is created, not on each broadcast.
        String language = Locale.getDefault().getLanguage();

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver redraws whichever clock the captured language selects, rewriting only
            // the text and not the layout visibility.
            if (language.equals("zh")) {
                initDateTimeView();
            } else {
                initEngTimeView();
            }
        }
    };


}
