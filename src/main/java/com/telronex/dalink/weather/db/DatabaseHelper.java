/*
 * Searches the geo table of the city.db SQLite database, obtained through AssetsDatabaseManager,
 * and returns each match as a display string. The static db is opened lazily on the first search
 * and reused after that, and isLetter picks the English or the Chinese name column.
 */
package com.telronex.dalink.weather.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telronex.dalink.common.util.LogUtil;
import com.telronex.dalink.main.DALinkApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * sqlite数据库读取
 * 
 */
public class DatabaseHelper {

	/**
	 * Shared by all instances; null until the first search or a getSQLiteDatabase call.
	 */
	public static SQLiteDatabase db = null;

	public static SQLiteDatabase getSQLiteDatabase() {
		AssetsDatabaseManager.initManager(DALinkApplication.getContext());
		// 获取管理对象，因为数据库需要通过管理对象才能够获取
		AssetsDatabaseManager mg = null;
		// 通过管理对象获取数据库
		db = null;
		mg = AssetsDatabaseManager.getManager();
		db = mg.getDatabase("city.db");
		return db;
	}

	// 模糊查询所有中国城市名
	public List<String> searchCitiesName(String cityName) {
		List<String> cities = new ArrayList<String>();
		Cursor cursor = null;
		synchronized (this) {
			if (db == null) {
				db = getSQLiteDatabase();
			}
			// Only ASCII letters, such as "abc", go to name_en; digits, spaces or an empty string
			// go to name_cn.
			if (isLetter(cityName)) {
				cursor = db.rawQuery("select * from geo where name_en like ? ",
						new String[] { cityName });
			} else {
				cursor = db.rawQuery("select * from geo where name_cn like ? ",
						new String[] { cityName });
			}
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					// Columns 6, 4 and 2 are joined by " --> ": 6="X", 4="Y", 2="Y" gives "X -->
					// Y", and if 6 equals 4, column 2 is skipped too.
					StringBuffer sbuf = new StringBuffer();
					sbuf.append(cursor.getString(6));
					// 相同的直接不用显示了
					if (!cursor.getString(6).equals(cursor.getString(4))) {
						sbuf.append(" --> ");
						sbuf.append(cursor.getString(4));

						if (!cursor.getString(4).equals(cursor.getString(2))) {
							sbuf.append(" --> ");
							sbuf.append(cursor.getString(2));
						}
					}
					cities.add(sbuf.toString());
					String city = cursor.getString(2);
					LogUtil.d("heyu", "city = " + city);
					String city2 = cursor.getString(4);
					LogUtil.d("heyu", "city = " + city2);
					String city3 = cursor.getString(6);
					LogUtil.d("heyu", "city = " + city3);

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return cities;
	}

	public boolean isLetter(String str) {
		boolean flag = false;
		if (!TextUtils.isEmpty(str)) {
			if (str.matches("[a-zA-Z]+")) {
				flag = true;
			}
		}
		return flag;
	}

}
