/*
 * Lists a company's products or its job postings under a single section header that works as a
 * two-tab switch. The field mType selects which list the counts, items, view types, row binding
 * and tab colors all use. A tap on either tab sets mType and calls notifyDataSetChanged, so the
 * header and rows are rebuilt for the other list. Product rows load an image through a shared
 * ImageLoader. Job rows show title, company, salary and date, and a tap on one opens
 * ZhiweiDetailActivity with that posting's id.
 */
package com.lz.frame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.frame.activity.ZhiweiDetailActivity;
import com.lz.frame.model.Product;
import com.lz.frame.model.Recruit;
import com.lz.frame.moqie.R;
import com.lz.frame.util.Utils;
import com.lz.frame.widget.pinnedheaderview.SectionedBaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChangshangDetailAdapter extends SectionedBaseAdapter {

	private Context mContext;
	/**
	 * Only the values 0 and 1 are set, by doActionOne and doActionTwo. Each change must be
	 * followed by notifyDataSetChanged, or rows stay bound to the old list.
	 */
	private int mType = 0;// 0：产品列表；1：职位
	private List<Product> mProductList;
	private List<Recruit> mRecruitList;
	// 图片工具类
	private ImageLoader mImageLoader;
	// 选项配置
	private DisplayImageOptions mOptions;

	public ChangshangDetailAdapter(Context context,
			List<Product> productList, List<Recruit> recruitList) {
		this.mContext = context;
		this.mProductList = productList;
		this.mRecruitList = recruitList;
		// The shared ImageLoader instance is used with options that cache in memory and on disk
		// and clear a recycled view's image before loading. RGB_565 stores 2 bytes per pixel
		// instead of the 4 used by ARGB_8888.
		mImageLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public Object getItem(int section, int position) {
		// The item comes from whichever list mType selects. If that list is null, the position
		// itself is returned.
		if (mType == 0) {
			return mProductList == null ? position : mProductList
					.get(position);
		} else {
			return mRecruitList == null ? position : mRecruitList
					.get(position);
		}
	}

	@Override
	public long getItemId(int section, int position) {
		return position;
	}

	@Override
	public int getSectionCount() {
		// There is always exactly one section, and its header carries the tab switch.
		return 1;
	}

	@Override
	public int getCountForSection(int section) {
		if (mType == 0) {
			return mProductList == null ? 0 : mProductList.size();
		} else {
			return mRecruitList == null ? 0 : mRecruitList.size();
		}
	}

	@Override
	public int getItemViewType(int section, int position) {
		// Product rows and job rows have their own view types, so a recycled row always fits mType.
		return mType;
	}

	@Override
	public int getItemViewTypeCount() {
		// Two view types match the two mType values 0 and 1, and the list expects every type to
		// fall in 0 to count - 1.
		return 2;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getItemView(final int section, final int position, View convertView,
			ViewGroup parent) {
		ProductViewHolder productHolder = null;
		RecruitViewHolder recruitHolder = null;

		if (convertView == null) {
			// A new row uses the layout for the current mode: moqie_news_item for products and
			// recruit_item for jobs.
			if (mType == 0) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.moqie_news_item, null);
				productHolder = new ProductViewHolder();
				productHolder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
				productHolder.mName = (TextView) convertView.findViewById(R.id.title);
				productHolder.mSummary = (TextView) convertView
						.findViewById(R.id.summary);
				convertView.setTag(productHolder);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.recruit_item, null);
				recruitHolder = new RecruitViewHolder();
				recruitHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
				recruitHolder.mCompany = (TextView) convertView
						.findViewById(R.id.company);
				recruitHolder.mPrice = (TextView) convertView
						.findViewById(R.id.price);
				recruitHolder.mTime = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(recruitHolder);
			}
		} else {
			// The tag's class decides which holder is filled, and the other stays null. The
			// binding below uses the holder for mType, so it depends on the recycled view matching
			// the current type.
			Object obj = convertView.getTag();
			if (obj instanceof ProductViewHolder) {
				productHolder = (ProductViewHolder) obj;
			} else {
				recruitHolder = (RecruitViewHolder) obj;
			}
		}

		if (mType == 0) {
			Product product = mProductList.get(position);
			productHolder.mIcon.setVisibility(View.VISIBLE);
			productHolder.mName.setText(product.getName());
			productHolder.mSummary.setText(product.getDetail());
			Utils.showOnePicture(product.getImgUrl(), productHolder.mIcon, mImageLoader,
					mOptions);
		} else {
			Recruit recruit = mRecruitList.get(position);
			// The title is built as name followed by the job name in parentheses, for example
			// "A(B)".
			recruitHolder.mTitle.setText(recruit.getName() + "("
					+ recruit.getJobName() + ")");
			recruitHolder.mCompany.setText(recruit.getCompanyName());
			recruitHolder.mPrice.setText(recruit.getSalaryDesc());
			// The update time is reformatted by Utils into a date with the pattern yyyy-MM-dd.
			recruitHolder.mTime.setText(Utils
					.formatStringDate(recruit.getUpdateTime(), "yyyy-MM-dd"));
		}
		// The listener is set again on each bind and captures this row's position. mType is
		// checked at tap time, so only rows tapped in job mode open the detail screen, using the
		// recruit id at that position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mType != 0) {
					Intent intent = new Intent(mContext, ZhiweiDetailActivity.class);
					intent.putExtra("id", mRecruitList.get(position).getRecruitId());
					mContext.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		HeaderViewHolder holder;

		if (convertView == null) {
			// Header views are cached in a holder like the rows, so a recycled header skips the
			// lookups.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.changshang_detail_section, null);
			holder = new HeaderViewHolder();
			holder.mChanpin = (TextView) convertView
					.findViewById(R.id.chanpin_list);
			holder.mChaopin = (TextView) convertView
					.findViewById(R.id.chaopin_list);
			holder.mChanpinLine = convertView.findViewById(R.id.chanpin_line);
			holder.mChaopinLine = convertView.findViewById(R.id.chaopin_line);
			holder.mChanpinLayout = (RelativeLayout) convertView
					.findViewById(R.id.chanpin_layout);
			holder.mChaopinLayout = (RelativeLayout) convertView
					.findViewById(R.id.chaopin_layout);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// The active tab gets the theme color and a visible underline. The other tab gets the line
		// color and its underline is removed.
		if (mType == 0) {
			holder.mChanpin.setTextColor(mContext.getResources().getColor(
					R.color.common_theme));
			holder.mChanpinLine.setVisibility(View.VISIBLE);
			holder.mChaopin.setTextColor(mContext.getResources().getColor(
					R.color.common_line));
			holder.mChaopinLine.setVisibility(View.GONE);
		} else {
			holder.mChanpin.setTextColor(mContext.getResources().getColor(
					R.color.common_line));
			holder.mChanpinLine.setVisibility(View.GONE);
			holder.mChaopin.setTextColor(mContext.getResources().getColor(
					R.color.common_theme));
			holder.mChaopinLine.setVisibility(View.VISIBLE);
		}
		// The tab listeners are set again on every header bind. Each tap changes mode and
		// refreshes, even when that tab is already active.
		holder.mChanpinLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doActionOne();
			}
		});
		holder.mChaopinLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doActionTwo();
			}
		});

		return convertView;
	}

	/**
	 * Switches to the product list. notifyDataSetChanged makes the list re-query counts and view
	 * types and redraw the header colors.
	 */
	public void doActionOne() {
		mType = 0;
		notifyDataSetChanged();
	}

	/**
	 * Switches to the job list and refreshes in the same way as doActionOne.
	 */
	public void doActionTwo() {
		mType = 1;
		notifyDataSetChanged();
	}

	/**
	 * Row views for product mode.
	 */
	private static class ProductViewHolder {
		public ImageView mIcon;
		public TextView mName;
		public TextView mSummary;
	}

	/**
	 * Row views for job mode.
	 */
	private static class RecruitViewHolder {
		public TextView mTitle;
		public TextView mCompany;
		public TextView mPrice;
		public TextView mTime;
	}

	/**
	 * Header views: the two tab labels, their clickable layouts and their underlines.
	 */
	private static class HeaderViewHolder {
		public TextView mChanpin;
		public TextView mChaopin;
		public RelativeLayout mChanpinLayout;
		public RelativeLayout mChaopinLayout;
		public View mChanpinLine;
		public View mChaopinLine;
	}
}
