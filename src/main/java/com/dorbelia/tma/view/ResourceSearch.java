/*
 * Serializable set of search fields, so it can be passed as one Intent extra; it shares its place,
 * goods, qbType and catlogId names with ResourceOrd.
 */
package com.dorbelia.tma.view;

import java.io.Serializable;

public class ResourceSearch implements Serializable {
	/**
	 * Fixed at 1 so serialized instances stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * All fields are Strings and stay null when unset.
	 */
	private String getOrderPlate;
	private String startPlate;
	private String endPlate;
	private String goodTypeDesc;
	/**
	 * Distance here is kmNum, a String, where ResourceOrd uses km.
	 */
	private String kmNum;
	private String qbType;
	private String catlogId;

	public String getGetOrderPlate() {
		return getOrderPlate;
	}

	public void setGetOrderPlate(String getOrderPlate) {
		this.getOrderPlate = getOrderPlate;
	}

	public String getStartPlate() {
		return startPlate;
	}

	public void setStartPlate(String startPlate) {
		this.startPlate = startPlate;
	}

	public String getEndPlate() {
		return endPlate;
	}

	public void setEndPlate(String endPlate) {
		this.endPlate = endPlate;
	}

	public String getGoodTypeDesc() {
		return goodTypeDesc;
	}

	public void setGoodTypeDesc(String goodTypeDesc) {
		this.goodTypeDesc = goodTypeDesc;
	}

	public String getKmNum() {
		return kmNum;
	}

	public void setKmNum(String kmNum) {
		this.kmNum = kmNum;
	}

	public String getQbType() {
		return qbType;
	}

	public void setQbType(String qbType) {
		this.qbType = qbType;
	}

	public String getCatlogId() {
		return catlogId;
	}

	public void setCatlogId(String catlogId) {
		this.catlogId = catlogId;
	}
}
