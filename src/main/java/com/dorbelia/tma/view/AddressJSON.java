/*
 * Serializable address with coordinates, read and written as JSON through its getters and setters.
 */
package com.dorbelia.tma.view;

import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

public class AddressJSON implements Serializable {
	private static final long serialVersionUID = 1L;
	private String address;
	private Double latitude;
	private Double longitude;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	/** 百度地图坐标 of this address. */
	@JSONField(serialize = false)
	public LatLng getBaiduLatLng() {
		// Both coordinates must be set, because the Double values are unboxed here; serialize =
		// false keeps this derived value out of the JSON.
		return new LatLng(latitude, longitude);
	}
}
