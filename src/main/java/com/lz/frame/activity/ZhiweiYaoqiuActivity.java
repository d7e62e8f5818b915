/*
 * Edits job requirement text: the "text" extra prefills the field, and the back view returns the
 * current text under "text" with RESULT_OK.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lz.frame.moqie.R;

/** 职位要求输入 */
public class ZhiweiYaoqiuActivity extends BaseActivity implements
		View.OnClickListener {
	
	private EditText mEditText;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_zhiwei_yaoqiu);
	}

	@Override
	public void initView() {
		mEditText = (EditText)findViewById(R.id.edit_yaoqiu);
		
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void initData() {
		// A missing extra gives null, which leaves the field empty.
		mEditText.setText(getIntent().getStringExtra("text"));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent intent = new Intent();
			intent.putExtra("text", mEditText.getText().toString());
			// Set before finish so the caller receives the text in onActivityResult.
			setResult(RESULT_OK, intent);
			
			finish();
			break;
		default:
			break;
		}
	}

}
