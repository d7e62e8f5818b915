package com.lz.frame.model;

public class CityLocation {
	private int cityId;
	private int areaId;
	private int streetId;
	private String areaName;
	private String streetName;

	public int getCityId() {
		return cityId;
	}

	public int getAreaId() {
		return areaId;
	}

	public int getStreetId() {
		return streetId;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getStreetName() {
		return streetName;
	}
}
