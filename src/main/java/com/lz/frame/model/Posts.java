package com.lz.frame.model;

import java.util.ArrayList;

public class Posts extends BaseModel {
	private int forumId;
	private String forumType;
	private String title;
	private String content;
	private String imgUrl;
	private int createUser;
	private String userNick;
	private String photoUrl;
	private String companyName;
	private String createTime;
	private int commentTimes;
	private int visitTimes;
	private ArrayList<PostsComment> comments;

	public int getForumId() {
		return forumId;
	}

	public String getForumType() {
		return forumType;
	}

	public String getTitle() {
		return title;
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

	public int getCommentTimes() {
		return commentTimes;
	}

	public int getVisitTimes() {
		return visitTimes;
	}

	public ArrayList<PostsComment> getComments() {
		return comments;
	}
}
