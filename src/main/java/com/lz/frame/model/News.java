package com.lz.frame.model;

public class News extends BaseModel {
	private int infoId;
	private String title;
	private String infoTypeName;
	private String content;
	private String images;
	private String createTime;

	public int getInfoId() {
		return infoId;
	}

	public String getTitle() {
		return title;
	}

	public String getInfoTypeName() {
		return infoTypeName;
	}

	public String getContent() {
		return content;
	}

	public String getImages() {
		return images;
	}

	public String getCreateTime() {
		return createTime;
	}
}
