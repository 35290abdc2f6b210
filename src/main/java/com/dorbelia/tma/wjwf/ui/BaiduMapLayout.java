/*
 * Holds one route, two LatLng ends with their addresses, and draws it on the MapView made by
 * createView: a marker titled with the address at each end, then a two-point polyline. The route
 * and the view may arrive in either order, because draw runs from both createView and routePlan
 * and does nothing until a view and both ends exist. Each draw clears the map first, so a new
 * route replaces the old one and the map holds exactly three overlays.
 */
package com.dorbelia.tma.wjwf.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.Arrays;

/**
 * 地图路线: the route shown on the map views it creates, a marker titled with the address at each
 * end and a line between them.
 */
public class BaiduMapLayout {
	private final Context context;
	private MapView mapView;
	private LatLng from, to;
	private String fromAddress, toAddress;

	/** A first route, drawn when all four coordinates are given. */
	public BaiduMapLayout(Context context, Double fromLatitude, Double fromLongitude,
			Double toLatitude, Double toLongitude, String fromAddress, String toAddress,
			int routeType) {
		this.context = context;
		// If any of the four coordinates is null, no route is set and the layout stays blank until
		// routePlan is called.
		if (fromLatitude != null && fromLongitude != null && toLatitude != null
				&& toLongitude != null) {
			routePlan(new LatLng(fromLatitude, fromLongitude), new LatLng(toLatitude, toLongitude),
					fromAddress, toAddress, routeType, false);
		}
	}

	/** A new map view showing the current route. */
	public View createView(ViewGroup container) {
		// Each call replaces mapView, so later routePlan calls draw only on the newest view.
		mapView = new MapView(context);
		draw();
		return mapView;
	}

	/**
	 * Shows the route from one place to another. routeType and follow tell Baidu's route search,
	 * which is a server not rebuilt here, how to plan it; the straight line stands for its result.
	 */
	public void routePlan(LatLng from, LatLng to, String fromAddress, String toAddress,
			int routeType, boolean follow) {
		this.from = from;
		this.to = to;
		this.fromAddress = fromAddress;
		this.toAddress = toAddress;
		draw();
	}

	private void draw() {
		// Returns quietly when either the view or the route is missing; the later call draws
		// instead.
		if (mapView == null || from == null || to == null) {
			return;
		}
		BaiduMap map = mapView.getMap();
		// Clearing first keeps the overlay order fixed: index 0 is the start marker, 1 the end
		// marker and 2 the line, which callers reading overlays by index rely on.
		map.clear();
		map.addOverlay(new MarkerOptions().position(from).title(fromAddress));
		map.addOverlay(new MarkerOptions().position(to).title(toAddress));
		map.addOverlay(new PolylineOptions().points(Arrays.asList(from, to)));
	}
}
