package com.dorbelia.tma.wjwf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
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

	private SQLiteDatabase db;
	private ListView list_v;
	private List<province> list_c;
	
	@Override
	void initView(){
		list_v = (ListView)findViewById(R.id.list_page);
		list_c = new ArrayList<province>();
		try {
			db = DbManager.init_db(this, true);
			String p_id = String.valueOf(getIntent().getCharSequenceExtra("p_id"));
			Cursor cur = db.rawQuery("select * from cities where province_id = ?;",
					new String[] { p_id });
			
			while (cur.moveToNext()) {
				province city = new province();
				city.setId(cur.getString(cur.getColumnIndex("_id")));
				city.setName(cur.getString(cur.getColumnIndex("name")));
				list_c.add(city);
			}
			cur.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		list_v.setAdapter(new ProvincesAdapter(this,list_c));
		list_v.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			TextView id = (TextView)view.findViewById(R.id.id);
			TextView name =(TextView)view.findViewById(R.id.name);
			
			Intent in = getIntent();
			SharedPreferences pre = 
					this.getSharedPreferences("data_p",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pre.edit();
			editor.putString("place", name.getText().toString());
			editor.putString("place_id", id.getText().toString());
			editor.putString("name", in.getStringExtra("name"));
			
			editor.commit();
			finish();
	}
}
