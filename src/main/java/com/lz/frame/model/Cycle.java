package com.lz.frame.model;

import java.util.ArrayList;

public class Cycle {
	private int cycleId;
	private String content;
	private String imgUrl;
	private int createUser;
	private String userNick;
	private String photoUrl;
	private String companyName;
	private String createTime;
	private ArrayList<Comment> comments;

	public int getCycleId() {
		return cycleId;
	}

	public String getContent() {
		return content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getCreateUser() {
		return createUser;
	}

	public String getUserNick() {
		return userNick;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}
}
