package com.lz.frame.model;

public class Recruit {
	private int recruitId;
	private String name;
	private int jobId;
	private String jobName;
	private String companyName;
	private String salaryDesc;
	private String workYear;
	private String degree;
	private int recruitCount;
	private String jobDemand;
	private String address;
	private int cityId;
	private String cityName;
	private int areaId;
	private String areaName;
	private String updateTime;

	public int getRecruitId() {
		return recruitId;
	}

	public String getName() {
		return name;
	}

	public int getJobId() {
		return jobId;
	}

	public String getJobName() {
		return jobName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getSalaryDesc() {
		return salaryDesc;
	}

	public String getWorkYear() {
		return workYear;
	}

	public String getDegree() {
		return degree;
	}

	public int getRecruitCount() {
		return recruitCount;
	}

	public String getJobDemand() {
		return jobDemand;
	}

	public String getAddress() {
		return address;
	}

	public int getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public int getAreaId() {
		return areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getUpdateTime() {
		return updateTime;
	}
}
