/*
 * The first screen is a list of second-hand listings loaded page by page from the server and
 * filtered by city, location and the extras it was launched with. initView wires the views and
 * click listeners, initData reads the filters and sends the first request, and onClick or a
 * pull-up changes the shared page, city, area and coordinate fields before calling getErshouList
 * again. getErshouList sends every current filter with mPageIndex. Its handler replaces the list
 * on page 1, appends on later pages, and ignores replies that a newer request has superseded.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.ErshouAdapter;
import com.lz.frame.model.Ershou;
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

public class ErshouListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * City tabs plus the "all" and "nearby" toggles; onClick keeps exactly one city tab and one
	 * toggle highlighted.
	 */
	private TextView mShenzhen, mDongguan, mHuizhou, mSuzhou, mKunshan, mXiamen, mQita, mAll, mFujin;
	private LinearLayout mAllLayout, mFujinLayout;
	private ListView mListView;
	private List<Ershou> mErshouList;
	private ErshouAdapter mAdapter;

	/**
	 * Set once from the launching intent and never changed here, so every request for this screen
	 * repeats them; any of them may be null when the caller did not set it.
	 */
	private String type, brand, keyword;

	/**
	 * mPageIndex is 1-based, and page 1 means "replace the list". city and area stay -1 until a
	 * city tab is picked and are passed to the query unchanged.
	 */
	private int mPageIndex = 1, city = -1, area = -1;
	/**
	 * Counts the requests sent. A reply to any but the latest is dropped: its query was superseded.
	 */
	private int mRequest;
	/**
	 * lat and lon stay 0.00 unless the nearby toggle is active. The price bounds stay -1 when the
	 * intent did not carry them.
	 */
	private double lat = 0.00, lon = 0.00, price_1 = -1, price_2 = -1;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_ershou_list);
	}

	@Override
	public void initView() {
		mLoading = findViewById(R.id.loading);
		mContent = findViewById(R.id.content);

		mShenzhen = (TextView) findViewById(R.id.shenzhen);
		mDongguan = (TextView) findViewById(R.id.dongguan);
		mHuizhou = (TextView) findViewById(R.id.huizhou);
		mSuzhou = (TextView) findViewById(R.id.suzhou);
		mKunshan = (TextView) findViewById(R.id.kunshan);
		mXiamen = (TextView) findViewById(R.id.xiamen);
		mQita = (TextView) findViewById(R.id.qita);
		mAll = (TextView) findViewById(R.id.quanbu);
		mFujin = (TextView) findViewById(R.id.fujin);

		mAllLayout = (LinearLayout) findViewById(R.id.layout_quanbu);
		mFujinLayout = (LinearLayout) findViewById(R.id.layout_fujin);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request. If that page comes back empty or fails,
				// the handler steps it back so the next pull-up asks for the same page again.
				mPageIndex++;
				getErshouList();
			}
		});
		// Item clicks are set on the inner ListView, not on the pull-to-refresh wrapper.
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ErshouListActivity.this, ErshouDetailActivity.class);
				// Subtracts one from the clicked position to index mErshouList, because the rows
				// are offset by one ahead of the data. The Ershou is handed to the detail screen
				// as an intent extra.
				intent.putExtra("ershou", mErshouList.get(position - 1));
				startActivity(intent);
			}
		});
		
		mShenzhen.setOnClickListener(this);
		mDongguan.setOnClickListener(this);
		mHuizhou.setOnClickListener(this);
		mSuzhou.setOnClickListener(this);
		mKunshan.setOnClickListener(this);
		mXiamen.setOnClickListener(this);
		mQita.setOnClickListener(this);
		mAll.setOnClickListener(this);
		mFujin.setOnClickListener(this);

		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		price_1 = intent.getDoubleExtra("price_1", -1);
		price_2 = intent.getDoubleExtra("price_2", -1);
		type = intent.getStringExtra("type");
		brand = intent.getStringExtra("brand");
		keyword = intent.getStringExtra("keyword");
		
		// The adapter must be attached before the first request, because the success handler only
		// mutates mErshouList and calls notifyDataSetChanged.
		mErshouList = new ArrayList<Ershou>();
		mAdapter = new ErshouAdapter(this, mErshouList);
		mListView.setAdapter(mAdapter);
		showLoading();
		getErshouList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Each city tab colours itself with the theme colour and the other six gray, then restarts
		// from page 1 with its own city and area codes. Coordinates and intent filters are kept as
		// they are.
		case R.id.shenzhen:
			mShenzhen.setTextColor(getResources().getColor(R.color.common_theme));
			mDongguan.setTextColor(getResources().getColor(R.color.gray_text));
			mHuizhou.setTextColor(getResources().getColor(R.color.gray_text));
			mSuzhou.setTextColor(getResources().getColor(R.color.gray_text));
			mKunshan.setTextColor(getResources().getColor(R.color.gray_text));
			mXiamen.setTextColor(getResources().getColor(R.color.gray_text));
			mQita.setTextColor(getResources().getColor(R.color.gray_text));
			getErshouListByCity(440300, -1);
			break;
		case R.id.dongguan:
			mShenzhen.setTextColor(getResources().getColor(R.color.gray_text));
			mDongguan.setTextColor(getResources().getColor(R.color.common_theme));
			mHuizhou.setTextColor(getResources().getColor(R.color.gray_text));
			mSuzhou.setTextColor(getResources().getColor(R.color.gray_text));
			mKunshan.setTextColor(getResources().getColor(R.color.gray_text));
			mXiamen.setTextColor(getResources().getColor(R.color.gray_text));
			mQita.setTextColor(getResources().getColor(R.color.gray_text));
			getErshouListByCity(441900, -1);
			break;
		case R.id.huizhou:
			mShenzhen.setTextColor(getResources().getColor(R.color.gray_text));
			mDongguan.setTextColor(getResources().getColor(R.color.gray_text));
			mHuizhou.setTextColor(getResources().getColor(R.color.common_theme));
			mSuzhou.setTextColor(getResources().getColor(R.color.gray_text));
			mKunshan.setTextColor(getResources().getColor(R.color.gray_text));
			mXiamen.setTextColor(getResources().getColor(R.color.gray_text));
			mQita.setTextColor(getResources().getColor(R.color.gray_text));
			getErshouListByCity(441300, -1);
			break;
		case R.id.suzhou:
			mShenzhen.setTextColor(getResources().getColor(R.color.gray_text));
			mDongguan.setTextColor(getResources().getColor(R.color.gray_text));
			mHuizhou.setTextColor(getResources().getColor(R.color.gray_text));
			mSuzhou.setTextColor(getResources().getColor(R.color.common_theme));
			mKunshan.setTextColor(getResources().getColor(R.color.gray_text));
			mXiamen.setTextColor(getResources().getColor(R.color.gray_text));
			mQita.setTextColor(getResources().getColor(R.color.gray_text));
			getErshouListByCity(320500, -1);
			break;
		case R.id.kunshan:
			mShenzhen.setTextColor(getResources().getColor(R.color.gray_text));
			mDongguan.setTextColor(getResources().getColor(R.color.gray_text));
			mHuizhou.setTextColor(getResources().getColor(R.color.gray_text));
			mSuzhou.setTextColor(getResources().getColor(R.color.gray_text));
			mKunshan.setTextColor(getResources().getColor(R.color.common_theme));
			mXiamen.setTextColor(getResources().getColor(R.color.gray_text));
			mQita.setTextColor(getResources().getColor(R.color.gray_text));
			// Uses the same city value as the suzhou tab and also narrows it by an area code.
			getErshouListByCity(320500, 320583);
			break;
		case R.id.xiamen:
			mShenzhen.setTextColor(getResources().getColor(R.color.gray_text));
			mDongguan.setTextColor(getResources().getColor(R.color.gray_text));
			mHuizhou.setTextColor(getResources().getColor(R.color.gray_text));
			mSuzhou.setTextColor(getResources().getColor(R.color.gray_text));
			mKunshan.setTextColor(getResources().getColor(R.color.gray_text));
			mXiamen.setTextColor(getResources().getColor(R.color.common_theme));
			mQita.setTextColor(getResources().getColor(R.color.gray_text));
			getErshouListByCity(350200, -1);
			break;
		case R.id.qita:
			mShenzhen.setTextColor(getResources().getColor(R.color.gray_text));
			mDongguan.setTextColor(getResources().getColor(R.color.gray_text));
			mHuizhou.setTextColor(getResources().getColor(R.color.gray_text));
			mSuzhou.setTextColor(getResources().getColor(R.color.gray_text));
			mKunshan.setTextColor(getResources().getColor(R.color.gray_text));
			mXiamen.setTextColor(getResources().getColor(R.color.gray_text));
			mQita.setTextColor(getResources().getColor(R.color.common_theme));
			// Clears both city and area back to -1, so the query is no longer limited by location
			// code.
			getErshouListByCity(-1, -1);
			break;
		case R.id.quanbu:
			// Zeroing the coordinates and resetting the page turns off the nearby filter. city and
			// area are left as the last city tab set them.
			lat = 0.00;
			lon = 0.00;
			mPageIndex = 1;
			mAll.setTextColor(getResources().getColor(R.color.white));
			mAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_all_white), null, null, null);
			mAllLayout.setBackgroundColor(getResources().getColor(R.color.common_theme));
			
			mFujin.setTextColor(getResources().getColor(R.color.gray_2));
			mFujin.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_fj_gray), null, null, null);
			mFujinLayout.setBackgroundColor(getResources().getColor(R.color.white));
			showLoading();
			getErshouList();
			break;
		case R.id.fujin:
			mPageIndex = 1;
			// Reads the stored coordinates as strings and parses them. From then on every request,
			// including later pull-ups, carries them until the "all" toggle zeroes them.
			lat = Double.parseDouble(Configs.getLatitude(this));
			lon = Double.parseDouble(Configs.getLongitude(this));
			mAll.setTextColor(getResources().getColor(R.color.gray_2));
			mAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_all_gray), null, null, null);
			mAllLayout.setBackgroundColor(getResources().getColor(R.color.white));
			
			mFujin.setTextColor(getResources().getColor(R.color.white));
			mFujin.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_fj_white), null, null, null);
			mFujinLayout.setBackgroundColor(getResources().getColor(R.color.common_theme));
			showLoading();
			getErshouList();
			break;
		default:
			break;
		}
	}
	
	private void getErshouListByCity(int city, int area) {
		this.city = city;
		this.area = area;
		// Resetting to page 1 makes the reply replace the list instead of appending to it.
		mPageIndex = 1;
		showLoading();
		getErshouList();
	}
	
	/**
	 * 获取二手市场列表
	 */
	private void getErshouList() {
		// Captures this request's number. Any later call, from a tab click or a pull-up, makes the
		// callbacks below return without touching state.
		final int request = ++mRequest;
		HttpUtil.queryErshou(keyword, type, city, area, lat, lon, price_1, price_2, brand, -1, mPageIndex,
            new ResponseHandler() {
			@Override
			public void onResponseSuccess(JSONObject response) {
				if (request != mRequest) return;
				try {
					Gson gson = new Gson();
					// Expects the rows under result.rows. If the JSON has a different shape, the
					// exception is caught and logged, the list is left as it was, and loading is
					// still hidden.
					List<Ershou> ershous = gson.fromJson(response.getJSONObject("result").getJSONArray("rows").toString(),
							new TypeToken<List<Ershou>>(){}.getType());
					if (ershous != null && ershous.size() != 0) {
						// Non-empty page 1 replaces the old rows, and any other non-empty page is
						// appended after them.
						if (mPageIndex == 1) {
							mErshouList.clear();
						}
						mErshouList.addAll(ershous);
						mAdapter.notifyDataSetChanged();
					} else if (mPageIndex == 1) {
						mErshouList.clear();
						mAdapter.notifyDataSetChanged();
						Utils.showShortToast(ErshouListActivity.this, "没有数据");
					} else {
						// An empty later page undoes the pull-up's increment. For example, at page
						// 3 a pull-up asks for page 4; if it comes back empty the index returns to
						// 3.
						mPageIndex--;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				hideLoading();
			}

			@Override
			public void onResponseError(JSONObject response) {
				if (request != mRequest) return;
				responseError(response);
				// Page 1 is never stepped back, so mPageIndex stays at least 1. A failed page 4
				// request, for example, returns the index to 3.
				if (mPageIndex > 1) mPageIndex--;
			}
			
			@Override
			public void onRequestError() {
				if (request != mRequest) return;
				requestError();
				if (mPageIndex > 1) mPageIndex--;
			}
		});
	}
	
}
