/*
 * Shows a pageable list of ResourceOrd records from the server, filtered by one shared
 * ResourceSearch object that carries the qbType toggle, the category id chosen in the tab bar, and
 * the criteria returned by ResourceSearchActivity. getAllOrderList builds a fresh adapter from row
 * OFFSET, onRefresh replaces the rows in the existing adapter, and onLoad appends rows starting at
 * the adapter's current count. getTabMenu fetches the category tabs, and initView binds them to
 * five TextViews; clicking a tab sets the category on search and reloads the list. Tapping a row
 * re-queries that order by publishId before opening ResourceDetailActivity, and a result code of
 * 22 removes the row.
 */
package com.dorbelia.tma.wjwf;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dorbelia.tma.autoload.PullToRefreshLayout;
import com.dorbelia.tma.autoload.PullToRefreshLayout.OnRefreshListener;
import com.dorbelia.tma.autoload.PullableListView;
import com.dorbelia.tma.autoload.PullableListView.OnLoadListener;
import com.dorbelia.tma.autoload.ResourceAdapter;
import com.dorbelia.tma.util.ConfigUtil;
import com.dorbelia.tma.util.DewellRequestParams;
import com.dorbelia.tma.view.ResourceOrd;
import com.dorbelia.tma.view.ResourceSearch;
import com.dorbelia.tma.view.Result;
import com.dorbelia.tma.view.TabMenu;
import com.dorbelia.tma.wjwf.httpapi.HttpProcessor;
import com.dorbelia.tma.wjwf.ui.DbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 货源列表
 */
public class ResourceListActivity extends BaseActivity implements
		OnRefreshListener, OnLoadListener, OnClickListener {
	/**
	 * Stays null until the first list response installs an adapter; onRefresh and onLoad branch on
	 * that.
	 */
	private ResourceAdapter adapter;
	private PullableListView listView;
	private LinearLayout orderListLayout, emptyLayout;
	/**
	 * Sent as fromRow and toRow. OFFSET is not changed in this class, so the first page and every
	 * refresh start at row 0; onLoad pairs SIZE with adapter.getCount() instead.
	 */
	private static int OFFSET = 0;
	private static int SIZE = 20;
	/**
	 * Read from the launching intent's "type" extra, defaulting to 0.
	 */
	private int type = 0;
	private ImageView searchView;// 搜索图标
	/**
	 * Shared filter that is serialized into every list and tab request; replaced whole when the
	 * search screen returns.
	 */
	private ResourceSearch search = new ResourceSearch();
	private TextView catlog_1,catlog_2,catlog_3,catlog_4,catlog_5;
	/**
	 * Mirrors the text of qb_type, and becomes "0" or "1" once a top button is clicked.
	 */
	private String qbType;
	private TextView qb_type;      //全部,未接单类型{0接单，1报价}
	private TextView qd_button,bj_button; //顶部我的抢单，我的报价 显示位置
	/* 标签列表 */
	List<TabMenu> tabMenuList;
	List<TextView> catalogViews;
	/**
	 * Kept apart from search so the category survives when search is replaced by the object the
	 * search screen returns.
	 */
	private String actCatlogId;
	

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_list_view);
		// 下拉刷新
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(this);
		// 滚动加载
		listView = ((PullableListView) findViewById(R.id.content_view));
		listView.setOnLoadListener(this);

		orderListLayout = ((LinearLayout) findViewById(R.id.order_list));
		emptyLayout = ((LinearLayout) findViewById(R.id.order_list_empty));
		searchView = ((ImageView) findViewById(R.id.resource_list_search_button));
		
		qb_type = (TextView) findViewById(R.id.qb_type);
		// The starting value comes from the layout text; any value other than "0" highlights the
		// quote button instead.
		qbType = qb_type.getText().toString();
		qd_button = (TextView) findViewById(R.id.qd_button);
		bj_button = (TextView) findViewById(R.id.bj_button);
		
		if("0".equals(qbType)){
			qd_button.setTextColor(Color.rgb(205, 70, 22));
		} else {
			bj_button.setTextColor(Color.rgb(205, 70, 22));
		}

		type = getIntent().getIntExtra("type", 0);
		qd_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				qd_button.setTextColor(Color.rgb(205, 70, 22));
				bj_button.setTextColor(Color.rgb(0, 0, 0));
				qb_type.setText("0");
				// Both the hidden TextView and the field are updated, and getAllOrderList copies
				// qbType into search, so the request carries the new choice.
				qbType = "0";
				getAllOrderList();
			}
		});
		bj_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				qd_button.setTextColor(Color.rgb(0, 0, 0));
				bj_button.setTextColor(Color.rgb(205, 70, 22));
				qb_type.setText("1");
				qbType = "1";
				getAllOrderList();
			}
		});
		searchView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ResourceListActivity.this,
						ResourceSearchActivity.class);
				Bundle b = new Bundle();
				if (search == null) {
					search = new ResourceSearch();
				}
				b.putSerializable("ResourceSearch", search);
				i.putExtras(b);
				// Request code 101 is the one onActivityResult reads the new search criteria from.
				startActivityForResult(i, 101);
			}
		});

		// The list and tab menu requests run asynchronously; initView only runs when the tab menu
		// response arrives.
		getAllOrderList();
		
		this.getTabMenu();
		DbManager.init_db(this,false);
	}

	void showResult(String result) {
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取所有运单数据
	 */
	private void getAllOrderList() {

		// Builds the post body from the paging keys plus every property of search. For example, on
		// the first load the map holds fromRow 0 and toRow 20, followed by the search fields as
		// fastjson serializes them.
		Map<String, Object> postMap = new HashMap<String, Object>();
		postMap.put("fromRow", OFFSET);
		postMap.put("toRow", SIZE);
		
		Map<String, Object> searchMap = new HashMap<String, Object>();
		// The bean goes through a JSON round trip to become a map; if that throws, searchMap stays
		// empty and the request carries only the row bounds.
		try{
			if(search!=null){
				search.setQbType(qbType);
				String searchStr = JSON.toJSONString(search);
				searchMap = JSON.parseObject(searchStr, HashMap.class);
			} else {
				search = new ResourceSearch();
				search.setQbType(qbType);
				String searchStr = JSON.toJSONString(search);
				searchMap = JSON.parseObject(searchStr, HashMap.class);
			}
		}catch(Exception e){}
		postMap.putAll(searchMap);

		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", ConfigUtil.gainPostdata(postMap));
		httpClient.getOrderList(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result rs) {
				if (rs != null) {
					// The server's total item count is handed to the list view before the rows are
					// bound.
					listView.setAllCount(rs.getItemCount());
					List<ResourceOrd> resourceOrdList = JSON
							.parseArray(rs.getData(), ResourceOrd.class);
					if (resourceOrdList != null && !resourceOrdList.isEmpty()) {
						// Each call makes a new adapter and discards earlier rows, so a change of
						// type, category or filter shows only the new results.
						adapter = new ResourceAdapter(
								ResourceListActivity.this, resourceOrdList);
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(
									AdapterView<?> parent,
									View view, int position,
									long id) {
								Intent intent = new Intent();
								// The item is read from the adapter at the clicked position, so it
								// reflects rows that onLoad appended or onRefresh replaced.
								ResourceOrd resourceOrd = (ResourceOrd) parent
										.getAdapter()
										.getItem(position);
								showResourceOrdDetail(intent, resourceOrd);
							}
						});
					} else {
						// 运单为空
						// An empty result still installs an adapter, so adapter is non-null and
						// pull-to-refresh and load-more can run. Both do nothing while adapter is
						// null.
						adapter = new ResourceAdapter(
								ResourceListActivity.this, new ArrayList<ResourceOrd>());
						listView.setAdapter(adapter);
					}
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler() {
			// Runs one second after the pull. If no list has arrived yet (adapter null), the tab
			// menu and the list load again as at the start.
			@Override
			public void handleMessage(Message msg) {
				DewellRequestParams params = new DewellRequestParams();
				if (adapter != null) {
					// Uses the same request shape as the first page, starting at OFFSET, and sends
					// search as it stands.
					Map<String, Object> postMap = new HashMap<String, Object>();
					postMap.put("fromRow", OFFSET);
					postMap.put("toRow", SIZE);
					Map<String, Object> searchMap = new HashMap<String, Object>();
					try{
						if(search!=null){
							String searchStr = JSON.toJSONString(search);
							searchMap = JSON.parseObject(searchStr, HashMap.class);
						}
					}catch(Exception e){}
					postMap.putAll(searchMap);

					params.put("postdata",
							ConfigUtil.gainPostdata(postMap));
					// Reloads the tabs alongside the list, so the categories are refreshed by the
					// same pull.
					getTabMenu();
					httpClient.refreshOrderList(params, new HttpProcessor() {
						@Override
						public void onSuccess(Result rs) {
							List<ResourceOrd> orderAllList = JSON
									.parseArray(rs.getData(),
											ResourceOrd.class);
							if (orderAllList != null && !orderAllList.isEmpty()) {
								// modifyItem swaps the contents of the existing adapter instead of
								// creating a new one.
								adapter.modifyItem(orderAllList);
								listView.setAllCount(rs.getItemCount());
							} else {
								// 运单为空
								adapter = new ResourceAdapter(
										ResourceListActivity.this, new ArrayList<ResourceOrd>());
								listView.setAdapter(adapter);
							}
							// 千万别忘了告诉控件刷新完毕了哦！（0 成功）
							pullToRefreshLayout
									.refreshFinish(0);
						}

						@Override
						public void onAfterFailure(final int errCode,
								final String message, String data) {
							// 千万别忘了告诉控件刷新完毕了哦！（1 失败）
							pullToRefreshLayout
									.refreshFinish(1);
						}
					});
				} else {
					// refreshFinish(0) is called at once, without waiting for getAllOrderList's
					// asynchronous response.
					getTabMenu();
					getAllOrderList();
					pullToRefreshLayout.refreshFinish(0);
				}
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}
	
    /**
     * Time of the last unconfirmed back press; it starts at 0, so the first press always shows the
     * toast.
     */
    private long mExitTime;

    /** 
	* 双击退出函数 
	*/ 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu presses return true and are consumed; other keys go to the superclass.
		boolean consumed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 是否退出应用
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		}else if(keyCode == KeyEvent.KEYCODE_MENU){
			// 菜单键不做处理
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onLoad(final PullableListView pullableListView) {
		// 上拉加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Load-more only sends a request once an adapter exists.
				if (adapter != null) {
					DewellRequestParams params = new DewellRequestParams();
					Map<String, Object> postMap = new HashMap<String, Object>();
					// The next page starts after the rows already shown. For example, with 20 rows
					// loaded the request sends fromRow 20 and toRow 20.
					postMap.put("fromRow", adapter.getCount());
					postMap.put("toRow", SIZE);
					Map<String, Object> searchMap = new HashMap<String, Object>();
					try{
						if(search!=null){
							String searchStr = JSON.toJSONString(search);
							searchMap = JSON.parseObject(searchStr, HashMap.class);
						}
					}catch(Exception e){}
					postMap.putAll(searchMap);

					params.put("postdata",
							ConfigUtil.gainPostdata(postMap));

					httpClient.refreshOrderList(params, new HttpProcessor() {
						@Override
						public void onSuccess(Result rs) {
							List<ResourceOrd> orderAllList = JSON
									.parseArray(rs.getData(),
											ResourceOrd.class);
							// finishLoading codes: 0 means rows were added, 2 means the server
							// returned none, and 1 means the request failed.
							if (orderAllList != null && !orderAllList.isEmpty()) {
								for (ResourceOrd resourceOrd : orderAllList) {
									adapter.addItem(resourceOrd);
								}
								// 0 加载成功
								pullableListView
										.finishLoading(0);
							} else {
								// 2 没有更多数据
								pullableListView
										.finishLoading(2);
							}
						}

						@Override
						public void onAfterFailure(final int errCode,
								final String message, String data) {
							pullableListView.finishLoading(1);
						}
					});
				}
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}
	
	/**
	 * 显示订单详情
	 * @param intent
	 */
	public void showResourceOrdDetail(final Intent intent, ResourceOrd resourceOrd) {
		// A null order does nothing; otherwise the current state is fetched again by publishId,
		// instead of relying on the possibly stale list row.
		if(resourceOrd != null){
			Map<String, Object> postMap = new HashMap<String, Object>();
			postMap.put("publishId", resourceOrd.getPublishId());
			DewellRequestParams params = new DewellRequestParams();
			params.put("postdata",
					ConfigUtil.gainPostdata(postMap));
			httpClient.getOrderList(params, new HttpProcessor() {
				@Override
				public void onSuccess(Result rs) {
					if (rs != null) {
						List<ResourceOrd> resourceOrdList = JSON
								.parseArray(rs.getData(), ResourceOrd.class);
						if(resourceOrdList != null && !resourceOrdList.isEmpty()){
							// Only the first returned record is inspected.
							ResourceOrd ro = resourceOrdList.get(0);
							//操作我的报价列表，判断该货源是否已报价
							if("1".equals(ro.getIfQuote()) && "1".equals(ro.getQbType())){
								showResult("你现在要操作货源已报过价，不能再次报价！");
							}else{
								//操作全部或我的抢单列表，直接可以跳转
								Intent detailIntent = new Intent();
								detailIntent.setClass(ResourceListActivity.this,
										ResourceDetailActivity.class);
								detailIntent.putExtra("publishId", ro.getPublishId());
								// Request code 100; a result of 22 from the detail screen removes
								// this order from the list.
								ResourceListActivity.this.startActivityForResult(detailIntent,100);
							}
						} else {
							// An empty response is shown to the user as the order having been
							// taken by someone else.
							showResult("你现在操作的货源已经被其他人成交，下次再接再厉！");
						}
					}
				}
			});
		
		}
		
	}


	/**
	 * 拨打电话
	 */
	public void callPhone(String mobile) {
		// ACTION_CALL places the call directly rather than opening the dialer, which Android
		// allows only with the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ mobile));
		this.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes other than 100 and 101 return here, before the result-22 check below.
		switch (requestCode) {
		// 处理请求
		case 100:
			break;
		case 101:// 搜索条件
			// 21 is the result code ResourceSearchActivity sets when the user submits.
			if (resultCode == 21) {
				try {
					search = (ResourceSearch) data
							.getSerializableExtra("ResourceSearch");
					// The returned object has no category, so the active tab's id is put back;
					// getAllOrderList then re-applies qbType.
					search.setCatlogId(actCatlogId);
					getAllOrderList();
				} catch (Exception e) {
				}
			}
			break;
		default:
			return;
		}
		// Applies to both request 100 and request 101.
		if (resultCode == 22) {
			try {
				// 操作抢单或报价成功，触发刷新,将当前的订单删除
				Integer publishId = data.getIntExtra("publishId", -1);
				ResourceOrd item = new ResourceOrd();
				item.setPublishId(publishId);
				adapter.removeItem(item);
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Runs after each tab menu response. All five tab views are hidden, and one is shown per tab
	 * entry in order; the tab whose id equals search's catlogId is highlighted, or the first tab
	 * if none matches. Example: with three tabs where the second matches, catlog_2 turns red and
	 * catlog_4 and catlog_5 stay invisible.
	 */
	void initView(){
		catlog_1 = (TextView) findViewById(R.id.catalog_one);
		catlog_2 = (TextView) findViewById(R.id.catalog_two);
		catlog_3 = (TextView) findViewById(R.id.catalog_three);
		catlog_4 = (TextView) findViewById(R.id.catalog_four);
		catlog_5 = (TextView) findViewById(R.id.catalog_other);
		// The list is rebuilt on each call, in the same order the tab indexes use in onClick.
		catalogViews = new ArrayList<TextView>();
		catalogViews.add(catlog_1);
		catalogViews.add(catlog_2);
		catalogViews.add(catlog_3);
		catalogViews.add(catlog_4);
		catalogViews.add(catlog_5);
		resetText();
		boolean catFlag = false;
		for(int i=0;i<tabMenuList.size();i++){
			catalogViews.get(i).setVisibility(View.VISIBLE);
			catalogViews.get(i).setText(tabMenuList.get(i).getName());
			catalogViews.get(i).setOnClickListener(this);
			// This unbraced if governs the whole if/else-if chain below, so only a matching tab is
			// highlighted.
			if(tabMenuList.get(i).getId().equals(search.getCatlogId()))
			if (i==0){
				catlog_1.setTextColor(Color.RED);
				catlog_1.setBackgroundResource(R.drawable.blue_button_slt);
				catFlag = true;
			}else if(i==1){
				catlog_2.setTextColor(Color.RED);
				catlog_2.setBackgroundResource(R.drawable.blue_button_slt);
				catFlag = true;
			}else if(i==2){
				catlog_3.setTextColor(Color.RED);
				catlog_3.setBackgroundResource(R.drawable.blue_button_slt);
				catFlag = true;
			}else if(i==3){
				catlog_4.setTextColor(Color.RED);
				catlog_4.setBackgroundResource(R.drawable.blue_button_slt);
				catFlag = true;
			}else if(i==4){
				catlog_5.setTextColor(Color.RED);
				catlog_5.setBackgroundResource(R.drawable.blue_button_slt);
				catFlag = true;
			}
		}
		// The fallback highlights the first tab but does not set a category on search.
		if(!catFlag){
			catlog_1.setTextColor(Color.RED);
			catlog_1.setBackgroundResource(R.drawable.blue_button_slt);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Clears every tab's highlight before the clicked tab is marked.
		resetColor();
		switch (v.getId()) {
		case R.id.catalog_one:
			catlog_1.setTextColor(Color.RED);
			catlog_1.setBackgroundResource(R.drawable.blue_button_slt);
			// The tabMenuList index matches the view order set up in initView.
			search.setCatlogId(tabMenuList.get(0).getId());
			actCatlogId = tabMenuList.get(0).getId();
			break;
		case R.id.catalog_two:
			catlog_2.setTextColor(Color.RED);
			catlog_2.setBackgroundResource(R.drawable.blue_button_slt);
			search.setCatlogId(tabMenuList.get(1).getId());
			actCatlogId = tabMenuList.get(1).getId();
			break;
		case R.id.catalog_three:
			catlog_3.setTextColor(Color.RED);
			catlog_3.setBackgroundResource(R.drawable.blue_button_slt);
			search.setCatlogId(tabMenuList.get(2).getId());
			actCatlogId = tabMenuList.get(2).getId();
			break;
		case R.id.catalog_four:
			catlog_4.setTextColor(Color.RED);
			catlog_4.setBackgroundResource(R.drawable.blue_button_slt);
			search.setCatlogId(tabMenuList.get(3).getId());
			actCatlogId = tabMenuList.get(3).getId();
			break;
		case R.id.catalog_other:
			catlog_5.setTextColor(Color.RED);
			catlog_5.setBackgroundResource(R.drawable.blue_button_slt);
			search.setCatlogId(tabMenuList.get(4).getId());
			actCatlogId = tabMenuList.get(4).getId();
			break;

		default:
			break;
		}
		// The list reloads after any click routed here, including the default case.
		getAllOrderList();
	}
	
	/**
	 * White text and background resource 0 form the unselected look.
	 */
	void resetColor(){
			for(int i=0;i<catalogViews.size();i++){
				catalogViews.get(i).setTextColor(Color.WHITE);
				catalogViews.get(i).setBackgroundResource(0);
			}
		
	}
	
	/**
	 * Hides every tab view; initView then shows only as many as the menu has entries.
	 */
	void resetText(){

			for(int i=0;i<catalogViews.size();i++){
				catalogViews.get(i).setVisibility(View.INVISIBLE);
			}
	}
	
	/**
	 * 获取标签菜单
	 */
	private void getTabMenu() {
		// The tab request carries only the search properties and no paging keys.
		Map<String, Object> postMap = new HashMap<String, Object>();

		Map<String, Object> searchMap = new HashMap<String, Object>();
		try{
			if(search!=null){
				String searchStr = JSON.toJSONString(search);
				searchMap = JSON.parseObject(searchStr, HashMap.class);
			} else {
				// A missing search is created here without a qbType.
				search = new ResourceSearch();
				String searchStr = JSON.toJSONString(search);
				searchMap = JSON.parseObject(searchStr, HashMap.class);
			}
		}catch(Exception e){}
		postMap.putAll(searchMap);

		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", ConfigUtil.gainPostdata(postMap));
		httpClient.getTabMenu(params, new HttpProcessor() {
			@Override
			public void onSuccess(Result rs) {
				if (rs != null) {
					tabMenuList = JSON
							.parseArray(rs.getData(), TabMenu.class);
					// Tabs are bound only once this response arrives, so catalogViews is still
					// null until then.
					initView();
				}
			}
		});
	}
	
}
