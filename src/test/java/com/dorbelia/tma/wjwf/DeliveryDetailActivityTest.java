/*
 * Drives DeliveryDetailActivity against the stub server for deliveries 1 to 6 and an unknown id
 * 99. locate runs before each test so the phone has a position. open starts the screen for one id
 * and waits until its order number shows, which means the server's reply has been applied. route
 * reads the first two map overlays as the start and end markers. The tests check the status
 * labels, the route drawn for each status, the detail given to the web view, the result of
 * confirming pickup, and the SMS sent after confirming receipt.
 */
package com.dorbelia.tma.wjwf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.dorbelia.tma.stubserver.StubServer;
import com.dorbelia.tma.view.Delivery;
import com.dorbelia.tma.wjwf.service.LocationService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class DeliveryDetailActivityTest extends ServerBase {
	/**
	 * Replaced by every open call, so text and route always read the latest screen.
	 */
	private DeliveryDetailActivity activity;

	/** Plays the host: creates the location service and gives the phone a position. */
	@Before
	public void locate() {
		// The service is created first so its LocationClient is running before the position is
		// simulated.
		Robolectric.buildService(LocationService.class).create();
		Location position = new Location(LocationManager.GPS_PROVIDER);
		position.setLatitude(31.5);
		position.setLongitude(120.5);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(position);
		// Runs the queued main-looper work so the simulated position is delivered before a test
		// opens the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String open(int deliveryId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeliveryDetailActivity.class)
				.putExtra("deliveryId", deliveryId);
		activity = Robolectric.buildActivity(DeliveryDetailActivity.class, intent).setup().get();
		// For id 1 the header reads 跟踪单[1]; it is set only from the loaded delivery, so the status
		// is read after it.
		waitFor(() -> text(R.id.order_num).equals("跟踪单[" + deliveryId + "]"));
		return text(R.id.order_status);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The route on the map: the start's title and position, then the end's. */
	private String route() {
		List<?> overlays = ((MapView) ((ViewGroup) activity.findViewById(R.id.baidu_map_fragment_container))
				.getChildAt(0)).getMap().getOverlays();
		// Only the two markers are read; the polyline at index 2 is ignored.
		MarkerOptions from = (MarkerOptions) overlays.get(0), to = (MarkerOptions) overlays.get(1);
		return from.getTitle() + "@" + from.getPosition() + " -> " + to.getTitle() + "@" + to.getPosition();
	}

	@Test
	public void confirmsPickUpOnTheServerAndReturnsTheDelivery() throws Exception {
		assertEquals("待取单", open(1));
		// For a 待取单 delivery the route starts at the phone's simulated position, 31.5,120.5,
		// without a title, and ends at the pickup address.
		assertEquals("null@31.5,120.5 -> 北京市朝阳区建国路93号@39.9087,116.4716", route());
		assertTrue(activity.getOrderDetailForHtml().contains("\"transId\":\"T1001\""));
		assertEquals("javascript:getData()",
				shadowOf((WebView) activity.findViewById(R.id.order_detail_webView)).getLastLoadedUrl());

		activity.findViewById(R.id.full_baidu_map_button_layout).performClick();
		ViewGroup content = (ViewGroup) Robolectric.buildActivity(FullScreenBaiduMapActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get().findViewById(android.R.id.content);
		MapView full = (MapView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		// The full-screen map shows the same route: two markers plus the line make 3 overlays.
		assertEquals(3, full.getMap().getOverlays().size());
		activity.showpopupwindow();
		assertEquals(0.4f, activity.getWindow().getAttributes().alpha, 0);

		activity.findViewById(R.id.confirm_sbill_button).performClick();
		confirmDialog();
		waitFor(() -> activity.isFinishing());
		// Result code 20 carries the delivery after the server moved it to status "20".
		assertEquals(20, shadowOf(activity).getResultCode());
		Delivery delivery = (Delivery) shadowOf(activity).getResultIntent().getSerializableExtra("Delivery");
		assertEquals("20", delivery.getStatus());
		assertEquals("待装货", delivery.getStatusDis());
		// Reopening shows that the server now stores the new status.
		assertEquals("待装货", open(1));
	}

	@Test
	public void labelsAndRoutesFollowTheStatus() throws Exception {
		assertEquals("待装货", open(2));
		assertTrue(route().endsWith("-> 广州市白云区机场路1666号@23.1907,113.2693"));
		assertEquals(View.GONE, activity.findViewById(R.id.take_goods_layout).getVisibility());
		assertEquals("待收货", open(3));
		assertTrue(route().endsWith("-> 成都市双流区航空港大道6号@30.5588,103.9482"));
		// Only the 待收货 delivery shows the take-goods controls.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.take_goods_layout).getVisibility());
		assertEquals("已完成", open(4));
		// A finished delivery draws its whole route from the shipping address, not from the phone.
		assertTrue(route().startsWith("深圳市宝安区宝安大道4018号@22.5643,113.8836 -> 上海市闵行区"));
		assertEquals("已取消", open(5));
		// Delivery 6 has a status with no label, so the label is empty.
		assertEquals("", open(6));
	}

	@Test
	public void textsTheReceiverACodeAfterAConfirm() throws Exception {
		open(3);
		activity.findViewById(R.id.take_goods_button).performClick();
		confirmDialog();
		// The button is disabled as soon as the dialog is confirmed, before the server answers.
		assertFalse(activity.findViewById(R.id.take_goods_button).isEnabled());
		waitFor(() -> StubServer.lastSms("18361341252") != null);
	}

	@Test
	public void anUnknownDeliveryLoadsNothingAndConfirmsNothing() throws Exception {
		activity = Robolectric.buildActivity(DeliveryDetailActivity.class,
				new Intent().putExtra("deliveryId", 99)).setup().get();
		// No view changes for an unknown id, so the test waits a fixed second for the server's
		// reply instead.
		long replied = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > replied);
		activity.findViewById(R.id.confirm_sbill_button).performClick();
		confirmDialog();
		// Without a loaded delivery, confirming pickup does not finish the screen.
		assertFalse(activity.isFinishing());
	}
}
