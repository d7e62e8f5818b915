package com.lz.frame.model;

public class Company extends BaseModel {
	private int companyId;
	private String name;
	private String address;
	private String contactName;
	private String contactPhone;
	private String companyDesc;
	private String product;
	private String companyType;
	private int city;
	private int area;
	private int streetId;
	private String cityName;
	private String areaName;
	private String streetName;
	private double lon;
	private double lat;
	private String createTime;

	public int getCompanyId() {
		return companyId;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getContactName() {
		return contactName;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public String getCompanyDesc() {
		return companyDesc;
	}

	public String getProduct() {
		return product;
	}

	public String getCompanyType() {
		return companyType;
	}

	public int getCity() {
		return city;
	}

	public int getArea() {
		return area;
	}

	public int getStreetId() {
		return streetId;
	}

	public String getCityName() {
		return cityName;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getStreetName() {
		return streetName;
	}

	public double getLon() {
		return lon;
	}

	public double getLat() {
		return lat;
	}

	public String getCreateTime() {
		return createTime;
	}
}
