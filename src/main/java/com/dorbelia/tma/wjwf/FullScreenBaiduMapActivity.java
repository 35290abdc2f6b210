/*
 * init must be called before this activity starts: the layout is held in a static field and asked
 * to create its view inside a new FrameLayout, which becomes the content.
 */
package com.dorbelia.tma.wjwf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.dorbelia.tma.wjwf.ui.BaiduMapLayout;

/**
 * 全屏地图: shows the map of the layout handed over by init full screen.
 */
public class FullScreenBaiduMapActivity extends Activity {
	private static BaiduMapLayout baiduMapLayout;

	public static void init(BaiduMapLayout layout) {
		baiduMapLayout = layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.addView(baiduMapLayout.createView(container));
		setContentView(container);
	}
}
