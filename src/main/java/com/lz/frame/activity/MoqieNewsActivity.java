/*
 * Shows a paged, keyword-searchable list of News whose category comes from the intent's "type"
 * extra. Each opened item is recorded in a LitePal History table before its detail screen starts.
 * initData reads the type and loads page 1. The search button and pull-up both reuse getNews,
 * which replaces the list for page 1 and appends otherwise, stepping mPageIndex back when a later
 * page is empty or fails.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.adapter.MoqieNewsAdapter;
import com.lz.frame.model.History;
import com.lz.frame.model.News;
import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshBase;
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class MoqieNewsActivity extends BaseActivity implements View.OnClickListener {

	private MoqieNewsAdapter mAdapter;
	private EditText mSearchText;
	private ListView mListView;
	private List<News> mNewsList;

	private String mKeyword;
	private int mPageIndex = 1;
	/**
	 * Category sent with every query, set once from the intent in initData. It also picks the
	 * History type written on item clicks.
	 */
	private int mType;
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_moqie_news);
	}

	public void initView() {
		mLoading = findViewById(R.id.loading);
		mContent = findViewById(R.id.content);
		
		mSearchText  = (EditText) findViewById(R.id.edit_search);
		
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPageIndex ++;
				getNews();
			}
		});
		mListView  = mPullToRefreshListView.getRefreshableView();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The row at position - 1 of mNewsList is the clicked item.
				News news = mNewsList.get(position - 1);
				int type;
				String typeName;
				List<History> histories;
				// A category of 1 maps to history type 1 and any other value to 11, each with its
				// own label. The lookup filters on the same type value, so a repeat click on the
				// same News id finds the earlier record.
				if(mType == 1) {
					type = 1;
					typeName = "模切资讯";
					histories = DataSupport.where("type = ? and historyId = ?", "1", news.getInfoId() + "").find(History.class);
				} else {
					type = 11;
					typeName = "展会资讯";
					histories = DataSupport.where("type = ? and historyId = ?", "11", news.getInfoId() + "").find(History.class);
				}
				// A first visit inserts a new History. A repeat only refreshes the time of the
				// first match, so the title and label stored then are kept.
				if(histories == null || histories.isEmpty()) {
					History history = new History();
					history.setHistoryId(news.getInfoId());
					history.setType(type);
					history.setTypeName(typeName);
					history.setTitle(news.getTitle());
					history.setTime(new Date().getTime());
					history.save();
				} else {
					History history = histories.get(0);
					history.setTime(new Date().getTime());
					history.save();
				}
				
				// The History write is done before the detail screen starts.
				Intent detailIntent = new Intent(MoqieNewsActivity.this,
						NewsDetailActivity.class);
				detailIntent.putExtra("news", news);
				startActivity(detailIntent);
			}
		});
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
	}

	public void initData() {
		// Defaults to 1 when the extra is absent.
		mType = getIntent().getIntExtra("type", 1);
		
		mNewsList = new ArrayList<News>();
		mAdapter = new MoqieNewsAdapter(MoqieNewsActivity.this, mNewsList);
		mListView.setAdapter(mAdapter);
		
		showLoading();
		getNews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.search:
			// The keyword is taken at search time and kept for later pages; before any search it
			// is null. The page resets to 1 so the reply replaces the list.
			mKeyword = mSearchText.getText().toString();
			mPageIndex = 1;
			Utils.hideKeyboard(MoqieNewsActivity.this, mSearchText);
			showLoading();
			getNews();
			break;
		default:
			break;
		}
	}

	private void getNews() {
		HttpUtil.queryNews(mKeyword, mType, mPageIndex, new ResponseHandler() {

			@Override
			public void onResponseSuccess(JSONObject response) {
				try {
					Gson gson = new Gson();
					List<News> news = gson.fromJson(
							response.getJSONObject("result").getJSONArray("rows").toString(),
							new TypeToken<List<News>>() {
							}.getType());
					
					// An empty page 1 clears the list and shows a toast. An empty later page
					// undoes the pull-up increment, so for example page 2 returns to 1.
					if (news == null || news.size() == 0) {
						if (mPageIndex == 1) {
							mNewsList.clear();
							mAdapter.notifyDataSetChanged();
							Utils.showShortToast(MoqieNewsActivity.this, "没有数据");
						} else {
							mPageIndex --;
						}
					} else {
						if (mPageIndex == 1) {
							mNewsList.clear();
						}
						mNewsList.addAll(news);
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				hideLoading();
			}

			@Override
			public void onResponseError(JSONObject response) {
				responseError(response);
				if (mPageIndex > 1) mPageIndex--;
			}

			@Override
			public void onRequestError() {
				// The page passed is the one that failed, before it is stepped back.
				showErrorIfNeed(mPageIndex);
				if (mPageIndex > 1) mPageIndex--;
			}
		});
	}

}
