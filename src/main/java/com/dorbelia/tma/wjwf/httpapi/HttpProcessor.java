/*
 * Subclasses must supply onSuccess to receive the Result; onAfterFailure is an optional hook that
 * receives the error code, message and data.
 */
package com.dorbelia.tma.wjwf.httpapi;

import com.dorbelia.tma.view.Result;

/**
 * 请求回调, called on the main thread.
 */
public abstract class HttpProcessor {

	public abstract void onSuccess(Result rs);

	/**
	 * Called after the failure's message has been shown. Does nothing unless overridden.
	 */
	public void onAfterFailure(int errCode, String message, String data) {
	}
}
