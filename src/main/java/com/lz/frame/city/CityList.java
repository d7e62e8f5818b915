/*
 * Shows every row of the city table as a list grouped by key, with a side letter bar, and returns
 * the tapped city's name to the caller as the "city" result extra. initData opens the database
 * through CityDBManager, reads all rows into CityModel objects, and builds the adapter. The
 * adapter's constructor fills the key-to-position map and the section array, which the letter bar
 * listener then reads. Touching a letter jumps the list and shows an overlay that a delayed
 * Runnable hides. The database stays open until onDestroy.
 */
package com.lz.frame.city;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.frame.activity.BaseActivity;
import com.lz.frame.moqie.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityList extends BaseActivity
{
	private ListView mCityList;
	private LetterListView mLetterListView;
	private BaseAdapter mAdapter;
	private TextView mOverlay;
	private OverlayThread mOverlayThread;
	private Handler mHandler;
	private View mBack;
	
	/**
	 * 各分组第一项所在位置对应的分组名
	 */
	private String[] mSections;
	private ArrayList<CityModel> mCityNames;
	private SQLiteDatabase mDatabase;
	private CityDBManager mDBManager;
	/**
	 * Maps a group key to the list position of the group's first item. The ListAdapter constructor
	 * fills it.
	 */
	private HashMap<String, Integer> mAlphaIndexer;

	@Override
	protected void setContentLayout()
	{
		setContentView(R.layout.city_list);
	}

	@Override
	protected void initView()
	{
		mOverlay = (TextView) findViewById(R.id.overlay);
		mCityList = (ListView) findViewById(R.id.city_list);
		mLetterListView = (LetterListView) findViewById(R.id.cityLetterListView);
		mBack = findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	protected void initData()
	{
		mDBManager = new CityDBManager(this);
		mDatabase = mDBManager.openDatabase();
		mCityNames = getCityNames();

		mLetterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// This map is replaced when setAdapter builds the ListAdapter, because the adapter's
		// constructor creates and fills its own.
		mAlphaIndexer = new HashMap<String, Integer>();
		mHandler = new Handler();
		mOverlayThread = new OverlayThread();
		setAdapter(mCityNames);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mDBManager.closeDatabase();
	}

	/**
	 * 点击城市后返回所选城市名（去掉“市”字）
	 */
	private class CityListOnItemClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(
		        AdapterView<?> adapter,
		        View view,
		        final int position,
		        long id)
		{

			CityModel city = (CityModel) mAdapter.getItem(position);
			String cityName = city.cityName;
			if (cityName.contains("市")) {
				// replaceAll removes every 市 in the name, not only a trailing one; a name
				// containing 市 twice loses both.
				cityName = cityName.replaceAll("市", "");
			}
			Intent intent = new Intent();
			intent.putExtra("city", cityName);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private class LetterListViewListener implements
	        LetterListView.OnTouchingLetterChangedListener
	{

		@Override
		public void onTouchingLetterChanged(final String s)
		{
			// A letter that has no group in the list is ignored, so nothing scrolls and no overlay
			// appears.
			if (mAlphaIndexer.get(s) != null) {
				int position = mAlphaIndexer.get(s);
				mCityList.setSelection(position);
				// mSections holds a name only at each group's first position, which is exactly the
				// position looked up here.
				mOverlay.setText(mSections[position]);
				mOverlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide before posting again restarts the 500 ms timer. The
				// overlay therefore stays up while the finger moves across letters and disappears
				// 500 ms after the last change.
				mHandler.removeCallbacks(mOverlayThread);
				mHandler.postDelayed(mOverlayThread, 500);
			}
		}

	}

	private class OverlayThread implements Runnable
	{
		@Override
		public void run()
		{
			mOverlay.setVisibility(View.GONE);
		}
	}

	private ArrayList<CityModel> getCityNames()
	{
		ArrayList<CityModel> cityNames = new ArrayList<CityModel>();
		Cursor cursor = mDatabase.rawQuery(
		        "SELECT * FROM T_city ORDER BY CityName", null);

		for (int j = 0; j < cursor.getCount(); j++) {
			cursor.moveToPosition(j);
			CityModel cityModel = new CityModel();
			// The displayed name comes from the AllNameSort column and the grouping key from
			// CityName. Rows arrive ordered by CityName, so equal keys sit next to each other,
			// which the run-based grouping in ListAdapter depends on.
			cityModel.cityName = cursor.getString(cursor.getColumnIndex("AllNameSort"));
			cityModel.cityFirstCharacter = cursor.getString(cursor.getColumnIndex("CityName"));
			cityNames.add(cityModel);
		}

		cursor.close();
		return cityNames;
	}

	/**
	 * 设置ListView的Adapter
	 */
	private void setAdapter(List<CityModel> list)
	{
		if (list != null) {
			mAdapter = new ListAdapter(this, list);
			mCityList.setAdapter(mAdapter);
			mCityList.setOnItemClickListener(new CityListOnItemClick());
		}
	}

	/**
	 * 显示字母索引的ListView适配器
	 */
	private class ListAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater;
		private List<CityModel> mList;

		public ListAdapter(Context context, List<CityModel> list)
		{
			mInflater = LayoutInflater.from(context);
			this.mList = list;
			mAlphaIndexer = new HashMap<String, Integer>();
			mSections = new String[list.size()];
			// A new group starts wherever an item's key differs from the key before it; the first
			// item is compared with a single space. For example, keys A, A, B give the indexer
			// {A=0, B=2} and sections [A, null, B].
			for (int i = 0; i < list.size(); i++) {
				String currentStr = list.get(i).cityFirstCharacter;
				String previousStr = (i - 1) >= 0 ? list.get(i - 1).cityFirstCharacter : " ";
				if (!previousStr.equals(currentStr)) {
					String name = list.get(i).cityFirstCharacter;
					mAlphaIndexer.put(name, i);
					mSections[i] = name;
				}
			}
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Each row is inflated once and then recycled; the ViewHolder tag avoids repeated
			// findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(mList.get(position).cityName);
			String currentStr = mList.get(position).cityFirstCharacter;
			String previousStr = (position - 1) >= 0 ? mList.get(position - 1).cityFirstCharacter : " ";
			// This is the same boundary test as in the constructor. The letter header shows only
			// on a group's first row and is hidden again on recycled rows that are not a group's
			// first.
			if (!previousStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			}
			else {
				holder.alpha.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder
		{
			TextView alpha;
			TextView name;
		}
	}
}
