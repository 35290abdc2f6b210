/*
 * Feeds ResourceOrd rows to a list and keeps its own copy of the items, so later changes go
 * through modifyItem, addItem and removeItem, each of which calls notifyDataSetChanged. Each row
 * shows the route and goods info, and its phone button hands that row's mobile number to the
 * activity's callPhone.
 */
package com.dorbelia.tma.autoload;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorbelia.tma.view.ResourceOrd;
import com.dorbelia.tma.wjwf.R;
import com.dorbelia.tma.wjwf.ResourceListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 货源列表适配器: one row per goods item, with a phone button that calls the shipper.
 */
public class ResourceAdapter extends BaseAdapter {
	private final ResourceListActivity activity;
	private final List<ResourceOrd> list;

	public ResourceAdapter(ResourceListActivity activity, List<ResourceOrd> list) {
		this.activity = activity;
		this.list = new ArrayList<ResourceOrd>(list);
	}

	/** Replaces the rows. */
	public void modifyItem(List<ResourceOrd> items) {
		// Clears and refills the same list object rather than replacing it.
		list.clear();
		list.addAll(items);
		notifyDataSetChanged();
	}

	public void addItem(ResourceOrd item) {
		list.add(item);
		notifyDataSetChanged();
	}

	/** Removes the row with the item's publishId. */
	public void removeItem(ResourceOrd item) {
		// Matches on publishId, not on the object, and drops only the first match; nothing changes
		// and no notify happens when none matches.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getPublishId().equals(item.getPublishId())) {
				list.remove(i);
				notifyDataSetChanged();
				return;
			}
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are rebound fully, including a new click listener, so a reused row never
		// dials the previous item's number.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.resource_item, parent, false);
		}
		final ResourceOrd item = list.get(position);
		((TextView) convertView.findViewById(R.id.item_route))
				.setText(item.getStartPlate() + " → " + item.getEndPlate());
		((TextView) convertView.findViewById(R.id.item_info)).setText(item.getGoodTypeDesc()
				+ "  " + item.getKm() + "公里  取单地:" + item.getGetOrderPlate());
		convertView.findViewById(R.id.item_phone_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.callPhone(item.getMobile());
			}
		});
		return convertView;
	}
}
