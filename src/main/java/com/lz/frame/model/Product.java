package com.lz.frame.model;

public class Product {
	private String name;
	private String detail;
	private String imgUrl;

	public String getName() {
		return name;
	}

	public String getDetail() {
		return detail;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
