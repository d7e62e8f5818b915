package com.lz.frame.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;

import org.json.JSONObject;

/**
 * About us information
 */
public class AboutUsActivity extends BaseActivity {
	private TextView mContent;
	private TextView mCopyright;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_about_us);
	}

	@Override
	public void initView() {
		mContent = (TextView) findViewById(R.id.content);
		mCopyright = (TextView) findViewById(R.id.copyright);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		getAboutInfo();
	}

	private void getAboutInfo() {
		showLoading();
		HttpUtil.queryAboutInfo(new ResponseHandler() {

			@Override
			public void onResponseSuccess(JSONObject response) {
				try {
					// A missing key throws here, so neither view is changed and the catch just
					// logs the exception.
					String info = response.getString("message");
					String copyright = response.getString("copyright");
					// Empty values leave the layout's own text in place.
					if (!TextUtils.isEmpty(info)) {
						mContent.setText(info);
					}
					if (!TextUtils.isEmpty(copyright)) {
						mCopyright.setText(copyright);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				hideLoading();
			}

			@Override
			public void onRequestError() {
				hideLoading();
			}

			@Override
			public void onResponseError(JSONObject response) {
				hideLoading();
			}
		});
	}
}
