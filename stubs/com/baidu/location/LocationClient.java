/*
 * Stand-in for the Baidu location SDK's LocationClient, not the real library.
 * start() takes Android's newest last known location of the enabled providers (none: no fix,
 * no call), looks its city up with android.location.Geocoder off the main thread, and calls
 * the listeners on the main thread; with a scan span of 1000 ms or more it repeats until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;

	private final Geocoder geocoder;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	private LocationClientOption option = new LocationClientOption();

	private boolean started;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			final Location fix = lastKnownLocation();
			// When no fix is found, no listener is called at all; Baidu's client instead delivers
			// a BDLocation whose locType reports the failure.
			if (fix != null) {
				final boolean needAddress = option.isNeedAddress();
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						final String city = needAddress ? cityOf(fix) : null;
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (!started) {
									return;
								}
								BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), city);
								for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
									listener.onReceiveLocation(location);
								}
							}
						});
					}
				});
				thread.setDaemon(true);
				thread.start();
			}
			if (option.getScanSpan() >= 1000) {
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
		geocoder = new Geocoder(context);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(locate);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			if (!option.isOpenGps() && LocationManager.GPS_PROVIDER.equals(provider)) {
				continue;
			}
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				Log.w("LocationClient", "no permission for " + provider);
			}
		}
		return best;
	}

	private String cityOf(Location fix) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> addresses = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (addresses == null || addresses.isEmpty()) {
				return null;
			}
			Address address = addresses.get(0);
			if (address.getLocality() != null) {
				return address.getLocality();
			}
			if (address.getSubAdminArea() != null) {
				return address.getSubAdminArea();
			}
			return address.getAdminArea();
		} catch (IOException e) {
			Log.w("LocationClient", "geocoder failed", e);
			return null;
		}
	}
}
