/*
 * Prepares a map as the JSON postdata field of a request, URL-encoding its String values first.
 */
package com.dorbelia.tma.util;

import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class ConfigUtil {

	/**
	 * URL-encodes (UTF-8) each String value of the map in place.
	 */
	public static void escapeMap(Map<String, Object> map) {
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (entry.getValue() instanceof String) {
				try {
					// Non-String values such as an Integer id stay as they are; the caller's own
					// map is changed, so a value "a b" reads "a+b" afterwards.
					entry.setValue(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/**
	 * Escapes the map and returns its JSON text, the postdata of a request.
	 */
	public static String gainPostdata(Map<String, Object> map) {
		escapeMap(map);
		return JSON.toJSONString(map);
	}
}
