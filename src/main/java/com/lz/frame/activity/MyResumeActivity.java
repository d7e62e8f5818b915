/*
 * Loads the resume into a form, lets the user pick each field in a child screen, and posts the
 * result. initData reads the User extra and calls updateResume, which fills the form from the
 * stored Resume or else fetches one; updateResumeContent copies resume values into both the views
 * and the fields. onClick launches pickers under their own request codes, and onActivityResult
 * writes each answer back to one field and its view. saveResume reads the views, posts them, and
 * only on success copies everything into mResume and stores it with the user id.
 */
package com.lz.frame.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.frame.model.JobSecondType;
import com.lz.frame.model.Resume;
import com.lz.frame.model.User;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.util.Calendar;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Edits the user's single resume. Fields come from the first locally stored Resume, or from the
 * server when none is stored. Saving posts to the server, then stores the local copy.
 */
public class MyResumeActivity extends BaseActivity implements
		View.OnClickListener {

	// 内容
	private EditText mEditName;
	private TextView mEditBirthday;
	private TextView mEditXueli;
	private TextView mEditJingyan;
	private EditText mEditPhone;
	private TextView mEditXinzi;
	private TextView mEditZhiwei;
	private TextView mEditQuyu;
	private TextView mEditPingjia;
	private RadioButton mMale;
	private RadioButton mFemale;

	// 数据
	private int mBirthYear = -1;
	/**
	 * Name, gender, mobile and evaluation, and the degree, experience and salary texts, are read
	 * back from the views in saveResume, so they match the form only once a save has begun; picker
	 * results also set some of them earlier.
	 */
	private String mName;
	private String mGender;
	private String mDegree;
	private String mWorkYear;
	private String mMobile;
	private String mExpectedSalary;
	/**
	 * Job, city and area come from the loaded resume, then from picker results; -1 until either.
	 */
	private int mJobId = -1;
	private String mJobName;
	private int mCityId = -1;
	private int mAreaId = -1;
	private String mCityName;
	private String mAreaName;
	private String mEvaluation;

	/**
	 * Null until a stored or fetched resume arrives; a successful save creates it if it is still
	 * null.
	 */
	private Resume mResume;
	/**
	 * Read from the "user" intent extra; its user id is stamped on the resume stored after a
	 * successful post.
	 */
	private User mUser;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_my_resume);
	}

	@Override
	public void initView() {

		mEditName = (EditText) findViewById(R.id.edit_name);
		mEditBirthday = (TextView) findViewById(R.id.edit_birthday);
		mEditXueli = (TextView) findViewById(R.id.edit_xueli);
		mEditJingyan = (TextView) findViewById(R.id.edit_jingyan);
		mEditPhone = (EditText) findViewById(R.id.edit_phone);
		mEditXinzi = (TextView) findViewById(R.id.edit_xinshui);
		mEditZhiwei = (TextView) findViewById(R.id.edit_zhiwei);
		mEditQuyu = (TextView) findViewById(R.id.edit_quyu);
		mEditPingjia = (TextView) findViewById(R.id.edit_pingjia);
		mMale = (RadioButton) findViewById(R.id.male);
		mFemale = (RadioButton) findViewById(R.id.female);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.layout_birthday).setOnClickListener(this);
		findViewById(R.id.layout_xueli).setOnClickListener(this);
		findViewById(R.id.layout_jingyan).setOnClickListener(this);
		findViewById(R.id.layout_xinshui).setOnClickListener(this);
		findViewById(R.id.layout_quyue).setOnClickListener(this);
		findViewById(R.id.layout_zhiwei).setOnClickListener(this);
		findViewById(R.id.layout_pingjia).setOnClickListener(this);
	}

	@Override
	public void initData() {
		mUser = (User) getIntent().getSerializableExtra("user");
		updateResume();
	}

	@Override
	public void onClick(View v) {
		// Each picker runs under its own request code, which onActivityResult maps back: 0 degree,
		// 1 experience, 2 salary, 3 city and area, 4 job, 5 evaluation.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save:
			saveResume();
			break;
		case R.id.layout_xueli:
			Intent xueliIntent = new Intent(this, InfoSelectActivity.class);
			xueliIntent.putExtra("title", "最高学历");
			xueliIntent.putExtra("type", InfoSelectActivity.TYPE_XUELI);
			startActivityForResult(xueliIntent, 0);
			break;
		case R.id.layout_jingyan:
			Intent jingyanIntent = new Intent(this, InfoSelectActivity.class);
			jingyanIntent.putExtra("title", "工作经验");
			jingyanIntent.putExtra("type", InfoSelectActivity.TYPE_JINGYAN);
			startActivityForResult(jingyanIntent, 1);
			break;
		case R.id.layout_birthday:
			birthdaySelector();
			break;
		case R.id.layout_xinshui:
			Intent xinziIntent = new Intent(this, InfoSelectActivity.class);
			xinziIntent.putExtra("title", "期望薪资");
			xinziIntent.putExtra("type", InfoSelectActivity.TYPE_XINZI);
			startActivityForResult(xinziIntent, 2);
			break;
		case R.id.layout_zhiwei:
			startActivityForResult(new Intent(this, JobFirstTypeActivity.class), 4);
			break;
		case R.id.layout_quyue:
			startActivityForResult(new Intent(this, AreaSelectActivity.class), 3);
			break;
		case R.id.layout_pingjia:
			Intent pingjiaIntent = new Intent(this, UserInputActivity.class);
			pingjiaIntent.putExtra("title", "个人评价");
			// The current evaluation goes in as the "content" extra, so the input screen receives
			// the existing text.
			pingjiaIntent.putExtra("content", mEvaluation);
			startActivityForResult(pingjiaIntent, 5);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled child screen leaves every field and view unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				mDegree = data.getStringExtra("content");
				mEditXueli.setText(mDegree);
				break;
			case 1:
				mWorkYear = data.getStringExtra("content");
				mEditJingyan.setText(mWorkYear);
				break;
			case 2:
				mExpectedSalary = data.getStringExtra("content");
				mEditXinzi.setText(mExpectedSalary);
				break;
			case 3:
				// Ids fall back to -1 when the extras are missing; both names are shown joined by
				// two spaces.
				mCityId = data.getIntExtra("cityId", -1);
				mAreaId = data.getIntExtra("areaId", -1);
				mCityName = data.getStringExtra("cityName");
				mAreaName = data.getStringExtra("areaName");
				mEditQuyu.setText(mCityName + "  " + mAreaName);
				break;
			case 4:
				JobSecondType type = (JobSecondType) data.getSerializableExtra("type");
				// A result without a JobSecondType leaves the previous job id, name and text in
				// place.
				if (type != null) {
					mJobId = type.getJobId();
					mJobName = type.getName();
					mEditZhiwei.setText(mJobName);
				}
				break;
			case 5:
				mEvaluation = data.getStringExtra("content");
				mEditPingjia.setText(mEvaluation);
				break;
			}
		}
	}

	private void updateResume() {
		// Only the first stored Resume is used; when one is stored, the server is not queried at
		// all.
		mResume = DataSupport.findFirst(Resume.class);
		if (mResume != null) {
			updateResumeContent();
		} else {
			// The progress dialog opened here is closed by every callback in getResume.
			showDialog("");
			getResume();
		}
	}

	/**
	 * Copies the resume into views and fields alike; job, city and area ids live only in fields
	 * because their views show names. The birth year is shown as plain digits, e.g. 1990 becomes
	 * "1990", which saveResume parses back.
	 */
	private void updateResumeContent() {
		mEditName.setText(mResume.getName());
		mEditBirthday.setText(String.valueOf(mResume.getBirthYear()));
		mEditXueli.setText(mResume.getDegree());
		mEditJingyan.setText(mResume.getWorkYear());
		mEditPhone.setText(mResume.getMobile());
		mEditXinzi.setText(mResume.getExpectedSalary());
		mEditZhiwei.setText(mResume.getJobName());
		mJobId = mResume.getJobId();
		mJobName = mResume.getJobName();
		mCityId = mResume.getCityId();
		mCityName = mResume.getCityName();
		mAreaId = mResume.getAreaId();
		mAreaName = mResume.getAreaName();
		mEditPingjia.setText(mResume.getEvaluation());
		mEvaluation = mResume.getEvaluation();
		// Only "M" checks male; any other non-empty value checks female, and an empty gender
		// leaves both buttons as the layout set them.
		String sex = mResume.getGender();
		if (!TextUtils.isEmpty(sex)) {
			if (sex.equals("M")) {
				mMale.setChecked(true);
				mFemale.setChecked(false);
			} else {
				mMale.setChecked(false);
				mFemale.setChecked(true);
			}
		}
		String city = mResume.getCityName();
		String area = mResume.getAreaName();
		// When an area name is present it replaces the city-only text, giving "city  area" with
		// two spaces.
		if(!TextUtils.isEmpty(city)){
			mEditQuyu.setText(city);
		}
		if(!TextUtils.isEmpty(area)){
			mEditQuyu.setText(city + "  " + area);
		}
	}

	/**
	 * Only the year of the picked date is kept as the birthday text; mBirthYear follows from it at
	 * save time. The dialog opens on today's date.
	 */
	private void birthdaySelector() {
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month,
					int day) {
				mEditBirthday.setText(String.valueOf(year));
			}
		};
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog datePicker = new DatePickerDialog(this, dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		datePicker.show();
	}

	private void getResume() {
		HttpUtil.queryMyResume(new ResponseHandler() {
			@Override
			public void onResponseSuccess(JSONObject response) {
				try {
					Resume resume = new Gson().fromJson(response.getJSONObject("resume").toString(), Resume.class);
					if (resume != null) {
						// A resume set in the meantime, such as by a save that succeeded first, is
						// not replaced by this reply.
						if (mResume == null) {
							mResume = resume;
							updateResumeContent();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The dialog closes whether or not parsing worked.
				hideDialog();
			}

			@Override
			public void onResponseError(JSONObject response) {
				hideDialog();
			}

			@Override
			public void onRequestError() {
				hideDialog();
			}
		});
	}

	private void saveResume() {
		// Values are taken from the views, so typed name and phone and the displayed picks are
		// what get sent.
		mName = mEditName.getText().toString();
		mGender = mMale.isChecked() ? "M" : "F";
		mDegree = mEditXueli.getText().toString();
		mWorkYear = mEditJingyan.getText().toString();
		mMobile = mEditPhone.getText().toString();
		mExpectedSalary = mEditXinzi.getText().toString();
		mEvaluation = mEditPingjia.getText().toString();
		// An empty birthday keeps mBirthYear at its last value, -1 if it was never set.
		if (!TextUtils.isEmpty(mEditBirthday.getText().toString())) {
			mBirthYear = Integer.parseInt(mEditBirthday.getText().toString());
		}
		// Job, city and area ids are sent as they stand, -1 when never chosen.
		HttpUtil.saveMyResume(-1, mName, mGender, mBirthYear, mDegree,
				mWorkYear, mMobile, mExpectedSalary, mJobId, -1, mCityId,
				mAreaId, mEvaluation, new ResponseHandler() {
					@Override
					public void onResponseSuccess(JSONObject response) {
						try {
							// The local copy is written only after the server accepts, so a failed
							// post leaves storage as it was.
							if (mResume == null) mResume = new Resume();
							mResume.setName(mName);
							mResume.setGender(mGender);
							mResume.setBirthYear(mBirthYear);
							mResume.setDegree(mDegree);
							mResume.setWorkYear(mWorkYear);
							mResume.setMobile(mMobile);
							mResume.setExpectedSalary(mExpectedSalary);
							mResume.setJobId(mJobId);
							mResume.setJobName(mJobName);
							mResume.setCityId(mCityId);
							mResume.setCityName(mCityName);
							mResume.setAreaId(mAreaId);
							mResume.setAreaName(mAreaName);
							mResume.setEvaluation(mEvaluation);
							mResume.setUserId(mUser.getUserId());
							// Once stored, the next updateResume finds this record and skips the
							// fetch.
							mResume.save();
							Utils.showShortToast(MyResumeActivity.this, "保存成功");
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
						hideDialog();
					}
					
					@Override
					public void onResponseError(JSONObject response) {
						responseError(response);
					}
					
					@Override
					public void onRequestError() {
						hideDialog();
						Utils.showShortToast(MyResumeActivity.this, "保存失败");
					}
				});
	}
}
