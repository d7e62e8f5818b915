/*
 * Lists first-level job types as the first step of a two-step picker whose result goes back to the
 * caller. initData sets up an empty list and adapter, and getJobTypes then fills it from the
 * server. Tapping a type opens JobSecondTypeActivity for a result, passing that type's jobs. When
 * that screen returns RESULT_OK, the chosen JobSecondType is forwarded in the same "type" extra
 * and this screen finishes.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.JobFirstTypeAdapter;
import com.lz.frame.model.JobFirstType;
import com.lz.frame.model.JobSecondType;
import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JobFirstTypeActivity extends BaseActivity implements View.OnClickListener {
	private JobSecondType mJobSecondType;
	private List<JobFirstType> mJobTypes;
	private ListView mListView;
	private JobFirstTypeAdapter mAdapter;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_job_first_type);
	}

	@Override
	public void initView() {
		// mLoading, mContent and mPullToRefreshListView are not declared here, so they are fields
		// inherited from BaseActivity, which its loading helpers work with.
		mLoading = findViewById(R.id.loading);
		mContent = findViewById(R.id.content);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(JobFirstTypeActivity.this, JobSecondTypeActivity.class);
				// position - 1 maps the list view position onto mJobTypes, so the first type sits
				// at position 1.
				intent.putExtra("type", mJobTypes.get(position - 1).getJobs());
				startActivityForResult(intent, 0);
			}
		});

		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void initData() {
		mJobTypes = new ArrayList<JobFirstType>();
		mAdapter = new JobFirstTypeAdapter(this, mJobTypes);
		mListView.setAdapter(mAdapter);

		showLoading();
		getJobTypes();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent intent = new Intent();
			// Leaving through the back view still reports RESULT_OK. mJobSecondType is null unless
			// a second-level pick came back earlier.
			intent.putExtra("type", mJobSecondType);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 0) {
			mJobSecondType = (JobSecondType) data.getSerializableExtra("type");
			Intent intent = new Intent();
			intent.putExtra("type", mJobSecondType);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	// 获取工作分类
	private void getJobTypes() {
		// Results are appended to mJobTypes, which initData creates empty just before this call.
		HttpUtil.queryJobType(-1, new ResponseHandler() {

			@Override
			public void onResponseSuccess(JSONObject response) {
				try {
					Gson gson = new Gson();
					List<JobFirstType> list = gson.fromJson(response.getJSONArray("jobTypes").toString(),
							new TypeToken<List<JobFirstType>>() {
							}.getType());
					if (list == null || list.size() == 0) {
						Utils.showShortToast(JobFirstTypeActivity.this, "没有数据");
					} else {
						mJobTypes.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after a success, an empty list or a caught JSONException; other
				// exceptions from Gson are not caught here.
				hideLoading();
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
