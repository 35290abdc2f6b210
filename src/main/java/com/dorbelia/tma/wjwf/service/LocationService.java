/*
 * Runs a Baidu LocationClient for as long as the service lives and stores every position it
 * reports in one static field, which getLastLocation exposes to any caller without binding.
 * onCreate starts the client, onReceiveLocation overwrites the stored position, and onDestroy
 * stops the client.
 */
package com.dorbelia.tma.wjwf.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 定位服务: runs the LocationClient and keeps the last position it reports.
 */
public class LocationService extends Service implements BDLocationListener {
	/**
	 * Static, so the value outlives the service instance and stays readable after onDestroy.
	 */
	private static BDLocation lastLocation;
	private LocationClient locationClient;

	/** The last position, or an empty one before the first fix. */
	public static BDLocation getLastLocation() {
		// Never returns null: before the first report each call builds a fresh empty BDLocation.
		return lastLocation == null ? new BDLocation() : lastLocation;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locationClient = new LocationClient(getApplicationContext());
		// The listener is registered before start so reports from the running client reach
		// onReceiveLocation.
		locationClient.registerLocationListener(this);
		locationClient.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		lastLocation = location;
	}

	@Override
	public void onDestroy() {
		locationClient.stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binding interface; the position is read only through the static getter.
		return null;
	}
}
