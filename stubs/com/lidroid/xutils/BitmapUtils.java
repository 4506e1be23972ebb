/*
 * Stand-in for xUtils 2's BitmapUtils (com.lidroid.xutils), not the real library.
 * display() downloads the image on its own thread and shows it on the main thread; the last
 * URL asked for a view wins. Decoded images are kept in a small memory cache.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

	private static final int TIMEOUT = 15000;

	private final Context context;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * LruCache's default sizeOf counts each entry as 1, so up to 32 bitmaps are kept whatever
	 * their size, and nothing is cached on disk, unlike xUtils, whose BitmapUtils also keeps a
	 * disk cache.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);

	/** The URL last asked for each view; touched on the main thread only. */
	private final Map<View, String> wanted = new WeakHashMap<View, String>();

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void display(final View container, final String uri) {
		wanted.put(container, uri);
		if (uri == null || uri.length() == 0) {
			return;
		}
		Bitmap cached = cache.get(uri);
		if (cached != null) {
			show(container, cached);
			return;
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(uri);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						cache.put(uri, bitmap);
						if (uri.equals(wanted.get(container))) {
							show(container, bitmap);
						}
					}
				});
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private void show(View container, Bitmap bitmap) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	private static Bitmap download(String uri) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() >= 300) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w("BitmapUtils", "download failed: " + uri, e);
			return null;
		}
	}
}
