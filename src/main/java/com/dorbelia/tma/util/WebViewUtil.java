/*
 * Does all its work in the constructor: page is a file name under assets without the extension, so
 * "help" loads help.html, and the page's scripts reach the activity through the name android.
 */
package com.dorbelia.tma.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebView;

/**
 * Shows the assets page file:///android_asset/&lt;page&gt;.html with JavaScript on and the activity
 * as the page's JavaScript interface "android".
 */
public class WebViewUtil {

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public WebViewUtil(WebView webView, Activity activity, String page) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(activity, "android");
		webView.loadUrl("file:///android_asset/" + page + ".html");
	}
}
