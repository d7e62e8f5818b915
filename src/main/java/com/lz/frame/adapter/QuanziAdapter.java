/*
 * Binds friend-circle posts to rows with avatar, name, relative time, text, up to three pictures
 * and an inline list of comments. Each row is inflated once and reused through a ViewHolder in the
 * view's tag, so each bind resets the picture slots and the comment block. The comment block is
 * emptied and rebuilt from comment_item views, and its visibility and that of its divider are set
 * again. A tap on the comment icon passes the row's post to the listener given to
 * setOnCommentClickListener, if one is set.
 */
package com.lz.frame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.frame.model.Comment;
import com.lz.frame.model.Cycle;
import com.lz.frame.moqie.R;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈适配器
 */
public class QuanziAdapter extends SuperAdapter {
	private Context mContext;
	/**
	 * This listener is optional; taps on the comment icon are ignored while it is null.
	 */
	private OnCommentClickListener mListener;
	private List<Cycle> mCycleList;
	
	public QuanziAdapter(Context context, List<Cycle> cycles){
		this.mContext = context;
		this.mCycleList = cycles;
	}
	
	@Override
	public int getCount() {
		return mCycleList == null ? 0 : mCycleList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCycleList == null ? position : mCycleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.quanzi_item, null);
			holder = new ViewHolder();
			holder.mCommentSplitLine = convertView.findViewById(R.id.comment_split_line);
			holder.mName = (TextView) convertView.findViewById(R.id.name);
			holder.mTime = (TextView) convertView.findViewById(R.id.time);
			holder.mContent = (TextView) convertView.findViewById(R.id.content);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.mImage1 = (ImageView) convertView.findViewById(R.id.image_1);
			holder.mImage2 = (ImageView) convertView.findViewById(R.id.image_2);
			holder.mImage3 = (ImageView) convertView.findViewById(R.id.image_3);
			holder.mComment = (ImageView) convertView.findViewById(R.id.comment);
			holder.mImageLayout = (LinearLayout) convertView.findViewById(R.id.layout_images);
			holder.mCommentLayout = (LinearLayout) convertView.findViewById(R.id.layout_comments);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Declared final so the click listener created below can capture the post at this
		// position.
		final Cycle cycle = mCycleList.get(position);
		holder.mTime.setText(Utils.getRelativeDate(cycle.getCreateTime()));
		holder.mContent.setText(cycle.getContent());
		// A new listener is set on every bind and replaces the one from the row's previous post,
		// so a tap always reports the post currently shown.
		holder.mComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so one set after binding still receives taps.
				if(mListener != null) {
					mListener.onCommentClick(cycle);
				}
			}
		});
		
		// 显示头像
		String url = HttpUtil.getImageUrl(cycle.getPhotoUrl());
		// The stored photo value becomes a full URL through HttpUtil before it is loaded into the
		// avatar.
		mImageLoader.displayImage(url, holder.mIcon);
		
		// The company name is used when present; a post with an empty or null company shows the
		// user's nickname instead.
		if (!TextUtils.isEmpty(cycle.getCompanyName())) {
			holder.mName.setText(cycle.getCompanyName());
		} else {
			holder.mName.setText(cycle.getUserNick());
		}
		
		// 图片是否显示
		if (TextUtils.isEmpty(cycle.getImgUrl())) {
			// An empty or null picture field hides the whole picture strip.
			holder.mImageLayout.setVisibility(View.GONE);
		} else {
			holder.mImageLayout.setVisibility(View.VISIBLE);
			// 显示图片
			String[] images = cycle.getImgUrl().split(",");
			// The image field is a comma-separated list. One or two entries fill the first slots,
			// and three or more show only the first three. For example, "a,b,c,d" splits into four
			// entries and only a, b and c are loaded. split drops trailing empty entries, so "a,"
			// counts as one image. Slots 2 and 3 are cleared first, so a recycled row keeps no
			// pictures of its previous item.
			mImageLoader.displayImage(null, holder.mImage2);
			mImageLoader.displayImage(null, holder.mImage3);
			holder.mImage2.setBackgroundResource(0);
			holder.mImage3.setBackgroundResource(0);
			// A count of one loads only slot 1; slot 1 gets a black background whenever the post
			// has any picture.
			if(images.length == 1){
				holder.mImage1.setBackgroundResource(R.color.black);
				url = HttpUtil.getImageUrl(images[0]);
				mImageLoader.displayImage(url, holder.mImage1);
			} else if(images.length == 2){
				holder.mImage1.setBackgroundResource(R.color.black);
				holder.mImage2.setBackgroundResource(R.color.black);
				url = HttpUtil.getImageUrl(images[0]);
				mImageLoader.displayImage(url, holder.mImage1);
				url = HttpUtil.getImageUrl(images[1]);
				mImageLoader.displayImage(url, holder.mImage2);
			} else {
				// 三张及三张以上显示三张图片
				holder.mImage1.setBackgroundResource(R.color.black);
				holder.mImage2.setBackgroundResource(R.color.black);
				holder.mImage3.setBackgroundResource(R.color.black);
				url = HttpUtil.getImageUrl(images[0]);
				mImageLoader.displayImage(url, holder.mImage1);
				url = HttpUtil.getImageUrl(images[1]);
				mImageLoader.displayImage(url, holder.mImage2);
				url = HttpUtil.getImageUrl(images[2]);
				mImageLoader.displayImage(url, holder.mImage3);
			}
		}

		// 是否显示评论
		holder.mCommentLayout.removeAllViews();
		// The comment block was emptied just above, so views from the row's previous post never
		// remain; each comment then adds one newly inflated comment_item view.
		ArrayList<Comment> comments = cycle.getComments();
		// A null or empty comment list hides both the block and its divider line.
		if (comments != null && comments.size() > 0) {
			holder.mCommentLayout.setVisibility(View.VISIBLE);
			holder.mCommentSplitLine.setVisibility(View.VISIBLE);
			for (Comment comment : comments) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.comment_item, null);
				TextView name = (TextView) view.findViewById(R.id.name);
				TextView content = (TextView) view.findViewById(R.id.content);
				
				// 显示评论
				name.setText(comment.getUserNick() + ":");
				content.setText(comment.getContent());
				// Each comment shows as the nickname followed by a colon and then its content, so
				// nickname "user" and content "ok" give "user:" and "ok".
				holder.mCommentLayout.addView(view);
			}
		} else {
			holder.mCommentLayout.setVisibility(View.GONE);
			holder.mCommentSplitLine.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * 设置评论点击监听器
	 */
	public void setOnCommentClickListener(OnCommentClickListener l){
		// Replaces any earlier listener; passing null stops taps from being reported.
		mListener = l;
	}
	
	/**
	 * 评论点击监听器
	 */
	public interface OnCommentClickListener{
		/**
		 * Receives the post whose comment icon was tapped.
		 */
		public void onCommentClick(Cycle cycle);
	}
	
	private static class ViewHolder {
		public TextView mName;
		public TextView mTime;
		public TextView mContent;
		public ImageView mIcon;
		public ImageView mImage1;
		public ImageView mImage2;
		public ImageView mImage3;
		public ImageView mComment;
		public LinearLayout mImageLayout;
		public LinearLayout mCommentLayout;
		public View mCommentSplitLine;
	}
	
}
