/*
 * This screen is the entry point for browsing second-hand listings. Every search, brand,
 * device-type and price button opens ErshouListActivity with a single filter extra, and the
 * publish button goes to the publish screen or to login. initData fetches the server's type and
 * brand lists through getBrandList. For each non-empty list it fills mTypeList or mBrandList and
 * inflates a grid whose items open the same list screen. The grid click handlers read those two
 * lists by position, so the lists must stay in the same order as the grid items.
 */
package com.lz.frame.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.model.Brand;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ErshouShichangActivity extends BaseActivity implements View.OnClickListener {

	private EditText mSearchText;
	private LinearLayout mLayoutTypes, mLayoutBrands;
	/**
	 * Both device types and brands are parsed into Brand objects, and only code and name are read
	 * from them.
	 */
	private List<Brand> mTypeList, mBrandList;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_ershou_shichang);
	}

	@Override
	public void initView() {
		mSearchText = (EditText) findViewById(R.id.edit_search);
		
		mLayoutTypes = (LinearLayout) findViewById(R.id.types);
		mLayoutBrands = (LinearLayout) findViewById(R.id.brands);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.fabu).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
		
		findViewById(R.id.zhide).setOnClickListener(this);
		findViewById(R.id.feixinda).setOnClickListener(this);
		findViewById(R.id.zhengxian).setOnClickListener(this);
		findViewById(R.id.zhongding).setOnClickListener(this);
		findViewById(R.id.hade).setOnClickListener(this);
		
		findViewById(R.id.ershou_moqie).setOnClickListener(this);
		findViewById(R.id.ershou_yuandao).setOnClickListener(this);
		findViewById(R.id.ershou_pingdao).setOnClickListener(this);
		
		findViewById(R.id.price_1).setOnClickListener(this);
		findViewById(R.id.price_2).setOnClickListener(this);
		findViewById(R.id.price_3).setOnClickListener(this);
		findViewById(R.id.price_4).setOnClickListener(this);
		findViewById(R.id.price_5).setOnClickListener(this);
		findViewById(R.id.price_6).setOnClickListener(this);
		findViewById(R.id.price_7).setOnClickListener(this);
		findViewById(R.id.price_8).setOnClickListener(this);
		findViewById(R.id.price_9).setOnClickListener(this);
	}

	@Override
	public void initData() {
		mTypeList = new ArrayList<Brand>();
		mBrandList = new ArrayList<Brand>();
		
		showDialog("");
		getBrandList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.search:
			// The text is passed as typed, even if empty. No other filter extra is set, so the
			// list screen uses its defaults for the rest.
			String keyword = mSearchText.getText().toString();
			Intent i = new Intent(this, ErshouListActivity.class);
			i.putExtra("keyword", keyword);
			startActivity(i);
			break;
		case R.id.fabu:
			// Publishing requires a logged-in user; otherwise the login screen opens instead.
			if (isLogin()) {
				startActivity(new Intent(this, FabuErshouActivity.class));
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
			
		case R.id.zhide:
			// These fixed buttons pass a literal brand string. Grid items instead pass the
			// server's code for the brand.
			startErshouActivityByPinpai("志德");
			break;
		case R.id.feixinda:
			startErshouActivityByPinpai("飞新达");
			break;
		case R.id.zhengxian:
			startErshouActivityByPinpai("正先");
			break;
		case R.id.zhongding:
			startErshouActivityByPinpai("中鼎");
			break;
		case R.id.hade:
			startErshouActivityByPinpai("哈德");
			break;
			
		case R.id.ershou_moqie:
			startErshouActivityByDevice("模切");
			break;
		case R.id.ershou_yuandao:
			startErshouActivityByDevice("圆刀");
			break;
		case R.id.ershou_pingdao:
			startErshouActivityByDevice("平刀");
			break;
			
		// Each button sends a lower and upper price bound as doubles. The last range passes a
		// large upper value instead of leaving the bound at -1.
		case R.id.price_1:
			startErshouActivityByPrice(0, 10000);
			break;
		case R.id.price_2:
			startErshouActivityByPrice(0, 30000);
			break;
		case R.id.price_3:
			startErshouActivityByPrice(0, 50000);
			break;
		case R.id.price_4:
			startErshouActivityByPrice(50000, 80000);
			break;
		case R.id.price_5:
			startErshouActivityByPrice(80000, 100000);
			break;
		case R.id.price_6:
			startErshouActivityByPrice(100000, 150000);
			break;
		case R.id.price_7:
			startErshouActivityByPrice(150000, 200000);
			break;
		case R.id.price_8:
			startErshouActivityByPrice(200000, 300000);
			break;
		case R.id.price_9:
			startErshouActivityByPrice(300000, 10000000);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 根据品牌查询二手市场列表
	 * @param brand
	 */
	private void startErshouActivityByPinpai(String brand) {
		Intent intent = new Intent(this, ErshouListActivity.class);
		intent.putExtra("brand", brand);
		startActivity(intent);
	}
	
	/**
	 * 根据价格查询二手市场列表
	 * @param price_1
	 * @param price_2
	 */
	private void startErshouActivityByPrice(double price_1, double price_2) {
		Intent intent = new Intent(this, ErshouListActivity.class);
		intent.putExtra("price_1", price_1);
		intent.putExtra("price_2", price_2);
		startActivity(intent);
	}
	
	/**
	 * 根据设备类型查询二手市场列表
	 * @param type
	 */
	private void startErshouActivityByDevice(String type) {
		Intent intent = new Intent(this, ErshouListActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}
	
	/******************************************* 二手市场分隔线 *************************************************/
	
	@SuppressLint("InflateParams")
	private void showTypes() {
		// Called only when mTypeList is non-empty. With zero types, the row count would be 0 and
		// the height below would come out negative.
		View view = LayoutInflater.from(this).inflate(R.layout.ershou_types_layout, null);
		GridView types = (GridView) view.findViewById(R.id.gridview);
		types.setSelector(new ColorDrawable(Color.TRANSPARENT));
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) types.getLayoutParams();
		if (lp != null) {
			// Rows are the ceiling of size / 3 for a three-column grid. For example, 7 types give
			// 7 % 3 = 1, so 7 / 3 + 1 = 3 rows, and the height is 3 * row height + 2 * spacing.
			int line = mTypeList.size() % 3 == 0 ? (mTypeList.size() / 3) : (mTypeList.size() / 3 + 1);
			float height = getResources().getDimension(R.dimen.job_type_bg_height);
			float spacing = getResources().getDimension(R.dimen.ershou_type_vertical_spacing);
			lp.height = (int) (line * height + (line - 1) * spacing);
			types.setLayoutParams(lp);
		}
		
		// Each map keeps both code and name, but the adapter binds only name. The click handler
		// reads the code back from mTypeList.
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String,Object>>();
		for (Brand type : mTypeList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("code", type.getCode());
			map.put("name", type.getName());
			items.add(map);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.ershou_types_item, new String[] { "name" },
				new int[] { R.id.text_type });
		types.setAdapter(adapter);
		types.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight to mTypeList because the items were built from it in
				// the same order. The type code, not the displayed name, becomes the "type" extra.
				startErshouActivityByDevice(mTypeList.get(position).getCode());
			}
		});
		// Appends a new grid view each call and never clears the container first.
		mLayoutTypes.addView(view);
	}
	
	@SuppressLint("InflateParams")
	private void showBrands() {
		View view = LayoutInflater.from(this).inflate(R.layout.ershou_brands_layout, null);
		GridView brands = (GridView) view.findViewById(R.id.gridview);
		brands.setSelector(new ColorDrawable(Color.TRANSPARENT));
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) brands.getLayoutParams();
		if (lp != null) {
			// Same height formula as the type grid, with four columns. For example, 9 brands give
			// 9 / 4 + 1 = 3 rows.
			int line = mBrandList.size() % 4 == 0 ? (mBrandList.size() / 4) : (mBrandList.size() / 4 + 1);
			float height = getResources().getDimension(R.dimen.job_type_bg_height);
			float spacing = getResources().getDimension(R.dimen.ershou_type_vertical_spacing);
			lp.height = (int) (line * height + (line - 1) * spacing);
			brands.setLayoutParams(lp);
		}
		
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String,Object>>();
		for (Brand brand : mBrandList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("code", brand.getCode());
			map.put("name", brand.getName());
			items.add(map);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.ershou_types_item, new String[] { "name" },
				new int[] { R.id.text_type });
		brands.setAdapter(adapter);
		brands.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The brand's code becomes the "brand" extra for the list screen.
				startErshouActivityByPinpai(mBrandList.get(position).getCode());
			}
		});
		mLayoutBrands.addView(view);
	}
	
	/**
	 * 获取品牌列表
	 */
	public void getBrandList() {
		showDialog("");
		HttpUtil.queryBrand(new ResponseHandler() {
			@Override
			public void onResponseSuccess(JSONObject response) {
				try {
					Gson gson = new Gson();
					// Reads top-level "types" and "brands" arrays. If "types" is missing, the
					// exception skips both sections. If only "brands" is missing, the type grid
					// has already been shown.
					List<Brand> types = gson.fromJson(response.getJSONArray("types").toString(),
							new TypeToken<List<Brand>>(){}.getType());
					List<Brand> brands = gson.fromJson(response.getJSONArray("brands").toString(),
							new TypeToken<List<Brand>>(){}.getType());
					// An empty or absent list hides its whole section instead of showing an empty
					// grid. A non-empty list replaces the stored entries before the grid is built
					// from them.
					if (types != null && types.size() != 0) {
						mTypeList.clear();
						mTypeList.addAll(types);
						mLayoutTypes.setVisibility(View.VISIBLE);
						showTypes();
					} else {
						mLayoutTypes.setVisibility(View.GONE);
					}
					
					if (brands != null && brands.size() != 0) {
						mBrandList.clear();
						mBrandList.addAll(brands);
						mLayoutBrands.setVisibility(View.VISIBLE);
						showBrands();
					} else {
						mLayoutBrands.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				hideLoading();
			}

			@Override
			public void onResponseError(JSONObject response) {
				hideDialog();
			}
			
			@Override
			public void onRequestError() {
				hideDialog();
			}
		});
	}

}
