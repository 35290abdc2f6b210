/*
 * Walks the province and city pickers over the place database. tap clicks the rows whose item
 * carries the given name, and the test checks what each pick writes to the data_p preferences.
 * With if_city false a province tap saves and finishes. Without that extra the province picker
 * opens CityActivity, where a tap saves the city and finishes. The name extra is stored alongside
 * to tell which field asked. ResourceSearchActivityTest reuses tap.
 */
package com.dorbelia.tma.wjwf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.dorbelia.tma.view.province;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlacePickerTest {

	/** Taps the row of the place with that name; returns how many places are listed. */
	static int tap(Activity activity, String name) {
		ListView list = (ListView) activity.findViewById(R.id.list_page);
		for (int i = 0; i < list.getCount(); i++) {
			// Every item is cast to province, in the city list too.
			if (name.equals(((province) list.getItemAtPosition(i)).getName())) {
				// Clicks each matching row; the count is returned whether or not anything matched.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		return list.getCount();
	}

	@Test
	public void savesTheProvinceOrOpensItsCitiesAndSavesTheCity() {
		SharedPreferences place = RuntimeEnvironment.getApplication().getSharedPreferences("data_p", 0);
		Intent intent = new Intent().putExtra("if_city", false).putExtra("name", "endPlate");
		Activity provinces = Robolectric.buildActivity(ProvincesActivity.class, intent).setup().get();
		// All 34 provinces are listed, and tapping 河北省 saves it at once.
		assertEquals(34, tap(provinces, "河北省"));
		assertEquals("河北省", place.getString("place", null));
		// The id is stored as a string; 河北省 is "3".
		assertEquals("3", place.getString("place_id", null));
		assertEquals("endPlate", place.getString("name", null));
		assertTrue(provinces.isFinishing());

		intent = new Intent().putExtra("name", "startPlate");
		provinces = Robolectric.buildActivity(ProvincesActivity.class, intent).setup().get();
		tap(provinces, "广东省");
		Intent next = shadowOf(provinces).getNextStartedActivity();
		assertEquals(CityActivity.class.getName(), next.getComponent().getClassName());
		Activity cities = Robolectric.buildActivity(CityActivity.class, next).setup().get();
		// 广东省 lists 21 cities.
		assertEquals(21, tap(cities, "深圳市"));
		assertEquals("深圳市", place.getString("place", null));
		assertEquals("startPlate", place.getString("name", null));
		assertTrue(cities.isFinishing());
	}
}
