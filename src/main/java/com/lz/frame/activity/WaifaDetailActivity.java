/*
 * Shows one Waifa record, passed in the "waifa" extra, as read-only text. updateDetail fills the
 * views once and keeps the contact phone in mPhoneString. The phone icon dials that number, or
 * shows a toast when the record has none.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lz.frame.model.Waifa;
import com.lz.frame.moqie.R;
import com.lz.frame.util.Utils;

public class WaifaDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView mChanpinJiegou;
	private TextView mWaifaYaoqiu;
	private TextView mWaifaShuliang;
	private TextView mName;
	private TextView mWaifaChanpin;
	private TextView mPhone;
	/**
	 * Holds the number for the phone icon; it stays null or empty when the record has no contact
	 * phone, and the click handler checks for that.
	 */
	private String mPhoneString;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_waifa_detail);
	}

	@Override
	public void initView() {
		mName = (TextView) findViewById(R.id.name);
		mWaifaChanpin = (TextView) findViewById(R.id.waifa_chanpin);
		mWaifaShuliang = (TextView) findViewById(R.id.waifa_shuliang);
		mChanpinJiegou = (TextView) findViewById(R.id.chanpin_jiegou);
		mWaifaYaoqiu = (TextView) findViewById(R.id.waifa_yaoqiu);
		mPhone = (TextView) findViewById(R.id.phone);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.phone_icon).setOnClickListener(this);
	}

	@Override
	public void initData() {
		Waifa waifa = (Waifa) getIntent().getSerializableExtra("waifa");
		updateDetail(waifa);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.phone_icon:
			if(TextUtils.isEmpty(mPhoneString)) {
				Utils.showShortToast(this, "无电话号码");
			} else {
				// ACTION_CALL places the call directly instead of opening the dialer, so it needs
				// the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhoneString));
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private void updateDetail(Waifa waifa) {
		mPhoneString = waifa.getContactPhone();
		mName.setText(waifa.getCompanyName());
		mWaifaChanpin.setText(waifa.getProduct());
		// The count is followed by the unit 台, e.g. 5 becomes "5台".
		mWaifaShuliang.setText(waifa.getProductCount() + "台");
		mChanpinJiegou.setText(waifa.getProdConstruct());
		mWaifaYaoqiu.setText(waifa.getRequirement());
		mPhone.setText(mPhoneString);
	}
}
