package com.lz.frame.model;

import java.util.ArrayList;

public class Category {
	private int catId;
	private String code;
	private String name;
	private ArrayList<Category> children;

	public int getCatId() {
		return catId;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public ArrayList<Category> getChildren() {
		return children;
	}
}
