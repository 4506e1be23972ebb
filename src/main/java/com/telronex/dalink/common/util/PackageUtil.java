/*
 * Keeps a persistent list of chosen launcher activities in a private SharedPreferences file and
 * builds display items for them from the PackageManager. The ACTIVITY_NAMES key holds every chosen
 * activity name, each followed by ';', and each activity name is also a key whose value is its
 * package name; putActivityNames and deleteActivityName keep both in step.
 * getSelectedActivityItemList resolves the stored names back to items and drops any whose activity
 * no longer resolves. getAllAppInfo lists the launcher activities not yet chosen, and package
 * lookups and an install check are also offered.
 */
package com.telronex.dalink.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.telronex.dalink.common.bean.PackageItem;
import com.telronex.dalink.main.DALinkApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackageUtil {
	public static final String ACTIVITY_NAMES = "activity_names";
	public static final String PACKAGE_NAMES = "package_names";
	
	public static final String PACKAGE_SHARED = "package_shared";
	/**
	 * Created when the class is first loaded, so DALinkApplication.getContext() must already
	 * return a usable context by then.
	 */
	public static SharedPreferences packageShare = DALinkApplication.getContext().getSharedPreferences(PACKAGE_SHARED, Context.MODE_PRIVATE);
	
	public static String getActivityNames() {
		return packageShare.getString(ACTIVITY_NAMES, "");
	}
	
	public static String getPkgNamesForAty(String activityName) {
		// Returns the package stored under the activity-name key by putActivityNames, or an empty
		// string when none was stored.
		return packageShare.getString(activityName, "");
	}
	
	/**
	 * 存储activtyName
	 */
	public static void putActivityNames(String packageName, String activityName) {
		// The duplicate test compares whole stored names. Empty package or activity names are
		// never stored.
		if (getActivityNameList().contains(activityName) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(activityName)) {
			return;
		}
		SharedPreferences.Editor mEditor = packageShare.edit();
		// Appends to the ';'-terminated list, e.g. "a;" plus "b" gives "a;b;"; the next put maps
		// the activity to its package so the pair can later be resolved together.
		mEditor.putString(ACTIVITY_NAMES, getActivityNames() + activityName + ";");
		mEditor.putString(activityName, packageName);
		// commit writes synchronously, so a following read sees the change.
		mEditor.commit();
	}
	
	/**
	 * Splits the stored list, and split drops the trailing empty piece, so "a;b;" yields [a, b].
	 * Non-empty results come from Arrays.asList and are fixed-size, so callers cannot add or
	 * remove; an empty store yields a fresh empty ArrayList.
	 */
	public static List<String> getActivityNameList() {
		List<String> activityList = new ArrayList<String>();
		String activityNameStr = getActivityNames();
		if (TextUtils.isEmpty(activityNameStr)) {
			return activityList;
		}
		String[] activityNames = activityNameStr.split(";");
		if (activityNames != null && activityNames.length > 0) {
			activityList = Arrays.asList(activityNames);
		}
		return activityList;
	}
	
	
	
	/**
	 * 获取已选择的应用
	 */
	public static List<PackageItem> getSelectedActivityItemList() {
		List<PackageItem> mList = new ArrayList<PackageItem>();
		
		// The list is built from a split array, so deleting entries from the preferences inside
		// the loop does not disturb this iteration.
		List<String> mShareList = getActivityNameList();
		for (String aty : mShareList) {
			String pkg = getPkgNamesForAty(aty);
			PackageItem item = getAtyInfoByPakActivityName(pkg, aty);
			// getAtyInfoByPakActivityName always returns an item but leaves its icon null when the
			// activity is not found, so a null icon marks an activity that is gone.
			if (item != null && item.getIcon() != null) {
				mList.add(item);
			} else {
				// 应用不存在，则删除
				deleteActivityName(item.getActivityName());
			}
		}
		
		return mList;
	}
	
	/**
	 * 删除操作
	 */
	public static void deleteActivityName(String activityName) {
		// Removes the whole entry "name;": removing "a" from "a;b;ba;" leaves "b;ba;".
		String atyName = (";" + getActivityNames()).replace(";" + activityName + ";", ";").substring(1);
		SharedPreferences.Editor mEditor = packageShare.edit();
		mEditor.putString(ACTIVITY_NAMES, atyName);
		// Also drops the activity-to-package key so no orphan mapping stays behind.
		mEditor.remove(activityName);
		mEditor.commit();
	}
	
	/**
	 * 通过应用包名获取应用名称和图标信息
	 */
	public static PackageItem getPackageInfoByPackageName(String packageName) {
		PackageItem item = new PackageItem();
		
		PackageManager pm = DALinkApplication.getContext().getPackageManager();
		String name = "";
		Drawable icon = null;
		
		// A NameNotFoundException leaves name empty and icon null; the item is still returned with
		// the given package name.
		try {
			name = (pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA))).toString();
			icon = pm.getApplicationIcon(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		item.setIcon(icon);
		item.setName(name);
		item.setPackageName(packageName);
		return item;
	}
	
	
	/**
	 * 获取所有安装的应用
	 */
	public static List<PackageItem> getAllAppInfo() {
		Log.e("getAllAppInfo", "进入获取所有app");
		PackageManager packageManager = DALinkApplication.getContext().getPackageManager();
		List<PackageItem> data = new ArrayList<PackageItem>();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);  
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
		// Only activities answering MAIN with the LAUNCHER category are returned, i.e. the entries
		// an app launcher would show.
		List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);  
		Log.e("getAllAppInfo", "查询所有app完成，进入排序");
		for (int index = 0; index < apps.size(); index++) {
			try {
				ResolveInfo resolveInfo = apps.get(index);
				String packageName = resolveInfo.activityInfo.packageName;
				String name = resolveInfo.activityInfo.name;
				// Skips activities already chosen and every activity of one package named by
				// literal; getActivityNameList rereads the preferences on every pass.
				if (getActivityNameList().contains(name) || packageName.equals("com.velsanex.driver")) {
					continue;
				}
				PackageItem item = new PackageItem();
				item.setName(resolveInfo.activityInfo.loadLabel(packageManager).toString());
				item.setPackageName(packageName);
				item.setIcon(resolveInfo.loadIcon(packageManager));
				item.setActivityName(name);
				Intent mIntent = new Intent(Intent.ACTION_MAIN);  
				ComponentName comp = new ComponentName(packageName, name);   
				mIntent.setComponent(comp);   
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
				mIntent.addCategory(Intent.CATEGORY_LAUNCHER);    
				data.add(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.e("getAllAppInfo", "排序app完成，返回List数据");
		
		return data;
	}
	
	
	/**
	 * 通过包名和Activity名获取应用信息
	 */
	public static PackageItem getAtyInfoByPakActivityName(String packageName, String activityName) {
		PackageItem item = new PackageItem();
		
		PackageManager pm = DALinkApplication.getContext().getPackageManager();
		String name = "";
		Drawable icon = null;
		
		// The intent targets the exact component and starts it in a new task, which the platform
		// requires when starting from a non-activity context.
		Intent mIntent = new Intent(Intent.ACTION_MAIN);  
		ComponentName comp = new ComponentName(packageName, activityName);   
		mIntent.setComponent(comp);   
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
		mIntent.addCategory(Intent.CATEGORY_LAUNCHER);   
		
		// When the component is not found, the item keeps an empty name and null icon but still
		// carries both names and the intent.
		try {
			ActivityInfo actiInfo=pm.getActivityInfo( comp, 0);   
			name = actiInfo.loadLabel(pm).toString();
			icon = actiInfo.loadIcon(pm);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		item.setIcon(icon);
		item.setName(name);
		item.setPackageName(packageName);
		item.setActivityName(activityName);
		item.setIntent(mIntent);
		return item;
	}
	

	/**
	 * 使用getPackageInfo检测是否安装应用
	 */
    public static boolean isAppInstalled(String packagename){
        PackageInfo packageInfo = null;  
        try{
        	  PackageManager packageManager= DALinkApplication.getContext().getPackageManager();
            packageInfo = packageManager.getPackageInfo(packagename, 0); 
            }catch(PackageManager.NameNotFoundException e){ 
                packageInfo = null;  
                e.printStackTrace();  
         }
        // True only when getPackageInfo succeeds; an unknown package is caught and reported as
        // false.
        return packageInfo != null ? true : false;
    }

}
