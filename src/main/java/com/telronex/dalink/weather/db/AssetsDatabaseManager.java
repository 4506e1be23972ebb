/*
 * Process-wide singleton that hands out read-only SQLiteDatabase objects by asset name and caches
 * one open handle per name. initManager must run before getManager, which otherwise returns null.
 * A copy already in the database folder is opened as it is and never compared with the asset
 * again.
 */
package com.telronex.dalink.weather.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens databases shipped in assets: the first use copies assets/NAME to the app's database
 * folder, later uses open that copy.
 */
public class AssetsDatabaseManager {
	private static AssetsDatabaseManager mInstance = null;
	/**
	 * Context from the first initManager call; later calls keep it.
	 */
	private Context mContext;
	/**
	 * One handle per name; a handle found closed is replaced on the next getDatabase call.
	 */
	private Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context) {
		mContext = context;
	}

	public static void initManager(Context context) {
		if (mInstance == null) {
			mInstance = new AssetsDatabaseManager(context);
		}
	}

	public static AssetsDatabaseManager getManager() {
		return mInstance;
	}

	/**
	 * Returns null when the asset cannot be copied.
	 */
	public SQLiteDatabase getDatabase(String name) {
		SQLiteDatabase db = databases.get(name);
		if (db != null && db.isOpen()) {
			return db;
		}
		File file = mContext.getDatabasePath(name);
		if (!file.exists()) {
			if (!copyAsset(name, file)) {
				return null;
			}
		}
		db = SQLiteDatabase.openDatabase(file.getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		databases.put(name, db);
		return db;
	}

	private boolean copyAsset(String name, File file) {
		// Copied under a .tmp name and renamed only at the end, so a failed copy never leaves a
		// partial file under the real name that getDatabase would then open.
		File tmp = new File(file.getPath() + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			// Creates the database folder, which need not exist yet.
			file.getParentFile().mkdirs();
			in = mContext.getAssets().open(name);
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 at end of stream, which ends the loop.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.close();
			// Cleared so finally does not close it twice; a failing close here throws IOException
			// and deletes the temp file.
			out = null;
			return tmp.renameTo(file);
		} catch (IOException e) {
			tmp.delete();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
