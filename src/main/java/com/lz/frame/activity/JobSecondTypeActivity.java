/*
 * Shows the list of JobSecondType entries that the caller passes in and returns the one tapped.
 * The list arrives as a serializable extra and is kept in mJobTypes. The same list backs the
 * adapter, so a tapped row's position indexes straight into it.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lz.frame.adapter.JobSecondTypeAdapter;
import com.lz.frame.model.JobSecondType;
import com.lz.frame.moqie.R;

import java.util.List;

/**
 * Second level of the job type picker. A tap returns the JobSecondType under "type"; back returns
 * nothing.
 */
public class JobSecondTypeActivity extends BaseActivity implements View.OnClickListener {
	private ListView mListView;
	/**
	 * The same list the adapter shows, so list positions and indexes here always match.
	 */
	private List<JobSecondType> mJobTypes;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_job_second_type);
	}

	@Override
	public void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("type", mJobTypes.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		findViewById(R.id.back).setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initData() {
		// Read under the key "type", the same key the result goes back under. The caller must pass
		// a serializable List of JobSecondType.
		mJobTypes = (List<JobSecondType>) getIntent().getSerializableExtra("type");
		mListView.setAdapter(new JobSecondTypeAdapter(this, mJobTypes));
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
