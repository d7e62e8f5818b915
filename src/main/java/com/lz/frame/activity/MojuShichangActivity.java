/*
 * Shows a paged list of moulds fetched from the server, filtered by mould type, by a city area,
 * and optionally by stored coordinates for the nearby view. A chosen dropdown item, onResume and
 * the all/nearby toggles reset to page 1 and call getMouldsList, while a pull-up asks for the next
 * page; mMouldsType, mCityId, mAreaId, mLon, mLat and mPageIndex together form the query. Area
 * names arrive asynchronously from getAreaInfo and replace the placeholder at index 0 of
 * mDropdownArray. Tapping a mould records or refreshes a local history row and opens its detail
 * screen.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.DropdownAdapter;
import com.lz.frame.adapter.MojuAdapter;
import com.lz.frame.model.Area;
import com.lz.frame.model.City;
import com.lz.frame.model.History;
import com.lz.frame.model.Moulds;
import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshBase;
import com.lz.frame.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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

public class MojuShichangActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * These values double as indexes into mDropdownArray, mDropdownDefaultHeaders and mViews, so
	 * all three must keep the area entry first and the type entry second.
	 */
	private final static int TIAOJIAN_AREA = 0; // 标准-区域
	private final static int TIAOJIAN_TYPE = 1; // 标准-类型
	// 模具类型代码，与类型下拉列表（除“不限”外）一一对应
	private final static String[] MOULD_TYPES = {
		"10",
		"20",
		"30",
		"40",
		"50",
		"00"
		};
	private LinearLayout mDropdownLayout; // 标准 下拉菜单
	private LinearLayout mCityDropdownLayout; // 标准 城市下拉菜单
	private TextView mArea; // 标准-区域
	private TextView mType; // 标准-类型
	private TextView mAll; // 全部
	private TextView mFujin; // 附近
	private LinearLayout mAllLayout; // 全部
	private LinearLayout mFujinLayout; // 附近
	private ListView mDropdownListView; // 标准 下拉菜单 列表
	private ListView mCityDropdownListView; // 标准 城市下拉菜单 列表
	private ListView mAreaDropdownListView; // 标准 区 下拉菜单 列表

	private ListView mListView;
	private DropdownAdapter mDropdownAdapter; // 标准 下拉菜单 列表Adapter
	private DropdownAdapter mAreaDropdownAdapter; // 区域 下拉菜单 列表Adapter
	private String[] mDropdownDefaultHeaders = { "所在区域", "模具类型" }; // 各个下拉菜单默认显示
	private List<String[]> mDropdownArray; // 各个下拉菜单 数组
	private HashMap<String, String[]> mAreaDropdownArray; // 区域名 -> 下级区域 数组
	private TextView[] mViews;
	/**
	 * Records which header was opened last; showDropdown compares against it to decide between
	 * toggling and switching, and refreshDataList uses it to decide which filter a chosen item
	 * sets.
	 */
	private int mTiaojian = TIAOJIAN_TYPE; // 默认类型
	/**
	 * One-based page sent with each query; 1 means the reply replaces the list, anything higher
	 * means it is appended.
	 */
	private int mPageIndex = 1; // 页码
	/**
	 * Counts the requests sent. A reply to any but the latest is dropped: its query was superseded.
	 */
	private int mRequest;
	/**
	 * Null means no type filter; otherwise one of MOULD_TYPES.
	 */
	private String mMouldsType;
	private List<Moulds> mMouldsList;
	private MojuAdapter mAdapter;
	private City mCity;
	/**
	 * -1 is what the code stores when no city or area is selected.
	 */
	private int mCityId = -1;
	private int mAreaId = -1;
	/**
	 * Both stay 0 outside the nearby view; only the nearby toggle fills them.
	 */
	private double mLon = 0;
	private double mLat = 0;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_moju_shichang);
	}

	@Override
	public void initView() {
		mLoading = findViewById(R.id.loading);
		mContent = findViewById(R.id.content);
		mType = (TextView) findViewById(R.id.type);
		mArea = (TextView) findViewById(R.id.area);
		mAll = (TextView) findViewById(R.id.quanbu);
		mFujin = (TextView) findViewById(R.id.fujin);
		mAllLayout = (LinearLayout) findViewById(R.id.layout_quanbu);
		mFujinLayout = (LinearLayout) findViewById(R.id.layout_fujin);

		mCityDropdownLayout = (LinearLayout) findViewById(R.id.layout_city_dropdown);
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
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is raised before the request; the handler lowers it again if the page
				// comes back empty or fails.
				mPageIndex += 1;
				getMouldsList();
			}
		});
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The code takes list positions as running one ahead of mMouldsList, so position 1
				// is element 0.
				final Moulds item = mMouldsList.get(position - 1);
				// History rows are keyed by type 10 plus the mould id, so visiting the same mould
				// again only updates its timestamp instead of adding a duplicate row.
				List<History> histories = DataSupport.where(
						"type = ? and historyId = ?", "10",
						String.valueOf(item.getMouldId())).find(History.class);
				if (histories != null && !histories.isEmpty()) {
					History history = histories.get(0);
					history.setTime(new Date().getTime());
					history.save();
				} else {
					History history = new History();
					history.setHistoryId(item.getMouldId());
					history.setType(10);
					history.setTypeName("模具市场");
					history.setTitle(item.getName());
					history.setTime(new Date().getTime());
					history.save();
				}
				Intent intent = new Intent(MojuShichangActivity.this,
						MojuDetailActivity.class);
				intent.putExtra("id", item.getMouldId());
				startActivity(intent);
			}
		});

		mDropdownListView = (ListView) findViewById(R.id.listview_dropdown);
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
				// Index 0 of mDropdownArray holds the area names built in updateCityInfo, with
				// "不限" at position 0, which clears the city filter.
				String cityName = mDropdownArray.get(0)[position];
				mCityId = (position == 0) ? -1 : Integer.parseInt(mCity
						.getCityId());
				// updateCityInfo maps every name to null, so each tap here takes the first branch
				// and filters directly by the matching area id.
				String[] areas = mAreaDropdownArray.get(cityName);
				if (areas == null) {
					mAreaId = getAreaId(cityName);
					// mTiaojian is still TIAOJIAN_AREA here, so refreshDataList changes no type
					// filter; it only relabels the header and reloads page 1 with the new mAreaId.
					refreshDataList(position);
				} else {
					updateAreaDropdownList(areas);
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
		mType.setOnClickListener(this);
		mAll.setOnClickListener(this);
		mFujin.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.fabu).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mDropdownArray = new ArrayList<String[]>();
		// Empty until area info arrives; the area dropdown shows no rows before then.
		mDropdownArray.add(new String[] {}); // 地区 占位
		mDropdownArray.add(getResources().getStringArray(R.array.moju_leixing_array));

		mViews = new TextView[] { mArea, mType };
		mDropdownAdapter = new DropdownAdapter(this);
		mAreaDropdownAdapter = new DropdownAdapter(this);
		mDropdownListView.setAdapter(mDropdownAdapter);
		// Both the type list and the city list share one adapter, so updateDropdownList fills
		// whichever panel showDropdown makes visible.
		mCityDropdownListView.setAdapter(mDropdownAdapter);
		mAreaDropdownListView.setAdapter(mAreaDropdownAdapter);

		mMouldsList = new ArrayList<Moulds>();
		mAdapter = new MojuAdapter(this, mMouldsList);
		mListView.setAdapter(mAdapter);
		getAreaInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.type:
			// Opening a filter drops the nearby coordinates, so the query sent when an item is
			// picked is not location-bound; the all/nearby button styling is left as it was.
			mLat = 0;
			mLon = 0;
			// mTiaojian is updated only after showDropdown, because showDropdown needs the
			// previous value to tell a repeat tap from a switch.
			showDropdown(TIAOJIAN_TYPE, mDropdownArray.get(TIAOJIAN_TYPE));
			mTiaojian = TIAOJIAN_TYPE;
			break;
		case R.id.area:
			mLat = 0;
			mLon = 0;
			showDropdown(TIAOJIAN_AREA, mDropdownArray.get(TIAOJIAN_AREA));
			mTiaojian = TIAOJIAN_AREA;
			break;
		case R.id.quanbu:
			mLat = 0;
			mLon = 0;
			// Switching views restarts at page 1 so the reply replaces the list rather than
			// appending to it.
			mPageIndex = 1;
			mAll.setTextColor(getResources().getColor(R.color.white));
			mAll.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.icon_all_white), null, null, null);
			mAllLayout.setBackgroundColor(getResources().getColor(
					R.color.common_theme));
			mFujin.setTextColor(getResources().getColor(R.color.gray_2));
			mFujin.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.icon_fj_gray), null, null, null);
			mFujinLayout.setBackgroundColor(getResources().getColor(
					R.color.white));
			showLoading();
			getMouldsList();
			break;
		case R.id.fujin:
			mPageIndex = 1;
			// Double.parseDouble throws if the stored coordinate text is null or not numeric.
			mLat = Double.parseDouble(Configs.getLatitude(this));
			mLon = Double.parseDouble(Configs.getLongitude(this));
			mAll.setTextColor(getResources().getColor(R.color.gray_2));
			mAll.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.icon_all_gray), null, null, null);
			mAllLayout.setBackgroundColor(getResources().getColor(
					R.color.white));
			mFujin.setTextColor(getResources().getColor(R.color.white));
			mFujin.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.icon_fj_white), null, null, null);
			mFujinLayout.setBackgroundColor(getResources().getColor(
					R.color.common_theme));
			showLoading();
			getMouldsList();
			break;
		case R.id.fabu:
			if (isLogin()) {
				startActivity(new Intent(this, FabuMojuActivity.class));
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 with the current filters whenever the screen returns to the foreground,
		// for example after posting a mould or leaving a detail screen.
		mPageIndex = 1;
		showLoading();
		getMouldsList();
	}

	// 显示下拉菜单
	private void showDropdown(int tiaojian, String[] dropdownList) {
		// Tapping the same header again closes its open panel or reopens a closed one; tapping the
		// other header shows its panel and hides the one that was open. Area uses the city panel
		// and type uses the general panel.
		if (mTiaojian == tiaojian) {
			if (tiaojian == TIAOJIAN_AREA) {
				if (mCityDropdownLayout.getVisibility() == View.VISIBLE) {
					// 隐藏下拉菜单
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
					// 隐藏下拉菜单
					hideDropdown();
				} else {
					// 显示下拉菜单
					checkedDropdownHeader(tiaojian);
					updateDropdownList(dropdownList);
					mDropdownLayout.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// 显示下拉菜单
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

	// 选中下拉菜单的item
	private void checkedDropdownHeader(int position) {
		// mViews[i] lines up with the TIAOJIAN constants, so passing TIAOJIAN_TYPE highlights the
		// type header and resets the area header.
		for (int i = 0; i < mViews.length; i++) {
			if (i == position) {
				setPressedDropdownHeader(mViews[i]);
			} else {
				setDefaultDropdownHeader(mViews[i]);
			}
		}
	}

	// 隐藏下拉列表
	private void hideDropdown() {
		for (int i = 0; i < mViews.length; i++) {
			setDefaultDropdownHeader(mViews[i]);
		}
		mDropdownLayout.setVisibility(View.GONE);
	}

	// 隐藏下拉列表
	private void hideCityDropdown() {
		// Calling hideDropdown first resets both headers and hides the general panel, so this
		// closes every open panel.
		this.hideDropdown();
		mCityDropdownLayout.setVisibility(View.GONE);
	}

	// 设置下拉菜单 默认样式
	private void setDefaultDropdownHeader(TextView tv) {
		tv.setTextColor(getResources().getColor(R.color.dropdown_default_color));
		tv.setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,
				getResources().getDrawable(
						R.drawable.icon_arrowdown),
				null);
	}

	// 设置下拉菜单 按下样式
	private void setPressedDropdownHeader(TextView tv) {
		tv.setTextColor(getResources().getColor(
				R.color.dropdown_pressed_color));
		tv.setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,
				getResources().getDrawable(
						R.drawable.icon_arrowup),
				null);
	}

	// 更新下拉列表
	private void updateDropdownList(String[] dropdownList) {
		mDropdownAdapter.setDropdownList(dropdownList);
		mDropdownAdapter.notifyDataSetChanged();
	}

	// 更新区域下拉列表
	private void updateAreaDropdownList(String[] dropdownList) {
		mAreaDropdownAdapter.setDropdownList(dropdownList);
		mAreaDropdownAdapter.notifyDataSetChanged();
	}

	// 刷新 信息列表，根据选中item的pos来保存对应的值
	private void refreshDataList(int position) {
		switch (mTiaojian) {
		case TIAOJIAN_AREA:

			break;

		case TIAOJIAN_TYPE:
			// Position 0 is "不限" and clears the filter, so the rest map to MOULD_TYPES[position
			// - 1]. The type array resource must have exactly MOULD_TYPES.length + 1 entries.
			mMouldsType = (position == 0) ? null
					: MOULD_TYPES[position - 1];
			break;

		default:
			break;
		}
		// Closing the panels first lets the list and loading view show while the new query runs.
		hideCityDropdown();
		// Position 0 restores the default header text; any other position shows the chosen label,
		// such as an area name.
		mViews[mTiaojian].setText((position == 0) ? mDropdownDefaultHeaders[mTiaojian]
				: mDropdownArray.get(mTiaojian)[position]);
		mPageIndex = 1;
		showLoading();
		getMouldsList();
	}

	/**
	 * Linear search over the loaded city's areas by name; returns -1 when the city is not loaded
	 * yet or no name matches, including "不限".
	 */
	private int getAreaId(String areaName) {
		if (mCity != null) {
			for (Area area : mCity.getAreas()) {
				if (area.getArea().equals(areaName)) {
					// Integer.parseInt throws if the server sends a non-numeric area id.
					return Integer.parseInt(area.getAreaId());
				}
			}
		}
		return -1;
	}

	// 获取模具列表
	private void getMouldsList() {
		// Capturing the incremented counter lets each handler below tell whether a newer query has
		// been sent since this one.
		final int request = ++mRequest;
		HttpUtil.queryMoulds(mMouldsType, mLon, mLat, mCityId, mAreaId, -1, mPageIndex,
				new ResponseHandler() {

					@Override
					public void onResponseSuccess(JSONObject response) {
						if (request != mRequest) return;
						try {
							Gson gson = new Gson();
							List<Moulds> moulds = gson
									.fromJson(
											response.getJSONObject("result")
													.getJSONArray("rows")
													.toString(),
											new TypeToken<List<Moulds>>() {
											}.getType());
							// An empty later page steps mPageIndex back, so the next pull-up asks
							// for the same page number again; an empty first page clears the list
							// and shows a toast.
							if (moulds == null || moulds.size() == 0) {
								if (mPageIndex == 1) {
									mMouldsList.clear();
									mAdapter.notifyDataSetChanged();
									Utils.showShortToast(
											MojuShichangActivity.this, "没有数据");
								} else {
									mPageIndex -= 1;
								}
							} else {
								// The first page replaces earlier rows, and later pages are
								// appended after them.
								if (mPageIndex == 1) {
									mMouldsList.clear();
								}
								mMouldsList.addAll(moulds);
								mAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						hideLoading();
					}

					@Override
					public void onResponseError(JSONObject response) {
						if (request != mRequest) return;
						responseError(response);
						// Undoes the increment made before a pull-up so a retry requests the same
						// page; page 1 stays at 1.
						if (mPageIndex > 1) mPageIndex -= 1;
					}

					@Override
					public void onRequestError() {
						if (request != mRequest) return;
						showErrorIfNeed(mPageIndex);
						if (mPageIndex > 1) mPageIndex -= 1;
					}
				});
	}

	/**
	 * 获取区域信息
	 */
	private void getAreaInfo() {
		// Area lookup sends zero coordinates and only the configured city name; the reply's
		// result.city object supplies the areas.
		HttpUtil.queryStreetList(0.0, 0.0, Configs.getCity(MojuShichangActivity.this),
				new ResponseHandler() {

					@Override
					public void onResponseSuccess(JSONObject response) {
						try {
							Gson gson = new Gson();
							mCity = gson.fromJson(response.getJSONObject(
									"result").getJSONObject("city").toString(),
									City.class);
							updateCityInfo();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void updateCityInfo() {
		if (mCity != null) {
			// Rebuilt on every reply, so area names come only from the latest city data.
			mAreaDropdownArray = new HashMap<String, String[]>();
			mAreaDropdownArray.put("不限", null);
			ArrayList<Area> areas = mCity.getAreas();
			// One extra slot holds "不限" at position 0; for example three areas give an array of
			// four names.
			String[] areaNames = new String[areas.size() + 1];
			areaNames[0] = "不限";
			for (int i = 0; i < areas.size(); i++) {
				areaNames[i + 1] = areas.get(i).getArea();
				mAreaDropdownArray.put(areaNames[i + 1], null);
			}
			// Remove then insert at 0 keeps the area list at index TIAOJIAN_AREA and the type list
			// at index 1.
			mDropdownArray.remove(0);
			mDropdownArray.add(0, areaNames);
		}
	}

}
