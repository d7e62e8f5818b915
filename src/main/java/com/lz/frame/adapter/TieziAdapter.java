/*
 * Renders the posts of a thread. Each row shows the author, date, floor label, text and avatar, up
 * to three attached pictures, and the comments under the post. A row's ViewHolder is created once
 * at inflation and then read back from the tag. Each bind resets the picture slots, the layout
 * visibility and the comment views, so a recycled row does not show the previous post's content. A
 * reply icon forwards taps to the OnCommentClickListener registered through
 * setOnCommentClickListener, passing the Posts bound to that row.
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

import com.lz.frame.model.Posts;
import com.lz.frame.model.PostsComment;
import com.lz.frame.moqie.R;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子列表条目适配器
 * 
 */

public class TieziAdapter extends SuperAdapter {

	private Context mContext;
	private List<Posts> mPostsList;
	
	public TieziAdapter(Context context, List<Posts> posts) {
		this.mContext = context;
		this.mPostsList = posts;
	}

	@Override
	public int getCount() {
		return mPostsList == null ? 0 : mPostsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPostsList == null ? position : mPostsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tiezi_item, null);
			holder = new ViewHolder();
			holder.mCommentSplitLine = convertView.findViewById(R.id.comment_split_line);
			holder.mName = (TextView) convertView.findViewById(R.id.name);
			holder.mTime = (TextView) convertView.findViewById(R.id.time);
			holder.mLouceng = (TextView) convertView.findViewById(R.id.louceng);
			holder.mContent = (TextView) convertView.findViewById(R.id.content);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.mImage1 = (ImageView) convertView.findViewById(R.id.image_1);
			holder.mImage2 = (ImageView) convertView.findViewById(R.id.image_2);
			holder.mImage3 = (ImageView) convertView.findViewById(R.id.image_3);
			holder.mComment = (ImageView) convertView.findViewById(R.id.comment);
			holder.mImageLayout = (LinearLayout) convertView.findViewById(R.id.layout_images);
			holder.mCommentLayout = (LinearLayout) convertView.findViewById(R.id.layout_comments);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Posts posts = mPostsList.get(position);
		// The floor number is the position plus two, so the row at position 0 reads 第2楼 and the
		// row at position 4 reads 第6楼.
		holder.mLouceng.setText("第" + (position + 2) + "楼");
		holder.mTime.setText(Utils.formatStringDate(posts.getCreateTime(), "MM-dd"));
		holder.mContent.setText(posts.getContent());
		// A new listener is attached on every bind so that it captures this row's post. mListener
		// is read when the tap happens, so a listener registered after binding still receives it,
		// and nothing happens while none is set.
		holder.mComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 回复
				if (mListener != null) {
					mListener.onCommentClick(posts);
				}
			}
		});
		mImageLoader.displayImage(HttpUtil.getImageUrl(posts.getPhotoUrl()), holder.mIcon);
		// The company name is shown when present; the user nickname is used only when the company
		// name is null or empty.
		if (!TextUtils.isEmpty(posts.getCompanyName())) {
			holder.mName.setText(posts.getCompanyName());
		}else {
			holder.mName.setText(posts.getUserNick());
		}
		
		if (TextUtils.isEmpty(posts.getImgUrl())) {
			holder.mImageLayout.setVisibility(View.GONE);
		}else {
			holder.mImageLayout.setVisibility(View.VISIBLE);
			// The image field is a comma-separated list. For "a,b" the split gives two entries,
			// which fill slots 1 and 2 and leave slot 3 blank.
			String images[] = posts.getImgUrl().split(",");
			// Slots 2 and 3 are cleared first, so a recycled row keeps no pictures of its previous post.
			mImageLoader.displayImage(null, holder.mImage2);
			mImageLoader.displayImage(null, holder.mImage3);
			holder.mImage2.setBackgroundResource(0);
			holder.mImage3.setBackgroundResource(0);
			// Only slots that receive an image get the black background. With three or more
			// entries all three slots are filled, and entries past the third are not shown.
			if (images.length == 1) {
				holder.mImage1.setBackgroundResource(R.color.black);
				mImageLoader.displayImage(HttpUtil.getImageUrl(images[0]), holder.mImage1);
			}else if (images.length == 2) {
				holder.mImage1.setBackgroundResource(R.color.black);
				holder.mImage2.setBackgroundResource(R.color.black);
				mImageLoader.displayImage(HttpUtil.getImageUrl(images[0]), holder.mImage1);
				mImageLoader.displayImage(HttpUtil.getImageUrl(images[1]), holder.mImage2);
			}else {
				holder.mImage1.setBackgroundResource(R.color.black);
				holder.mImage2.setBackgroundResource(R.color.black);
				holder.mImage3.setBackgroundResource(R.color.black);
				mImageLoader.displayImage(HttpUtil.getImageUrl(images[0]), holder.mImage1);
				mImageLoader.displayImage(HttpUtil.getImageUrl(images[1]), holder.mImage2);
				mImageLoader.displayImage(HttpUtil.getImageUrl(images[2]), holder.mImage3);
			}
		}
		
		// Comment views from the previous bind are removed first; without this step a recycled row
		// would keep adding comments to the old ones.
		holder.mCommentLayout.removeAllViews();
		ArrayList<PostsComment> postsCommentList = posts.getComments();
		if (postsCommentList == null || postsCommentList.size() <= 0) {
			holder.mCommentLayout.setVisibility(View.GONE);
			holder.mCommentSplitLine.setVisibility(View.GONE);
		}else {
			holder.mCommentLayout.setVisibility(View.VISIBLE);
			holder.mCommentSplitLine.setVisibility(View.VISIBLE);
			// Each comment inflates a fresh comment_item view on every bind; these child views are
			// not recycled.
			for (PostsComment comment : postsCommentList) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.comment_item, null);
				TextView name = (TextView) view.findViewById(R.id.name);
				TextView content = (TextView) view.findViewById(R.id.content);
				// The nickname is followed by a colon, and the comment text goes in its own view.
				name.setText(comment.getUserNick() + ":");
				content.setText(comment.getContent());
				holder.mCommentLayout.addView(view);
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		
		public TextView mName;		// 昵称
		public TextView mContent;	// 内容
		public ImageView mIcon;	    // 头像
		public TextView mTime;		// 时间
		public TextView mLouceng;   // 楼层
		public ImageView mImage1;
		public ImageView mImage2;
		public ImageView mImage3;
		public ImageView mComment;  // 评论
		public View mCommentSplitLine;  // 分隔线
		public LinearLayout mImageLayout;    // 图片
		public LinearLayout mCommentLayout;// 评论列表
		
	}
	
	/**
	 * Replaces any earlier listener; passing null stops taps from being forwarded.
	 */
	public void setOnCommentClickListener(OnCommentClickListener listener) {
		this.mListener = listener;
	}
	
	private OnCommentClickListener mListener;
	
	/**
	 * Callback for the reply icon; it receives the post of the tapped row.
	 */
	public interface OnCommentClickListener{
		
		public void onCommentClick(Posts posts);
		
	}
	
}
