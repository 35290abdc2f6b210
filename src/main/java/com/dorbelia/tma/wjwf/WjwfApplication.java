/*
 * Starts LocationService each time the process starts, before any activity is created.
 */
package com.dorbelia.tma.wjwf;

import android.app.Application;
import android.content.Intent;

import com.dorbelia.tma.wjwf.service.LocationService;

/**
 * 应用: starts the location service when the app starts.
 */
public class WjwfApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		startService(new Intent(this, LocationService.class));
	}
}
