// Stand-in for the app's own server, which can't be had: in-memory users and codes, goods/categories/deliveries from a JSON data file, and an SMS gateway stand-in that prints.
package com.dorbelia.tma.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.regex.*;

/** Small HTTP server answering the app's POST actions from in-memory data. */
public class StubServer {
	/** Last SMS text per mobile number. */
	private static final Map<String, String> SMS = Collections.synchronizedMap(new HashMap<String, String>());
	/** Delivery status labels. */
	private static final Map<String, String> STATUS = new HashMap<>();
	static {
		String[] labels = {"10", "待取单", "20", "待装货", "30", "待收货", "90", "已完成", "00", "已取消"};
		for (int i = 0; i < labels.length; i += 2)
			STATUS.put(labels[i], labels[i + 1]);
	}

	private final Random random = new Random();
	private final int port;
	private final JSONArray categories, goods, deliveries;
	/** loginName → {userName, password}. */
	private final Map<String, String[]> users = new HashMap<>();
	/** loginName → {seqId, code} of the last registration code. */
	private final Map<String, String[]> registerCodes = new HashMap<>();
	/** loginName → last password reset code. */
	private final Map<String, String> resetCodes = new HashMap<>();
	private int seq;
	private HttpServer server;

	/** A refusal the app is told about (errCode 140). */
	private static final class Refusal extends RuntimeException {
		Refusal(String message) {
			super(message);
		}
	}

	/** Reads the data file (UTF-8 JSON with categories, goods, deliveries). */
	public StubServer(File dataFile, int port) {
		this.port = port;
		try {
			JSONObject data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
			categories = data.getJSONArray("categories");
			goods = data.getJSONArray("goods");
			deliveries = data.getJSONArray("deliveries");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Binds to 127.0.0.1:port and starts serving. */
	public void start() {
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", this::exchange);
		server.start();
	}

	/** Stops serving. */
	public void stop() {
		server.stop(0);
	}

	/** The last SMS text sent to that number, or null. */
	public static String lastSms(String mobile) {
		return SMS.get(mobile);
	}

	/** The stored password of a registered user, or null. */
	public synchronized String password(String loginName) {
		String[] user = users.get(loginName);
		return user == null ? null : user[1];
	}

	/** Runs with args[0] (default stubs/data.json) on the port of server_url in strings.xml. */
	public static void main(String[] args) throws IOException {
		File file = new File(args.length > 0 ? args[0] : "stubs/data.json");
		String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("name=\"server_url\">[^<]*:(\\d+)").matcher(xml);
		if (!m.find())
			throw new IllegalStateException("No server_url with a port in strings.xml");
		int port = Integer.parseInt(m.group(1));
		new StubServer(file, port).start();
		System.out.println("Stub server on http://127.0.0.1:" + port + "/ with " + file);
	}

	private void exchange(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		byte[] out = handle(ex.getRequestURI().getPath().substring(1), body).toJSONString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private synchronized JSONObject handle(String action, String body) {
		JSONObject reply = new JSONObject(true);
		reply(reply, "", "", 0);
		try {
			act(action, parse(body), reply);
		} catch (Exception e) {
			reply.put("errCode", 140);
			reply.put("message", e instanceof Refusal ? e.getMessage() : "Exception: " + e);
		}
		return reply;
	}

	/** The postdata JSON of a form body, its String values URL-decoded. */
	private static JSONObject parse(String body) throws IOException {
		String text = "{}";
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && "postdata".equals(URLDecoder.decode(pair.substring(0, eq), "UTF-8")))
				text = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
		}
		JSONObject in = JSON.parseObject(text);
		for (Map.Entry<String, Object> e : in.entrySet())
			if (e.getValue() instanceof String)
				e.setValue(URLDecoder.decode((String) e.getValue(), "UTF-8"));
		return in;
	}

	private void act(String action, JSONObject in, JSONObject reply) {
		String login = in.getString("loginName");
		switch (action) {
		case "getOrderList":
		case "refreshOrderList": {
			List<JSONObject> found = new ArrayList<>();
			for (Object o : goods)
				if (matches((JSONObject) o, in))
					found.add((JSONObject) o);
			int from = Math.max(0, in.getIntValue("fromRow"));
			int to = given(in, "toRow") ? Math.min(found.size(), from + in.getIntValue("toRow")) : found.size();
			JSONArray page = new JSONArray();
			for (int i = from; i < to; i++) {
				JSONObject item = new JSONObject(true);
				item.putAll(found.get(i));
				item.remove("taken");
				item.remove("price");
				page.add(item);
			}
			reply(reply, "", page.toJSONString(), found.size());
			break;
		}
		case "getTabMenu":
			reply(reply, "", categories.toJSONString(), categories.size());
			break;
		case "operateOrder": {
			JSONObject item = find(goods, "publishId", in.getString("publishId"));
			if (item == null || item.getBooleanValue("taken"))
				throw new Refusal("你现在操作的货源已经被其他人成交，下次再接再厉！");
			String type = in.getString("qbType");
			if ("0".equals(type)) {
				item.put("taken", true);
				reply(reply, "抢单成功", "", 0);
			} else if ("1".equals(type)) {
				if (!given(in, "price"))
					throw new Refusal("报价不能为空");
				if ("1".equals(item.getString("ifQuote")))
					throw new Refusal("你现在要操作货源已报过价，不能再次报价！");
				item.put("price", in.getString("price"));
				item.put("ifQuote", "1");
				reply(reply, "报价成功", "", 0);
			} else
				throw new Refusal("操作类型错误");
			break;
		}
		case "gainVerifyCode": {
			if (users.containsKey(login))
				throw new Refusal("该手机号已注册");
			registerCodes.put(login, new String[] {String.valueOf(++seq), sms(login)});
			JSONObject data = new JSONObject();
			data.put("seqId", seq);
			reply(reply, "验证码已发送,请注意查收", data.toJSONString(), 0);
			break;
		}
		case "register": {
			if (users.containsKey(login))
				throw new Refusal("该手机号已注册");
			String[] sent = registerCodes.get(login);
			if (sent == null || !sent[0].equals(in.getString("registerId")) || !sent[1].equals(in.getString("verifyCode")))
				throw new Refusal("验证码错误");
			users.put(login, new String[] {in.getString("userName"), in.getString("password")});
			registerCodes.remove(login);
			reply(reply, "注册成功", "", 0);
			break;
		}
		case "gainVerifyCodeForResetPassword":
			if (!users.containsKey(login))
				throw new Refusal("该手机号未注册");
			resetCodes.put(login, sms(login));
			reply(reply, "验证码已发送,请注意查收", "", 0);
			break;
		case "passwordReset2": {
			String code = resetCodes.get(login);
			if (code == null || !code.equals(in.getString("verifyCode")))
				throw new Refusal("验证码错误");
			users.get(login)[1] = in.getString("password");
			resetCodes.remove(login);
			reply(reply, "重置密码成功", "", 0);
			break;
		}
		case "getDeliveryList": {
			JSONArray list = new JSONArray();
			JSONObject delivery = find(deliveries, "deliveryId", in.getString("deliveryId"));
			if (delivery != null)
				list.add(delivery);
			reply(reply, "", list.toJSONString(), list.size());
			break;
		}
		case "updateDeliveryStatus": {
			JSONObject delivery = delivery(in);
			String status = in.getString("status");
			delivery.put("status", status);
			delivery.put("statusDis", STATUS.get(status));
			reply(reply, "操作成功", "", 0);
			break;
		}
		case "sendDeliveryVerifyCode":
			sms(delivery(in).getString("receiverMobile"));
			reply(reply, "发送成功", "", 0);
			break;
		default:
			throw new Refusal("未知的请求：" + action);
		}
	}

	private static void reply(JSONObject reply, String message, String data, int itemCount) {
		reply.put("errCode", 0);
		reply.put("message", message);
		reply.put("data", data);
		reply.put("itemCount", itemCount);
	}

	/** Whether the goods item is not taken and matches every given filter. */
	private static boolean matches(JSONObject item, JSONObject in) {
		if (item.getBooleanValue("taken"))
			return false;
		for (String field : new String[] {"getOrderPlate", "startPlate", "endPlate", "goodTypeDesc"})
			if (given(in, field) && !String.valueOf(item.get(field)).contains(in.getString(field)))
				return false;
		for (String field : new String[] {"qbType", "catlogId", "publishId"})
			if (given(in, field) && !in.getString(field).equals(item.getString(field)))
				return false;
		return !given(in, "kmNum") || item.getDoubleValue("km") <= in.getDoubleValue("kmNum");
	}

	private static boolean given(JSONObject in, String field) {
		String value = in.getString(field);
		return value != null && !value.isEmpty();
	}

	private static JSONObject find(JSONArray list, String key, String value) {
		for (Object o : list) {
			if (((JSONObject) o).getString(key).equals(value))
				return (JSONObject) o;
		}
		return null;
	}

	private JSONObject delivery(JSONObject in) {
		JSONObject delivery = find(deliveries, "deliveryId", in.getString("deliveryId"));
		if (delivery == null)
			throw new Refusal("运单不存在");
		return delivery;
	}

	/** Texts a new six-digit code to the number and returns the code. */
	private String sms(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		String text = "【货运】您的验证码是" + code;
		SMS.put(mobile, text);
		System.out.println("SMS to " + mobile + ": " + text);
		return code;
	}
}
