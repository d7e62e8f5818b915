/*
 * Shows a title and a block of text, taken from the string extras "title" and "content". A back
 * button closes the screen.
 */
package com.lz.frame.activity;

import android.view.View;
import android.widget.TextView;

import com.lz.frame.moqie.R;

/** 显示长文本（简介、主营产品、详情） */
public class ShowInformationActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTitle;
	private TextView mContent;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_show_information);
	}

	@Override
	public void initView() {
		mTitle = (TextView) findViewById(R.id.title);
		mContent = (TextView) findViewById(R.id.content);

		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void initData() {
		// A missing extra gives null, and the TextView then shows nothing.
		mTitle.setText(getIntent().getStringExtra("title"));
		mContent.setText(getIntent().getStringExtra("content"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

}
