/*
 * Filter screen shown as a window 90% of the screen's size, anchored top-right. It pre-fills five
 * text fields from the ResourceSearch passed in by the list, and on submit returns a new
 * ResourceSearch built from the trimmed field values, with result code 21. The three place buttons
 * open ProvincesActivity; the chosen place comes back through the "data_p" shared preferences,
 * which onStart reads into the field named there and then clears.
 */
package com.dorbelia.tma.wjwf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.dorbelia.tma.view.ResourceSearch;
import com.dorbelia.tma.wjwf.httpapi.HttpClientApi;

/**
 * 过滤搜索
 * 
 */
public class ResourceSearchActivity extends BaseActivity implements OnClickListener{
	private ResourceSearch search;
	private EditText getOrderPlate;
	private EditText startPlate;
	private EditText endPlate;
	private EditText goodTypeDesc;
	private EditText kmNum;
	private Button search_clear_button;
	private Button search_submit_button;
	private Button getOrderPlateButton,startPlateButton,endPlateButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		httpClient = new HttpClientApi(this);
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_resource_search);
		
	    Window dialogWindow = getWindow();  
		dialogWindow.setGravity(Gravity.TOP|Gravity.RIGHT);  
	   /*   
	    * 将属性设置给窗体，宽高为屏幕的0.9
	    */
	   WindowManager m = getWindowManager();  
	   Display display = m.getDefaultDisplay();  
	   WindowManager.LayoutParams params = dialogWindow.getAttributes();  
	   // Example: on a 1080×1920 display the window becomes 972×1728.
	   params.width = (int) (display.getWidth() * 0.9); 
	   params.height = (int) (display.getHeight() * 0.9);  
	   // Offsets of 1 pixel from the top-right corner set by the gravity above.
	   params.x = 1;
	   params.y = 1;
	   dialogWindow.setAttributes(params);   
		
		getOrderPlate = (EditText) findViewById(R.id.getOrderPlate);
		startPlate = (EditText) findViewById(R.id.startPlate);
		endPlate = (EditText) findViewById(R.id.endPlate);
		goodTypeDesc = (EditText) findViewById(R.id.goodTypeDesc);
		kmNum = (EditText) findViewById(R.id.kmNum);
		getOrderPlateButton = (Button) findViewById(R.id.s_1);
		startPlateButton = (Button) findViewById(R.id.s_2);
		endPlateButton = (Button) findViewById(R.id.s_3);
		search_clear_button = (Button) findViewById(R.id.search_clear_button);
		search_submit_button = (Button) findViewById(R.id.search_submit_button);
		/**
		 * 数据回显
		 */
		getData();
		search_clear_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearData();
			}
		});
		search_submit_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pushData();
			}
		});
		getOrderPlateButton.setOnClickListener(this);
		startPlateButton.setOnClickListener(this);
		endPlateButton.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); //统计时长
	}
	/**
	 * 获取回显数据
	 */
	private void getData(){
		try {
			// If the extra is missing, search is null and the first getter throws; the catch then
			// supplies an empty search, and any fields already set keep their text.
			search = (ResourceSearch) getIntent().getSerializableExtra("ResourceSearch");
			getOrderPlate.setText(search.getGetOrderPlate());
			startPlate.setText(search.getStartPlate());
			endPlate.setText(search.getEndPlate());
			goodTypeDesc.setText(search.getGoodTypeDesc());
			kmNum.setText(search.getKmNum());
		} catch (Exception e) {
			search = new ResourceSearch();
		}
		
	}
	/**
	 * 清除数据
	 */
	private void clearData(){
		getOrderPlate.setText("");
		startPlate.setText("");
		endPlate.setText("");
		goodTypeDesc.setText("");
		kmNum.setText("");
	}
	
	/**
	 * 提交数据
	 */
	private void pushData(){
		// A fresh object is built, so category and qbType are not carried over; the list screen
		// re-applies both after it receives this object.
		search = new ResourceSearch();      
		search.setGetOrderPlate(getOrderPlate.getText().toString().trim());
		search.setStartPlate(startPlate.getText().toString().trim()); 
		search.setEndPlate(endPlate.getText().toString().trim());
		search.setGoodTypeDesc(goodTypeDesc.getText().toString().trim());
		search.setKmNum(kmNum.getText().toString().trim());
		Intent data = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("ResourceSearch", search);
		data.putExtras(b);
		// 21 is the code ResourceListActivity checks for request 101.
		setResult(21, data);
		finish();
	}
	@Override
	protected void onStart() {
		// onStart runs after onCreate and again on return from ProvincesActivity, which is how a
		// picked place reaches these fields.
		SharedPreferences pre=getSharedPreferences("data_p", MODE_PRIVATE);//创建数据文件
		String  place=pre.getString("place", "");
		String name=pre.getString("name", "");
		// The stored name selects the field; the empty default matches none of them.
		if (name.equals("getOrderPlate")) {
			this.getOrderPlate.setText(place);
			
		}
		if (name.equals("startPlate")) {
			this.startPlate.setText(place);
		}
		if (name.equals("endPlate")) {
			this.endPlate.setText(place);
		}
		// Clearing stops the same pick from being applied on a later start; commit writes
		// synchronously.
		pre.edit().clear().commit();//清除本文件并且写入硬盘
		super.onStart();
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Only the three place buttons are registered, so the default case is not reached from
		// this class.
		switch (v.getId()) {

		case R.id.s_1:
			intent.putExtra("name", "getOrderPlate");
			break;
		case R.id.s_2:
			intent.putExtra("name", "startPlate");
			break;
		case R.id.s_3:
			intent.putExtra("name", "endPlate");
			break;
		default:
			break;
		}
		intent.putExtra("if_city", true);
		intent.setClass(this, ProvincesActivity.class);
		// Started without a result code; the chosen value arrives through shared preferences in
		// onStart instead.
		this.startActivity(intent);
	}
}
