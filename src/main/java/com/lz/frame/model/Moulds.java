package com.lz.frame.model;

public class Moulds {
	private int mouldId;
	private String name;
	private String features;
	private String detail;
	private String provideCycle;
	private String product;
	private String imgUrl;
	private String companyName;
	private String createTime;

	public int getMouldId() {
		return mouldId;
	}

	public String getName() {
		return name;
	}

	public String getFeatures() {
		return features;
	}

	public String getDetail() {
		return detail;
	}

	public String getProvideCycle() {
		return provideCycle;
	}

	public String getProduct() {
		return product;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCreateTime() {
		return createTime;
	}
}
