/*
 * A smoke run rather than a check. It resolves the launcher intent, builds that activity under
 * Robolectric, waits until the list has an adapter and the first tab has text, then prints the tab
 * labels and each row's route and info text. It asserts nothing.
 */
package com.dorbelia.tma.wjwf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, no test (mvn -q test -Dtest=AppStart): with the stub server on stubs/data.json,
 * launches the manifest's launcher activity under Robolectric and prints what its screen shows.
 */
public class AppStart extends ServerBase {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher is built as ResourceListActivity directly; the launch intent supplies only
		// its action, category and component.
		ResourceListActivity activity = Robolectric.buildActivity(ResourceListActivity.class, launch)
				.setup().get();
		ListView list = (ListView) activity.findViewById(R.id.content_view);
		TextView tab = (TextView) activity.findViewById(R.id.catalog_one);
		// Both the list and the tab names come from the stub server asynchronously, so reading
		// them earlier would print empty text.
		waitFor(() -> list.getAdapter() != null && tab.getText().length() > 0);
		System.out.print(launch.getComponent().getShortClassName() + ": 抢单 | 报价 | 搜索\n分类:");
		for (int id : new int[] {R.id.catalog_one, R.id.catalog_two, R.id.catalog_three,
				R.id.catalog_four, R.id.catalog_other}) {
			System.out.print(" [" + ((TextView) activity.findViewById(id)).getText() + "]");
		}
		for (int i = 0; i < list.getCount(); i++) {
			// getView with a null convertView inflates a fresh row for every position, including
			// rows that are not on screen.
			View row = list.getAdapter().getView(i, null, list);
			System.out.print("\n" + ((TextView) row.findViewById(R.id.item_route)).getText() + "  "
					+ ((TextView) row.findViewById(R.id.item_info)).getText());
		}
		System.out.println();
	}
}
