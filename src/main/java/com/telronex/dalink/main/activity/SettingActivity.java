/*
 * Settings screen with three rows: navigation, theme download and app version. The "settings"
 * preferences are opened in onCreate and handed to the adapter. Tapping row 0 opens a MapDialog.
 * Tapping row 1 checks whether a given package is installed, and then either shows a toast or
 * offers to open a download link. Row 2 has no tap action. The back button finishes the screen,
 * the home button starts MainActivity, and onResume records the analytics event "Config".
 */
package com.telronex.dalink.main.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.telronex.dalink.common.activity.BaseActivity;
import com.telronex.dalink.common.util.PackageUtil;
import com.telronex.dalink.main.adapter.SettingAdapter;
import com.telronex.dalink.main.bean.SettingBean;
import com.telronex.dalink.main.view.MapDialog;
import com.velsanex.driver.main.activity.MainActivity;
import com.velsanex.driver.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 软件设置
 */
public class SettingActivity extends BaseActivity implements OnClickListener {

	/**
	 * Keys under which boolean settings are stored in the "settings" preferences.
	 */
	public static final String LANDSCAPE = "landscape";         //是否启动横屏，true为横屏
	public static final String POWER_SAVE_MODE = "power_save_mode";  //是否启动省电模式，true为启动省电模式
	public static final String AUTO_START = "auto_start";       //是否打开程序自动启动精简模式
	
	public SharedPreferences preferences;
	
	private ListView listView;
	private List<SettingBean> listData = new ArrayList<SettingBean>();
	private SettingAdapter mAdapter;
	private ImageButton backBtn;
	private ImageButton homeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		// This must come before initView, because initView passes preferences to the adapter and
		// would otherwise pass null.
		preferences = getSharedPreferences("settings", MODE_PRIVATE);
		
	    initImageButton();
		initView();
	}

	@Override
	protected void onResume() {
	    // 友盟统计
	    super.onResume();
	    MobclickAgent.onEvent(getApplicationContext(), "Config");
    }
	/**
	 * The order of adding sets the click positions: 0 is navigation, 1 is theme and 2 is version.
	 * The listener tests positions 0 and 1, so reordering these lines changes what each row does.
	 */
	private void initListData() {
		if (listData != null){
			listData.add(initSettingBean(getString(R.string.setting_navigation_title), getString(R.string.setting_navigation_detail)));
			listData.add(initSettingBean(getString(R.string.setting_download_theme), getString(R.string.setting_theme_info)));
			listData.add(initSettingBean(getString(R.string.setting_version), getVersionName(this)));
		}
	}

    //用于初始化SettingBean的类，Title和describe的传入参数均为字符串
	private SettingBean initSettingBean(String title,String describe){
		SettingBean settingBean = new SettingBean();
		settingBean.setTitle(title);
		settingBean.setDescribe(describe);
		return settingBean;
	}
	
    /**
     * 初始化设置View组件
     */
	private void initView() {
		initListData();

		listView = (ListView) findViewById(R.id.listview);
		//初始化Adapter
		mAdapter = new SettingAdapter(this, listData, preferences);
		listView.setAdapter(mAdapter);
		
        //对ListView 项设置监听器

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The adapter records the tapped position as the selected item before any action
				// runs.
				SettingAdapter adapter = (SettingAdapter) parent.getAdapter();
				// 跟新SelectedItem
				adapter.setSelectedItem(position);
				
				//看点击位置
				//弹出Dialog
				if (position == 0) {
					// The dialog is centred horizontally, uses the popup animation and closes on a
					// touch outside it.
					MapDialog dialog = new MapDialog(getActivity(), R.style.dialog);
					Window window = dialog.getWindow();
					window.setGravity(Gravity.CENTER_HORIZONTAL);
					window.setWindowAnimations(R.style.popup_window_style);
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}else if (1 == position) {
					// If the package is already installed, only a toast is shown; otherwise a
					// dialog asks whether to download it.
					if(PackageUtil.isAppInstalled("com.sonyericsson.home")){
						showShortToast(R.string.setting_theme_installed);
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
						builder.setTitle(R.string.setting_dial_theme);
						builder.setMessage(R.string.setting_dial_download);
						// The positive slot carries the cancel label and only dismisses the
						// dialog; the confirm label and the download action sit in the negative
						// slot below.
						builder.setPositiveButton(R.string.setting_dial_cancel,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (dialog != null)
									dialog.dismiss();
							}
						});
						builder.setNegativeButton(R.string.setting_dial_confirm, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(); 
								// ACTION_VIEW with an https URI hands the download to whichever app
								// handles web links.
								intent.setAction(Intent.ACTION_VIEW);     
								Uri content_url = Uri.parse("https://www.apk.anzhi.com/apk/201210/21/com.sonyericsson.home_13338900_0.apk");    
								intent.setData(content_url);  
								startActivity(intent);  
							}
						});
						builder.create();
						// show() builds the dialog from the builder and displays it.
						builder.show();
					}
				}				
			}
		});
	}
	
	// 初始化后退和主页按钮
	private void initImageButton() {
		// Both buttons send clicks to this activity's onClick, which tells them apart by view id.
		homeBtn = (ImageButton) findViewById(R.id.home);
		homeBtn.setOnClickListener(this);
		backBtn = (ImageButton) findViewById(R.id.back);
		backBtn.setOnClickListener(this);
    }

	// 动态获取当前应用版本号
	public String getVersionName(Context context) {
		// A versionName of "2.3", for example, gives "V2.3"; if the package lookup throws, the
		// result falls back to "V1.0".
		String versionName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo;
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = "V" + packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = "V" + "1.0";
		}

		return versionName;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 后退
		case R.id.back:
			finish();
			break;
		case R.id.home:
			// Home starts MainActivity without finishing this screen, so the settings screen stays
			// on the back stack.
			Intent intent = new Intent(SettingActivity.this, MainActivity.class);
			startActivity(intent);
			break;
		default:
			break;
			
		}
	}
}
