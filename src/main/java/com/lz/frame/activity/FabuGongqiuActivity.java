/*
 * Drives a form for creating or editing one supply/demand post, then sends it to the server.
 * initData reads the "id" and "type" intent extras. A positive id switches to edit mode and loads
 * the record through getDetail, which fills the form via updateDetail. Otherwise the form starts
 * blank in publish mode. Row clicks open picker or editor screens with request codes 0 to 5, and
 * onActivityResult copies their results into the fields. saveSupplyDemand then posts every field
 * with mSdId, so one call covers both create and update.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.frame.model.SupplyDemand;
import com.lz.frame.model.User;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import org.apache.http.Header;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class FabuGongqiuActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView mActionFabu;
	private ImageView mActionXiugai;
	private EditText mEditName;
	private EditText mEditGuige;
	private EditText mEditShuliang;
	private TextView mEditYouxiaoqi;
	private TextView mEditGongqiuLeibie;
	private TextView mEditChanpinFenlei;
	private String mBaozhuangShuoming;
	private String mJiageShuoming;
	private String mXiangxiShuoming;
	
	/**
	 * Stays -1 until a category is picked or loaded; it is sent unchanged when saving.
	 */
	private int mCategoryId = -1;
	
	/**
	 * Holds 1 or 2: taken from the intent, from the picker (position 0 gives 1, others give 2) or
	 * from a loaded record.
	 */
	private int mSdType = 1;
	/**
	 * -1 means a new post; a positive value is the record being edited and is passed to the save
	 * call.
	 */
	private int mSdId = -1;
	
	/**
	 * Number of days, parsed from the picker text or copied from the loaded record; stays 0 if
	 * never set.
	 */
	private int mYouxiaoqi;
	
	/**
	 * First locally stored User row; its user id is sent with every save.
	 */
	private User mUser;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_fabu_gongqiu);
	}

	@Override
	public void initView() {
		mEditName = (EditText) findViewById(R.id.edit_name);
		mEditGuige = (EditText) findViewById(R.id.edit_chanping_guige);
		mEditShuliang = (EditText) findViewById(R.id.edit_chanping_shuliang);
		mEditGongqiuLeibie= (TextView) findViewById(R.id.edit_gongqiu_leibie);
		mEditChanpinFenlei = (TextView) findViewById(R.id.edit_chanpin_fenlei);
		mEditYouxiaoqi = (TextView) findViewById(R.id.edit_youxiaoqi);
		
		mActionFabu = (ImageView) findViewById(R.id.fabu);
		mActionXiugai = (ImageView) findViewById(R.id.xiugai);
		
		mActionFabu.setOnClickListener(this);
		mActionXiugai.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.layout_gongqiu_leibie).setOnClickListener(this);
		findViewById(R.id.layout_chanpin_fenlei).setOnClickListener(this);
		findViewById(R.id.layout_baozhuang_shuoming).setOnClickListener(this);
		findViewById(R.id.layout_jiage_shuoming).setOnClickListener(this);
		findViewById(R.id.layout_xiangxi_shuoming).setOnClickListener(this);
		findViewById(R.id.layout_youxiaoqi).setOnClickListener(this);
	}

	@Override
	public void initData() {
		mUser = DataSupport.findFirst(User.class);
		mSdId = getIntent().getIntExtra("id", -1);
		mSdType = getIntent().getIntExtra("type", 1);
		// Only positive ids enter edit mode, so a missing extra (-1) or 0 both start a new post.
		if (mSdId > 0) {
			mActionFabu.setVisibility(View.GONE);
			mActionXiugai.setVisibility(View.VISIBLE);
			// The dialog stays up until getDetail's success handler hides it.
			showDialog("");
			getDetail(mSdId);
		} else {
			mActionFabu.setVisibility(View.VISIBLE);
			mActionXiugai.setVisibility(View.GONE);
			if (mSdType == 1) {
				mEditGongqiuLeibie.setText("供应");
			} else {
				mEditGongqiuLeibie.setText("需求");
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back:
			FabuGongqiuActivity.this.finish();
			break;
		case R.id.fabu:
		// Both buttons run the same save; mSdId alone decides whether the server creates or
		// updates.
		case R.id.xiugai:
			//发布供求直接保存
			saveSupplyDemand();
			break;
		case R.id.layout_gongqiu_leibie:
			intent = new Intent(FabuGongqiuActivity.this, InfoSelectActivity.class);
			intent.putExtra("title", "供求类别");
			intent.putExtra("type", InfoSelectActivity.TYPE_GONGQIU);
			// Request codes 0 to 5 here must match the cases in onActivityResult.
			startActivityForResult(intent, 0);
			break;
		case R.id.layout_chanpin_fenlei:
			intent = new Intent(FabuGongqiuActivity.this, ProductSelectActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.layout_baozhuang_shuoming:
			intent = new Intent(FabuGongqiuActivity.this,UserInputActivity.class);
			intent.putExtra("title", "包装说明");
			// Passes the current text so the editor opens with it; this is null before the first
			// edit or load.
			intent.putExtra("content", mBaozhuangShuoming);
			startActivityForResult(intent, 2);
			break;
		case R.id.layout_jiage_shuoming:
			intent = new Intent(FabuGongqiuActivity.this,UserInputActivity.class);
			intent.putExtra("title", "价格说明");
			intent.putExtra("content", mJiageShuoming);
			startActivityForResult(intent, 3);
			break;
		case R.id.layout_xiangxi_shuoming:
			intent = new Intent(FabuGongqiuActivity.this,UserInputActivity.class);
			intent.putExtra("title", "详细说明");
			intent.putExtra("content", mXiangxiShuoming);
			startActivityForResult(intent, 4);
			break;
		case R.id.layout_youxiaoqi:
			intent = new Intent(FabuGongqiuActivity.this,InfoSelectActivity.class);
			intent.putExtra("title", "有效期");
			intent.putExtra("type", InfoSelectActivity.TYPE_YOUXIAOQI);
			startActivityForResult(intent, 5);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled screen leaves every field unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				//供求类别
				int position = data.getIntExtra("position", 0);
				mSdType = position == 0 ? 1 : 2;
				mEditGongqiuLeibie.setText(data.getStringExtra("content"));
				break;
			case 1:
				//产品分类
				mCategoryId = data.getIntExtra("cid", 0);
				mEditChanpinFenlei.setText(data.getStringExtra("cname"));
				break;
			case 2:
				//包装说明
				mBaozhuangShuoming = data.getStringExtra("content");
				break;
			case 3:
				//价格说明
				mJiageShuoming = data.getStringExtra("content");
				break;
			case 4:
				//详细说明
				mXiangxiShuoming = data.getStringExtra("content");
				break;
			case 5:
				//有效期
				String temp = data.getStringExtra("content");
				// Drops the last character (the unit) and parses the rest. For example "30天"
				// becomes 30, matching the format updateDetail writes.
				mYouxiaoqi = Integer.parseInt(
						temp.substring(0, temp.length() - 1));
				mEditYouxiaoqi.setText(temp);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Copies a loaded record into the fields and views. The three description texts are kept only
	 * in fields and reappear when their editors reopen.
	 */
	private void updateDetail(SupplyDemand s) {
		mBaozhuangShuoming = s.getPackDesc();
		mJiageShuoming = s.getPriceDesc();
		mXiangxiShuoming = s.getDetailDesc();
		mYouxiaoqi = s.getExpiryDay();
		mCategoryId = s.getCategory();
		mEditName.setText(s.getName());
		mEditGuige.setText(s.getSpec());
		mEditShuliang.setText(String.valueOf(s.getSdCount()));
		mEditYouxiaoqi.setText(mYouxiaoqi + "天");
		mEditChanpinFenlei.setText(s.getCategoryName());
		
		// Any sdType other than 1 is shown and stored as type 2.
		if (s.getSdType() == 1) {
			mSdType = 1;
			mEditGongqiuLeibie.setText("供应");
		} else {
			mSdType = 2;
			mEditGongqiuLeibie.setText("需求");
		}
	}
	
	private void saveSupplyDemand() {
		// Quantity falls back to 0 when the box is empty or not a whole number.
		int num = 0;
		String temp = mEditShuliang.getText().toString();
		if (!TextUtils.isEmpty(temp)) {
			try {
				num = Integer.parseInt(temp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The success and request-error handlers hide this dialog; response errors are passed to
		// responseError.
		showDialog("");
		HttpUtil.saveSupplyDemand(mSdId, mSdType, mEditName.getText().toString(), 
				mEditGuige.getText().toString(), num, mBaozhuangShuoming, mJiageShuoming, 
				mXiangxiShuoming, mUser.getUserId(), mYouxiaoqi, mCategoryId, 
				new ResponseHandler() {
					
					@Override
					public void onResponseSuccess(JSONObject response) {
						hideDialog();
						Utils.showShortToast(FabuGongqiuActivity.this, "发布成功");
						FabuGongqiuActivity.this.finish();
					}
					
					@Override
					public void onResponseError(JSONObject response) {
						responseError(response);
					}
					
					@Override
					public void onRequestError() {
						hideDialog();
						Utils.showShortToast(FabuGongqiuActivity.this, "发布失败");
					}
				});
	}
	
	private void getDetail(int id) {
		HttpUtil.querySupplyDemandDetail(id, new ResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				SupplyDemand s = null;
				try {
					Gson gson = new Gson();
					// Gson maps the nested JSON object into a SupplyDemand before the form is
					// filled.
					s = gson.fromJson(response.getJSONObject("reult").toString(), SupplyDemand.class);
					if (s != null) {
						updateDetail(s);
					} else {
						Utils.showShortToast(FabuGongqiuActivity.this, "获取数据失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs whether or not parsing succeeded, so the loading dialog closes on this
				// path.
				hideDialog();
			}
			
			@Override
			public void onResponseError(JSONObject response) {
				responseError(response);
			}
			
			@Override
			public void onRequestError() {
				requestError();
			}
		});
	}

}
