/*
 * Lists companies page by page with filters for keyword, company type, city area and nearby
 * position. All filter state lives in fields that getCompanyList sends with every request;
 * choosing a filter resets mPageIndex to 1 and refetches, and pulling up loads the next page and
 * appends it. Two dropdown panels exist: the plain one for types and the city panel for areas, and
 * mTiaojian records which header was tapped last. Area names arrive separately through getAreaInfo
 * and updateCityInfo, which replaces slot 0 of mDropdownArray. Tapping a company saves or
 * refreshes a History row in LitePal and opens ChangshangDetailActivity with the company id.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.ChangshangAdapter;
import com.lz.frame.adapter.DropdownAdapter;
import com.lz.frame.model.Area;
import com.lz.frame.model.City;
import com.lz.frame.model.Company;
import com.lz.frame.model.History;
import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshBase;
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;
import com.lz.frame.response.ResponseHandler;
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

/**
 * 厂商黄页
 */
public class ChangshangHuangyeActivity extends BaseActivity implements View.OnClickListener {
	
	private ListView mListView;
	private ChangshangAdapter mAdapter;
	private List<Company> mCompanyList;
	
	private LinearLayout mDropdownLayout;
	private ListView mDropdownListView;
	private LinearLayout mCityDropdownLayout;
	private ListView mCityDropdownListView;
	private ListView mAreaDropdownListView;
	private DropdownAdapter mDropdownAdapter;
	private DropdownAdapter mAreaDropdownAdapter;
	
	private TextView mType;
	private TextView mArea;
	
	private EditText mSearchText;
	
	private String mKeyword;
	
	/**
	 * These two values index mDropdownArray, mViews and mDropdownDefaultHeaders.
	 */
	private static final int TIAOJIAN_AREA = 0;
	private static final int TIAOJIAN_TYPE = 1;
	
	private String[] mDropdownDefaultHeaders = {"所在区域", "厂商类型"};
	/**
	 * Starts as TYPE, so the first tap on the area header takes the "different header" branch of
	 * showDropdown.
	 */
	private int mTiaojian = TIAOJIAN_TYPE;
	private TextView[] mViews;
	/**
	 * Slot 0 holds area names (an empty array until updateCityInfo runs); slot 1 holds the type
	 * names from resources.
	 */
	private List<String[]> mDropdownArray;
	/**
	 * Keyed by area name; updateCityInfo stores null for every key, so the city list handler takes
	 * its areaArray == null branch.
	 */
	private HashMap<String, String[]> mAreaDropdownArray;
	
	/**
	 * Pages start at 1; page 1 replaces the list, later pages append to it.
	 */
	private int mPageIndex = 1;
	/**
	 * -1 is sent when no city or area is chosen.
	 */
	private int mCityId = -1;
	private int mAreaId = -1;
	/**
	 * Zero when not searching nearby; set from Configs by the nearby button and zeroed by search,
	 * type and area clicks.
	 */
	private double mLon = 0;
	private double mLat = 0;
	
	private String mCompanyType;
	private City mCity;
	
	/**
	 * Type list position i (i ≥ 1) maps to COMPANY_TYPES[i - 1]; for example, position 2 sends
	 * "20", and position 0 sends no type.
	 */
	private final static String[] COMPANY_TYPES = new String[]{"10", "20", "30", "40"};

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_changshang_huangye);
	}

	@Override
	public void initView() {
		mLoading = findViewById(R.id.loading);
		mContent = findViewById(R.id.content);
		mType = (TextView) findViewById(R.id.type);
		mArea = (TextView) findViewById(R.id.area);
		mSearchText = (EditText) findViewById(R.id.edit_search);
		mCityDropdownLayout = (LinearLayout) findViewById(R.id.layout_city_dropdown);
		mCityDropdownLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideCityDropdown();
			}
		});
		mDropdownLayout = (LinearLayout) findViewById(R.id.layout_dropdown);
		mDropdownLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideDropdown();
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request. An empty or failed result sends it back
				// one step, so the next pull asks for the same page again.
				mPageIndex++;
				getCompanyList();
			}
		});
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is shifted down by one before indexing, so list position 1
				// maps to mCompanyList[0].
				Company company = mCompanyList.get(position - 1);
				// History rows of type 2 are matched by company id; an existing row only gets its
				// time updated, so a repeat click adds no new row.
				List<History> histories = DataSupport.where("type = ? and historyId = ?", "2", 
						String.valueOf(company.getCompanyId())).find(History.class);
				if (histories == null || histories.isEmpty()) {
					History history = new History();
					history.setHistoryId(company.getCompanyId());
					history.setType(2);
					history.setTypeName("厂商黄页");
					history.setTitle(company.getName());
					history.setTime(new Date().getTime());
					history.save();
				} else {
					History history = histories.get(0);
					history.setTime(new Date().getTime());
					history.save();
				}
				Intent intent = new Intent(ChangshangHuangyeActivity.this, ChangshangDetailActivity.class);
				intent.putExtra("id", company.getCompanyId());
				startActivity(intent);
			}
		});
		// 下拉框listView
		mDropdownListView = (ListView) findViewById(R.id.listview_dropdown);
		mDropdownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				refreshDataList(position);
			}
		});
		// 城市下拉框listView
		mCityDropdownListView = (ListView) findViewById(R.id.listview_city_dropdown);
		mCityDropdownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is "不限" and clears the city id; any other position sets the id of the
				// one loaded mCity.
				String cityName = mDropdownArray.get(0)[position];
				mCityId = position == 0 ? -1 : Integer.parseInt(mCity.getCityId());
				String[] areaArray = mAreaDropdownArray.get(cityName);
				if (areaArray == null) {
					// An unmatched name such as "不限" gives -1, which clears the area filter.
					mAreaId = getAreaId(cityName);
					// mTiaojian is AREA here, so refreshDataList leaves mCompanyType as it is and
					// only relabels the header and refetches.
					refreshDataList(position);
				} else {
					updateAreaDropdownList(areaArray);
				}
			}
		});
		// 区域下拉框listView
		mAreaDropdownListView = (ListView) findViewById(R.id.listview_area_dropdown);
		mAreaDropdownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});

		mArea.setOnClickListener(this);
		mType.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.fujin_changshang).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Both coordinates default to 0.0 when the intent does not carry them.
		mLat = getIntent().getDoubleExtra("lat", 0.0);
		mLon = getIntent().getDoubleExtra("lon", 0.0);
		mDropdownArray = new ArrayList<String[]>();
		// An empty placeholder keeps index 0 valid before the area names arrive.
		mDropdownArray.add(new String[0]);
		mDropdownArray.add(getResources().getStringArray(R.array.changshang_leixing_array));
		mViews = new TextView[]{
				mArea,
				mType
		};
		mDropdownAdapter = new DropdownAdapter(this);
		mAreaDropdownAdapter = new DropdownAdapter(this);
		mDropdownListView.setAdapter(mDropdownAdapter);
		// Both lists share one adapter, so updateDropdownList fills whichever panel is shown.
		mCityDropdownListView.setAdapter(mDropdownAdapter);
		mAreaDropdownListView.setAdapter(mAreaDropdownAdapter);
		showLoading();
		mCompanyList = new ArrayList<Company>();
		mAdapter = new ChangshangAdapter(this, mCompanyList);
		mListView.setAdapter(mAdapter);
		// The area request and the first company page are sent together; the area names can arrive
		// after the list.
		getAreaInfo();
		getCompanyList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.search:
			// A search drops the nearby position but keeps the type and area filters.
			mLon = 0.0;
			mLat = 0.0;
			mKeyword = mSearchText.getText().toString();
			mPageIndex = 1;
			Utils.hideKeyboard(this, mSearchText);
			showLoading();
			getCompanyList();
			break;
		case R.id.type:
			mLon = 0.0;
			mLat = 0.0;
			showDropdown(TIAOJIAN_TYPE, mDropdownArray.get(TIAOJIAN_TYPE));
			mTiaojian = TIAOJIAN_TYPE;
			break;
		case R.id.area:
			mLon = 0.0;
			mLat = 0.0;
			showDropdown(TIAOJIAN_AREA, mDropdownArray.get(TIAOJIAN_AREA));
			mTiaojian = TIAOJIAN_AREA;
			break;
		case R.id.fujin_changshang:
			mKeyword = null;
			mSearchText.setText("");
			mPageIndex = 1;
			// Double.parseDouble throws if the stored coordinate is null or not a number.
			mLat = Double.parseDouble(Configs.getLatitude(this));
			mLon = Double.parseDouble(Configs.getLongitude(this));
			showLoading();
			getCompanyList();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 显示下拉列表或者隐藏当前显示的下拉列表
	 * @param tiaojian
	 * @param dropdownList
	 */
	private void showDropdown(int tiaojian, String[] dropdownList) {
		// Tapping the same header again closes its panel, and tapping the other header switches
		// panels; the area header uses the city panel, the type header uses the plain one.
		if (mTiaojian == tiaojian) {
			if (tiaojian == TIAOJIAN_AREA) {
				if (mCityDropdownLayout.getVisibility() == View.VISIBLE) {
					// 隐藏城市下拉框和下拉框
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
					// 隐藏下拉框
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
	
	private void checkedDropdownHeader(int position) {
		for (int i = 0; i < mViews.length; i++) {
			if (i == position) {
				setPressedDropdownHeader(mViews[i]);
			} else {
				setDefaultDropdownHeader(mViews[i]);
			}
		}
	}
	
	private void hideDropdown() {
		for (int i = 0; i < mViews.length; i++) {
			setDefaultDropdownHeader(mViews[i]);
		}
		mDropdownLayout.setVisibility(View.GONE);
	}
	
	private void hideCityDropdown() {
		hideDropdown();
		mCityDropdownLayout.setVisibility(View.GONE);
	}
	
	private void setDefaultDropdownHeader(TextView view) {
		view.setTextColor(getResources().getColor(R.color.dropdown_default_color));
		view.setCompoundDrawablesWithIntrinsicBounds(null, 
				null, getResources().getDrawable(R.drawable.icon_arrowdown), null);
	}
	
	private void setPressedDropdownHeader(TextView view) {
		view.setTextColor(getResources().getColor(R.color.dropdown_pressed_color));
		view.setCompoundDrawablesWithIntrinsicBounds(null, 
				null, getResources().getDrawable(R.drawable.icon_arrowup), null);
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
	 * 选择下拉列表的某个选项之后，更新数据请求
	 * @param position
	 */
	private void refreshDataList(int position) {
		// Any dropdown choice clears the keyword and the search box.
		mKeyword = null;
		mSearchText.setText("");
		switch (mTiaojian) {
		case TIAOJIAN_TYPE:
			mCompanyType = position == 0 ? null : COMPANY_TYPES[position - 1];
			break;

		default:
			break;
		}
		hideCityDropdown();
		// Position 0 restores the default label; for example, choosing position 0 in the type list
		// shows "厂商类型" again.
		mViews[mTiaojian].setText(position == 0 ? mDropdownDefaultHeaders[mTiaojian] : mDropdownArray.get(mTiaojian)[position]);
		mPageIndex = 1;
		showLoading();
		getCompanyList();
	}
	
	/**
	 * Scans the areas of mCity by exact name and returns -1 when mCity is null or no area matches.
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
	
	private void getCompanyList() {
		HttpUtil.queryCompany(mKeyword, mCompanyType, mLon, mLat, mCityId, mAreaId, mPageIndex, new ResponseHandler() {
			
			@Override
			public void onResponseSuccess(JSONObject jsonObject) {
				try {
					Gson gson = new Gson();
					List<Company> companies = gson.fromJson(jsonObject.getJSONObject("result").getJSONArray("rows")
							.toString(), new TypeToken<List<Company>>(){}.getType());
					// An empty first page clears the list and shows a toast; an empty later page
					// steps mPageIndex back so the next pull asks for it again.
					if (companies == null || companies.size() == 0) {
						// 没有更多数据
						if (mPageIndex == 1) {
							mCompanyList.clear();
							mAdapter.notifyDataSetChanged();
							Utils.showShortToast(ChangshangHuangyeActivity.this, "没有数据");
						} else {
							mPageIndex--;
						}
					} else {
						if (mPageIndex == 1) {
							mCompanyList.clear();
						}
						mCompanyList.addAll(companies);
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// hideLoading below runs in both the parsed and the failed case.
					if (mPageIndex > 1) mPageIndex--;
				}
				hideLoading();
			}
			
			@Override
			public void onResponseError(JSONObject jsonObject) {
				responseError(jsonObject);
				// Both error paths step the page back, but never below 1.
				if (mPageIndex > 1) mPageIndex--;
			}
			
			@Override
			public void onRequestError() {
				showErrorIfNeed(mPageIndex);
				if (mPageIndex > 1) mPageIndex--;
			}
		});
	}
	
	/**
	 * 获取街道信息
	 */
	private void getAreaInfo() {
		// Uses zero coordinates and the configured city; only the success callback is overridden.
		HttpUtil.queryStreetList(0.0, 0.0, Configs.getCity(this), new ResponseHandler() {
			
			@Override
			public void onResponseSuccess(JSONObject jsonObject) {
				try {
					Gson gson = new Gson();
					mCity = gson.fromJson(jsonObject.getJSONObject("result").getJSONObject("city").toString(), City.class);
					updateCityInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 更新街道数据
	 */
	private void updateCityInfo() {
		// With no parsed city, the area slot keeps its empty placeholder.
		if (mCity == null) return;
		mAreaDropdownArray = new HashMap<String, String[]>();
		mAreaDropdownArray.put("不限", null);
		ArrayList<Area> areas = mCity.getAreas();
		// One slot more than the area count: with 3 areas the array holds "不限" followed by the 3
		// names.
		String[] cityArray = new String[areas.size() + 1];
		cityArray[0] = "不限";
		for (int i = 0; i < areas.size(); i++) {
			cityArray[i + 1] = areas.get(i).getArea();
			mAreaDropdownArray.put(cityArray[i + 1], null);
		}
		// Replaces the placeholder at index 0, so later taps on the area header show these names.
		mDropdownArray.remove(0);
		mDropdownArray.add(0, cityArray);
	}

}
