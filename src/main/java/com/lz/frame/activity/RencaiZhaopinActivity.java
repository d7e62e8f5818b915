/*
 * Fetches the two-level job category tree once and builds a titled grid section for each
 * first-level category that has second-level entries. Two image toggles set mType. When a grid
 * item is tapped, mType is sent to RecruitActivity together with the tapped category and its
 * sibling list. The loading dialog opened in initData is closed once the response has been
 * handled.
 */
package com.lz.frame.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.model.JobFirstType;
import com.lz.frame.model.JobSecondType;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.Common;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RencaiZhaopinActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mRencaiZhaopin;
	private ImageView mJianliZhongxin;
	private List<JobFirstType> mJobTypes;
	private LinearLayout mLayoutTypes;
	/**
	 * Read when a grid item is tapped, not when the grids are built, so switching the toggle after
	 * loading still changes what the next launch receives.
	 */
	private int mType = Common.TYPE_RENCAI_ZHAOPIN;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_rencai_zhaoping);
	}

	@Override
	public void initView() {
		mRencaiZhaopin = (ImageView) findViewById(R.id.rencai_zhaopin);
		mJianliZhongxin = (ImageView) findViewById(R.id.jianli_zhongxin);
		mLayoutTypes = (LinearLayout) findViewById(R.id.types);
		mRencaiZhaopin.setOnClickListener(this);
		mJianliZhongxin.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The list must exist before the request is made, because the success callback appends to
		// it.
		mJobTypes = new ArrayList<JobFirstType>();
		showDialog("");
		getJobTypes();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.rencai_zhaopin:
			mType = Common.TYPE_RENCAI_ZHAOPIN;
			mRencaiZhaopin.setImageResource(R.drawable.btn_rczp_checked);
			mJianliZhongxin.setImageResource(R.drawable.btn_jlzx_default);
			break;
		case R.id.jianli_zhongxin:
			mType = Common.TYPE_JIANLI_ZHONGXIN;
			mRencaiZhaopin.setImageResource(R.drawable.btn_rczp_default);
			mJianliZhongxin.setImageResource(R.drawable.btn_jlzx_checked);
			break;
		default:
			break;
		}
	}

	private void getJobTypes() {
		HttpUtil.queryJobType(-1, new ResponseHandler() {

			@Override
			public void onResponseSuccess(JSONObject rsp) {
				try {
					Gson gson = new Gson();
					List<JobFirstType> jobTypes = gson.fromJson(rsp.getJSONArray("jobTypes").toString(), new TypeToken<List<JobFirstType>>() {
					}.getType());
					// A null or empty result shows a toast and adds no sections. The hideDialog
					// call below runs even when a JSONException was thrown.
					if (jobTypes != null && jobTypes.size() != 0) {
						mJobTypes.addAll(jobTypes);
						showJobTypes();
					} else {
						Utils.showShortToast(RencaiZhaopinActivity.this, "没有数据");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				hideDialog();
			}

			@Override
			public void onResponseError(JSONObject rsp) {
				responseError(rsp);
			}

			@Override
			public void onRequestError() {
				requestError();
			}
		});
	}

	@SuppressLint("InflateParams")
	private void showJobTypes() {
		for (int i = 0; i < mJobTypes.size(); i++) {
			JobFirstType type = mJobTypes.get(i);
			final ArrayList<JobSecondType> types = type.getJobs();
			// A first-level category with no second-level entries gets no section.
			if (types != null && types.size() > 0) {
				View layout = LayoutInflater.from(this).inflate(R.layout.rencai_zhaoping_layout, null);
				TextView textTitle = (TextView) layout.findViewById(R.id.title);
				textTitle.setText(type.getName() + "类");

				// 设置高度，3列，可能为多行
				GridView gridView = (GridView) layout.findViewById(R.id.gridview);
				// Colour value 0 is fully transparent, so a pressed item shows no selector
				// highlight.
				gridView.setSelector(new ColorDrawable(0));
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
				if (params != null) {
					// The row count is the item count divided by three, rounded up. For example, 7
					// entries give 7/3 = 2 plus one for the remainder, which is 3 rows. The height
					// is then 3 item heights plus 2 vertical gaps, enough for every row to fit.
					int rows = 0;
					if (types.size() % 3 == 0) {
						rows = types.size() / 3;
					} else {
						rows = types.size() / 3 + 1;
					}
					float height = getResources().getDimension(R.dimen.job_type_bg_height);
					float vs = getResources().getDimension(R.dimen.job_type_vertical_spacing);
					int gridHeight = (int) (rows * height + (rows - 1) * vs);
					params.height = gridHeight;
					gridView.setLayoutParams(params);
				}

				// Each row map holds the display name under "type", which SimpleAdapter shows in
				// text_type. It also holds the item itself and the shared sibling list, so the
				// click handler can pass both on without searching.
				ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
				for (JobSecondType t : types) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("type", t.getName());
					// 当前点击位置所在的第二级分类
					data.put("currentType", t);
					// 当前点击位置所在的第二级分类的数组
					data.put("types", types);
					datas.add(data);
				}
				SimpleAdapter adapter = new SimpleAdapter(this, datas, R.layout.job_types_item, new String[] { "type" }, new int[] { R.id.text_type });
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The adapter returns the same map that was built above, so these casts
						// match what was put in.
						HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
						Intent intent = new Intent(RencaiZhaopinActivity.this, RecruitActivity.class);
						intent.putExtra("type", mType);
						intent.putExtra("types", (ArrayList<JobSecondType>) item.get("types"));
						intent.putExtra("currentType", (JobSecondType) item.get("currentType"));
						startActivity(intent);
					}
				});
				mLayoutTypes.addView(layout);
			}
		}
	}
}
