/*
 * Turns each server call into a POST of form fields to the server address with the action name
 * appended, run on a new thread per call. Map-based calls first wrap the map as the single
 * postdata field. The reply is parsed as JSON, and back on the main thread deliver hands errCode 0
 * replies to onSuccess as a Result; for the rest it shows a Toast, then calls onAfterFailure. Any
 * exception while sending or parsing becomes a CONNECTION_FAILED reply.
 */
package com.dorbelia.tma.wjwf.httpapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorbelia.tma.util.ConfigUtil;
import com.dorbelia.tma.util.DewellRequestParams;
import com.dorbelia.tma.view.Result;
import com.dorbelia.tma.wjwf.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务器接口: each call POSTs its form fields to the server address plus the call's action name on a
 * background thread and hands the reply to the main thread.
 */
public class HttpClientApi {
	/** errCode of a request that got no reply from the server. */
	public static final int CONNECTION_FAILED = -1;

	private final Context context;
	private final String serverUrl;
	/**
	 * Bound to the main looper, so callbacks can touch views whatever thread made this object.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public HttpClientApi(Context context) {
		this.context = context;
		// The action name is concatenated directly onto server_url with nothing in between.
		this.serverUrl = context.getString(R.string.server_url);
	}

	public void getOrderList(DewellRequestParams params, HttpProcessor processor) {
		post("getOrderList", params, processor);
	}

	public void refreshOrderList(DewellRequestParams params, HttpProcessor processor) {
		post("refreshOrderList", params, processor);
	}

	public void getTabMenu(DewellRequestParams params, HttpProcessor processor) {
		post("getTabMenu", params, processor);
	}

	/** 抢单或报价: publishId, qbType and price. */
	public void operateOrder(DewellRequestParams params, HttpProcessor processor) {
		post("operateOrder", params, processor);
	}

	public void gainVerifyCode(HashMap<String, Object> map, HttpProcessor processor) {
		post("gainVerifyCode", map, processor);
	}

	public void register(HashMap<String, Object> map, HttpProcessor processor) {
		post("register", map, processor);
	}

	public void gainVerifyCodeForResetPassword(HashMap<String, Object> map, HttpProcessor processor) {
		post("gainVerifyCodeForResetPassword", map, processor);
	}

	public void passwordReset2(HashMap<String, Object> map, HttpProcessor processor) {
		post("passwordReset2", map, processor);
	}

	public void getDeliveryList(DewellRequestParams params, HttpProcessor processor) {
		post("getDeliveryList", params, processor);
	}

	public void updateDeliveryStatus(DewellRequestParams params, HttpProcessor processor) {
		post("updateDeliveryStatus", params, processor);
	}

	public void sendDeliveryVerifyCode(DewellRequestParams params, HttpProcessor processor) {
		post("sendDeliveryVerifyCode", params, processor);
	}

	private void post(String action, Map<String, Object> map, HttpProcessor processor) {
		DewellRequestParams params = new DewellRequestParams();
		// A value "a b" becomes "a+b" inside the JSON, and send then encodes the whole JSON text
		// again as the postdata field.
		params.put("postdata", ConfigUtil.gainPostdata(map));
		post(action, params, processor);
	}

	private void post(final String action, final DewellRequestParams params,
			final HttpProcessor processor) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject reply;
				try {
					reply = JSON.parseObject(send(serverUrl + action, params));
				} catch (Exception e) {
					// Timeouts, HTTP errors that make getInputStream throw, and unparseable JSON
					// all end up here as one reply with the network failure message.
					reply = new JSONObject();
					reply.put("errCode", CONNECTION_FAILED);
					reply.put("message", "网络连接失败，请稍后再试");
				}
				final JSONObject rs = reply;
				// The reply is handed to the main thread so processors may update views and show
				// dialogs.
				handler.post(new Runnable() {
					@Override
					public void run() {
						deliver(rs, processor);
					}
				});
			}
		}).start();
	}

	private void deliver(JSONObject reply, HttpProcessor processor) {
		// getIntValue reads a missing errCode as 0, so such a reply counts as success; itemCount
		// likewise defaults to 0.
		int errCode = reply.getIntValue("errCode");
		String message = reply.getString("message");
		String data = reply.getString("data");
		if (errCode == 0) {
			Result rs = new Result();
			rs.setMessage(message);
			rs.setData(data);
			rs.setItemCount(reply.getIntValue("itemCount"));
			processor.onSuccess(rs);
		} else {
			// Every failure shows its server or network message before the processor's own
			// handling.
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			processor.onAfterFailure(errCode, message, data);
		}
	}

	private static String send(String url, DewellRequestParams params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> field : params.getFields().entrySet()) {
			// Fields are joined as key=value with & between them, each side URL-encoded in UTF-8.
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(field.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Connecting may take 10 s and each read 20 s before an exception ends the call.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads until end of stream; read returns -1 there, which ends the loop, and never
			// returns 0 with a non-empty buffer.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// disconnect runs even when writing or reading throws, and the exception still reaches
			// post.
			conn.disconnect();
		}
	}
}
