/*
 * Checks ResetPasswordActivity against the stub server, with a driver registered before each test
 * through HttpClientApi directly. send runs one API call with a processor that stores the Result
 * and waits for it, so the setup steps run in order: get a code, register with its seqId and the
 * texted code, then open the screen. The tests reset the password with a texted code, check the
 * local field rules, and check that a wrong code leaves the old password.
 */
package com.dorbelia.tma.wjwf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.dorbelia.tma.stubserver.StubServer;
import com.dorbelia.tma.view.Result;
import com.dorbelia.tma.wjwf.httpapi.HttpClientApi;
import com.dorbelia.tma.wjwf.httpapi.HttpProcessor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.function.BiConsumer;

public class ResetPasswordActivityTest extends ServerBase {
	private static final String PHONE = "13700002222";
	private Activity activity;
	/**
	 * Set only by send's processor; null means no answer has arrived yet.
	 */
	private Result reply;

	private void send(HashMap<String, Object> map,
			BiConsumer<HashMap<String, Object>, HttpProcessor> call) throws Exception {
		// Cleared first so waitFor sees only this call's answer, not the previous one.
		reply = null;
		call.accept(map, new HttpProcessor() {
			// Only onSuccess is overridden, so a failed call leaves reply null.
			@Override
			public void onSuccess(Result rs) {
				reply = rs;
			}
		});
		waitFor(() -> reply != null);
	}

	@Before
	public void registerDriver() throws Exception {
		HttpClientApi api = new HttpClientApi(RuntimeEnvironment.getApplication());
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("loginName", PHONE);
		send(map, api::gainVerifyCode);
		// The code request's data is JSON whose seqId becomes the registration's registerId.
		map.put("registerId", JSON.parseObject(reply.getData()).getIntValue("seqId"));
		// The same map is reused, so loginName carries over into the register call.
		map.put("verifyCode", smsCode(PHONE));
		map.put("password", "oldpass");
		send(map, api::register);
		activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private String submit() {
		activity.findViewById(R.id.pre_register_button_r).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void resetsWithTheTextedCode() throws Exception {
		type(R.id.phone_number_r, PHONE);
		activity.findViewById(R.id.preregister_verify_code_button_r).performClick();
		// This screen's toast ends with a period, unlike the one on the register screen.
		waitFor(() -> "验证码已发送,请注意查收.".equals(ShadowToast.getTextOfLatestToast()));
		receiveSms("您好");
		receiveSms(StubServer.lastSms(PHONE));
		type(R.id.password_r, "newpass");
		type(R.id.password_con, "newpass");
		submit();
		waitFor(() -> activity.isFinishing());
		assertEquals("重置密码成功!", ShadowToast.getTextOfLatestToast());
		// The server now holds the new password.
		assertEquals("newpass", server.password(PHONE));
	}

	@Test
	public void checksFieldsAndRefusesAWrongCode() throws Exception {
		activity.findViewById(R.id.preregister_verify_code_button_r).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(R.id.phone_number_r, PHONE);
		type(R.id.password_r, "newpass");
		// Phone, code and new password are checked together with one message; an empty code
		// triggers it here.
		assertEquals("手机号码，验证码，新密码不能为空，请检查。", submit());
		type(R.id.preregister_verify_code_r, "000000");
		// Password confirmation is checked only after the empty-field rule passes.
		assertEquals("两次密码输入不一致，请检查。", submit());
		type(R.id.password_con, "newpass");
		submit();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		// The refused reset leaves the password set up before the test.
		assertEquals("oldpass", server.password(PHONE));
		activity.findViewById(R.id.register_back_button).performClick();
		assertTrue(activity.isFinishing());
	}
}
