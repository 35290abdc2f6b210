/*
 * Loads one goods item from the server, shows its details and lets the user grab it or quote for
 * it. onCreate disables the action button and starts getResourceOrd; only a successful load fills
 * resourceOrd, sets the price field and button text by qbType, and enables the button, so operate
 * never runs without an item. operate posts the action and, on success, finishes with the item's
 * id for the caller.
 */
package com.dorbelia.tma.wjwf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dorbelia.tma.util.ConfigUtil;
import com.dorbelia.tma.util.DewellRequestParams;
import com.dorbelia.tma.view.ResourceOrd;
import com.dorbelia.tma.view.Result;
import com.dorbelia.tma.wjwf.httpapi.HttpProcessor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 货源详情: one goods item, chosen by the int extra "publishId", with the action its qbType names:
 * "0" 抢单, "1" 报价. On success it returns result code 22 with the publishId.
 */
public class ResourceDetailActivity extends BaseActivity {
	private TextView detail_info;
	private EditText detail_price;
	private Button detail_action_button;
	private ResourceOrd resourceOrd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_detail);
		detail_info = (TextView) findViewById(R.id.detail_info);
		detail_price = (EditText) findViewById(R.id.detail_price);
		detail_action_button = (Button) findViewById(R.id.detail_action_button);
		detail_action_button.setEnabled(false);
		detail_action_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				operate();
			}
		});
		getResourceOrd();
	}

	void showResult(String result) {
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取货源
	 */
	private void getResourceOrd() {
		Map<String, Object> postMap = new HashMap<String, Object>();
		// A missing extra sends publishId -1.
		postMap.put("publishId", getIntent().getIntExtra("publishId", -1));
		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", ConfigUtil.gainPostdata(postMap));
		httpClient.getOrderList(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result rs) {
				// An empty or null list means the item is no longer available; the button then
				// stays disabled.
				List<ResourceOrd> list = JSON.parseArray(rs.getData(), ResourceOrd.class);
				if (list == null || list.isEmpty()) {
					showResult("你现在操作的货源已经被其他人成交，下次再接再厉！");
					return;
				}
				resourceOrd = list.get(0);
				detail_info.setText(resourceOrd.getStartPlate() + " → " + resourceOrd.getEndPlate()
						+ "\n取单地：" + resourceOrd.getGetOrderPlate()
						+ "\n货物：" + resourceOrd.getGoodTypeDesc()
						+ "\n里程：" + resourceOrd.getKm() + "公里"
						+ "\n电话：" + resourceOrd.getMobile());
				// Any qbType other than "1" is treated as 抢单 and hides the price field.
				boolean quote = "1".equals(resourceOrd.getQbType());
				detail_price.setVisibility(quote ? View.VISIBLE : View.GONE);
				detail_action_button.setText(quote ? "报价" : "抢单");
				detail_action_button.setEnabled(true);
			}
		});
	}

	/**
	 * 抢单或报价
	 */
	private void operate() {
		// For 抢单 the price field is hidden, but its trimmed text is still sent.
		String price = detail_price.getText().toString().trim();
		// Only a quote needs a price; a blank one stops here with a Toast.
		if ("1".equals(resourceOrd.getQbType()) && price.equals("")) {
			showResult("报价金额不能为空");
			return;
		}
		Map<String, Object> postMap = new HashMap<String, Object>();
		postMap.put("publishId", resourceOrd.getPublishId());
		postMap.put("qbType", resourceOrd.getQbType());
		postMap.put("price", price);
		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", ConfigUtil.gainPostdata(postMap));
		httpClient.operateOrder(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result rs) {
				// Failures never reach here; HttpClientApi shows their message itself.
				showResult(rs.getMessage());
				Intent data = new Intent();
				data.putExtra("publishId", resourceOrd.getPublishId().intValue());
				// Result code 22 carries publishId as an int, the same type this screen reads it
				// as.
				setResult(22, data);
				finish();
			}
		});
	}
}
