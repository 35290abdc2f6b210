/*
 * Collects form fields in insertion order; HttpClientApi.send URL-encodes each key and value into
 * the request body in that order.
 */
package com.dorbelia.tma.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数: the form fields sent with a request.
 */
public class DewellRequestParams {
	private final Map<String, String> fields = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		fields.put(key, value);
	}

	public Map<String, String> getFields() {
		return fields;
	}
}
