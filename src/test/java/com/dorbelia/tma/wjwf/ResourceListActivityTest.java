/*
 * Drives the launcher's resource list against the stub server. launch waits for the first page of
 * 20 rows and for the tab names. Helper methods scroll, pull down to refresh, and tap the first
 * row, returning the detail request without leaving it queued. The tests cover paging up to the
 * server's total of 23, failed and successful refreshes, the bid and grab lists, a category tab,
 * search results, double back to exit, grabbing and quoting through ResourceDetailActivity, and
 * recovery from a failed first load.
 */
package com.dorbelia.tma.wjwf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelia.tma.view.ResourceOrd;
import com.dorbelia.tma.view.ResourceSearch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class ResourceListActivityTest extends ServerBase {
	private ResourceListActivity activity;
	private ListView list;

	@Before
	public void launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		activity = (ResourceListActivity) Robolectric.buildActivity(ResourceListActivity.class, launch)
				.setup().get();
		list = (ListView) activity.findViewById(R.id.content_view);
		// The tab names come from a separate tab-menu request, so the test waits for both the rows
		// and catalog_two's text.
		waitFor(() -> list.getCount() == 20 && text(R.id.catalog_two).equals("冷链"));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private ResourceOrd row(int i) {
		return (ResourceOrd) list.getItemAtPosition(i);
	}

	private void show(int count) throws Exception {
		waitFor(() -> list.getCount() == count);
	}

	/** Scrolls to the row, lets the list lay out, and returns the rows shown. */
	private int scroll(int i) throws Exception {
		list.setSelection(i);
		waitFor(() -> true);
		return list.getCount();
	}

	private void pull() {
		// A down at y 5 followed by a move to y 400 is a downward drag of 395 pixels starting at
		// the top of the view.
		activity.findViewById(R.id.refresh_view).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
		activity.findViewById(R.id.refresh_view).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
	}

	/** Taps the first row and returns the detail screen it opens. */
	private IntentForResult openFirst() throws Exception {
		// getChildAt(0) is the first visible row, so the list must be scrolled to the top.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
		// Cleared so later checks of started activities see only new starts.
		shadowOf(activity).clearNextStartedActivities();
		return detail;
	}

	@Test
	public void pagesFiltersRefreshesAndExitsOnDoubleBack() throws Exception {
		// Scrolling to the end loads the rest, and no more than the server's total.
		scroll(19);
		show(23);
		// At 23 rows nothing more is loaded, even when scrolled to the last row.
		assertEquals(23, scroll(22));
		// A pull down from the top reloads the first page; a failed one says why and frees the next.
		scroll(0);
		server.stop();
		pull();
		// Both the list and the tab menu fail, each with a toast.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		// A failed refresh keeps the rows already loaded.
		assertEquals(23, list.getCount());
		startServer();
		pull();
		// A successful pull goes back to the first page of 20.
		show(20);

		activity.findViewById(R.id.bj_button).performClick();
		show(4);
		// The bid list holds 4 rows, all with qbType "1".
		assertEquals("1", row(3).getQbType());
		activity.findViewById(R.id.qd_button).performClick();
		show(20);
		activity.findViewById(R.id.catalog_two).performClick();
		show(5);
		// Category two filters the list down to 5 rows with catlogId "2".
		assertEquals("2", row(4).getCatlogId());

		// The search screen's result 21 reloads with its filters and the active category.
		activity.findViewById(R.id.resource_list_search_button).performClick();
		IntentForResult searchScreen = shadowOf(activity).getNextStartedActivityForResult();
		ResourceSearch search = new ResourceSearch();
		search.setStartPlate("北京");
		shadowOf(activity).receiveResult(searchScreen.intent, 21, new Intent().putExtra("ResourceSearch", search));
		// Start place 北京 combined with the active category two matches 2 rows; 拉萨 matches none.
		show(2);
		search.setStartPlate("拉萨");
		shadowOf(activity).receiveResult(searchScreen.intent, 21, new Intent().putExtra("ResourceSearch", search));
		show(0);

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// The second back press finishes the activity; the first only shows a toast.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void grabRemovesTheRowAndAQuoteIsNotRepeated() throws Exception {
		ResourceOrd first = row(0);
		IntentForResult detail = openFirst();
		// Rows open the detail screen for a result with request code 100.
		assertEquals(100, detail.requestCode);
		ResourceDetailActivity grab = Robolectric.buildActivity(ResourceDetailActivity.class,
				detail.intent).setup().get();
		waitFor(() -> grab.findViewById(R.id.detail_action_button).isEnabled());
		grab.findViewById(R.id.detail_action_button).performClick();
		waitFor(() -> grab.isFinishing());
		assertEquals(22, shadowOf(grab).getResultCode());
		shadowOf(activity).receiveResult(detail.intent, 22, shadowOf(grab).getResultIntent());
		// Result 22 from a grab removes that row locally: 20 becomes 19.
		assertEquals(19, list.getCount());
		assertFalse(row(0).getPublishId().equals(first.getPublishId()));
		// The server has it taken: tapping it again is refused.
		activity.showResourceOrdDetail(new Intent(), first);
		waitFor(() -> ShadowToast.getTextOfLatestToast().contains("已经被其他人成交"));

		activity.findViewById(R.id.bj_button).performClick();
		show(4);
		ResourceOrd quoted = row(0);
		detail = openFirst();
		ResourceDetailActivity quote = Robolectric.buildActivity(ResourceDetailActivity.class,
				detail.intent).setup().get();
		waitFor(() -> quote.findViewById(R.id.detail_action_button).isEnabled());
		quote.findViewById(R.id.detail_action_button).performClick();
		// An empty price is refused locally, before any request.
		assertEquals("报价金额不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) quote.findViewById(R.id.detail_price)).setText("800");
		quote.findViewById(R.id.detail_action_button).performClick();
		waitFor(() -> quote.isFinishing());
		shadowOf(activity).receiveResult(detail.intent, 22, shadowOf(quote).getResultIntent());
		// A quote also removes its row: the bid list goes from 4 to 3.
		assertEquals(3, list.getCount());
		activity.showResourceOrdDetail(new Intent(), quoted);
		waitFor(() -> ShadowToast.getTextOfLatestToast().contains("已报过价"));
		// A second quote on the same row starts no screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aPullAfterAFailedFirstLoadLoadsTheList() throws Exception {
		server.stop();
		activity = Robolectric.buildActivity(ResourceListActivity.class).setup().get();
		// With the server down, the first load fails with two toasts, one per request.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		list = (ListView) activity.findViewById(R.id.content_view);
		startServer();
		pull();
		waitFor(() -> list.getCount() == 20 && text(R.id.catalog_two).equals("冷链"));
		// A tap on the first row must open its detail screen once the pull has loaded the list.
		openFirst();
	}
}
