/*
 * Lists the provinces read from the provinces table of the database opened by DbManager.init_db,
 * and handles a tap in one of two ways chosen by the launching intent's if_city extra. When
 * if_city is true or absent, the same intent is forwarded to CityActivity with p_id and p_name
 * added. When it is false, the chosen province and the caller's name extra are saved to the data_p
 * preferences. The activity finishes in both cases.
 */
package com.dorbelia.tma.wjwf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbelia.tma.view.province;
import com.dorbelia.tma.wjwf.adapter.ProvincesAdapter;
import com.dorbelia.tma.wjwf.ui.DbManager;

import java.util.ArrayList;
import java.util.List;

public class ProvincesActivity extends Activity implements OnItemClickListener{

	private SQLiteDatabase db;
	private ListView list_v;
	private List<province> list_p;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_use_sql);
		initView();
	}
	void initView(){
		list_v = (ListView)findViewById(R.id.list_page);
		try {
			db = DbManager.init_db(this, true);
			list_p = new ArrayList<province>();
			Cursor cur = db.rawQuery("select * from provinces;",null);
			
			// On an empty table moveToFirst returns false, the loop is skipped and the list stays
			// empty.
			if (cur.moveToFirst()) {
				do {
					province pro = new province();
					String id = cur.getString(cur.getColumnIndex("_id"));
					String name = cur.getString(cur.getColumnIndex("name"));
					
					pro.setId(id);
					pro.setName(name);
					list_p.add(pro);
					
				} while (cur.moveToNext());
				cur.close();
				
			}
			
			
		} catch (Exception e) {
			// Errors are printed and toasted instead of thrown, so the adapter is still set up
			// below.
			e.printStackTrace();
			Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		ProvincesAdapter adp = new ProvincesAdapter(this,list_p);
		
		list_v.setAdapter(adp);
		list_v.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			// The id and name are read back from the tapped row's views, not from list_p.
			TextView id = (TextView)view.findViewById(R.id.id);
			TextView name =(TextView)view.findViewById(R.id.name);
			
			//---start the activity to choose city
			Intent in = getIntent();
			// If the extra is missing, the default true sends the user on to city selection.
			if(in.getBooleanExtra("if_city", true)){
				in.putExtra("p_id", id.getText());
				in.putExtra("p_name", name.getText());
				
				// Reusing getIntent() keeps the caller's original extras, such as name, for
				// CityActivity.
				in.setClass(this, CityActivity.class);
				startActivity(in);
				finish();
			}else{
				SharedPreferences pre = 
						this.getSharedPreferences("data_p",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pre.edit();
				editor.putString("place", name.getText().toString());
				editor.putString("place_id", id.getText().toString());
				editor.putString("name", in.getStringExtra("name"));
				
				// commit writes the preferences at once, before the activity finishes.
				editor.commit();
				finish();
			}
	}

	
}
