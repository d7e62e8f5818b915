/*
 * Shows one category of supply and demand listings in a pull-to-refresh list, loading them page by
 * page through HttpUtil.querySupplyDemand. onActivityCreated attaches an empty list to the adapter
 * and requests page 1. Each pull up advances mPageIndex and requests the next page. The response
 * handler then appends the rows or steps the page back. Tapping a row creates or refreshes a local
 * History record and opens the detail screen for that listing.
 */
package com.lz.frame.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.activity.SupplyDemandDetailActivity;
import com.lz.frame.adapter.SupplyDemandAdapter;
import com.lz.frame.model.History;
import com.lz.frame.model.SupplyDemand;
import com.lz.frame.moqie.R;
import com.lz.frame.pulltorefresh.library.PullToRefreshBase;
import com.lz.frame.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.lz.frame.pulltorefresh.library.PullToRefreshListView;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * The lint suppression covers building this fragment through a constructor that takes arguments
 * instead of an empty one.
 */
@SuppressLint("ValidFragment")
public class SupplyDemandFragment extends BaseFragment
{
	private ListView				mListView;
	private List<SupplyDemand>		mSupplyDemands;
	private SupplyDemandAdapter		mAdapter;
	/**
	 * 1-based page to request; page 1 replaces the shown rows, any higher page appends to them.
	 */
	private int						mPageIndex	= 1;
	
	private int						mType;	// 供求类型
	/**
	 * Passed unchanged as the third argument of every listing query, alongside mType.
	 */
	private String					mCode;
	
	/**
	 * Both values fix which listings this instance queries for its whole life.
	 */
	public SupplyDemandFragment(int type, String code)
	{
		this.mType = type;
		this.mCode = code;
	}
	
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_supply_demand, null);
		
		mLoading = view.findViewById(R.id.loading);
		mContent = view.findViewById(R.id.content);
		mPullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.listview);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>()
		{
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// 不处理
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// The page is advanced before the request. If that page comes back empty or fails,
				// the response handler steps it back, so the next pull asks for the same page again.
				mPageIndex++;
				getSupplyDemandList();
			}
		});
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(new OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				//增加到浏览历史
				SupplyDemand sd = mSupplyDemands.get(position - 1);
				// The position is shifted down by one, so list row 1 maps to mSupplyDemands index
				// 0. The lookup then finds any earlier history record for this listing under type
				// 5.
				List<History> histories = DataSupport.where("type = ? and historyId = ?", "5", String.valueOf(sd.getSdId())).find(History.class);
				// With no earlier record a new one is saved; otherwise only the first match gets a
				// new timestamp, so a listing appears once in history with its latest visit time.
				if (histories == null || histories.isEmpty())
				{
					History history = new History();
					history.setHistoryId(sd.getSdId());
					history.setType(5);
					history.setTypeName("材料/设备供求");
					history.setTitle(sd.getName());
					history.setTime(new Date().getTime());
					history.save();
				}
				else
				{
					History history = histories.get(0);
					history.setTime(new Date().getTime());
					history.save();
				}
				
				Intent intent = new Intent(getActivity(),
					SupplyDemandDetailActivity.class);
				// The detail screen receives only the listing id, under the key id.
				intent.putExtra("id", sd.getSdId());
				startActivity(intent);
			}
		});
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		showLoading();
		mSupplyDemands = new ArrayList<SupplyDemand>();
		mAdapter = new SupplyDemandAdapter(getActivity(), mSupplyDemands);
		// mListView was bound in onCreateView, which runs before this callback, so the adapter is
		// attached before the first request for page 1.
		mListView.setAdapter(mAdapter);
		
		getSupplyDemandList();
	}
	
	/**
	 * 获取供求信息
	 */
	private void getSupplyDemandList()
	{
		// The null and -1 arguments are the same on every call; only the page number changes
		// between requests.
		HttpUtil.querySupplyDemand(mType, null, mCode, -1, mPageIndex, new ResponseHandler()
		{
			
			@Override
			public void onResponseSuccess(JSONObject response)
			{
				try
				{
					Gson gson = new Gson();
					// The TypeToken subclass keeps the List<SupplyDemand> element type at runtime;
					// result.rows is turned back into a JSON string for Gson to parse.
					List<SupplyDemand> supplyDemands = gson.fromJson(response.getJSONObject("result").getJSONArray("rows").toString(),
						new TypeToken<List<SupplyDemand>>()
						{
						}.getType());
					// For example, if a pull raises mPageIndex to 3 and no rows come back, it
					// drops to 2, so the next pull asks for 3 again; on page 1 it stays 1 and the
					// shown list is kept.
					if (supplyDemands == null || supplyDemands.size() == 0)
					{
						if (mPageIndex != 1)
						{
							mPageIndex--;
						}
					}
					else
					{
						if (mPageIndex == 1)
						{
							mSupplyDemands.clear();
						}
						mSupplyDemands.addAll(supplyDemands);
						mAdapter.notifyDataSetChanged();
					}
				}
				catch (JSONException e)
				{
					// A missing result or rows field lands here; the list is left unchanged and
					// the loading view is still hidden below.
					e.printStackTrace();
				}
				
				hideLoading();
			}
			
			@Override
			public void onResponseError(JSONObject response)
			{
				responseError(response);
				if (mPageIndex > 1) mPageIndex--;
			}
			
			@Override
			public void onRequestError()
			{
				// The page is passed before it is stepped back, so showErrorIfNeed sees the page
				// that failed.
				showErrorIfNeed(mPageIndex);
				if (mPageIndex > 1) mPageIndex--;
			}
		});
	}
}
