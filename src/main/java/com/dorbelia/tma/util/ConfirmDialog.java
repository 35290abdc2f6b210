/*
 * Builds a fresh AlertDialog on each show: the positive button runs the listener, and the negative
 * button has no listener, so it only dismisses.
 */
package com.dorbelia.tma.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框: OK calls confirmDialog(), cancel closes.
 */
public class ConfirmDialog {
	private final Context context;
	private final ConfirmDialogListener listener;

	public ConfirmDialog(Context context, ConfirmDialogListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void show(String message) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Nothing else calls confirmDialog, so cancelling or dismissing the dialog
						// never runs the listener.
						listener.confirmDialog();
					}
				}).setNegativeButton("取消", null).show();
	}

	public interface ConfirmDialogListener {
		void confirmDialog();
	}
}
