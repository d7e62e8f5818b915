/*
 * Collects a single form of text fields and publishes it with HttpUtil.publishWaifa when the
 * publish button is pressed; the back button closes the screen. There are no attachments, so one
 * request decides the outcome.
 */
package com.lz.frame.activity;

import android.view.View;
import android.widget.EditText;

import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import org.json.JSONObject;

public class FabuWaifaActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEditName;
	private EditText mEditChanpin;
	private EditText mEditShuliang;
	private EditText mEditJiegou;
	private EditText mEditYaoqiu;
	private EditText mEditPhone;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_fabu_waifa);
	}

	@Override
	public void initView() {
		mEditName = (EditText) findViewById(R.id.waifa_name);
		mEditChanpin = (EditText) findViewById(R.id.waifa_chanpin);
		mEditShuliang = (EditText) findViewById(R.id.waifa_shuliang);
		mEditJiegou = (EditText) findViewById(R.id.waifa_jiegou);
		mEditYaoqiu = (EditText) findViewById(R.id.waifa_yaoqiu);
		mEditPhone = (EditText) findViewById(R.id.waifa_phone);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.fabu).setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.fabu:
			fabuWaifa();
			break;
		default:
			break;
		}
	}

	private void fabuWaifa() {
		// The dialog is shown before any field is read. No field is checked for emptiness.
		showDialog("");
		// Stays -1 when the quantity field is empty or not a number, because the parse failure is
		// only logged.
		double shuliang = -1;
		try {
			shuliang = Double.parseDouble(mEditShuliang.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.publishWaifa(-1, mEditChanpin.getText().toString(), mEditJiegou.getText().toString(), shuliang, mEditYaoqiu.getText().toString(),
				mEditPhone.getText().toString(), mEditName.getText().toString(), -1, new ResponseHandler() {

					@Override
					public void onResponseSuccess(JSONObject json) {
						// On success the toast is shown and the screen finishes, and the dialog is
						// hidden after that.
						try {
							Utils.showShortToast(FabuWaifaActivity.this, "发布成功");
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
						hideDialog();
					}

					@Override
					public void onResponseError(JSONObject json) {
						responseError(json);
					}

					@Override
					public void onRequestError() {
						// On request failure the dialog closes and the form stays filled for a
						// retry.
						hideDialog();
						Utils.showShortToast(FabuWaifaActivity.this, "发布失败");
					}
				});
	}

}
