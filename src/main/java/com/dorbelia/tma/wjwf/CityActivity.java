/*
 * Reuses its parent screen but fills the list from the cities table instead, keyed by the p_id
 * extra, and passes taps on to the inherited handler.
 */
package com.dorbelia.tma.wjwf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorbelia.tma.view.province;
import com.dorbelia.tma.wjwf.adapter.ProvincesAdapter;
import com.dorbelia.tma.wjwf.ui.DbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市: on the province screen's layout, the cities of the province p_id; a tap saves the city
 * in "data_p".
 */
public class CityActivity extends ProvincesActivity {

	@Override
	void initView(){
		ListView list_v = (ListView)findViewById(R.id.list_page);
		List<province> list_c = new ArrayList<province>();
		try {
			// The query binds p_id as a parameter, and any failure is printed and shown as a
			// Toast, which leaves the list empty.
			SQLiteDatabase db = DbManager.init_db(this, true);
			String p_id = String.valueOf(getIntent().getCharSequenceExtra("p_id"));
			Cursor cur = db.rawQuery("select * from cities where province_id = ?;",
					new String[] { p_id });
			
			while (cur.moveToNext()) {
				province city = new province();
				// Each row is read by column name, _id into id and name into name.
				city.setId(cur.getString(cur.getColumnIndex("_id")));
				city.setName(cur.getString(cur.getColumnIndex("name")));
				list_c.add(city);
			}
			cur.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		// The adapter and listener are set even after a failure, which gives an empty list.
		list_v.setAdapter(new ProvincesAdapter(this,list_c));
		list_v.setOnItemClickListener(this);
	}
	/** A city is saved in "data_p" as a province is when no city is to be chosen. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// if_city is set on this screen's own intent before the inherited handler runs.
		getIntent().putExtra("if_city", false);
		super.onItemClick(parent, view, position, rowId);
	}
}
