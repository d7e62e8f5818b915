package com.lz.frame.model;

import java.util.ArrayList;

public class JobFirstType {
	private String name;
	private ArrayList<JobSecondType> jobs;

	public String getName() {
		return name;
	}

	public ArrayList<JobSecondType> getJobs() {
		return jobs;
	}
}
