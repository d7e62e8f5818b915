package com.lz.frame.model;

public class Waifa extends BaseModel {
	private String product;
	private String prodConstruct;
	private double productCount;
	private String requirement;
	private String contactPhone;
	private String companyName;
	private String cityName;
	private String createTime;

	public String getProduct() {
		return product;
	}

	public String getProdConstruct() {
		return prodConstruct;
	}

	public double getProductCount() {
		return productCount;
	}

	public String getRequirement() {
		return requirement;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCreateTime() {
		return createTime;
	}
}
