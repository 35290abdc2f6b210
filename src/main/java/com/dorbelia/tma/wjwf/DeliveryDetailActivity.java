/*
 * Shows one delivery order. It reads deliveryId from the launching intent, fetches the order,
 * fills the header status, plans a map route and tells the embedded web page to load its data. The
 * fetched Delivery is kept in od and shared by the route logic, the JSON getter for the page and
 * the three status confirmations. Each confirmation posts the next status code (20, 30 or 90),
 * returns the updated order to the caller with result code 20 and closes. A separate button sends
 * an SMS verification code to the receiver and starts a two-minute TimeCount bound to that button.
 */
package com.dorbelia.tma.wjwf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;
import com.dorbelia.tma.util.ConfigUtil;
import com.dorbelia.tma.util.ConfirmDialog;
import com.dorbelia.tma.util.ConfirmDialog.ConfirmDialogListener;
import com.dorbelia.tma.util.DateTimeUtil;
import com.dorbelia.tma.util.DewellRequestParams;
import com.dorbelia.tma.util.SystemUtil;
import com.dorbelia.tma.util.TimeCount;
import com.dorbelia.tma.util.WebViewUtil;
import com.dorbelia.tma.view.AddressJSON;
import com.dorbelia.tma.view.Delivery;
import com.dorbelia.tma.view.Result;
import com.dorbelia.tma.wjwf.httpapi.HttpClientApi;
import com.dorbelia.tma.wjwf.httpapi.HttpProcessor;
import com.dorbelia.tma.wjwf.service.LocationService;
import com.dorbelia.tma.wjwf.ui.BaiduMapLayout;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeliveryDetailActivity extends FragmentActivity {

	private LinearLayout take_goods_layout;
	private TextView price_1;
	private TextView price_2;
	private TextView price_3;
	private TextView price_4;
	private TextView price_5;
	private TextView price_6;
	private TextView price_7;
	private TextView price_8;
	private TextView price_9;
	private TextView statusView;
	private TextView order_detail;
	private TextView orderNumView;
	private RelativeLayout fullBaiduMapLayout;
	private RelativeLayout switchBaiduMapLayout;
	private TextView switchBaiduMapHintTextView;
	private RelativeLayout baiduMapFragmentContainer;
	private LinearLayout sendSbillLayout;
	private LinearLayout sendGoodsLayout;
	private LinearLayout signedGoodsLayout;
	private Button confirmSbillButton;
	private Button confirmSdButton;
	private Button confirmReceiverButton;
	private ImageView delivery_verify_code_pic;
	private WebView orderInfoWebView;
	private BaiduMapLayout bdMContent;
	protected HttpClientApi httpClient;
	/**
	 * Order taken from the detail reply. It stays null until that reply arrives, or for good if
	 * the intent had no id, so every confirm method returns early on null.
	 */
	private Delivery od;
	private TimeCount timeCount;
	private Button take_goods_button;
	private FrameLayout backView;
	private ScrollView current_order_scroll_view;
	private RelativeLayout currentOrderHeader;

	/**
	 * Time of the last tap on the full-map button, used to ignore taps that come within three
	 * seconds of the previous one.
	 */
	private long lastFullClickTime = 0;
	/**
	 * Departure, destination and get-order addresses of od, copied out in addData for route
	 * planning.
	 */
	AddressJSON desp = null;
	AddressJSON dest = null;
	AddressJSON goa = null;
	/**
	 * Set from the location service's last fix in onCreate; addData picks a route from here or the
	 * fixed departure-to-destination route by whether it is null.
	 */
	private LatLng currentLatLng = null;
	/**
	 * Passed as the start label of every route that begins at currentLatLng.
	 */
	private String currentAddress = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The client is created first because getOrderDetail, two calls later, sends its request
		// through it.
		httpClient = new HttpClientApi(this);
		//获取当前经纬度
		getNowLocation();

		// The request goes out before setContentView, yet its reply handler writes into views
		// bound below, so that handler has to run after onCreate has found them.
		getOrderDetail();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_delivery_detail);

		currentOrderHeader = (RelativeLayout) findViewById(R.id.current_order_header);

		order_detail = (TextView) findViewById(R.id.order_detail);

		orderNumView = (TextView) findViewById(R.id.order_num);
		statusView = (TextView) findViewById(R.id.order_status);
		fullBaiduMapLayout = (RelativeLayout) findViewById(R.id.full_baidu_map_button_layout);
		switchBaiduMapLayout = (RelativeLayout) findViewById(R.id.switch_baidu_map_button_layout);
		switchBaiduMapHintTextView = (TextView) findViewById(R.id.switch_baidu_map_hint);

		baiduMapFragmentContainer = (RelativeLayout) findViewById(R.id.baidu_map_fragment_container);

		// The map layout is built in code and its view is put into the container; fullMapInit
		// later hands this same instance to the full-screen activity.
		bdMContent = new BaiduMapLayout(this, null, null, null, null, null,
				null, 0);

		baiduMapFragmentContainer.addView(bdMContent
				.createView(baiduMapFragmentContainer));

		sendSbillLayout = (LinearLayout) findViewById(R.id.send_sbill_layout);
		sendGoodsLayout = (LinearLayout) findViewById(R.id.send_goods_layout);
		signedGoodsLayout = (LinearLayout) findViewById(R.id.signed_goods_layout);
		take_goods_layout = (LinearLayout) findViewById(R.id.take_goods_layout);
		

		confirmSbillButton = (Button) findViewById(R.id.confirm_sbill_button);
		confirmSdButton = (Button) findViewById(R.id.confirm_sd_button);
		confirmReceiverButton = (Button) findViewById(R.id.confirm_receiver_button);
		take_goods_button = (Button) findViewById(R.id.take_goods_button);

		delivery_verify_code_pic = (ImageView) findViewById(R.id.delivery_verify_code_pic);

		// 验证码点击查看
		SystemUtil su = new SystemUtil(this, delivery_verify_code_pic);
		su.clickShowLocalPic();

		
		current_order_scroll_view = (ScrollView)findViewById(R.id.current_order_scroll_view);

		// Each of the three status buttons asks for confirmation first, and only the dialog's
		// confirm callback sends the update.
		confirmSbillButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new ConfirmDialog(DeliveryDetailActivity.this,
						new ConfirmDialogListener() {

							@Override
							public void confirmDialog() {
								confirmBill();
							}
						}).show("确认取单？未真实取单前请不要确认取单！");
			}
		});

		confirmSdButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new ConfirmDialog(DeliveryDetailActivity.this,
						new ConfirmDialogListener() {

							@Override
							public void confirmDialog() {
								confirmSended();
							}
						}).show("确认装货？未实际装货前请不要确认装货！");
			}
		});

		confirmReceiverButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new ConfirmDialog(DeliveryDetailActivity.this,
						new ConfirmDialogListener() {

							@Override
							public void confirmDialog() {
								confirmSigned();
							}
						}).show("确认收货？收货人未确认收货前请不要按确认收货！");
			}
		});

		// 120000L为120秒， 1000L为1秒。倒计时两分钟，每1秒触发一次
		timeCount = new TimeCount(120000L, 1000L, take_goods_button);
		
		// The countdown starts before the request is sent and keeps running whether or not the
		// request succeeds; onDestroy cancels it.
		take_goods_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				new ConfirmDialog(DeliveryDetailActivity.this,
						new ConfirmDialogListener() {

							@Override
							public void confirmDialog() {
								// 访问接口，发送消息给收货人
								// 启动两分钟计时器
								timeCount.start();
								confirmVerifyCode();
							}
						}).show("确定给收货人发送短信验证码？");
				
			}
		});

		orderInfoWebView = (WebView) findViewById(R.id.order_detail_webView);
		// The instance is not kept; only its constructor runs.
		new WebViewUtil(orderInfoWebView, this, "order_detail");
		// Replaces the default chrome client so that page alerts appear as native dialogs.
		orderInfoWebView.setWebChromeClient(new MyWebChromeClient());

		backView = (FrameLayout) findViewById(R.id.staff_info_back_button);

		backView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DeliveryDetailActivity.this.finish();
			}
		});

		// The hint text names what the next tap will do: it reads show-map while the map is hidden
		// and hide-map while it is shown.
		switchBaiduMapLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (baiduMapFragmentContainer.getVisibility() != View.GONE) {
					switchBaiduMapHintTextView.setText("显示地图");
					baiduMapFragmentContainer.setVisibility(View.GONE);
				} else {
					switchBaiduMapHintTextView.setText("隐藏地图");
					baiduMapFragmentContainer.setVisibility(View.VISIBLE);
				}
			}
		});

		fullBaiduMapLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				long nowTime = System.currentTimeMillis();
				// With taps at 0 s, 2 s, 4 s and 7.5 s, only the first and the last open the map,
				// because the gaps are 2 s, 2 s and 3.5 s.
				if (nowTime - lastFullClickTime > 3 * 1000) {

					// init must come before startActivity so that the full-screen activity finds
					// the map instance when it starts.
					fullMapInit();

					startActivity(new Intent(DeliveryDetailActivity.this,
							FullScreenBaiduMapActivity.class));
				}
				// Updated on ignored taps as well, so a run of taps less than 3 s apart keeps the
				// button blocked until a 3 s pause.
				lastFullClickTime = nowTime;
			}
		});
		
		// Jumps the scroll view to its bottom.
		current_order_scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
	}

	/**
	 * Shows the price popup under the order header and dims the activity window to alpha 0.4. The
	 * dismiss listener sets it back to 1.
	 */
	public void showpopupwindow() {

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li
				.inflate(R.layout.accountsreceivable, null);
		// The price fields are rebound to the new popup's views on every call.
		price_1 = (TextView) view.findViewById(R.id.price_1);
		price_2 = (TextView) view.findViewById(R.id.price_2);
		price_3 = (TextView) view.findViewById(R.id.price_3);
		price_4 = (TextView) view.findViewById(R.id.price_4);
		price_5 = (TextView) view.findViewById(R.id.price_5);
		price_6 = (TextView) view.findViewById(R.id.price_6);
		price_7 = (TextView) view.findViewById(R.id.price_7);
		price_8 = (TextView) view.findViewById(R.id.price_8);
		price_9 = (TextView) view.findViewById(R.id.price_9);

		// Logs price_1 as the layout inflated it; no value has been set on it yet.
		String a = price_1.getText().toString();
		Log.i("===============", "" + a);

		PopupWindow window = new PopupWindow(view,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		window.setFocusable(true);

		// A fully transparent background drawable lets a focusable PopupWindow be dismissed by an
		// outside touch or Back on older platform versions.
		ColorDrawable dw = new ColorDrawable(0x00FFFFFF);
		window.setBackgroundDrawable(dw);
		// 设置弹出窗体显示时的背景色
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.4f;
		getWindow().setAttributes(params);

		// Anchored below the order header, matching the parent's width.
		window.showAsDropDown(currentOrderHeader);
		// 弹出窗体消失时恢复背景透明度
		window.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				Log.i("===", "window   dismiss-");
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The paired onResume/onPause calls let the analytics library time this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it no longer updates the button after the screen is gone.
		timeCount.cancel();
	}

	public HttpClientApi getHttpClientApi() {
		return httpClient;
	}

	public void fullMapInit() {
		// Static handoff: the full-screen activity reads the map from this call, not from the
		// intent.
		FullScreenBaiduMapActivity.init(bdMContent);
	}

	void showResult(String result) {
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
	}

	void getOrderDetail() {
		// -1 means the extra was absent, and then nothing loads and od stays null.
		int deliveryId = getIntent().getIntExtra("deliveryId", -1);
		if (deliveryId == -1) {
			return;
		}
		DewellRequestParams params = new DewellRequestParams();
		Map<String, Object> postMap = new HashMap<String, Object>();
		postMap.put("deliveryId", deliveryId);
		// The id travels as a JSON string under the postdata key, which is the shape every request
		// in this class uses.
		params.put("postdata", JSON.toJSONString(postMap));
		httpClient.getDeliveryList(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result rs) {
				if (rs == null || rs.getData() == null) {
					return;
				}

				// Only the first element is used. An empty array, for an unknown id, loads nothing.
				List<Delivery> ods = JSON.parseArray(rs.getData(),
						Delivery.class);
				if (ods == null || ods.isEmpty()) {
					return;
				}
				od = ods.get(0);
				addData(od);

			}
		});
	}
	
	/**
	 * 获取当前经纬度
	 */
	private void getNowLocation() {
		// 获取当前地址
		BDLocation location = LocationService
				.getLastLocation();
		// Only reads the service's last known fix; no new fix is requested here.
		currentLatLng = new LatLng(location.getLatitude(),
				location.getLongitude());
	}

	private void addData(Delivery od) {

		if (od != null) {

			if (od.getDeliveryId() != null) {
				String orderView = "跟踪单[" + od.getDeliveryId() + "]";
				orderNumView.setText(orderView);
			}

			if (od.getStatus() != null) {
				String status = od.getStatus();
				// 待取单
				if ("10".equals(status)&&!"DS".equals(od.getFromType())) {
					statusView.setText("待取单");
					statusView.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.order_status_wait_bill_bg));
				}
				// 待装货
				if ("20".equals(status)&&!"DS".equals(od.getFromType())) {
					statusView.setText("待装货");
					statusView
							.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.order_status_wait_delivery_bg));
				}

				// 待收货
				if ("30".equals(status)) {
					statusView.setText("待收货");
					statusView
							.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.order_status_wait_sign_bg));
					// Only status 30 reveals take_goods_layout.
					take_goods_layout.setVisibility(View.VISIBLE);
				}

				// 已完成
				if ("90".equals(status)) {
					statusView.setText("已完成");
					statusView
							.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.order_status_finished_bg));

				}

				// 已取消
				if ("00".equals(status)) {
					statusView.setText("已取消");
					statusView
							.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.order_status_cancel_order_bg));
				}
			}
			desp = od.getDeptAddressJSON();
			dest = od.getDestAddressJSON();
			goa = od.getGetOrderAddressJSON();

			// With no current position, the route always runs from departure to destination. With
			// a position, the route starts here: status 10 goes to the get-order address, 20 to
			// the departure, 30 to the destination, and any other code, such as 90, uses the
			// departure-to-destination route.
			if(currentLatLng ==null){
				if (desp != null && dest != null && bdMContent != null) {
					bdMContent.routePlan(desp.getBaiduLatLng(),
							dest.getBaiduLatLng(), desp.getAddress(),
							dest.getAddress(), 0, false);
				}
			}else{
				//接口中传过来的是String（int） ,这里需要注意一下
				if (od.getStatus() != null) {
					String status = od.getStatus();
					if ("10".equals(status)) {//待取单路由
						if (goa != null && bdMContent != null) {
							bdMContent.routePlan(
									currentLatLng, goa.getBaiduLatLng(),
									currentAddress, goa.getAddress(), 0,
									false);
						}
					} else		
						//待装货路由
						if ("20".equals(status)) {
						if (desp != null && bdMContent != null) {
							bdMContent.routePlan(
									currentLatLng,
									desp.getBaiduLatLng(), currentAddress,
									desp.getAddress(), 0, false);
						}
					} else 
						//待收货路由
						if ("30".equals(status)) {
							if (dest != null && bdMContent != null) {
								bdMContent.routePlan(
										currentLatLng,
										dest.getBaiduLatLng(), currentAddress,
										dest.getAddress(), 0, false);
							}
					} else {
						//交易单详情路由
						if (desp != null && dest != null && bdMContent != null) {
							bdMContent.routePlan(desp.getBaiduLatLng(),
									dest.getBaiduLatLng(), desp.getAddress(),
									dest.getAddress(), 0, false);
						}
					}
				}
			}
		}

		// 当data完成后出发webview的事件，防止项目启动的时候webview渲染数据的时候data还没有返回，
		if (orderInfoWebView != null) {
			Log.i("loading","htmlfirst");
			// Runs after od has been assigned, so the page's getData sees the loaded order.
			orderInfoWebView.loadUrl("javascript:getData()");
		}
	}

	public String getOrderDetailForHtml() {
		// fastjson writes the text null while od is still null.
		return JSON.toJSONString(od);
	}

	/**
	 * 格式化日期
	 */
	public String formatDate(long time) {
		// time is in milliseconds since the epoch.
		Date date = new Date(time);
		return DateTimeUtil.formatMinute(date);
	}

	/**
	 * 拨打电话
	 */
	public void callPhone(String number) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + number));
		startActivity(intent);
	}

	/**
	 * 更新状态后返回上一页
	 */
	private void back(String status, String statusDis) {
		Intent data = new Intent();
		Bundle bundle = new Bundle();

		// 改变状态在返回
		od.setStatus(status);
		od.setStatusDis(statusDis);

		bundle.putSerializable("Delivery", od);
		data.putExtras(bundle);
		DeliveryDetailActivity.this.setResult(20, data);
		finish();
	}

	private void confirmBill() {
		// Until the detail reply arrives, od is null and there is nothing to confirm.
		if (od == null) {
			return;
		}

		// The id is read again from the intent rather than from od; since od is only set after an
		// id other than -1 was found, it is valid here.
		int deliveryId = getIntent().getIntExtra("deliveryId", -1);

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("transId", od.getTransId());
		paramMap.put("deliveryId", deliveryId);
		// Posts 20; on success back() reports 20 with the waiting-for-loading label.
		paramMap.put("status", "20");

		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", JSON.toJSONString(paramMap));

		getHttpClientApi().updateDeliveryStatus(params, new HttpProcessor() {

			@Override
			public void onSuccess(Result rs) {
				showResult("已确认取单!");
				back("20", "待装货");
			}

		});

	}

	private void confirmSended() {
		if (od == null) {
			return;
		}

		int deliveryId = getIntent().getIntExtra("deliveryId", -1);

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("transId", od.getTransId());
		paramMap.put("deliveryId", deliveryId);
		// Posts 30; on success the order is returned as waiting for receipt.
		paramMap.put("status", "30");

		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", JSON.toJSONString(paramMap));

		getHttpClientApi().updateDeliveryStatus(params, new HttpProcessor() {

			@Override
			public void onSuccess(Result rs) {
				showResult("已确认发货!");
				back("30", "待收货");
			}

		});

	}

	private void confirmSigned() {
		if (od == null) {
			return;
		}

		int deliveryId = getIntent().getIntExtra("deliveryId", -1);

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("transId", od.getTransId());
		paramMap.put("deliveryId", deliveryId);
		// Posts 90; on success the order is returned as finished.
		paramMap.put("status", "90");

		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", JSON.toJSONString(paramMap));

		getHttpClientApi().updateDeliveryStatus(params, new HttpProcessor() {

			@Override
			public void onSuccess(Result rs) {
				showResult("已确认收货!");
				back("90", "已完成");
			}

		});

	}
	
	/**
	 * 向收货人发送短信
	 */
	private void confirmVerifyCode(){

		// Unlike the confirm methods this does not wait for od; the id comes straight from the
		// intent and is -1 if the extra is absent.
		int deliveryId = getIntent().getIntExtra("deliveryId",-1);

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("deliveryId", deliveryId);
		ConfigUtil.escapeMap(paramMap);

		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", JSON.toJSONString(paramMap));

		getHttpClientApi().sendDeliveryVerifyCode(params, new HttpProcessor() {

			@Override
			public void onSuccess(Result rs) {
				showResult("向收货人发送短信成功!");
			}

		});
		
	}

	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Log.d("LOG_TAG", "onJsAlert:" + message);

			// The OK button does nothing itself; the dialog simply closes.
			new AlertDialog.Builder(DeliveryDetailActivity.this)
					.setTitle("Alert")
					.setMessage(message)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							}).create().show();
			// The result is confirmed at once, so the page's script carries on without waiting for
			// the dialog; returning true stops the WebView from showing its own alert.
			result.confirm();
			return true;
		}
	}

}
