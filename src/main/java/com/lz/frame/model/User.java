package com.lz.frame.model;

/**
 * Logged-in user; stored locally with LitePal and passed as an extra.
 */
public class User extends BaseModel {
	private int userId;
	private String token;
	private String mobile;
	private transient String password;
	private String unick;
	private String photoUrl;
	private String gender;
	private String email;
	private int cityId;
	private String cityName;
	private String companyName;
	private String companyType;
	private String industryImgs;

	public int getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	public String getMobile() {
		return mobile;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUnick() {
		return unick;
	}

	public void setUnick(String unick) {
		this.unick = unick;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCompanyType() {
		return companyType;
	}

	public String getIndustryImgs() {
		return industryImgs;
	}
}
