/*
 * One goods item as parsed from the server's JSON by JSON.parseArray; unlike the other beans here
 * it is not Serializable, so it cannot go into an Intent extra as a Serializable object.
 */
package com.dorbelia.tma.view;

public class ResourceOrd {
	/**
	 * publishId identifies the item: ResourceAdapter.removeItem matches on it, and
	 * ResourceDetailActivity returns it as its result.
	 */
	private Integer publishId;
	/**
	 * qbType "1" means 报价 and needs a price; any other value gives 抢单.
	 */
	private String qbType;
	private String ifQuote;
	private String catlogId;
	private String getOrderPlate;
	private String startPlate;
	private String endPlate;
	private String goodTypeDesc;
	/**
	 * km is text, shown followed by 公里.
	 */
	private String km;
	/**
	 * mobile is what a row's phone button passes to callPhone.
	 */
	private String mobile;

	public Integer getPublishId() {
		return publishId;
	}

	public void setPublishId(Integer publishId) {
		this.publishId = publishId;
	}

	public String getQbType() {
		return qbType;
	}

	public void setQbType(String qbType) {
		this.qbType = qbType;
	}

	public String getIfQuote() {
		return ifQuote;
	}

	public void setIfQuote(String ifQuote) {
		this.ifQuote = ifQuote;
	}

	public String getCatlogId() {
		return catlogId;
	}

	public void setCatlogId(String catlogId) {
		this.catlogId = catlogId;
	}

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

	public String getKm() {
		return km;
	}

	public void setKm(String km) {
		this.km = km;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
