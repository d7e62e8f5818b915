/*
 * Shows up to two video posts, two wenba posts and one luntan post, all fetched in one request and
 * placed in fixed rows. initView binds the rows and makes this activity the click listener for
 * them, for the section headers and for search. initData then starts getPosts, whose callback
 * fills mPostsList and calls updateLayout, which fills or hides each row through updateItem.
 * Tapping a post row records or refreshes a LitePal History entry and opens TieziDetailActivity.
 * Tapping a header or search opens the matching section list. Post-row clicks read mPostsList, so
 * they rely on a load having filled it.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.model.History;
import com.lz.frame.model.Posts;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class JishuLuntanActivity extends BaseActivity implements View.OnClickListener {
	private EditText mSearch;

	private TextView mVideoName1;
	private TextView mVideoName2;
	private TextView mVideoSummary1;
	private TextView mVideoSummary2;
	private TextView mVideoCompany1;
	private TextView mVideoCompany2;
	private TextView mVideoTime1;
	private TextView mVideoTime2;

	private TextView mWenbaName1;
	private TextView mWenbaName2;
	private TextView mWenbaSummary1;
	private TextView mWenbaSummary2;
	private TextView mWenbaCompany1;
	private TextView mWenbaCompany2;
	private TextView mWenbaTime1;
	private TextView mWenbaTime2;

	private TextView mLuntanName1;
	private TextView mLuntanSummary1;
	private TextView mLuntanCompany1;
	private TextView mLuntanTime1;

	private RelativeLayout mVideoLayout1;
	private RelativeLayout mVideoLayout2;
	private RelativeLayout mWenbaLayout1;
	private RelativeLayout mWenbaLayout2;
	private RelativeLayout mLuntanLayout1;

	/**
	 * Outer list is the parsed rows array: index 0 feeds the two video rows, 1 the two wenba rows
	 * and 2 the single luntan row, and each inner list holds posts in display order. It stays null
	 * until a response parses and is set back to null when parsing fails.
	 */
	private List<ArrayList<Posts>> mPostsList;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_jishu_luntan);
	}

	@Override
	public void initView() {
		mSearch = (EditText) findViewById(R.id.edit_search);

		mVideoName1 = (TextView) findViewById(R.id.video_name_1);
		mVideoName2 = (TextView) findViewById(R.id.video_name_2);
		mVideoSummary1 = (TextView) findViewById(R.id.video_summary_1);
		mVideoSummary2 = (TextView) findViewById(R.id.video_summary_2);
		mVideoCompany1 = (TextView) findViewById(R.id.video_company_1);
		mVideoCompany2 = (TextView) findViewById(R.id.video_company_2);
		mVideoTime1 = (TextView) findViewById(R.id.video_time_1);
		mVideoTime2 = (TextView) findViewById(R.id.video_time_2);

		mWenbaName1 = (TextView) findViewById(R.id.wenba_name_1);
		mWenbaName2 = (TextView) findViewById(R.id.wenba_name_2);
		mWenbaSummary1 = (TextView) findViewById(R.id.wenba_summary_1);
		mWenbaSummary2 = (TextView) findViewById(R.id.wenba_summary_2);
		mWenbaCompany1 = (TextView) findViewById(R.id.wenba_company_1);
		mWenbaCompany2 = (TextView) findViewById(R.id.wenba_company_2);
		mWenbaTime1 = (TextView) findViewById(R.id.wenba_time_1);
		mWenbaTime2 = (TextView) findViewById(R.id.wenba_time_2);

		mLuntanName1 = (TextView) findViewById(R.id.luntan_name_1);
		mLuntanSummary1 = (TextView) findViewById(R.id.luntan_summary_1);
		mLuntanCompany1 = (TextView) findViewById(R.id.luntan_company_1);
		mLuntanTime1 = (TextView) findViewById(R.id.luntan_time_1);

		mVideoLayout1 = (RelativeLayout) findViewById(R.id.layout_video_1);
		mVideoLayout2 = (RelativeLayout) findViewById(R.id.layout_video_2);
		mWenbaLayout1 = (RelativeLayout) findViewById(R.id.layout_wenba_1);
		mWenbaLayout2 = (RelativeLayout) findViewById(R.id.layout_wenba_2);
		mLuntanLayout1 = (RelativeLayout) findViewById(R.id.layout_luntan_1);

		// All five post rows and the header views below share onClick, which dispatches on the
		// clicked view id, so each id needs its own case there.
		mVideoLayout1.setOnClickListener(this);
		mVideoLayout2.setOnClickListener(this);
		mWenbaLayout1.setOnClickListener(this);
		mWenbaLayout2.setOnClickListener(this);
		mLuntanLayout1.setOnClickListener(this);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.layout_video).setOnClickListener(this);
		findViewById(R.id.layout_wenba).setOnClickListener(this);
		findViewById(R.id.layout_luntan).setOnClickListener(this);
	}

	@Override
	public void initData() {
		// getPosts is the only loader in this class, and initData is its only caller.
		getPosts();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.search:
			String text = mSearch.getText().toString();
			// An empty field only shows a toast. Otherwise the raw text goes as the "keyword"
			// extra to LuntanZhuanquActivity, the same screen the luntan header opens without a
			// keyword.
			if (TextUtils.isEmpty(text)) {
				Utils.showShortToast(this, "请输入关键字");
			} else {
				Intent searchIntent = new Intent(this, LuntanZhuanquActivity.class);
				searchIntent.putExtra("keyword", text);
				startActivity(searchIntent);
			}
			break;

		case R.id.layout_video_1: {
			// Row video_1 was drawn from mPostsList[0][0] by updateLayout, so the post recorded
			// and opened here is the one shown in that row.
			Posts post = mPostsList.get(0).get(0);
			// The lookup is keyed on history type "7" plus the forum id. Reopening the same video
			// post therefore updates the first matching entry instead of adding a second one.
			List<History> list = DataSupport.where("type = ? and historyId = ?", "7", String.valueOf(post.getForumId()))
					.find(History.class);
			if (list != null && !list.isEmpty()) {
				History history = list.get(0);
				// On a repeat visit only the timestamp changes; the title and the type fields keep
				// their first-saved values.
				history.setTime(new Date().getTime());
				history.save();
			} else {
				// A first visit stores type 7 with luntanType "10", which is the same code passed
				// below as the detail screen's "type" extra. It also stores the post title and the
				// current time in milliseconds.
				History history = new History();
				history.setHistoryId(post.getForumId());
				history.setType(7);
				history.setTypeName("视频专区");
				history.setLuntanType("10");
				history.setTitle(post.getTitle());
				history.setTime(new Date().getTime());
				history.save();
			}

			// The detail screen receives the forum id and the section code; it opens after the
			// history step in both branches.
			Intent intent = new Intent(this, TieziDetailActivity.class);
			intent.putExtra("id", post.getForumId());
			intent.putExtra("type", "10");
			startActivity(intent);
		}
			break;

		case R.id.layout_video_2: {
			// Same flow as video_1, but for the second video post, mPostsList[0][1].
			Posts post = mPostsList.get(0).get(1);
			List<History> list = DataSupport.where("type = ? and historyId = ?", "7", String.valueOf(post.getForumId()))
					.find(History.class);
			if (list != null && !list.isEmpty()) {
				History history = list.get(0);
				history.setTime(new Date().getTime());
				history.save();
			} else {
				History history = new History();
				history.setHistoryId(post.getForumId());
				history.setType(7);
				history.setTypeName("视频专区");
				history.setLuntanType("10");
				history.setTitle(post.getTitle());
				history.setTime(new Date().getTime());
				history.save();
			}

			Intent intent = new Intent(this, TieziDetailActivity.class);
			intent.putExtra("id", post.getForumId());
			intent.putExtra("type", "10");
			startActivity(intent);
		}
			break;

		case R.id.layout_wenba_1: {
			// Wenba rows use the same flow with history type "8" and section code "20", reading
			// from mPostsList[1].
			Posts post = mPostsList.get(1).get(0);
			List<History> list = DataSupport.where("type = ? and historyId = ?", "8", String.valueOf(post.getForumId()))
					.find(History.class);
			if (list != null && !list.isEmpty()) {
				History history = list.get(0);
				history.setTime(new Date().getTime());
				history.save();
			} else {
				History history = new History();
				history.setHistoryId(post.getForumId());
				history.setType(8);
				history.setTypeName("模切问吧");
				history.setLuntanType("20");
				history.setTitle(post.getTitle());
				history.setTime(new Date().getTime());
				history.save();
			}

			Intent intent = new Intent(this, TieziDetailActivity.class);
			intent.putExtra("id", post.getForumId());
			intent.putExtra("type", "20");
			startActivity(intent);
		}
			break;

		case R.id.layout_wenba_2: {
			Posts post = mPostsList.get(1).get(1);
			List<History> list = DataSupport.where("type = ? and historyId = ?", "8", String.valueOf(post.getForumId()))
					.find(History.class);
			if (list != null && !list.isEmpty()) {
				History history = list.get(0);
				history.setTime(new Date().getTime());
				history.save();
			} else {
				History history = new History();
				history.setHistoryId(post.getForumId());
				history.setType(8);
				history.setTypeName("模切问吧");
				history.setLuntanType("20");
				history.setTitle(post.getTitle());
				history.setTime(new Date().getTime());
				history.save();
			}

			Intent intent = new Intent(this, TieziDetailActivity.class);
			intent.putExtra("id", post.getForumId());
			intent.putExtra("type", "20");
			startActivity(intent);
		}
			break;

		case R.id.layout_luntan_1: {
			// The luntan row uses history type "9" and section code "30", and reads the first post
			// of mPostsList[2].
			Posts post = mPostsList.get(2).get(0);
			List<History> list = DataSupport.where("type = ? and historyId = ?", "9", String.valueOf(post.getForumId()))
					.find(History.class);
			if (list != null && !list.isEmpty()) {
				History history = list.get(0);
				history.setTime(new Date().getTime());
				history.save();
			} else {
				History history = new History();
				history.setHistoryId(post.getForumId());
				history.setType(9);
				history.setTypeName("论坛专区");
				history.setLuntanType("30");
				history.setTitle(post.getTitle());
				history.setTime(new Date().getTime());
				history.save();
			}

			Intent intent = new Intent(this, TieziDetailActivity.class);
			intent.putExtra("id", post.getForumId());
			intent.putExtra("type", "30");
			startActivity(intent);
		}
			break;

		// Section headers open the full list screens and do not read mPostsList, so they work
		// before any data arrives.
		case R.id.layout_video:
			startActivity(new Intent(this, ShipinZhuanquActivity.class));
			break;

		case R.id.layout_wenba:
			startActivity(new Intent(this, MoqieWenbaActivity.class));
			break;

		case R.id.layout_luntan:
			startActivity(new Intent(this, LuntanZhuanquActivity.class));
			break;
		}
	}

	/**
	 * Fills the rows that have a post and hides those that do not, section by section. Rows are
	 * only ever set to GONE here, never made visible again.
	 */
	private void updateLayout() {
		if (mPostsList == null) {
			mVideoLayout1.setVisibility(View.GONE);
			mVideoLayout2.setVisibility(View.GONE);
			mWenbaLayout1.setVisibility(View.GONE);
			mWenbaLayout2.setVisibility(View.GONE);
			mLuntanLayout1.setVisibility(View.GONE);
		} else {
			ArrayList<Posts> videoPosts = mPostsList.get(0);
			ArrayList<Posts> wenbaPosts = mPostsList.get(1);
			ArrayList<Posts> luntanPosts = mPostsList.get(2);

			// Example: a video list of size 1 hides video row 2 and fills row 1; a list of size 5
			// fills rows 1 and 2 and ignores the other three posts.
			if (videoPosts.size() == 0) {
				mVideoLayout1.setVisibility(View.GONE);
				mVideoLayout2.setVisibility(View.GONE);
			} else if (videoPosts.size() == 1) {
				mVideoLayout2.setVisibility(View.GONE);
				updateItem(videoPosts.get(0), mVideoName1, mVideoSummary1, mVideoCompany1, mVideoTime1);
			} else {
				updateItem(videoPosts.get(0), mVideoName1, mVideoSummary1, mVideoCompany1, mVideoTime1);
				updateItem(videoPosts.get(1), mVideoName2, mVideoSummary2, mVideoCompany2, mVideoTime2);
			}

			if (wenbaPosts.size() == 0) {
				mWenbaLayout1.setVisibility(View.GONE);
				mWenbaLayout2.setVisibility(View.GONE);
			} else if (wenbaPosts.size() == 1) {
				mWenbaLayout2.setVisibility(View.GONE);
				updateItem(wenbaPosts.get(0), mWenbaName1, mWenbaSummary1, mWenbaCompany1, mWenbaTime1);
			} else {
				updateItem(wenbaPosts.get(0), mWenbaName1, mWenbaSummary1, mWenbaCompany1, mWenbaTime1);
				updateItem(wenbaPosts.get(1), mWenbaName2, mWenbaSummary2, mWenbaCompany2, mWenbaTime2);
			}

			// Luntan has a single row, so any size above zero fills it from the first post only.
			if (luntanPosts.size() == 0) {
				mLuntanLayout1.setVisibility(View.GONE);
			} else {
				updateItem(luntanPosts.get(0), mLuntanName1, mLuntanSummary1, mLuntanCompany1, mLuntanTime1);
			}
		}
	}

	private void updateItem(Posts post, TextView name, TextView summary, TextView company, TextView time) {
		// A null element leaves the row's texts as they were rather than clearing them, and it
		// keeps the row visible.
		if (post != null) {
			name.setText(post.getTitle());
			summary.setText(post.getContent());
			company.setText(post.getCompanyName());
			// createTime is formatted with the pattern yyyy-MM-dd through Utils.formatStringDate,
			// so only the date is shown, not the time of day.
			time.setText(Utils.formatStringDate(post.getCreateTime(), "yyyy-MM-dd"));
		}
	}

	/**
	 * Parse errors are printed, mPostsList is dropped and every row is hidden, and the loading
	 * indicator is still hidden. Error callbacks call updateLayout, which hides every row while
	 * mPostsList is still null.
	 */
	private void getPosts() {
		showDialog("");
		HttpUtil.queryForumHome(new ResponseHandler() {

			@Override
			public void onResponseSuccess(JSONObject response) {
				try {
					Gson gson = new Gson();
					// result.rows is parsed as a list of lists, so its order must match the
					// three-section layout that updateLayout and onClick index into.
					mPostsList = gson.fromJson(response.getJSONObject("result").getJSONArray("rows")
							.toString(), new TypeToken<List<ArrayList<Posts>>>() {
					}.getType());
					updateLayout();
				} catch (Exception e) {
					e.printStackTrace();
					mPostsList = null;
					updateLayout();
				}
				// Runs after both the success path and the parse-failure path.
				hideLoading();
			}

			@Override
			public void onResponseError(JSONObject response) {
				hideLoading();
				updateLayout();
			}

			@Override
			public void onRequestError() {
				hideLoading();
				updateLayout();
			}
		});
	}
}
