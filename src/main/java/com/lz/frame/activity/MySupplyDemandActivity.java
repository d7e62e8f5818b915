/*
 * Lists the user's own supply or demand posts for one category, a page at a time. The type buttons
 * and category tabs each reset to page 1 and reload, as does every onResume; pulling up fetches
 * the next page and appends it. getSupplyDemandList tags each request with a counter, so only the
 * latest reply touches the list, the page index or the loading state. Tapping a row opens
 * FabuGongqiuActivity with that post's id.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.SupplyDemandAdapter;
import com.lz.frame.model.SupplyDemand;
import com.lz.frame.model.User;
import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshBase;
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MySupplyDemandActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView mSupply;
	private ImageView mDemand;
	private TextView mDevice;
	private TextView mMaterial;
	private View mDeviceLine;
	private View mMaterialLine;
	private ListView mListView;

	/**
	 * Together with mCategoryCode, selects which posts are queried; both stay as set until another
	 * button or tab is tapped.
	 */
	private int mType = 1; // 1:供 2:需
	private String mCategoryCode = "0002"; // 0001:材料  0002:设备
	private User mUser;

	private List<SupplyDemand> mSupplyDemands;
	private SupplyDemandAdapter mAdapter;
	/**
	 * Page to fetch, starting at 1; a page-1 reply replaces the list, later pages append.
	 */
	private int mPageIndex = 1;
	/**
	 * Counts the requests sent. A reply to any but the latest is dropped: its query was superseded.
	 */
	private int mRequest;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_my_supply_demand);
	}

	@Override
	public void initView() {

		mSupply = (ImageView) findViewById(R.id.supply);
		mDemand = (ImageView) findViewById(R.id.demand);
		mDevice = (TextView) findViewById(R.id.shebei);
		mMaterial = (TextView) findViewById(R.id.cailiao);
		mDeviceLine = findViewById(R.id.shebei_line);
		mMaterialLine = findViewById(R.id.cailiao_line);

		mLoading = findViewById(R.id.loading);
		mContent = findViewById(R.id.content);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// 上拉加载下一页
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The index advances before the request; an empty result or a failure rolls it back,
				// so the next pull asks for the same page again.
				mPageIndex++;
				getSupplyDemandList();
			}
		});

		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MySupplyDemandActivity.this, FabuGongqiuActivity.class);
				// Row positions run one ahead of list indexes, so position 1 opens
				// mSupplyDemands.get(0).
				intent.putExtra("id", mSupplyDemands.get(position - 1).getSdId());
				startActivity(intent);
			}
		});

		mSupply.setOnClickListener(this);
		mDemand.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.layout_shebei).setOnClickListener(this);
		findViewById(R.id.layout_cailiao).setOnClickListener(this);
	}

	@Override
	public void initData() {
		mUser = (User) getIntent().getSerializableExtra("user");
		// The adapter wraps this same list, so later clear and addAll calls need only
		// notifyDataSetChanged.
		mSupplyDemands = new ArrayList<SupplyDemand>();
		mAdapter = new SupplyDemandAdapter(this, mSupplyDemands);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.supply: // 供应
			mType = 1;
			mSupply.setImageResource(R.drawable.btn_gq_checked);
			mDemand.setImageResource(R.drawable.btn_xq_default);
			mPageIndex = 1;
			showLoading();
			getSupplyDemandList();
			break;
		case R.id.demand: // 需要
			mType = 2;
			mSupply.setImageResource(R.drawable.btn_gq_default);
			mDemand.setImageResource(R.drawable.btn_xq_checked);
			mPageIndex = 1;
			showLoading();
			getSupplyDemandList();
			break;
		case R.id.layout_shebei:
			mCategoryCode = "0002";
			mDeviceLine.setVisibility(View.VISIBLE);
			mMaterialLine.setVisibility(View.GONE);
			mDevice.setTextColor(getResources().getColor(R.color.category_checked_color));
			mMaterial.setTextColor(getResources().getColor(R.color.category_default_color));
			mPageIndex = 1;
			showLoading();
			getSupplyDemandList();
			break;
		case R.id.layout_cailiao:
			mCategoryCode = "0001";
			mDeviceLine.setVisibility(View.GONE);
			mMaterialLine.setVisibility(View.VISIBLE);
			mDevice.setTextColor(getResources().getColor(R.color.category_default_color));
			mMaterial.setTextColor(getResources().getColor(R.color.category_checked_color));
			mPageIndex = 1;
			showLoading();
			getSupplyDemandList();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from the detail screen reloads page 1 and drops any pages appended earlier.
		mPageIndex = 1;
		showLoading();
		getSupplyDemandList();
	}

	private void getSupplyDemandList() {
		// Tapping supply then demand quickly sends requests 1 and 2; when reply 1 arrives, 1
		// differs from mRequest 2, so it is ignored.
		final int request = ++mRequest;
		HttpUtil.querySupplyDemand(mType, null, mCategoryCode, mUser.getUserId(), mPageIndex, new ResponseHandler() {
			@Override
			public void onResponseSuccess(JSONObject response) {
				if (request != mRequest) return;
				try {
					Gson gson = new Gson();
					List<SupplyDemand> supplyDemands = gson.fromJson(response.getJSONObject("result")
							.getJSONArray("rows").toString(),
							new TypeToken<List<SupplyDemand>>(){}.getType());
					// An empty page 1 empties the list and tells the user; an empty later page
					// only steps the index back, e.g. from 3 to 2, and keeps the rows already
					// shown.
					if (supplyDemands == null || supplyDemands.size() == 0) {
						if (mPageIndex == 1) {
							mSupplyDemands.clear();
							mAdapter.notifyDataSetChanged();
							Utils.showShortToast(MySupplyDemandActivity.this, "没有数据");
						} else {
							mPageIndex--;
						}
					} else {
						if (mPageIndex == 1) {
							mSupplyDemands.clear();
						}
						// Rows are appended in the order the server returned them.
						mSupplyDemands.addAll(supplyDemands);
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
				// The index never drops below 1, so a failed first page is asked for again as page
				// 1.
				if (mPageIndex > 1) mPageIndex--;
			}

			@Override
			public void onRequestError() {
				if (request != mRequest) return;
				showErrorIfNeed(mPageIndex);
				if (mPageIndex > 1) mPageIndex--;
			}
		});
	}
}
