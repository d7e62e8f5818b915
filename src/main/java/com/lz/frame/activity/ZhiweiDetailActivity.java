/*
 * Shows one job posting and the company behind it. initData opens a dialog and requests the detail
 * for the "id" extra. The success handler parses the response's "company" and "recruit" objects
 * with Gson and fills two groups of TextViews, company first. A parse failure or a null recruit
 * shows a failure toast. The dialog is hidden at the end of the success path.
 */
package com.lz.frame.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.frame.model.Company;
import com.lz.frame.model.Recruit;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import org.json.JSONObject;

/** 职位详情页面 */
public class ZhiweiDetailActivity extends BaseActivity {

	/**
	 * Job fields, filled by updateDetail from a Recruit.
	 */
	private TextView mName;
	private TextView mXinzi;
	private TextView mCount;
	private TextView mDizhi;
	private TextView mZhiwei;
	private TextView mYaoqiu;
	private TextView mRenshu;
	private TextView mZhiweiYaoqiu;

	/**
	 * Company fields, filled by updateCompanyInfo from a Company.
	 */
	private TextView mCompanyName;
	private TextView mCompanyDizhi;
	private TextView mLianxiren;
	private TextView mLianxiDianhua;
	private TextView mJianjie;


	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_zhiwei_detail);
	}

	@Override
	public void initView() {
		mName = (TextView) findViewById(R.id.name);
		mXinzi = (TextView) findViewById(R.id.xinzi);
		mCount = (TextView) findViewById(R.id.count);
		mDizhi = (TextView) findViewById(R.id.dizhi);

		mZhiwei = (TextView) findViewById(R.id.zhiwei);
		mYaoqiu = (TextView) findViewById(R.id.yaoqiu);
		mRenshu = (TextView) findViewById(R.id.renshu);
		mZhiweiYaoqiu = (TextView) findViewById(R.id.zhiwei_yaoqiu);

		mCompanyName = (TextView) findViewById(R.id.company_name);
		mCompanyDizhi = (TextView) findViewById(R.id.company_dizhi);
		mLianxiren = (TextView) findViewById(R.id.lianxiren);
		mLianxiDianhua = (TextView) findViewById(R.id.lianxi_dianhua);
		mJianjie = (TextView) findViewById(R.id.jianjie);

		// Back closes the screen without setting a result.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.shenqing_zhiwei).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}

	@Override
	public void initData() {
		showDialog("");
		// With no "id" extra, -1 is sent as the id.
		getDetail(getIntent().getIntExtra("id", -1));
	}
	
	/** 获取职位详情 */
	private void getDetail(int id) {
		HttpUtil.queryRecruitDetail(id, new ResponseHandler() {
			
			@Override
			public void onResponseSuccess(JSONObject response) {
				try {
					Gson gson = new Gson();
					// Company info is shown before the recruit is parsed. If "company" is missing,
					// getJSONObject throws, the recruit part is skipped, and the failure is shown.
					Company company = gson.fromJson(response.getJSONObject("company").toString(), Company.class);
					if (company != null) {
						updateCompanyInfo(company);
					}
					// If "recruit" is missing, this throws after the company views are already
					// filled. The company info then stays on screen next to the failure toast.
					Recruit recruit = gson.fromJson(response.getJSONObject("recruit").toString(), Recruit.class);
					if (recruit != null) {
						updateDetail(recruit);
					} else {
						Utils.showShortToast(ZhiweiDetailActivity.this, "获取数据失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showShortToast(ZhiweiDetailActivity.this, "获取数据失败");
				}
				// Runs whether parsing succeeded or failed.
				hideDialog();
			}
			
			@Override
			public void onRequestError() {
				requestError();
			}
			
			@Override
			public void onResponseError(JSONObject response) {
				responseError(response);
			}
		});
	}
	
	/** 更新UI */
	private void updateDetail(Recruit recruit) {
		mName.setText(recruit.getName());
		// A null or empty salary description shows "3000-8000" instead.
		mXinzi.setText(TextUtils.isEmpty(recruit.getSalaryDesc()) ? "3000-8000" : recruit.getSalaryDesc());
		// The view count is always 1; it does not come from the response.
		mCount.setText(getResources().getString(R.string.liulan_renshu, 1));
		mDizhi.setText(recruit.getAddress());

		mZhiwei.setText(recruit.getJobName());
		mYaoqiu.setText(recruit.getWorkYear());
		// A count of 5 shows as "5人".
		mRenshu.setText(recruit.getRecruitCount() + "人");
		mZhiweiYaoqiu.setText(recruit.getJobDemand());
	}
	
	/** 更新UI */
	private void updateCompanyInfo(Company companyInfo) {
		// Values are set as returned. A null value shows as empty text.
		mCompanyName.setText(companyInfo.getName());
		mCompanyDizhi.setText(companyInfo.getAddress());
		
		mLianxiren.setText(companyInfo.getContactName());
		mLianxiDianhua.setText(companyInfo.getContactPhone());
		mJianjie.setText(companyInfo.getCompanyDesc());
	}
}
