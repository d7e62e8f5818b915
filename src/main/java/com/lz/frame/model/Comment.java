package com.lz.frame.model;

public class Comment {
	private String userNick;
	private String content;

	public String getUserNick() {
		return userNick;
	}

	public String getContent() {
		return content;
	}
}
