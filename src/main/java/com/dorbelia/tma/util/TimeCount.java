/*
 * A CountDownTimer that locks the button for the countdown once the caller starts it; the label
 * the button has at construction is captured then and restored at the end.
 */
package com.dorbelia.tma.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 倒计时: disables the button and shows the seconds left on it, then gives the button back its
 * text and enables it.
 */
public class TimeCount extends CountDownTimer {
	private final Button button;
	private final CharSequence text;

	public TimeCount(long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		this.text = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Integer division truncates: 59500 ms left shows 59秒.
		button.setText(millisUntilFinished / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		button.setText(text);
		button.setEnabled(true);
	}
}
