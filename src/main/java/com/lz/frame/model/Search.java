package com.lz.frame.model;

public class Search {
	private String dataType;
	private int infoId;
	private String name;

	public String getDataType() {
		return dataType;
	}

	public int getInfoId() {
		return infoId;
	}

	public String getName() {
		return name;
	}
}
