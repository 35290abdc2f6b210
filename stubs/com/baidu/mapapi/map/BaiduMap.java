// Stand-in for Baidu's map SDK, a renderer that is not rebuilt: it keeps what it is asked to draw.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	/**
	 * Only records the options here. Baidu's BaiduMap draws the overlay and returns an Overlay for
	 * it.
	 */
	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	public void clear() {
		overlays.clear();
	}

	public List<OverlayOptions> getOverlays() {
		return overlays;
	}
}
