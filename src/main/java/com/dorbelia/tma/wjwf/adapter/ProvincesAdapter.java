/*
 * Adapter over a list of province beans that it holds by reference, so changes the caller makes to
 * that list show once notifyDataSetChanged is called.
 */
package com.dorbelia.tma.wjwf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorbelia.tma.view.province;
import com.dorbelia.tma.wjwf.R;

import java.util.List;

/**
 * 地区列表: one row per place, its id in the hidden TextView id and its name in name.
 */
public class ProvincesAdapter extends BaseAdapter {
	private final Context context;
	private final List<province> list;

	public ProvincesAdapter(Context context, List<province> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still need a real list.
		return list == null ? 0 : list.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.province_item, parent, false);
		}
		// Views are reused as they come back from the list, with both texts reset each time.
		province p = list.get(position);
		((TextView) convertView.findViewById(R.id.id)).setText(p.getId());
		((TextView) convertView.findViewById(R.id.name)).setText(p.getName());
		return convertView;
	}
}
