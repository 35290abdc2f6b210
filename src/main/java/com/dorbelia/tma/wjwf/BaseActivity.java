/*
 * Base for screens that talk to the server: every subclass gets an HttpClientApi bound to itself
 * before its own onCreate code runs.
 */
package com.dorbelia.tma.wjwf;

import android.app.Activity;
import android.os.Bundle;

import com.dorbelia.tma.wjwf.httpapi.HttpClientApi;

/**
 * 页面基类: holds the screen's server client.
 */
public class BaseActivity extends Activity {
	protected HttpClientApi httpClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A screen may have set its own client before calling super.onCreate.
		if (httpClient == null) {
			httpClient = new HttpClientApi(this);
		}
		super.onCreate(savedInstanceState);
	}
}
