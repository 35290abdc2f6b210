/*
 * Serializable bean for one delivery, so it can travel in an Intent or Bundle, together with its
 * three nested AddressJSON values, which are Serializable as well.
 */
package com.dorbelia.tma.view;

import java.io.Serializable;

public class Delivery implements Serializable {
	/**
	 * Kept at 1 so saved or passed instances stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed types let every field stay null when the JSON leaves it out.
	 */
	private Integer deliveryId;
	private String transId;
	private String status;
	private String statusDis;
	private String fromType;
	/**
	 * The three addresses are independent objects; any of them may be null, and getBaiduLatLng on
	 * one needs both of its coordinates set.
	 */
	private AddressJSON deptAddressJSON;
	private AddressJSON destAddressJSON;
	private AddressJSON getOrderAddressJSON;
	private String receiverName;
	private String receiverMobile;
	/**
	 * createTime is a raw Long; this class neither formats nor converts it.
	 */
	private Long createTime;

	public Integer getDeliveryId() {
		return deliveryId;
	}

	public void setDeliveryId(Integer deliveryId) {
		this.deliveryId = deliveryId;
	}

	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusDis() {
		return statusDis;
	}

	public void setStatusDis(String statusDis) {
		this.statusDis = statusDis;
	}

	public String getFromType() {
		return fromType;
	}

	public void setFromType(String fromType) {
		this.fromType = fromType;
	}

	public AddressJSON getDeptAddressJSON() {
		return deptAddressJSON;
	}

	public void setDeptAddressJSON(AddressJSON deptAddressJSON) {
		this.deptAddressJSON = deptAddressJSON;
	}

	public AddressJSON getDestAddressJSON() {
		return destAddressJSON;
	}

	public void setDestAddressJSON(AddressJSON destAddressJSON) {
		this.destAddressJSON = destAddressJSON;
	}

	public AddressJSON getGetOrderAddressJSON() {
		return getOrderAddressJSON;
	}

	public void setGetOrderAddressJSON(AddressJSON getOrderAddressJSON) {
		this.getOrderAddressJSON = getOrderAddressJSON;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverMobile() {
		return receiverMobile;
	}

	public void setReceiverMobile(String receiverMobile) {
		this.receiverMobile = receiverMobile;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
}
