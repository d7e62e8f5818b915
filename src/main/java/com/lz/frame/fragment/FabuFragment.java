/*
 * Entry screen for posting. Each button first checks login and sends logged-out users to
 * LoginActivity; otherwise it opens the matching posting activity. FabuZhaopingActivity and
 * FabuGongqiuActivity need company info first. getCompanyInfo fetches that info once and caches it
 * in mCompany, then opens CompanyInfoActivity when no company comes back, or forwards to the
 * posting screen with mType passed along.
 */
package com.lz.frame.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.lz.frame.activity.CompanyInfoActivity;
import com.lz.frame.activity.FabuErshouActivity;
import com.lz.frame.activity.FabuFangyuanActivity;
import com.lz.frame.activity.FabuGongqiuActivity;
import com.lz.frame.activity.FabuMojuActivity;
import com.lz.frame.activity.FabuTieziActivity;
import com.lz.frame.activity.FabuWaifaActivity;
import com.lz.frame.activity.FabuZhaopingActivity;
import com.lz.frame.activity.LoginActivity;
import com.lz.frame.model.Company;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import org.json.JSONObject;

public class FabuFragment extends BaseFragment implements
		View.OnClickListener
{

	/**
	 * The type extra for FabuGongqiuActivity: 2 from the qiugou button and 1 from gongying. It is
	 * read when that activity is started, which can be after the request returns.
	 */
	private int mType;
	private Company mCompany;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(
		LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_fabu, null);
		view.findViewById(R.id.zhaoping).setOnClickListener(this);
		view.findViewById(R.id.qiugou).setOnClickListener(this);
		view.findViewById(R.id.gongying).setOnClickListener(this);
		view.findViewById(R.id.zhuanrang).setOnClickListener(this);
		view.findViewById(R.id.wenti).setOnClickListener(this);
		view.findViewById(R.id.tiezi).setOnClickListener(this);
		view.findViewById(R.id.fangyuan).setOnClickListener(this);
		view.findViewById(R.id.moju).setOnClickListener(this);
		view.findViewById(R.id.waifa).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		// zhaoping passes type 1 and leaves mType unchanged, since only the other branch of
		// getCompanyInfo reads mType.
		case R.id.zhaoping:
			if(isLogin()){
				getCompanyInfo(1);
			}else{
				startLoginActivity();
			}
			break;
		case R.id.qiugou:
			if (isLogin()) {
				mType = 2;
				getCompanyInfo(2);
			} else {
				startLoginActivity();
			}
			break;
		case R.id.gongying:
			if (isLogin()) {
				mType = 1;
				getCompanyInfo(2);
			} else {
				startLoginActivity();
			}
			break;
		case R.id.moju:
			if (isLogin()) {
				startActivity(new Intent(getActivity(),
						FabuMojuActivity.class));
			} else {
				startLoginActivity();
			}
			break;
		case R.id.zhuanrang:
			if (isLogin()) {
				startActivity(new Intent(getActivity(),
						FabuErshouActivity.class));
			} else {
				startLoginActivity();
			}
			break;
		case R.id.wenti:
			if (isLogin()) {
				Intent i = new Intent(getActivity(), FabuTieziActivity.class);
				// wenti and tiezi open the same activity and differ only in the type extra, "20"
				// or "30".
				i.putExtra("type", "20");
				startActivity(i);
			} else {
				startLoginActivity();
			}
			break;
		case R.id.tiezi:
			if (isLogin()) {
				Intent i = new Intent(getActivity(), FabuTieziActivity.class);
				i.putExtra("type", "30");
				startActivity(i);
			} else {
				startLoginActivity();
			}
			break;
		case R.id.fangyuan:
			if (isLogin()) {
				startActivity(new Intent(getActivity(),
						FabuFangyuanActivity.class));
			} else {
				startLoginActivity();
			}
			break;
		case R.id.waifa:
			if (isLogin()) {
				startActivity(new Intent(getActivity(),
						FabuWaifaActivity.class));
			} else {
				startLoginActivity();
			}
			break;
		default:
			break;
		}
	}

	private void startLoginActivity()
	{
		startActivity(new Intent(getActivity(), LoginActivity.class));
	}
	
	/**
	 * 发布前需要企业信息：type为1时发布招聘，否则发布供求
	 */
	private void getCompanyInfo(final int type){
		// Once a company has been parsed, later taps skip the request and go straight to the
		// posting screen. After any failure mCompany stays null, so the next tap asks the server
		// again.
		if(mCompany == null){
			showDialog("");
			HttpUtil.queryCompanyInfo(new ResponseHandler() {
				@Override
				public void onResponseSuccess(JSONObject response) {
					try {
						// A missing "company" key throws here. The catch only prints the
						// exception, and the dialog is still hidden below, so the user stays on
						// this screen.
						mCompany = new Gson().fromJson(response.getJSONObject("company").toString(), Company.class);
						if(mCompany == null){
							startActivity(new Intent(getActivity(), CompanyInfoActivity.class));
						}else{
							// Example: tapping gongying sets mType to 1 and calls with type 2, so
							// this else branch starts FabuGongqiuActivity with the extra type=1.
							if(type == 1){
								startActivity(new Intent(getActivity(), FabuZhaopingActivity.class));
							}else{
								Intent intent = new Intent(getActivity(), FabuGongqiuActivity.class);
								intent.putExtra("type", mType);
								startActivity(intent);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					hideDialog();
				}
				
				@Override
				public void onRequestError(){
					hideDialog();
					Utils.showShortToast(getActivity(), "获取企业信息失败,无法发布信息");
				}
				
				@Override
				public void onResponseError(JSONObject response){
					hideDialog();
					// An error response from the server is treated as having no company, so the
					// user is sent to CompanyInfoActivity.
					startActivity(new Intent(getActivity(), CompanyInfoActivity.class));
				}
			});
		}else{
			if(type == 1){
				startActivity(new Intent(getActivity(), FabuZhaopingActivity.class));
			}else{
				Intent intent = new Intent(getActivity(), FabuGongqiuActivity.class);
				intent.putExtra("type", mType);
				startActivity(intent);
			}
		}
	}
}
