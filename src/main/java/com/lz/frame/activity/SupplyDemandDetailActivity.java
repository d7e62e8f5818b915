/*
 * Shows one supply/demand record and the posting company's contact details for the id passed in
 * the intent extra "id", which defaults to -1. initView binds the text fields and the back button.
 * initData shows a dialog and requests the record. The success callback fills the company fields,
 * then the listing fields, and dismisses the dialog whether or not parsing succeeded.
 */
package com.lz.frame.activity;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.frame.model.Company;
import com.lz.frame.model.SupplyDemand;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import org.json.JSONObject;

/**
 * 供应/需求详情
 */
public class SupplyDemandDetailActivity extends BaseActivity {
	private TextView mType, mName, mFenlei, mGuige, mShuliang, mBaozhuang, mJiage, mYouxiaoqi, mXiangxi;
	// 公司信息
	private TextView mCompanyName, mLianxiren, mLianxiDianhua;
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_supply_demand_detail);
	}

	@Override
	public void initView() {
		mType = (TextView) findViewById(R.id.type);
		mName = (TextView) findViewById(R.id.name);
		mFenlei = (TextView) findViewById(R.id.chanpin_fenlei);
		mGuige = (TextView) findViewById(R.id.chanpin_guige);
		mShuliang = (TextView) findViewById(R.id.chanpin_shuliang);
		mBaozhuang = (TextView) findViewById(R.id.baozhuang);
		mJiage = (TextView) findViewById(R.id.jiage);
		mYouxiaoqi = (TextView) findViewById(R.id.youxiaoqi);
		mXiangxi = (TextView) findViewById(R.id.xiangxi);
		
		mCompanyName = (TextView) findViewById(R.id.company_name);
		mLianxiren = (TextView) findViewById(R.id.lianxiren);
		mLianxiDianhua = (TextView) findViewById(R.id.lianxi_dianhua);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initData() {
		// The dialog is hidden only at the end of the success callback. This class overrides no
		// error callback.
		showDialog("");
		
		// 获取详细信息
		int id = getIntent().getIntExtra("id", -1);
		getDetail(id);
	}
	
	private void getDetail(int id) {
		HttpUtil.querySupplyDemandDetail(id, new ResponseHandler() {
			@Override
			public void onResponseSuccess(JSONObject response) {
				try {
					Gson gson = new Gson();
					
					// If the "company" key is missing, getJSONObject throws. The listing is then
					// skipped too, and the catch falls through to hideDialog.
					Company companyInfo = gson.fromJson(response.getJSONObject("company").toString(), Company.class);
					if (companyInfo != null) {
						updateCompanyInfo(companyInfo);
					}
					
					// The listing is read from the key "reult" as written here. Any value other
					// than null fills the screen; null shows a failure toast.
					SupplyDemand supplyDemand = gson.fromJson(response.getJSONObject("reult").toString(), SupplyDemand.class);
					if (supplyDemand != null) {
						updateDetail(supplyDemand);
					} else {
						Utils.showShortToast(SupplyDemandDetailActivity.this, "获取数据失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				hideDialog();
			}
		});
	}
	
	private void updateDetail(SupplyDemand supplyDemand) {
		// sdType 1 shows the supply label; any other value shows the demand label.
		if (supplyDemand.getSdType() == 1) {
			mType.setText("[供应]");
		} else {
			mType.setText("[需求]");
		}
		mName.setText(supplyDemand.getName());
		mFenlei.setText(supplyDemand.getCategoryName());
		mGuige.setText(supplyDemand.getSpec());
		// Converted to a String because setText with an int would treat the count as a resource
		// id.
		mShuliang.setText(String.valueOf(supplyDemand.getSdCount()));
		mBaozhuang.setText(supplyDemand.getPackDesc());
		mJiage.setText(supplyDemand.getPriceDesc());
		// The number of days gets a 天 suffix, e.g. 30 becomes "30天".
		mYouxiaoqi.setText(supplyDemand.getExpiryDay() + "天");
		mXiangxi.setText(supplyDemand.getDetailDesc());
	}
	
	private void updateCompanyInfo(Company companyInfo) {
		mCompanyName.setText(companyInfo.getName());
		mLianxiren.setText(companyInfo.getContactName());
		mLianxiDianhua.setText(companyInfo.getContactPhone());
	}
}
