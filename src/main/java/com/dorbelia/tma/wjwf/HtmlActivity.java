/*
 * Passes this activity to WebViewUtil, so the page's scripts reach it as android; HTML_PAGE is a
 * name without .html, such as "help".
 */
package com.dorbelia.tma.wjwf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.dorbelia.tma.util.WebViewUtil;

/**
 * 网页: shows the assets page that the extra HTML_PAGE names.
 */
public class HtmlActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html);
		new WebViewUtil((WebView) findViewById(R.id.html_webView), this,
				getIntent().getStringExtra("HTML_PAGE"));
	}
}
