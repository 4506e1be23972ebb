/*
 * Reads and writes small persisted settings through SharedPreferences. getInstance returns one
 * lazily created object whose putInt and getInt work on a single shared file. The static accessors
 * each own a separate preferences file holding one key, such as the chosen map package or the
 * music index. The static files are opened when the class is first initialised, using
 * DALinkApplication.getContext(), so that context must be available before any member of this
 * class is used. Every write uses commit(), which writes synchronously on the calling thread.
 */
package com.telronex.dalink.main.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telronex.dalink.main.DALinkApplication;

public class SharePreUtil {
    /**
     * File used only by the instance methods putInt and getInt.
     */
    private static final String PRES_NAME = "system_share";

    private SharedPreferences mSharePres;

    /**
     * Private, so the holder below creates the only instance.
     */
    private SharePreUtil() {
        mSharePres = DALinkApplication.getContext().getSharedPreferences(PRES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Instance
     */
    public static SharePreUtil getInstance() {
        return SysSharePresHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialisation
     * ensures one instance even when several threads call it at once.
     */
    private static class SysSharePresHolder {
        final static SharePreUtil INSTANCE = new SharePreUtil();
    }
    public void putInt(String key,int value){
        // commit blocks until written, and its success flag is ignored.
        mSharePres.edit().putInt(key,value).commit();
    }
    public int getInt(String key){
        // A missing key reads as 0, the same as a stored 0.
        return mSharePres.getInt(key,0);
    }

    //Reminder Shared
    private static final String REMINDER_SHARED = "reminder_shared";
    private static final String IS_NOT_REMINDER = "is_not_reminder";
    /**
     * Initialised along with the other static files when the class loads, which also happens on
     * the first getInstance call.
     */
    private static SharedPreferences reminderShare = DALinkApplication.getContext().getSharedPreferences(REMINDER_SHARED, Context.MODE_PRIVATE);

    public static void putNotReminder(boolean isNotReminder) {
        SharedPreferences.Editor editor = reminderShare.edit();
        editor.putBoolean(IS_NOT_REMINDER, isNotReminder);
        editor.commit();
    }

    public static boolean isNotReminder() {
        // Reads false until true has been stored.
        return reminderShare.getBoolean(IS_NOT_REMINDER, false);
    }

    //Map Setting Shared
    private static final String OPEN_MAP_SHARED = "open_map_shared";
    private static final String SYSTEM_SELECT = "system_select";
    private static SharedPreferences mapSettingShare = DALinkApplication.getContext().getSharedPreferences(OPEN_MAP_SHARED, Context.MODE_PRIVATE);

    public static void putSystemSelectOpenMap(boolean isSystem) {
        SharedPreferences.Editor editor = mapSettingShare.edit();
        editor.putBoolean(SYSTEM_SELECT, isSystem);
        editor.commit();
    }

    public static boolean isSystemSelectOpenMap() {
        // Defaults to true, so the system choice stays on until putSystemSelectOpenMap(false) is
        // called, as MapDialog does when an app is picked.
        return mapSettingShare.getBoolean(SYSTEM_SELECT, true);
    }

    //start open map
    private static final String START_MAP_SHARED = "start_map_shared";
    private static final String MAP_PKG = "map_pkg";
    private static SharedPreferences startMapShare = DALinkApplication.getContext().getSharedPreferences(START_MAP_SHARED, Context.MODE_PRIVATE);

    public static void putStartMapPkg(String pkg) {
        SharedPreferences.Editor editor = startMapShare.edit();
        editor.putString(MAP_PKG, pkg);
        editor.commit();
    }

    public static String getStartMapPkg() {
        // Returns a fixed package name when nothing has been stored; MapDialog stores the user's
        // pick here.
        return startMapShare.getString(MAP_PKG, "com.baidu.BaiduMap");
    }

    //weather update
    private static final String UPDATE_WEATHER_SHARED = "update_weather_shared";
    private static final String UPDATE_WEATHER = "update_weather";
    private static SharedPreferences updateWeatherShare = DALinkApplication.getContext().getSharedPreferences(UPDATE_WEATHER_SHARED, Context.MODE_PRIVATE);

    public static void putUpdateWeather(boolean isUpdate) {
        SharedPreferences.Editor editor = updateWeatherShare.edit();
        editor.putBoolean(UPDATE_WEATHER, isUpdate);
        editor.commit();
    }

    public static boolean isUpdateWeather() {
        // Defaults to false when never written.
        return updateWeatherShare.getBoolean(UPDATE_WEATHER, false);
    }

    //music Setting
    private static final String MUSIC_MODE_SHARED = "music_mode_shared";
    private static final String MUSIC_MODE = "music_mode";
    private static SharedPreferences musicModeShare = DALinkApplication.getContext().getSharedPreferences(MUSIC_MODE_SHARED, Context.MODE_PRIVATE);

    public static void putMusicMode(int mode) {
        SharedPreferences.Editor editor = musicModeShare.edit();
        editor.putInt(MUSIC_MODE, mode);
        editor.commit();
    }

    public static int getMusicMode() {
        // Defaults to 0; what each mode value means is set by callers.
        return musicModeShare.getInt(MUSIC_MODE, 0);
    }

    //music index
    private static final String MUSIC_INDEX_SHARED = "music_index_shared";
    private static final String MUSIC_INDEX = "music_index";
    private static SharedPreferences musicIndexShare = DALinkApplication.getContext().getSharedPreferences(MUSIC_INDEX_SHARED, Context.MODE_PRIVATE);

    public static void putMusicIndex(int index) {
        SharedPreferences.Editor editor = musicIndexShare.edit();
        editor.putInt(MUSIC_INDEX, index);
        editor.commit();
    }

    public static int getMusicIndex() {
        // Defaults to index 0 when never written.
        return musicIndexShare.getInt(MUSIC_INDEX, 0);
    }

    //city position
    private static final String CITY_POSITION_SHARED = "city_position_shared";
    private static final String CITY_POSITION = "city_position";
    private static SharedPreferences cityPositionShare = DALinkApplication.getContext().getSharedPreferences(CITY_POSITION_SHARED, Context.MODE_PRIVATE);

    public static void putCityPosition(int position) {
        SharedPreferences.Editor editor = cityPositionShare.edit();
        editor.putInt(CITY_POSITION, position);
        editor.commit();
    }

    public static int getCityPosition() {
        // Defaults to position 0 when never written.
        return cityPositionShare.getInt(CITY_POSITION, 0);
    }

    //main created
    private static final String MAIN_CREATED_SHARED = "main_created_shared";
    private static final String MAIN_CREATED = "main_created";
    private static SharedPreferences mainCreatedShare = DALinkApplication.getContext().getSharedPreferences(MAIN_CREATED_SHARED, Context.MODE_PRIVATE);

    /**
     * Stored in its own file; this class provides no matching getter.
     */
    public static void setMainCreated(boolean created) {
        SharedPreferences.Editor editor = mainCreatedShare.edit();
        editor.putBoolean(MAIN_CREATED, created);
        editor.commit();
    }

}
