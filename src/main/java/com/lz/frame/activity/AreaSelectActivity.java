/*
 * Lets the user pick an area of the configured city and returns it to the caller as an activity
 * result. initData requests the city's area list. On success the response's city object becomes
 * mCity and its area names fill the first list. A tap there packs city id, area id, city name and
 * area name into the result and finishes.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lz.frame.adapter.DropdownAdapter;
import com.lz.frame.model.Area;
import com.lz.frame.model.City;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.Configs;
import com.lz.frame.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Area select
 */
public class AreaSelectActivity extends BaseActivity implements View.OnClickListener {
	private ListView mCityListView;
	private ListView mAreaListView;
	private DropdownAdapter mCityAdapter;
	private DropdownAdapter mAreaAdapter;
	/**
	 * Built in the same order as mCity.getAreas(), so a list position indexes both.
	 */
	private String[] mAreaNames;
	private City mCity;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_area_select);
	}

	@Override
	public void initView() {
		mCityListView = (ListView) findViewById(R.id.listview_city_dropdown);
		mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// No header views are added, so position maps directly into mAreaNames.
				String areaName = mAreaNames[position];
				Intent intent = new Intent();
				// Integer.parseInt throws NumberFormatException if the city id is not a numeric
				// string.
				intent.putExtra("cityId",
						Integer.parseInt(mCity.getCityId()));
				intent.putExtra("areaId", getAreaId(areaName));
				// The city name comes from stored configuration, not from the response.
				intent.putExtra("cityName", Configs.getCity(
						AreaSelectActivity.this));
				intent.putExtra("areaName", areaName);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mAreaListView = (ListView) findViewById(R.id.listview_area_dropdown);
		mAreaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void initData() {
		getStreetInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Linear scan by exact name; the first match wins, and -1 comes back when mCity is null or no
	 * area matches.
	 */
	private int getAreaId(String name) {
		if (mCity != null) {
			for(Area a : mCity.getAreas()) {
				if (a.getArea().equals(name)) {
					return Integer.parseInt(a.getAreaId());
				}
			}
		}
		return -1;
	}
	
	private void updateStreetInfo() {
		// Called only after mCity was checked for null.
		ArrayList<Area> areas = mCity.getAreas();
		mAreaNames = new String[areas.size()];
		for (int i = 0; i < areas.size(); i++) {
			mAreaNames[i] = areas.get(i).getArea();
		}
		mCityAdapter = new DropdownAdapter(this);
		mCityAdapter.setDropdownList(mAreaNames);
		mCityListView.setAdapter(mCityAdapter);
		// This adapter gets no list, so the second list stays empty.
		mAreaAdapter = new DropdownAdapter(this);
		mAreaListView.setAdapter(mAreaAdapter);
	}
	
	private void getStreetInfo() {
		showDialog("");
		HttpUtil.queryStreetList(0, 0, Configs.getCity(this), new ResponseHandler() {
			
			@Override
			public void onResponseSuccess(JSONObject response) {
				try {
					Gson gson = new Gson();
					mCity = gson.fromJson(response.getJSONObject("result").getJSONObject("city").toString(), City.class);
					if (mCity != null) {
						updateStreetInfo();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// hideLoading also hides the overlay opened by showDialog, since it calls
				// hideDialog.
				hideLoading();
			}
			
			@Override
			public void onRequestError() {
				hideDialog();
			}
			
			@Override
			public void onResponseError(JSONObject response) {
				hideDialog();
			}
		});
	}
}
