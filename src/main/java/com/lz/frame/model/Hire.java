package com.lz.frame.model;

public class Hire extends BaseModel {
	private String title;
	private String imgUrl;
	private double price;
	private int space;
	private String letType;
	private String workshopType;
	private String houseType;
	private String detail;
	private String address;
	private String cityName;
	private String areaName;
	private String streetName;
	private String contactName;
	private String contactPhone;

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public double getPrice() {
		return price;
	}

	public int getSpace() {
		return space;
	}

	public String getLetType() {
		return letType;
	}

	public String getWorkshopType() {
		return workshopType;
	}

	public String getHouseType() {
		return houseType;
	}

	public String getDetail() {
		return detail;
	}

	public String getAddress() {
		return address;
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

	public String getContactName() {
		return contactName;
	}

	public String getContactPhone() {
		return contactPhone;
	}
}
