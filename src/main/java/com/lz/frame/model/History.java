package com.lz.frame.model;

/**
 * A browsed item, stored locally with LitePal. type is the kind of item, historyId its id.
 */
public class History extends BaseModel {
	private int historyId;
	private int type;
	private String typeName;
	private String title;
	private long time;
	private String luntanType;

	public int getHistoryId() {
		return historyId;
	}

	public void setHistoryId(int historyId) {
		this.historyId = historyId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getLuntanType() {
		return luntanType;
	}

	public void setLuntanType(String luntanType) {
		this.luntanType = luntanType;
	}
}
