package com.lz.frame.model;

public class JobSecondType extends BaseModel {
	private int jobId;
	private String name;

	public int getJobId() {
		return jobId;
	}

	public String getName() {
		return name;
	}
}
