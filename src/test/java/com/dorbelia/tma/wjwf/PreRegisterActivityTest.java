/*
 * Exercises PreRegisterActivity against the stub server. fillForm requests a code, feeds the
 * activity the server's SMS text through receiveSms, and expects the code to be copied into the
 * code field. The tests then register, check the field rules in order, show a server refusal in a
 * dialog, and confirm that the code screens unregister their SMS receiver when destroyed. Failed
 * local checks are read from the latest toast, while server replies arrive asynchronously and are
 * awaited.
 */
package com.dorbelia.tma.wjwf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorbelia.tma.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PreRegisterActivityTest extends ServerBase {
	private static final String PHONE = "13900001111";
	private Activity activity;

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * The toast is only meaningful for checks made before any request; after a request it may be a
	 * stale toast, so callers ignore it.
	 */
	private String register() {
		activity.findViewById(R.id.pre_register_button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Fills the form with a code got from the server, read from its SMS. */
	private void fillForm() throws Exception {
		activity = Robolectric.buildActivity(PreRegisterActivity.class).setup().get();
		type(R.id.user_name, "张三");
		type(R.id.phone_number, PHONE);
		activity.findViewById(R.id.preregister_verify_code_button).performClick();
		waitFor(() -> "验证码已发送,请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// The code button stays disabled once a code has been sent.
		assertFalse(activity.findViewById(R.id.preregister_verify_code_button).isEnabled());
		// An unrelated SMS arrives first, so the field must be filled only from the server's
		// message.
		receiveSms("您好");
		receiveSms(StubServer.lastSms(PHONE));
		// The field must hold exactly the code the server texted to PHONE.
		assertEquals(smsCode(PHONE),
				((EditText) activity.findViewById(R.id.preregister_verify_code)).getText().toString());
		type(R.id.password, "secret1");
		type(R.id.con_password, "secret1");
		((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
	}

	@Test
	public void registersWithTheTextedCodeAndOpensLogin() throws Exception {
		fillForm();
		register();
		// The button stops taking clicks while the registration request is pending.
		assertFalse(activity.findViewById(R.id.pre_register_button).isClickable());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The server stored the typed password for the new account.
		assertEquals("secret1", server.password(PHONE));
		confirmDialog();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		SharedPreferences info = activity.getSharedPreferences("driver_info", 0);
		assertEquals(PHONE, info.getString("loginName", null));
		// The login name is remembered for the login screen, but the password is not.
		assertNull(info.getString("password", null));
		assertTrue(activity.isFinishing());
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(PHONE, ((EditText) login.findViewById(R.id.login_name)).getText().toString());
	}

	@Test
	public void checksFieldsInOrderAndShowsRefusalInADialog() throws Exception {
		activity = Robolectric.buildActivity(PreRegisterActivity.class).setup().get();
		// Each register call reports only the first failing rule, in this order: name, phone,
		// phone format, code, password, length, match, agreement.
		assertEquals("真实名称不能为空。", register());
		type(R.id.user_name, "张三");
		assertEquals("手机号不能为空。", register());
		type(R.id.phone_number, "1390000");
		// A 7-digit number fails the format check.
		assertEquals("请输入正确的手机号码。", register());
		activity.findViewById(R.id.preregister_verify_code_button).performClick();
		// The code button applies the same phone check, with a message lacking the final period.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(R.id.phone_number, PHONE);
		assertEquals("验证码不能为空。", register());
		type(R.id.preregister_verify_code, "123456");
		assertEquals("密码不能为空。", register());
		type(R.id.password, "12345");
		// Five characters are refused; six pass the length rule.
		assertEquals("密码长度不得少于6个字符。", register());
		type(R.id.password, "123456");
		assertEquals("两次密码输入不一致，请检查。", register());
		type(R.id.con_password, "123456");
		assertEquals("请先同意交易规则。", register());

		// A wrong code: the server refuses, its message shows in a dialog, typing frees the button.
		((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
		register();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// The server refuses code 123456, and its message is shown in an alert dialog rather than
		// a toast.
		assertEquals("验证码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Button button = (Button) activity.findViewById(R.id.pre_register_button);
		assertFalse(button.isClickable());
		type(R.id.password, "1234567");
		// Editing any field makes the button clickable again after a refusal.
		assertTrue(button.isClickable());

		activity.findViewById(R.id.sale_rual).performClick();
		// The rules link opens the HTML page named rual_page.
		assertEquals("rual_page", shadowOf(activity).getNextStartedActivity().getStringExtra("HTML_PAGE"));
	}

	@Test
	public void codeScreensLeaveNoSmsReceiverBehind() {
		Robolectric.buildActivity(PreRegisterActivity.class).setup().destroy();
		Robolectric.buildActivity(ResetPasswordActivity.class).setup().destroy();
		// After setup and destroy of both code screens, no receiver for SMS_RECEIVED remains
		// registered.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent("android.provider.Telephony.SMS_RECEIVED")));
	}
}
