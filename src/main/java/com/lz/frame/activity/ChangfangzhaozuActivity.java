/*
 * Landing page for workshop rental listings. The header row holds city shortcuts and listing-type
 * shortcuts that each open HireListActivity with different extras, while the top bar offers
 * keyword search, nearby listings and publishing. Below, a paged list of hires is loaded from the
 * server each time the activity resumes. The response is parsed with Gson into mHireList, which
 * the adapter shares, and a row tap opens the detail page with that hire. initView must run before
 * initData, which adds the header and adapter to the list view it found.
 */
package com.lz.frame.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.ChangfangzhaozuAdapter;
import com.lz.frame.model.Hire;
import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshBase;
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.Configs;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 厂房招租页面
 */
public class ChangfangzhaozuActivity extends BaseActivity implements View.OnClickListener {
	private EditText mSearchText;
	private ListView mListView;
	private View mHeaderView;
	private ChangfangzhaozuAdapter mAdapter;
	/**
	 * Shared with mAdapter, so it is changed in place by clear and addAll and never replaced.
	 */
	private List<Hire> mHireList;
	/**
	 * One-based page for getHires; reset to 1 on every resume.
	 */
	private int mPageIndex = 1;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_changfang_zhaozu);
	}

	@SuppressLint("InflateParams")
	@Override
	public void initView() {
		mLoading = findViewById(R.id.loading);
		mContent = findViewById(R.id.content);
		mSearchText = (EditText) findViewById(R.id.edit_search);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For example position 2, the first hire row, reads index 0 of mHireList.
				Intent intent = new Intent(
						ChangfangzhaozuActivity.this,
						FangyuanDetailActivity.class);
				// the first two rows are header views
				intent.putExtra("hire", mHireList.get(position - 2));
				startActivity(intent);
			}
		});
		mHeaderView = LayoutInflater.from(this).inflate(
				R.layout.changfang_zhaozu_layout, null);
		mHeaderView.findViewById(R.id.dongguan).setOnClickListener(this);
		mHeaderView.findViewById(R.id.shenzhen).setOnClickListener(this);
		mHeaderView.findViewById(R.id.huizhou).setOnClickListener(this);
		mHeaderView.findViewById(R.id.zhuhai).setOnClickListener(this);
		mHeaderView.findViewById(R.id.suzhou).setOnClickListener(this);
		mHeaderView.findViewById(R.id.kunshan).setOnClickListener(this);
		mHeaderView.findViewById(R.id.xiamen).setOnClickListener(this);
		mHeaderView.findViewById(R.id.shanghai).setOnClickListener(this);
		mHeaderView.findViewById(R.id.qita).setOnClickListener(this);
		mHeaderView.findViewById(R.id.zhuanzu).setOnClickListener(this);
		mHeaderView.findViewById(R.id.ershoufang).setOnClickListener(this);
		mHeaderView.findViewById(R.id.gerenfang).setOnClickListener(this);
		mHeaderView.findViewById(R.id.tejia_changfang).setOnClickListener(this);
		mHeaderView.findViewById(R.id.gongyu_zhufang).setOnClickListener(this);
		mHeaderView.findViewById(R.id.hezhufang).setOnClickListener(this);
		mHeaderView.findViewById(R.id.shangpu_zhuanrang).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.fujin_fangyuan).setOnClickListener(this);
		findViewById(R.id.fabu_fangyuan).setOnClickListener(this);
	}

	@Override
	public void initData() {
		mHireList = new ArrayList<Hire>();
		// Added before setAdapter, as older ListView versions require; passing false makes the
		// header row not selectable.
		mListView.addHeaderView(mHeaderView, null, false);
		mAdapter = new ChangfangzhaozuAdapter(this, mHireList);
		mListView.setAdapter(mAdapter);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume restarts from page 1, so returning from the detail or publish screens
		// reloads the list.
		mPageIndex = 1;
		getHires();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.search:
			String keyword = mSearchText.getText().toString();
			// An empty keyword shows a toast and returns without starting a search.
			if (TextUtils.isEmpty(keyword)) {
				Utils.showShortToast(this, "请输入关键字");
				return;
			}
			Intent intent = new Intent(this, HireListActivity.class);
			intent.putExtra("keyword", keyword);
			startActivity(intent);
			break;
		case R.id.fujin_fangyuan:
			Intent nearbyIntent = new Intent(this, HireListActivity.class);
			// The stored coordinates must be numeric strings, or Double.parseDouble throws.
			nearbyIntent.putExtra("lat", Double.parseDouble(Configs.getLatitude(this)));
			nearbyIntent.putExtra("lon", Double.parseDouble(Configs.getLongitude(this)));
			startActivity(nearbyIntent);
			break;
		case R.id.fabu_fangyuan:
			// Publishing needs a login token; without one the login screen opens instead.
			if (isLogin()) {
				startActivity(new Intent(this, FabuFangyuanActivity.class));
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			
			break;
		case R.id.shenzhen:
			startHireListActivity(440300, -1);
			break;
		case R.id.dongguan:
			startHireListActivity(441900, -1);
			break;
		case R.id.huizhou:
			startHireListActivity(441300, -1);
			break;
		case R.id.suzhou:
			startHireListActivity(320500, -1);
			break;
		case R.id.kunshan:
			// Uses the same city id as the suzhou button plus an area id.
			startHireListActivity(320500, 320583);
			break;
		case R.id.xiamen:
			startHireListActivity(350200, -1);
			break;
		case R.id.qita:
			// The qita button passes -1 for both city and area.
			startHireListActivity(-1, -1);
			break;
		case R.id.zhuhai:
			startHireListActivity(440400, -1);
			break;
		case R.id.shanghai:
			startHireListActivity(310100, -1);
			break;
		case R.id.zhuanzu:
			// These three buttons send a letType code, and the next four send a workshopType code
			// instead; each overload fills only its own extras.
			startHireListActivity("10");
			break;
		case R.id.ershoufang:
			startHireListActivity("20");
			break;
		case R.id.gerenfang:
			startHireListActivity("30");
			break;
		case R.id.tejia_changfang:
			startHireListActivityWithWorkshopType("10");
			break;
		case R.id.gongyu_zhufang:
			startHireListActivityWithWorkshopType("20");
			break;
		case R.id.hezhufang:
			startHireListActivityWithWorkshopType("30");
			break;
		case R.id.shangpu_zhuanrang:
			startHireListActivityWithWorkshopType("40");
			break;
		default:
			break;
		}
	}

	/**
	 * City and area ids go under the extras keys city and area, with -1 as the area for every
	 * button except kunshan.
	 */
	private void startHireListActivity(int cityId, int areaId) {
		Intent intent = new Intent(this, HireListActivity.class);
		intent.putExtra("city",cityId);
		intent.putExtra("area", areaId);
		startActivity(intent);
	}
	
	private void startHireListActivity(String letType) {
		Intent intent = new Intent(this, HireListActivity.class);
		intent.putExtra("letType",letType);
		startActivity(intent);
	}
	
	private void startHireListActivityWithWorkshopType(String workshopType) {
		Intent intent = new Intent(this, HireListActivity.class);
		intent.putExtra("workshopType",workshopType);
		startActivity(intent);
	}
	
	private void getHires() {
		// Only the page index varies here; every other filter is left at -1, null or 0.
		HttpUtil.queryHire(-1, -1, null, null, null, 0, 0, -1, mPageIndex, new ResponseHandler() {
			
			@Override
			public void onResponseSuccess(JSONObject response) {
				try {
					Gson gson = new Gson();
					List<Hire> hires = gson.fromJson(response.getJSONObject("result").getJSONArray("rows").toString(), new TypeToken<List<Hire>>(){}.getType());
					// An empty first page clears the list; an empty later page steps mPageIndex
					// back, so on page 3 it returns to 2.
					if (hires == null || hires.size() == 0) {
						if (mPageIndex == 1) {
							mHireList.clear();
							mAdapter.notifyDataSetChanged();
						} else {
							mPageIndex--;
						}
					} else {
						// Page 1 replaces the list, and later pages are appended.
						if (mPageIndex == 1) {
							mHireList.clear();
						}
						mHireList.addAll(hires);
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after parsing succeeds or fails, and also ends any pull-to-refresh in
				// progress.
				hideLoading();
			}
			
			@Override
			public void onResponseError(JSONObject response) {
				// Unlike the base class's responseError and requestError, these callbacks show no
				// toast.
				hideLoading();
			}
			
			@Override
			public void onRequestError() {
				hideLoading();
			}
		});
	}
}
