/*
 * Runs one location request for a caller: start picks a provider, registers the shared listener
 * and records that it is running, and stop removes it. Each fix goes to the handler given to the
 * latest start call.
 */
package com.renbenix.obtenix.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 用系统的 LocationManager 定位（网络定位优先，没有时用 GPS），
 * 每次得到的位置作为 Message 的 obj 发给 start 时传入的 handler。
 */
public class LocationHelper {
	private static final String TAG = "LocationHelper";
	/** 发给 handler 的位置消息 */
	public static final int MSG_LOCATION = 1;
	/** 两次位置更新的最小间隔（毫秒）和最小距离（米） */
	private static final long MIN_TIME = 2000;
	private static final float MIN_DISTANCE = 0;

	private LocationManager locationManager;
	private Handler handler;
	private boolean started;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Log.i(TAG, "定位: " + location.getLatitude() + "," + location.getLongitude());
			// handler is the one from the latest start; the Location goes in obj under
			// MSG_LOCATION.
			handler.sendMessage(handler.obtainMessage(MSG_LOCATION, location));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationHelper(Context context) {
		// 定位在 Activity 关闭后仍可继续，所以用 Application 的 Context
		locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void start(Handler handler) {
		// The handler is stored even when no provider is on, but started then stays as it was and
		// no updates come.
		this.handler = handler;
		String provider;
		// Network is checked first: with both on, network is used, and GPS only when network is
		// off.
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		} else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		} else {
			Log.e(TAG, "网络定位和GPS都没有打开");
			return;
		}
		// 回调在主线程，调用者的线程可以没有 Looper
		locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, listener,
				Looper.getMainLooper());
		// started is set only after the request call returns, so isStarted stays false after the
		// early return.
		started = true;
	}

	public boolean isStarted() {
		return started;
	}

	public void stop() {
		// removeUpdates uses the same listener object that start registered, so it clears that
		// request; started goes false even if start never ran.
		locationManager.removeUpdates(listener);
		started = false;
	}
}
