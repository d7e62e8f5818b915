package com.lz.frame.model;

public class SupplyDemand {
	private int sdId;
	private int sdType;
	private String name;
	private String spec;
	private int sdCount;
	private String packDesc;
	private String priceDesc;
	private String detailDesc;
	private int expiryDay;
	private int category;
	private String categoryName;

	public int getSdId() {
		return sdId;
	}

	public int getSdType() {
		return sdType;
	}

	public String getName() {
		return name;
	}

	public String getSpec() {
		return spec;
	}

	public int getSdCount() {
		return sdCount;
	}

	public String getPackDesc() {
		return packDesc;
	}

	public String getPriceDesc() {
		return priceDesc;
	}

	public String getDetailDesc() {
		return detailDesc;
	}

	public int getExpiryDay() {
		return expiryDay;
	}

	public int getCategory() {
		return category;
	}

	public String getCategoryName() {
		return categoryName;
	}
}
