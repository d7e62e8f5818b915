/*
 * Shows a paged list of either job postings or resumes, chosen by the intent's "type" extra, and
 * lets the user narrow it by area, job type, salary, experience and education, by keyword, and
 * (for postings) by "all" versus "nearby". initView wires the views and listeners, initData reads
 * the intent, builds one option array per filter and starts the first list request plus an
 * asynchronous request for the city's areas. Each filter change updates a field, resets mPageIndex
 * to 1 and re-queries; pull-up increments the page and appends. Tapping an item records or
 * refreshes a local History row before opening the detail screen.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.DropdownAdapter;
import com.lz.frame.adapter.RecruitAdapter;
import com.lz.frame.adapter.ResumeAdapter;
import com.lz.frame.model.Area;
import com.lz.frame.model.City;
import com.lz.frame.model.History;
import com.lz.frame.model.JobSecondType;
import com.lz.frame.model.Recruit;
import com.lz.frame.model.Resume;
import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshBase;
import com.lz.frame.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.Common;
import com.lz.frame.util.Configs;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class RecruitActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * One-based page number sent with every list request; it is reset to 1 for a new query,
	 * incremented before a pull-up request, and decremented again when a later page comes back
	 * empty or fails so the next pull-up asks for the same page.
	 */
	private int mPageIndex = 1;
	/**
	 * Equal to Common.TYPE_RENCAI_ZHAOPIN for the posting list; any other value selects the resume
	 * list.
	 */
	private int mType;
	private TextView mArea;
	private TextView mJobType;
	private TextView mXinzi;
	private TextView mJingyan;
	private TextView mXueli;
	private ListView mListView;
	private EditText mSearchText;
	/**
	 * Job types from the intent; dropdown position p maps to index p - 1 because position 0 is
	 * "不限".
	 */
	private ArrayList<JobSecondType> mTypes;
	private JobSecondType mJobSecondType;
	private ListView mDropdownListView;
	/**
	 * Ordered to match the TIAOJIAN_ constants, so mViews[tiaojian] is the header of that filter.
	 */
	private TextView[] mViews;
	/**
	 * The filter whose dropdown was opened last; refreshDataList uses it to decide which field a
	 * picked position sets. It starts at TIAOJIAN_AREA.
	 */
	private int mTiaojian = 0;
	private LinearLayout mDropdownLayout;
	private LinearLayout mBottomBar;
	private TextView mAll;
	private TextView mFujin;
	private LinearLayout mAllLayout;
	private LinearLayout mFujinLayout;
	private String mKeyword;
	/**
	 * -1 means no job type filter; mCityId and mAreaId use -1 the same way.
	 */
	private int mJobId = -1;
	private int mCityId = 510100; //默认城市
	private int mAreaId = -1;
	/**
	 * Both 0 means no location is sent; the "nearby" button fills them from Configs and "all"
	 * zeroes them again.
	 */
	private double mLon = 0;
	private double mLat  = 0;
	private String mXinziTiaojian; //薪资条件
	private String mJingyanTiaojian; //经验条件
	private String mXueliTiaojian; //学历条件
	private DropdownAdapter mDropdownAdapter;
	/**
	 * Indexed by the TIAOJIAN_ constants; a header gets its default label back when its position 0
	 * is picked.
	 */
	private String[] mDropdownDefaultHeaders = {
			"地区", "职位", "薪资", "工作经验", "学历"
	};
	/**
	 * One option array per filter, indexed by the TIAOJIAN_ constants; the area slot stays empty
	 * until updateCityInfo fills it.
	 */
	private List<String[]> mDropdownArray;
	private List<Recruit> mRecruits;
	private RecruitAdapter mRecruitAdapter;
	private List<Resume> mResumes;
	private ResumeAdapter mResumeAdapter;
	private static final int TIAOJIAN_AREA = 0; //地区
	private static final int TIAOJIAN_JOB_TYPE = 1; //职位类型
	private static final int TIAOJIAN_XINZI = 2; //薪资
	private static final int TIAOJIAN_JINGYAN = 3; //工作经验
	private static final int TIAOJIAN_XUELI = 4; //学历
	private ListView mCityDropdownListView;
	private DropdownAdapter mAreaDropdownAdapter;
	private ListView mAreaDropdownListView;
	/**
	 * Keyed by area name; updateCityInfo stores null for every name, so a city-dropdown pick of
	 * such a name goes through getAreaId and refreshDataList.
	 */
	private HashMap<String, String[]> mAreaDropdownArray;
	/**
	 * Filled asynchronously by getAreaInfo and null until that response arrives.
	 */
	private City mCity;
	private LinearLayout mCityDropdownLayout;
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_recruit);
	}

	@Override
	public void initView() {
		mLoading = findViewById(R.id.loading);
		mContent = findViewById(R.id.content);
		mArea = (TextView) findViewById(R.id.area);
		mJobType = (TextView) findViewById(R.id.job_type);
		mXinzi = (TextView) findViewById(R.id.xinzi);
		mJingyan = (TextView) findViewById(R.id.jingyan);
		mXueli = (TextView) findViewById(R.id.xueli);
		mSearchText = (EditText) findViewById(R.id.edit_search);
		mBottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
		mAll = (TextView) findViewById(R.id.quanbu);
		mFujin = (TextView) findViewById(R.id.fujin);
		mAllLayout = (LinearLayout) findViewById(R.id.layout_quanbu);
		mFujinLayout = (LinearLayout) findViewById(R.id.layout_fujin);
		mCityDropdownLayout = (LinearLayout) findViewById(R.id.layout_city_dropdown);
		// Tapping the panel's background closes the area panel and resets every header.
		mCityDropdownLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideCityDropdown();
			}
		});
		mDropdownLayout = (LinearLayout) findViewById(R.id.layout_dropdown);
		mDropdownLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideDropdown();
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Only pull-up does anything: it loads the next page of whichever list mType selects.
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mPageIndex++;
				if (mType == Common.TYPE_RENCAI_ZHAOPIN) {
					getRecruitList();
				} else {
					getResumeList();
				}
			}
		});
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mType == Common.TYPE_RENCAI_ZHAOPIN) {
					// Positions are shifted by one against the data list: tapping the first record
					// gives position 1 and reads index 0.
					Recruit recruit = mRecruits.get(position - 1);
					// History rows are keyed by type (3 for postings, 4 for resumes) plus the item
					// id; an existing row only gets a new time, so each item keeps a single row.
					List<History> histories = DataSupport.where("type = ? and historyId = ?", "3", String.valueOf(recruit.getRecruitId())).find(History.class);
					if (histories == null || histories.isEmpty()) {
						History history = new History();
						history.setHistoryId(recruit.getRecruitId());
						history.setType(3);
						history.setTypeName("人才招聘");
						history.setTitle(recruit.getName());
						history.setTime(new Date().getTime());
						history.save();
					} else {
						History history = histories.get(0);
						history.setTime(new Date().getTime());
						history.save();
					}
					Intent intent = new Intent(RecruitActivity.this, ZhiweiDetailActivity.class);
					intent.putExtra("id", recruit.getRecruitId());
					startActivity(intent);
				} else {
					Resume resume = mResumes.get(position - 1);
					List<History> histories = DataSupport.where("type = ? and historyId = ?", "4", String.valueOf(resume.getResumeId())).find(History.class);
					if (histories == null || histories.isEmpty()) {
						History history = new History();
						history.setHistoryId(resume.getResumeId());
						history.setType(4);
						history.setTypeName("简历中心");
						history.setTitle(resume.getName());
						history.setTime(new Date().getTime());
						history.save();
					} else {
						History history = histories.get(0);
						history.setTime(new Date().getTime());
						history.save();
					}
					Intent intent = new Intent(RecruitActivity.this, JianliDetailActivity.class);
					intent.putExtra("id", resume.getResumeId());
					startActivity(intent);
				}
			}
		});
		mDropdownListView = (ListView) findViewById(R.id.listview_dropdown);
		// The picked position applies to the filter in mTiaojian.
		mDropdownListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				refreshDataList(position);
			}
		});
		mCityDropdownListView = (ListView) findViewById(R.id.listview_city_dropdown);
		mCityDropdownListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This list shares mDropdownAdapter and shows the area array, so position indexes
				// that array; position 0 clears the city filter to -1, any other position uses the
				// loaded city's id.
				String areaName = mDropdownArray.get(TIAOJIAN_AREA)[position];
				mCityId = position == 0 ? -1 : Integer.parseInt(mCity.getCityId());
				String[] areas = mAreaDropdownArray.get(areaName);
				if (areas != null) {
					updateAreaDropdownList(areas);
				} else {
					// Names not among mCity's areas, or any name while mCity is null, give -1.
					mAreaId = getAreaId(areaName);
					refreshDataList(position);
				}
			}
		});
		mAreaDropdownListView = (ListView) findViewById(R.id.listview_area_dropdown);
		mAreaDropdownListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		mArea.setOnClickListener(this);
		mJobType.setOnClickListener(this);
		mXinzi.setOnClickListener(this);
		mJingyan.setOnClickListener(this);
		mXueli.setOnClickListener(this);
		mAllLayout.setOnClickListener(this);
		mFujinLayout.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
	}

	@Override
	public void initData() {
		mType = getIntent().getIntExtra("type", Common.TYPE_RENCAI_ZHAOPIN);
		mBottomBar.setVisibility(mType == Common.TYPE_RENCAI_ZHAOPIN ? View.VISIBLE : View.GONE);
		mJobSecondType = (JobSecondType) getIntent().getSerializableExtra("currentType");
		mTypes = (ArrayList<JobSecondType>) getIntent().getSerializableExtra("types");
		mArea.setText(Configs.getCity(this));
		
		// For example, three job types give ["不限", t0, t1, t2], keeping position p aligned with
		// mTypes index p - 1.
		String[] jobTypeArray = new String[mTypes.size() + 1];
		jobTypeArray[0] = "不限";
		for (int i = 0; i < mTypes.size(); i++) {
			jobTypeArray[i + 1] = mTypes.get(i).getName();
		}
		mDropdownArray = new ArrayList<String[]>();
		// The adds must follow the TIAOJIAN_ order; slot 0 is a placeholder that updateCityInfo
		// replaces once the areas arrive.
		mDropdownArray.add(new String[0]);
		mDropdownArray.add(jobTypeArray);
		mDropdownArray.add(getResources().getStringArray(R.array.xinzi_array));
		mDropdownArray.add(getResources().getStringArray(R.array.jingyan_array));
		mDropdownArray.add(getResources().getStringArray(R.array.xueli_array));
		// The list starts filtered to the job type passed in, and its header shows that type's
		// name; the "currentType" extra must be present.
		mJobId = mJobSecondType.getJobId();
		mJobType.setText(mJobSecondType.getName());
		mViews = new TextView[]{
			mArea, mJobType, mXinzi, mJingyan, mXueli
		};
		mDropdownAdapter = new DropdownAdapter(this);
		mAreaDropdownAdapter = new DropdownAdapter(this);
		mDropdownListView.setAdapter(mDropdownAdapter);
		// Both dropdown lists share one adapter, so updateDropdownList changes whichever of them
		// is visible.
		mCityDropdownListView.setAdapter(mDropdownAdapter);
		mAreaDropdownListView.setAdapter(mAreaDropdownAdapter);
		showLoading();
		if (mType == Common.TYPE_RENCAI_ZHAOPIN) {
			mRecruits = new ArrayList<Recruit>();
			mRecruitAdapter = new RecruitAdapter(this, mRecruits);
			mListView.setAdapter(mRecruitAdapter);
			getRecruitList();
		} else {
			mResumes = new ArrayList<Resume>();
			mResumeAdapter = new ResumeAdapter(this, mResumes);
			mListView.setAdapter(mResumeAdapter);
			getResumeList();
		}
		// Requested after the list, so the area options stay empty until this response is handled.
		getAreaInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.search:
			// A search keeps the dropdown filters and starts from page 1.
			mKeyword = mSearchText.getText().toString();
			mPageIndex = 1;
			Utils.hideKeyboard(this, mSearchText);
			showLoading();
			if (mType == Common.TYPE_RENCAI_ZHAOPIN) {
				getRecruitList();
			} else {
				getResumeList();
			}
			break;
		case R.id.area:
			// showDropdown runs before mTiaojian is set because it compares against the previously
			// opened filter to decide between toggling and switching.
			showDropdown(TIAOJIAN_AREA, mDropdownArray.get(TIAOJIAN_AREA));
			mTiaojian = TIAOJIAN_AREA;
			break;
		case R.id.layout_quanbu:
			// This and the "nearby" case always call getRecruitList; their bottom bar is only
			// visible in the posting mode.
			mLat = 0;
			mLon = 0;
			mPageIndex = 1;
			mAll.setTextColor(getResources().getColor(R.color.white));
			mAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_all_white), null, null, null);
			mAllLayout.setBackgroundColor(getResources().getColor(R.color.common_theme));
			mFujin.setTextColor(getResources().getColor(R.color.gray_2));
			mFujin.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_fj_gray), null, null, null);
			mFujinLayout.setBackgroundColor(getResources().getColor(R.color.white));
			showLoading();
			getRecruitList();
			break;
		case R.id.layout_fujin:
			mPageIndex = 1;
			// The stored coordinates are strings; they are parsed here so the next request is
			// limited to nearby postings.
			mLat = Double.parseDouble(Configs.getLatitude(this));
			mLon = Double.parseDouble(Configs.getLongitude(this));
			mAll.setTextColor(getResources().getColor(R.color.gray_2));
			mAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_all_gray), null, null, null);
			mAllLayout.setBackgroundColor(getResources().getColor(R.color.white));
			mFujin.setTextColor(getResources().getColor(R.color.white));
			mFujin.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_fj_white), null, null, null);
			mFujinLayout.setBackgroundColor(getResources().getColor(R.color.common_theme));
			showLoading();
			getRecruitList();
			break;
		case R.id.xueli:
			showDropdown(TIAOJIAN_XUELI, mDropdownArray.get(TIAOJIAN_XUELI));
			mTiaojian = TIAOJIAN_XUELI;
			break;
		case R.id.xinzi:
			showDropdown(TIAOJIAN_XINZI, mDropdownArray.get(TIAOJIAN_XINZI));
			mTiaojian = TIAOJIAN_XINZI;
			break;
		case R.id.jingyan:
			showDropdown(TIAOJIAN_JINGYAN, mDropdownArray.get(TIAOJIAN_JINGYAN));
			mTiaojian = TIAOJIAN_JINGYAN;
			break;
		case R.id.job_type:
			showDropdown(TIAOJIAN_JOB_TYPE, mDropdownArray.get(TIAOJIAN_JOB_TYPE));
			mTiaojian = TIAOJIAN_JOB_TYPE;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Tapping the same header twice toggles its panel, while tapping a different one highlights
	 * it, fills the shared list and shows its panel. The area filter uses the city panel and the
	 * others use the general panel, and opening one hides the other. Example: with mTiaojian at 0,
	 * tapping salary takes the outer else branch, hides the city panel and shows the general one;
	 * tapping salary again finds it visible and hides it.
	 */
	private void showDropdown(int tiaojian, String[] dropdownList) {
		if (mTiaojian == tiaojian) {
			if (tiaojian == TIAOJIAN_AREA) {
				if (mCityDropdownLayout.getVisibility() == View.VISIBLE) {
					hideCityDropdown();
				} else {
					checkedDropdownHeader(tiaojian);
					updateDropdownList(dropdownList);
					mDropdownLayout.setVisibility(View.GONE);
					mCityDropdownLayout.setVisibility(View.VISIBLE);
				}
			} else {
				mCityDropdownLayout.setVisibility(View.GONE);
				if (mDropdownLayout.getVisibility() == View.VISIBLE) {
					hideDropdown();
				} else {
					checkedDropdownHeader(tiaojian);
					updateDropdownList(dropdownList);
					mDropdownLayout.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (tiaojian == TIAOJIAN_AREA) {
				checkedDropdownHeader(tiaojian);
				updateDropdownList(dropdownList);
				mDropdownLayout.setVisibility(View.GONE);
				if (mCityDropdownLayout.getVisibility() == View.GONE) {
					mCityDropdownLayout.setVisibility(View.VISIBLE);
				}
			} else {
				checkedDropdownHeader(tiaojian);
				updateDropdownList(dropdownList);
				mCityDropdownLayout.setVisibility(View.GONE);
				if (mDropdownLayout.getVisibility() == View.GONE) {
					mDropdownLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Exactly one header, the one at index tiaojian, gets the pressed style; all others get the
	 * default style.
	 */
	private void checkedDropdownHeader(int tiaojian) {
		for (int i = 0; i < mViews.length; i++) {
			if (i == tiaojian) {
				setPressedDropdownHeader(mViews[i]);
			} else {
				setDefaultDropdownHeader(mViews[i]);
			}
		}
	}
	
	/**
	 * Resets every header, not just the open one, because any one of them may be highlighted.
	 */
	private void hideDropdown() {
		for (int i = 0; i < mViews.length; i++) {
			setDefaultDropdownHeader(mViews[i]);
		}
		mDropdownLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Closes both panels, so callers need not know which one is open.
	 */
	private void hideCityDropdown() {
		hideDropdown();
		mCityDropdownLayout.setVisibility(View.GONE);
	}
	
	private void setDefaultDropdownHeader(TextView textView) {
		textView.setTextColor(getResources().getColor(R.color.dropdown_default_color));
		textView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_arrowdown), null);
	}
	
	private void setPressedDropdownHeader(TextView textView) {
		textView.setTextColor(getResources().getColor(R.color.dropdown_pressed_color));
		textView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_arrowup), null);
	}
	
	private void updateDropdownList(String[] dropdownList) {
		mDropdownAdapter.setDropdownList(dropdownList);
		mDropdownAdapter.notifyDataSetChanged();
	}
	
	private void updateAreaDropdownList(String[] dropdownList) {
		mAreaDropdownAdapter.setDropdownList(dropdownList);
		mAreaDropdownAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Clears any keyword, stores the picked option (position 0 clears the filter) and re-queries
	 * from page 1. Example: picking position 2 of the salary list sets mXinziTiaojian to
	 * xinzi_array[2] and writes that text into the salary header. The area case does nothing here
	 * because the caller has already set mAreaId.
	 */
	private void refreshDataList(int position) {
		mKeyword = null;
		mSearchText.setText("");
		switch (mTiaojian) {
		case TIAOJIAN_XUELI:
			mXueliTiaojian = position == 0 ? null : mDropdownArray.get(mTiaojian)[position];
			break;
		case TIAOJIAN_XINZI:
			mXinziTiaojian = position == 0 ? null : mDropdownArray.get(mTiaojian)[position];
			break;
		case TIAOJIAN_JINGYAN:
			mJingyanTiaojian = position == 0 ? null : mDropdownArray.get(mTiaojian)[position];
			break;
		case TIAOJIAN_JOB_TYPE:
			// Position 0 is "不限", so job type p maps to mTypes index p - 1.
			mJobId = position == 0 ? -1 : mTypes.get(position - 1).getJobId();
			break;
		default:
			break;
		}
		hideCityDropdown();
		// The header shows the picked option, or its default label after picking position 0.
		mViews[mTiaojian].setText(position == 0 ? mDropdownDefaultHeaders[mTiaojian] : mDropdownArray.get(mTiaojian)[position]);
		mPageIndex = 1;
		showLoading();
		if (mType == Common.TYPE_RENCAI_ZHAOPIN) {
			getRecruitList();
		} else {
			getResumeList();
		}
	}
	
	/**
	 * A linear search of the loaded city's areas by name that parses the matching area's id; it
	 * returns -1 while mCity is null or when no name matches.
	 */
	private int getAreaId(String areaName) {
		if (mCity != null) {
			for (Area area : mCity.getAreas()) {
				if (area.getArea().equals(areaName)) {
					return Integer.parseInt(area.getAreaId());
				}
			}
		}
		return -1;
	}
	
	private void updateCityInfo() {
		if (mCity == null) {
			return;
		}
		// Every area name, plus "不限", maps to null, so no area has a sub-list.
		mAreaDropdownArray = new HashMap<String, String[]>();
		mAreaDropdownArray.put("不限", null);
		ArrayList<Area> areas = mCity.getAreas();
		// For example, two areas a and b give ["不限", a, b], with position 0 meaning any area.
		String[] areaArray = new String[areas.size() + 1];
		areaArray[0] = "不限";
		for (int i = 0; i < areas.size(); i++) {
			areaArray[i + 1] = areas.get(i).getArea();
			mAreaDropdownArray.put(areaArray[i + 1], null);
		}
		// The old entry is removed and the new one added at the same index, so the other filters
		// keep their indexes.
		mDropdownArray.remove(TIAOJIAN_AREA);
		mDropdownArray.add(TIAOJIAN_AREA, areaArray);
	}
	
	private void getRecruitList() {
		// Postings are sent area, experience, salary and coordinates, but not the education
		// filter.
		HttpUtil.queryRecruit(mKeyword, mCityId, mAreaId, mJobId, mJingyanTiaojian, mXinziTiaojian, mLat, mLon, mPageIndex, 
				new ResponseHandler() {
					
					@Override
					public void onResponseSuccess(JSONObject response) {
						try {
							Gson gson = new Gson();
							List<Recruit> recruits = gson.fromJson(response.getJSONObject("result").
									getJSONArray("rows").toString(), new TypeToken<List<Recruit>>(){}.getType());
							// An empty first page clears the list and shows a toast, while an
							// empty later page rolls back the page index so the same page is asked
							// for on the next pull-up.
							if (recruits == null || recruits.size() == 0) {
								if (mPageIndex == 1) {
									mRecruits.clear();
									mRecruitAdapter.notifyDataSetChanged();
									Utils.showShortToast(RecruitActivity.this, "没有数据");
								} else {
									mPageIndex--;
								}
							} else {
								// Page 1 replaces the list and later pages append to it.
								if (mPageIndex == 1) mRecruits.clear();
								mRecruits.addAll(recruits);
								mRecruitAdapter.notifyDataSetChanged();
							} 
						} catch (JSONException e) {
							// A response without "result" or "rows" is printed and ignored, and
							// loading is hidden either way.
							e.printStackTrace();
						}
						hideLoading();
					}
					
					@Override
					public void onResponseError(JSONObject response) {
						// responseError comes from BaseActivity; the page rollback matches the
						// empty-page case.
						responseError(response);
						if (mPageIndex > 1) mPageIndex--;
					}
					
					@Override
					public void onRequestError() {
						// The current page is passed so the error display can tell a first load
						// from a further page; a failed later page is asked for again next time.
						showErrorIfNeed(mPageIndex);
						if (mPageIndex > 1) mPageIndex--;
					}
				});
	}
	
	private void getResumeList() {
		// Resumes are sent salary, experience and education, but no area or coordinates.
		HttpUtil.queryResume(mKeyword, mCityId, mJobId, mXinziTiaojian, mJingyanTiaojian, mXueliTiaojian, mPageIndex, 
					new ResponseHandler() {
						
						@Override
						public void onResponseSuccess(JSONObject response) {
							try {
								Gson gson = new Gson();
								List<Resume> resumes = gson.fromJson(response.getJSONObject("result").
										getJSONArray("rows").toString(), new TypeToken<List<Resume>>(){}.getType());
								// Same paging rules as the posting list: page 1 clears and shows a
								// toast when empty, and a later empty page rolls back the index.
								if (resumes == null || resumes.size() == 0) {
									if (mPageIndex == 1) {
										mResumes.clear();
										mResumeAdapter.notifyDataSetChanged();
										Utils.showShortToast(RecruitActivity.this, "没有数据");
									} else {
										mPageIndex--;
									}
								} else {
									if (mPageIndex == 1) mResumes.clear();
									mResumes.addAll(resumes);
									mResumeAdapter.notifyDataSetChanged();
								} 
							} catch (JSONException e) {
								e.printStackTrace();
							}
							hideLoading();
						}
						
						@Override
						public void onResponseError(JSONObject response) {
							responseError(response);
							if (mPageIndex > 1) mPageIndex--;
						}
						
						@Override
						public void onRequestError() {
							showErrorIfNeed(mPageIndex);
							if (mPageIndex > 1) mPageIndex--;
						}
					});
	}
	
	private void getAreaInfo() {
		// Looks up the configured city's areas; only success is handled here, so on any failure
		// mCity stays null and the area dropdown stays empty.
		HttpUtil.queryStreetList(0, 0, Configs.getCity(this), new ResponseHandler() {
			
			@Override
			public void onResponseSuccess(JSONObject response) {
				try {
					Gson gson = new Gson();
					// Any exception, including a parse error from Gson, is caught so a bad
					// response only leaves the previous area data in place.
					mCity = gson.fromJson(response.getJSONObject("result").getJSONObject("city").toString(), City.class);
					updateCityInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
