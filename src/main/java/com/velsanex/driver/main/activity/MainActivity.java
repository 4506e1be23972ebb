/*
 * Hosts the main screen, a pager of fragments with an icon indicator, and ties several
 * process-wide resources to this activity's lifetime. onCreate reads the screen size into static
 * fields, configures and starts the shared location client, registers a receiver for a disconnect
 * broadcast and takes a dim-screen wake lock. onDestroy undoes the receiver and the wake lock,
 * resets a stored position, and then either stops the music service or ends the whole process,
 * depending on stopMusicOnExit. The Back key shows an exit dialog unless the fragment on page 1
 * claims it. The location client is started in onStart and stopped in onStop.
 */
package com.velsanex.driver.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.telronex.dalink.common.activity.BaseFragmentActivity;
import com.telronex.dalink.common.view.jazzyviewpager.JazzyViewPager;
import com.telronex.dalink.common.viewpagerindicator.IconPageIndicator;
import com.telronex.dalink.main.DALinkApplication;
import com.telronex.dalink.main.fragment.SecondaryMenuFragment;
import com.telronex.dalink.main.util.SharePreUtil;
import com.velsanex.driver.R;
import com.velsanex.driver.main.adapter.MainPagerAdapter;
import com.velsanex.driver.main.dialog.ExitDialog;
import com.velsanex.driver.music.service.MusicService;
import com.umeng.analytics.MobclickAgent;

/**
 * 主界面管理类
 * 
 */
public class MainActivity extends BaseFragmentActivity
{
    /**
     * These defaults of 480 by 800 are what getScreenWidth and getScreenHeight return until
     * readScreenSize runs in onCreate.
     */
    private static int screenWidth = 480;

    private static int screenHeight = 800;// 屏幕尺寸

    public static int getScreenHeight()
    {
        return screenHeight;
    }

    public static int getScreenWidth()
    {
        return screenWidth;
    }

    /**
     * Other code can set this before the activity is destroyed to choose which branch onDestroy
     * takes.
     */
    public static Boolean stopMusicOnExit = false; // 为true时退出只停止音乐服务，为false时直接结束进程

    private BackHandler backHandler;

    private WakeLock wakeLock;

    /**
     * Passing true always creates and acquires a new lock and overwrites the field. Passing false
     * releases the current lock only if it is still held, so calls are meant to come in the pairs
     * made in onCreate and onDestroy.
     */
    @SuppressWarnings("deprecation")
    private void setWakeLockHeld(boolean wakeLockHeld)
    {
        if (wakeLockHeld)
        {
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK, "PhoneLink");
            wakeLock.acquire();
        }
        else if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }

    /**
     * Builds the tag format FragmentPagerAdapter gives to its fragments, so the lookup returns the
     * fragment for page index 1 if it has been created. If it is missing, the lookup gives null,
     * instanceof fails and Back is allowed.
     */
    private boolean isBackAllowed()
    {
        SecondaryMenuFragment frg = (SecondaryMenuFragment) getSupportFragmentManager()
                .findFragmentByTag(
                        "android:switcher:" + pager.getId() + ":"
                                + pagerAdapter.getItemId(1));

        if (frg instanceof BackHandler)
        {
            backHandler = frg;
            return backHandler.canHandleBack();
        }
        return true;
    }

    /**
     * Implemented by a page fragment that wants a say in Back handling. Returning false from
     * canHandleBack stops the exit dialog from appearing.
     */
    public interface BackHandler
    {
        public boolean canHandleBack();
    }

    private void readScreenSize()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    // ///////////////////////////////////////////////
    // 百度定位

    private LocationClient locationClient;
    private LocationMode mLocationMode = LocationMode.Hight_Accuracy;
    private String coordType = "gcj02";

    /**
     * A scan span of 3600000 ms asks for a fix once an hour, with GPS enabled, high accuracy mode,
     * gcj02 coordinates and address lookup.
     */
    private void setupLocation()
    {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setLocationMode(mLocationMode);
        option.setCoorType(coordType);
        option.setScanSpan(3600000);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
    }

    // ///////////////////////////////////////////////////////

    private ViewPager pager;

    private MainPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        MobclickAgent.enableEncrypt(true);
        setContentView(R.layout.viewpage_fragment_layout);
       
        // 读取屏幕分辨率
        readScreenSize();
    

        // Marks in shared preferences that the main screen has been created, for code that reads
        // that flag.
        SharePreUtil.setMainCreated(true);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pager = (JazzyViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        IconPageIndicator indicator = (IconPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        DALinkApplication application = (DALinkApplication) getApplication();
        locationClient = application.locationClient;
        setupLocation();
        // Started here and again in onStart, stopped in onStop. The client comes from the
        // application, so both activities configure the same instance.
        locationClient.start();
        // Any broadcast with this action sends the user to the home screen through homeReceiver.
        // The matching unregister is in onDestroy.
        IntentFilter filter = new IntentFilter("com.velsanex.phonelinkserver.action.msg_disconnect");
        registerReceiver(homeReceiver, filter);
        setWakeLockHeld(true);
        
        // The density and dpi values are only logged and are not used anywhere below.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.e("MainActivity", "density =="+dm.density);
        
        float fx = getResources().getDisplayMetrics().xdpi;
        float fy = getResources().getDisplayMetrics().ydpi;
        Log.e("MainActivity", "xdpi is "+ fx);
        Log.e("MainActivity", "ydpi is "+ fy);
    }

    
  
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(homeReceiver);
        setWakeLockHeld(false);
        // Resets the stored "position" to 0, so the next launch begins from that value.
        SharePreUtil.getInstance().putInt("position", 0);
        // System.exit ends the process at once, so the log line below runs only in the branch
        // where the music service is stopped.
        if (stopMusicOnExit)
            stopService(new Intent(getApplicationContext(), MusicService.class));
        else
            System.exit(0);
        Log.d("MainActivity", "执行MainActivity的onDestroy");
    }

    private final BroadcastReceiver homeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            // FLAG_ACTIVITY_NEW_TASK starts the launcher as its own task, which backgrounds this
            // app without finishing it.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(homeIntent);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returns false for every key without calling super. The Back key only opens ExitDialog,
        // and only when isBackAllowed returns true.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (isBackAllowed())
            {
                ExitDialog d = new ExitDialog();
                d.show(getSupportFragmentManager(), "dialog");
            }
        }
        return false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Records a "MainMenu" analytics event every time the activity resumes.
        MobclickAgent.onEvent(getApplicationContext(), "MainMenu");
        // The pager is rebuilt only when SharePreUtil.isUpdateWeather() is set. The null check
        // covers a resume without a finished onCreate.
        if (pagerAdapter!=null&&SharePreUtil.isUpdateWeather()){
            pagerAdapter.notifyDataSetChanged();
        }
      }

    @Override
    protected void onStart()
    {
        super.onStart();
        locationClient.start();
    }

	@Override  
    protected void onStop() {  
        locationClient.stop();  
        super.onStop();  
    } 
}
