/*
 * Shows one category of listings (vehicles when the intent extra "category" is 1, equipment
 * otherwise) as a ViewPager with one page per subcategory, kept in step with a horizontal strip of
 * radio buttons. initData picks the category code and fires an asynchronous request. When the
 * subcategory list arrives, showCategory builds the buttons, attaches listeners and creates the
 * adapter, in that order. Tapping a button or swiping a page both lead to the same
 * highlight-and-scroll steps. The supply and demand image buttons set mType and make the adapter
 * rebuild every page with the new type.
 */
package com.lz.frame.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.frame.fragment.SupplyDemandFragment;
import com.lz.frame.model.Category;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供应/需求
 */
public class SupplyDemandActivity extends FragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * 1 for supply, 2 for demand; each page fragment receives it when getItem creates the page.
	 */
	private int mType = 1; // 供应
	/**
	 * Read from the intent with a default of 1. Value 1 picks code "0001" and the vehicle
	 * drawables; any other value picks "0002" and the equipment drawables.
	 */
	private int mCategory; // 品类
	private String mCategoryCode;
	private ViewPager mViewPager;
	private ImageView mSupply, mDemand;
	private RadioGroup mRadioGroup;
	private SupplyDemandPagerAdapter mSupplyDemandPagerAdapter;
	private List<Category> mCategoryList;
	/**
	 * Set from the subcategory list size in showCategory, and returned by the adapter's getCount.
	 */
	private int mPageCount; // 页面总数
	/**
	 * The button highlighted last, kept so the next selection can reset its colour before
	 * highlighting the new one.
	 */
	private RadioButton mRadioButton;
	private HorizontalScrollView mHorizontalScrollView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supply_demand);
		
		initView();
		initData();
	}
	
	private void initView() {
		mSupply = (ImageView) findViewById(R.id.supply);
		mDemand = (ImageView) findViewById(R.id.demand);
		
		mSupply.setOnClickListener(this);
		mDemand.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}
	
	private void initData() {
		mCategory = getIntent().getIntExtra("category", 1);
		if (mCategory == 1) { // 车辆 品类code
			mCategoryCode = "0001";
			mSupply.setImageResource(R.drawable.btn_clgy_checked);
			mDemand.setImageResource(R.drawable.btn_clqg_default);
		} else {
			mCategoryCode = "0002";
			mSupply.setImageResource(R.drawable.btn_sbgy_checked);
			mDemand.setImageResource(R.drawable.btn_sbqg_default);
		}
		
		mCategoryList = new ArrayList<Category>();
		// 获取品类列表
		getCategoryList();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			
		case R.id.supply:
			mType = 1;
			if (mCategory == 1) {
				mSupply.setImageResource(R.drawable.btn_clgy_checked);
				mDemand.setImageResource(R.drawable.btn_clqg_default);
			} else {
				mSupply.setImageResource(R.drawable.btn_sbgy_checked);
				mDemand.setImageResource(R.drawable.btn_sbqg_default);
			}
			// The adapter stays null until the subcategory list has loaded, so a toggle before
			// then changes only the images.
			if (mSupplyDemandPagerAdapter != null) {
				mSupplyDemandPagerAdapter.notifyDataSetChanged();
			}
			break;

		case R.id.demand:
			mType = 2;
			if (mCategory == 1) {
				mSupply.setImageResource(R.drawable.btn_clgy_default);
				mDemand.setImageResource(R.drawable.btn_clqg_checked);
			} else {
				mSupply.setImageResource(R.drawable.btn_sbgy_default);
				mDemand.setImageResource(R.drawable.btn_sbqg_checked);
			}
			if (mSupplyDemandPagerAdapter != null) {
				mSupplyDemandPagerAdapter.notifyDataSetChanged();
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (mRadioButton != null) {
			mRadioButton.setChecked(false);
			mRadioButton.setTextColor(getResources().getColor(R.color.category_default_color));
		}
		
		// Index lookup works because initController gave each button an id equal to its position,
		// so checkedId 3 selects child 3 and page 3.
		RadioButton radio = (RadioButton) group.getChildAt(checkedId);
		radio.setChecked(true);
		radio.setTextColor(getResources().getColor(R.color.category_checked_color));
		mRadioButton = radio;
		
		mViewPager.setCurrentItem(checkedId);
		// 滚动到选中的分类
		scrollCategory(checkedId);
	}
	
	private void getCategoryList() {
		HttpUtil.queryCategory(mCategoryCode, new ResponseHandler() {
			@Override
			public void onResponseSuccess(JSONObject response) {
				try {
					Gson gson = new Gson();
					// Expects the subcategories under result[0].children. A missing key throws
					// JSONException, which is only logged, so no pages are built.
					List<Category> categoryList = gson.fromJson(response.getJSONArray("result").getJSONObject(0).getJSONArray("children").toString(), new TypeToken<List<Category>>(){}.getType());
					
					// A null or empty list shows a toast and returns, so the strip and the pager
					// stay empty.
					if (categoryList == null || categoryList.size() == 0) {
						Utils.showShortToast(SupplyDemandActivity.this, "没有数据");
						return;
					}
					
					mCategoryList = categoryList;
					
					showCategory();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void showCategory() {
		if (mCategoryList != null && mCategoryList.size() > 0) {
			
			mPageCount = mCategoryList.size();
			
			initController();
			initListener();
			initVariable();
		}
	}
	
	private void initController() {
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		for (int i = 0; i < mPageCount; i++) {
			RadioButton rb = (RadioButton) View.inflate(this, R.layout.radio_button, null); 
			// The id doubles as the index, which onCheckedChanged relies on.
			rb.setId(i);
			rb.setText(mCategoryList.get(i).getName());
			mRadioGroup.addView(rb);
		}
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		mViewPager = (ViewPager) findViewById(R.id.pager);
	}
	
	private void initListener() {
		mRadioGroup.setOnCheckedChangeListener(this);
		mViewPager.setOnPageChangeListener(new SupplyDemandOnPageChangeListener());
	}
	
	private void initVariable() {
		((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
		mSupplyDemandPagerAdapter = new SupplyDemandPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mSupplyDemandPagerAdapter);
		mViewPager.setCurrentItem(0);
	}
	
	private class SupplyDemandOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		@Override
		public void onPageSelected(int position) {
			if (mRadioButton != null) {
				mRadioButton.setChecked(false);
				mRadioButton.setTextColor(getResources().getColor(R.color.category_default_color));
			}
			
			// Keeps the strip in step when the user swipes instead of tapping.
			RadioButton radio = (RadioButton) mRadioGroup.getChildAt(position);
			radio.setChecked(true);
			radio.setTextColor(getResources().getColor(R.color.category_checked_color));
			mRadioButton = radio;
			
			// 滚动到选中的分类
			scrollCategory(position);
		}
	}
	
	private class SupplyDemandPagerAdapter extends FragmentStatePagerAdapter {
		public SupplyDemandPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public int getItemPosition(Object object) {  
            // POSITION_NONE makes notifyDataSetChanged discard every page and call getItem again,
            // which is how a supply/demand toggle reaches pages that already exist.
            return POSITION_NONE;  
        }
		@Override
		public Fragment getItem(int position) {
			return new SupplyDemandFragment(mType, mCategoryList.get(position).getCode());
		}

		@Override
		public int getCount() {
			return mPageCount;
		}
	}
	
	/**
	 * The offset is the sum of the widths of the buttons before position. With widths 120 and 80
	 * and position 2, it scrolls to 200, so the selected button sits at the left edge.
	 */
	private void scrollCategory(int position) {
		// 滚动到选中的分类
		int offset = 0;
		for (int i = 0; i < position; i++) {
			offset += mRadioGroup.getChildAt(i).getWidth();
		}
		mHorizontalScrollView.smoothScrollTo(offset, 0);
	}
}
