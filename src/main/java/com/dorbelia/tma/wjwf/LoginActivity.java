/*
 * Prefills the login field from the private preferences file driver_info, with an empty string
 * when loginName was never stored; nothing else happens on create.
 */
package com.dorbelia.tma.wjwf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

/**
 * 登录: shows the login name that "driver_info" holds.
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		SharedPreferences settings = getSharedPreferences("driver_info", MODE_PRIVATE);
		((EditText) findViewById(R.id.login_name)).setText(settings.getString("loginName", ""));
	}
}
