/*
 * Edits one line of text: the title and initial text come from the "title" and "content" extras,
 * and a non-empty result is returned under "content" with RESULT_OK. Back finishes without setting
 * a result.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lz.frame.moqie.R;
import com.lz.frame.util.Utils;

public class UserInputActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTitle;
	private EditText mInput;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_user_input);
	}

	@Override
	public void initView() {
		mTitle = (TextView) findViewById(R.id.title);
		mInput = (EditText) findViewById(R.id.input);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
	}

	@Override
	public void initData() {
		mTitle.setText(getIntent().getStringExtra("title"));
		mInput.setText(getIntent().getStringExtra("content"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save:
			String s = mInput.getText().toString();
			// Empty input shows a toast and breaks out early, skipping setResult and finish so the
			// screen stays open.
			if(TextUtils.isEmpty(s)) {
				Utils.showShortToast(this, "请输入内容");
				break;
			}
			Intent data = new Intent();
			data.putExtra("content", mInput.getText().toString());
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

}
