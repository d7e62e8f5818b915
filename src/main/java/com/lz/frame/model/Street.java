package com.lz.frame.model;

public class Street {
	private int id;
	private String shortname;
	private double lon;
	private double lat;

	public int getId() {
		return id;
	}

	public String getShortname() {
		return shortname;
	}

	public double getLon() {
		return lon;
	}

	public double getLat() {
		return lat;
	}
}
