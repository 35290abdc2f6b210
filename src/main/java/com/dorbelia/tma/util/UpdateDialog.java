/*
 * Adapts ResultDialog to its own listener type, so it behaves the same: no back-key cancel, and 确定
 * when no button text is given.
 */
package com.dorbelia.tma.util;

import android.content.Context;

/**
 * 提示对话框: shows a message; its button, with the given text, calls updateDialog().
 */
public class UpdateDialog {
	private final ResultDialog dialog;

	public UpdateDialog(Context context, final UpdateDialogListener listener, String buttonText) {
		dialog = new ResultDialog(context, new ResultDialog.ResultDialogListener() {
			@Override
			public void resultDialog() {
				listener.updateDialog();
			}
		}, buttonText);
	}

	public void show(String message) {
		dialog.show(message);
	}

	public interface UpdateDialogListener {
		void updateDialog();
	}
}
