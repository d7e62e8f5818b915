package com.lz.frame.model;

import java.util.ArrayList;

public class City {
	private String cityId;
	private ArrayList<Area> areas;

	public String getCityId() {
		return cityId;
	}

	public ArrayList<Area> getAreas() {
		return areas;
	}
}
