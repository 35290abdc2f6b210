/*
 * Filled by HttpClientApi.deliver for replies whose errCode is 0; itemCount is 0 when the reply
 * has none.
 */
package com.dorbelia.tma.view;

/**
 * 服务器应答: message, data (JSON 文本) and itemCount (所有匹配的条数).
 */
public class Result {
	private String message;
	/**
	 * data stays raw JSON text for the caller to parse, for instance into a ResourceOrd list.
	 */
	private String data;
	private int itemCount;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}
}
