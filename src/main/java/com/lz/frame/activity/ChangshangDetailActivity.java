/*
 * Shows one company's detail screen: the company id comes from the launching intent's "id" extra,
 * and three requests run as a chain, each started from the previous one's callback (detail, then
 * products, then recruits). The detail reply fills the header views and stores the phone, summary
 * and main-products strings that onClick later reads. Products and recruits are appended to the
 * two lists handed to the adapter in initData, and the recruits callbacks refresh the adapter once
 * at the end. initData uses the list and header views found in initView, so initView has to run
 * first.
 */
package com.lz.frame.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.ChangshangDetailAdapter;
import com.lz.frame.model.Company;
import com.lz.frame.model.Product;
import com.lz.frame.model.Recruit;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;
import com.lz.frame.widget.pinnedheaderview.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 厂商信息详情
 */
public class ChangshangDetailActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Defaults to -1 when the intent has no "id" extra; that value is still sent to every query.
	 */
	private int mCompanyId;
	
	private ImageView mAdImage;
	private PinnedHeaderListView mListView;
	private View mHeaderView;
	
	private TextView mName;
	private TextView mSummary;
	private TextView mZhuying;
	private TextView mPhone;
	
	private ChangshangDetailAdapter mAdapter;
	
	/**
	 * This same list object is given to the adapter in initData and is later filled with addAll,
	 * never reassigned.
	 */
	private List<Product> mProductList = new ArrayList<Product>();
	/**
	 * The summary, main-products and phone strings are kept for onClick: the first two go to
	 * ShowInformationActivity, the phone is dialled.
	 */
	private String mSummaryString;
	private String mZhuyingString;
	private String mPhoneString;
	private List<Recruit> mRecruitList = new ArrayList<Recruit>();
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_changshang_detail);
	}

	@SuppressLint("InflateParams")
	@Override
	public void initView() {
		mAdImage = (ImageView) findViewById(R.id.ad_image);
		mAdImage.setImageResource(R.drawable.img_ad_2);
		mListView = (PinnedHeaderListView) findViewById(R.id.pinnedListView);
		// Taps on the pinned section header's two actions are forwarded to the adapter.
		mListView.setPinnedSectionHeaderClickListener(new PinnedHeaderListView.PinnedSectionHeaderClickListener() {
			
			@Override
			public void onActionTwoClicked() {
				mAdapter.doActionTwo();
			}
			
			@Override
			public void onActionOneClicked() {
				mAdapter.doActionOne();
			}
		});
		// Inflated without a parent (hence the SuppressLint); it joins the list only when initData
		// calls addHeaderView.
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.changshang_detail_header, null);
		mName = (TextView) mHeaderView.findViewById(R.id.name);
		mSummary = (TextView) mHeaderView.findViewById(R.id.summary);
		mZhuying = (TextView) mHeaderView.findViewById(R.id.zhuying);
		mPhone = (TextView) mHeaderView.findViewById(R.id.phone);
		mHeaderView.findViewById(R.id.phone_icon).setOnClickListener(this);
		mHeaderView.findViewById(R.id.summary_layout).setOnClickListener(this);
		mHeaderView.findViewById(R.id.zhuying_layout).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void initData() {
		mCompanyId = getIntent().getIntExtra("id", -1);
		// Added before setAdapter, since older Android ListView versions reject headers added
		// after an adapter is set.
		mListView.addHeaderView(mHeaderView);
		mAdapter = new ChangshangDetailAdapter(this, mProductList, mRecruitList);
		mListView.setAdapter(mAdapter);
		// The dialog opened here is closed by getDetail's error paths or in getRecruits' callbacks.
		showDialog("");
		getDetail();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.summary_layout:
			intent = new Intent(this, ShowInformationActivity.class);
			intent.putExtra("title", "公司简介");
			intent.putExtra("content", mSummaryString);
			startActivity(intent);
			break;
		case R.id.zhuying_layout:
			intent = new Intent(this, ShowInformationActivity.class);
			intent.putExtra("title", "主营产品");
			intent.putExtra("content", mZhuyingString);
			startActivity(intent);
			break;
		case R.id.phone_icon:
			// A null or empty number shows a toast instead of starting a call.
			if (TextUtils.isEmpty(mPhoneString)) {
				Utils.showShortToast(this, "无电话号码");
				break;
			}
			// ACTION_CALL dials straight away and needs the CALL_PHONE permission.
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhoneString));
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Copies the company fields into the strings onClick uses as well as into the header text
	 * views.
	 */
	private void updateDetail(Company company) {
		mPhoneString = company.getContactPhone();
		mSummaryString = company.getCompanyDesc();
		mZhuyingString = company.getProduct();
		mName.setText(company.getName());
		mSummary.setText(mSummaryString);
		mZhuying.setText(mZhuyingString);
		mPhone.setText(mPhoneString);
	}
	
	private void getDetail() {
		HttpUtil.queryCompanyDetail(mCompanyId, new ResponseHandler() {
			
			@Override
			public void onResponseSuccess(JSONObject jsonObject) {
				try {
					Gson gson = new Gson();
					// getJSONObject throws if "result" is missing; that shows as a failed request.
					Company company = gson.fromJson(jsonObject.getJSONObject("result").toString(), Company.class);
					// The products request, and through it the recruits request, starts only after
					// the detail has parsed.
					if (company != null) {
						updateDetail(company);
						getProducts();
					} else {
						Utils.showShortToast(ChangshangDetailActivity.this, "获取数据失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					requestError();
				} 
			}
			
			@Override
			public void onRequestError() {
				requestError();
			}
			
			@Override
			public void onResponseError(JSONObject jsonObject) {
				responseError(jsonObject);
			}
		});
		
	}
	
	/**
	 * Always asks for page 1 with up to 100 rows. Request and response errors and an unreadable
	 * reply still continue to getRecruits so the dialog gets closed.
	 */
	private void getProducts() {
		HttpUtil.queryCompanyProduct(mCompanyId, 1, 100, new ResponseHandler() {
			
			@Override
			public void onResponseSuccess(JSONObject jsonObject) {
				try {
					Gson gson = new Gson();
					List<Product> products = gson.fromJson(jsonObject.getJSONObject("result").getJSONArray("rows")
							.toString(), new TypeToken<List<Product>>(){}.getType());
					mProductList.addAll(products);
					getRecruits();
				} catch (Exception e) {
					e.printStackTrace();
					getRecruits();
				}
			}
			
			@Override
			public void onRequestError() {
				getRecruits();
			}
			
			@Override
			public void onResponseError(JSONObject jsonObject) {
				getRecruits();
			}
		});
	}
	
	/**
	 * Last step of the chain: all three callbacks hide the dialog and refresh the adapter, so
	 * products and recruits appear together.
	 */
	private void getRecruits() {
		HttpUtil.queryRecruitWithCompanyId(mCompanyId, 1, 100, new ResponseHandler() {
			
			@Override
			public void onResponseSuccess(JSONObject jsonObject) {
				try {
					Gson gson = new Gson();
					List<Recruit> recruits = gson.fromJson(jsonObject.getJSONObject("result").getJSONArray("rows")
							.toString(), new TypeToken<List<Recruit>>(){}.getType());
					mRecruitList.addAll(recruits);
				} catch (Exception e) {
					e.printStackTrace();
				}
				hideDialog();
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onRequestError() {
				hideDialog();
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onResponseError(JSONObject jsonObject) {
				hideDialog();
				mAdapter.notifyDataSetChanged();
			}
		});
	}

}
