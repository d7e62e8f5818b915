package com.lz.frame.model;

public class Ershou extends BaseModel {
	private String title;
	private String content;
	private String imgUrl;
	private double buyPrice;
	private double salePrice;
	private String brand;
	private String goodType;
	private String contactPhone;
	private String cityName;
	private String areaName;
	private String userNick;
	private String createTime;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public double getBuyPrice() {
		return buyPrice;
	}

	public double getSalePrice() {
		return salePrice;
	}

	public String getBrand() {
		return brand;
	}

	public String getGoodType() {
		return goodType;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public String getCityName() {
		return cityName;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getUserNick() {
		return userNick;
	}

	public String getCreateTime() {
		return createTime;
	}
}
