/*
 * Shows one MessageInfo passed in as the serializable extra "message": its title, its creation
 * time and its full content. initView must look up the views before initData fills them.
 */
package com.lz.frame.activity;

import android.view.View;
import android.widget.TextView;

import com.lz.frame.model.MessageInfo;
import com.lz.frame.moqie.R;
import com.lz.frame.util.Utils;

/** 消息详情 */
public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTitle;
	private TextView mTime;
	private TextView mContent;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_message_detail);
	}

	@Override
	public void initView() {
		mTitle = (TextView) findViewById(R.id.title);
		mTime = (TextView) findViewById(R.id.time);
		mContent = (TextView) findViewById(R.id.content);

		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void initData() {
		MessageInfo message = (MessageInfo) getIntent().getSerializableExtra("message");
		mTitle.setText(message.getTitle());
		// The list row shows only the day, but the detail screen keeps hours and minutes.
		mTime.setText(Utils.formatStringDate(message.getCreateTime(), "yyyy-MM-dd HH:mm"));
		mContent.setText(message.getContent());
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
