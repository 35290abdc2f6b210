/*
 * Base for Robolectric tests that run against a real local StubServer. Each test gets a new
 * server, built from stubs/data.json and bound to the port in the server_url string, and the
 * server is stopped after the test. The helpers advance the paused main looper so that the app's
 * reply callbacks, dialog clicks and SMS broadcasts run, and they read back the codes the server
 * texts.
 */
package com.dorbelia.tma.wjwf;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dorbelia.tma.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs each test against a fresh stub server on the port of the server_url setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerBase {
	protected StubServer server;

	@Before
	public void startServer() {
		String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
		// server_url must name an explicit port, because Uri.getPort gives -1 without one and a
		// socket address rejects that port.
		server = new StubServer(new File("stubs/data.json"), Uri.parse(url).getPort());
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, 50 ms a step, until the condition holds, as replies arrive. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The 500 steps give 25 s of looper time. The 10 ms real sleep lets the server thread
		// answer, so a failure comes only after at least 5 s of wall time.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("condition not met in time");
	}

	/** Presses the positive button of the dialog shown last. */
	protected static void confirmDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog must already be showing, because getLatestAlertDialog gives null otherwise. The
		// idle afterwards runs the work that the click posted.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The code in the last SMS the server sent to the number. */
	protected static String smsCode(String mobile) {
		// Takes the text after the marker, which StubServer.sms follows with the six-digit code.
		// The record is static, so it can be left over from an earlier test. If nothing was sent,
		// the record is null and this line fails.
		return StubServer.lastSms(mobile).split("验证码是")[1];
	}

	/** Delivers an SMS from the service number, as the phone's SMS_RECEIVED broadcast. */
	protected static void receiveSms(String body) throws Exception {
		String from = "10690000000000";
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] {0, 4, (byte) from.length(), (byte) 0x81});
		for (int i = 0; i < from.length(); i += 2) {
			// Digits are packed in swapped pairs: for example, "10" becomes 0x01. The loop needs
			// an even digit count.
			pdu.write((from.charAt(i + 1) - '0') << 4 | (from.charAt(i) - '0'));
		}
		byte[] text = body.getBytes("UTF-16BE");
		// With 16-bit encoding the length byte counts octets, so one PDU holds at most 140 bytes,
		// which is 70 characters.
		pdu.write(new byte[] {0, 8, 0x52, 0x21, 0x51, 0, 0, 0, 0, (byte) text.length});
		pdu.write(text);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {pdu.toByteArray()}));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
