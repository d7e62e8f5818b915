package com.lz.frame.model;

import java.util.ArrayList;

public class Area {
	private String areaId;
	private String area;
	private ArrayList<Street> streets;

	public String getAreaId() {
		return areaId;
	}

	public String getArea() {
		return area;
	}

	public ArrayList<Street> getStreets() {
		return streets;
	}
}
