/*
 * Checks the search form's round trip. A ResourceSearch passed in fills the fields; the s_2 button
 * hands off to the place picker, whose city pick appears in startPlate when the form comes back.
 * Clear empties the fields, and submit returns the edited search with result code 21 and finishes.
 * It reuses PlacePickerTest.tap to click picker rows.
 */
package com.dorbelia.tma.wjwf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dorbelia.tma.view.ResourceSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ResourceSearchActivityTest {

	static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsEditsSubmitsAndTakesPickedPlace() {
		ResourceSearch search = new ResourceSearch();
		search.setStartPlate("上海市");
		search.setKmNum("500");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceSearchActivity.class)
				.putExtra("ResourceSearch", search);
		ActivityController<ResourceSearchActivity> controller =
				Robolectric.buildActivity(ResourceSearchActivity.class, intent).setup();
		Activity activity = controller.get();
		assertEquals("上海市", text(activity, R.id.startPlate));
		assertEquals("500", text(activity, R.id.kmNum));

		// s_2 opens the place picker for the start place; the city tapped there lands in startPlate.
		activity.findViewById(R.id.s_2).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProvincesActivity.class.getName(), picker.getComponent().getClassName());
		Activity provinces = Robolectric.buildActivity(ProvincesActivity.class, picker).setup().get();
		// No if_city extra is given, so the province tap goes on to the city picker.
		PlacePickerTest.tap(provinces, "浙江省");
		Activity cities = Robolectric.buildActivity(CityActivity.class,
				shadowOf(provinces).getNextStartedActivity()).setup().get();
		PlacePickerTest.tap(cities, "杭州市");
		// The form takes the pick only when it becomes visible again, so the lifecycle is cycled
		// as on returning from the picker.
		controller.pause().stop().restart().start().resume();
		assertEquals("杭州市", text(activity, R.id.startPlate));

		activity.findViewById(R.id.search_clear_button).performClick();
		// Clear empties every field, including kmNum, which comes back as "" below.
		assertEquals("", text(activity, R.id.startPlate));
		((EditText) activity.findViewById(R.id.endPlate)).setText("  北京市 ");
		((EditText) activity.findViewById(R.id.goodTypeDesc)).setText("钢材");
		activity.findViewById(R.id.search_submit_button).performClick();
		assertEquals(21, shadowOf(activity).getResultCode());
		ResourceSearch result = (ResourceSearch) shadowOf(activity).getResultIntent()
				.getSerializableExtra("ResourceSearch");
		// Surrounding spaces are trimmed from the submitted place.
		assertEquals("北京市", result.getEndPlate());
		assertEquals("钢材", result.getGoodTypeDesc());
		assertEquals("", result.getKmNum());
		assertTrue(activity.isFinishing());
	}
}
