/*
 * Shows a message in a dialog that closes only through its single button, which always runs the
 * listener.
 */
package com.dorbelia.tma.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 结果对话框: shows a message; its button ("确定" when no text is given) calls resultDialog().
 */
public class ResultDialog {
	private final Context context;
	private final ResultDialogListener listener;
	private final String buttonText;

	public ResultDialog(Context context, ResultDialogListener listener, String buttonText) {
		this.context = context;
		this.listener = listener;
		// A null or empty text falls back to 确定; any other text is used as given.
		this.buttonText = buttonText == null || buttonText.isEmpty() ? "确定" : buttonText;
	}

	public void show(String message) {
		// setCancelable(false) stops the back key from closing the dialog without running the
		// listener.
		new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
				.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.resultDialog();
					}
				}).show();
	}

	public interface ResultDialogListener {
		void resultDialog();
	}
}
