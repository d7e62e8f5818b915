/*
 * Builds chat rows for a list of messages. Messages whose phone number equals the stored user's
 * mobile use one row layout and all others use a second. The avatar comes from the user's photo or
 * the sender's avatar, with a default drawable when that value is empty. A message of type 0 is
 * shown as text with emoji turned into spans. Any other type is shown as an image in a box sized
 * by its orientation.
 */
package com.lz.frame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.frame.face.EmojiParser;
import com.lz.frame.face.ParseEmojiMsgUtil;
import com.lz.frame.model.TongxunMessage;
import com.lz.frame.model.User;
import com.lz.frame.moqie.R;
import com.lz.frame.util.HttpUtil;

import java.util.List;

import org.litepal.crud.DataSupport;

public class ChatAdapter extends SuperAdapter {

	/**
	 * Pixel sizes of the image box, one for its short side and one for its long side.
	 */
	private static final int SHORT_SIDE = 200;
	private static final int LONG_SIDE = 300;
	
	private Context mContext;
	private List<TongxunMessage> mMessageList;
	private User mUser;

	public ChatAdapter(Context context, List<TongxunMessage> messageList) {
		this.mContext = context;
		this.mMessageList = messageList;
		// The first stored User row is read once here. getView calls getMobile on it, so a user
		// row must exist before any row is drawn.
		mUser = DataSupport.findFirst(User.class);
	}

	@Override
	public int getCount() {
		return mMessageList == null ? 0 : mMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessageList == null ? position : mMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is not reused: every call inflates a new row. A view built for one sender
		// layout is therefore never shown for a message of the other side.
		TongxunMessage message = mMessageList.get(position);
		View view;

		// Matching the message's phone number with the user's mobile marks the message as the
		// user's own, which selects chat_item_2.
		if (mUser.getMobile().equals(message.getPhoneNumber())) {
			view = LayoutInflater.from(mContext).inflate(R.layout.chat_item_2, null);
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.chat_item_1, null);
		}
		ViewHolder holder = new ViewHolder();
		holder.mIcon = (ImageView) view.findViewById(R.id.icon);
		holder.mImage = (ImageView) view.findViewById(R.id.image);
		holder.mImageLayout = (LinearLayout) view.findViewById(R.id.layout_image);
		holder.mContent = (TextView) view.findViewById(R.id.content);

		if (mUser.getMobile().equals(message.getPhoneNumber())) {
			if(TextUtils.isEmpty(mUser.getPhotoUrl())) {
				holder.mIcon.setImageResource(R.drawable.icon_head_default);
			} else {
				// The stored photo path goes through HttpUtil.getImageUrl before loading, and
				// mImageLoader comes from SuperAdapter.
				mImageLoader.displayImage(HttpUtil.getImageUrl(mUser.getPhotoUrl()), holder.mIcon);
			}
		} else {
			if(TextUtils.isEmpty(message.getAvatar())) {
				holder.mIcon.setImageResource(R.drawable.icon_head_default);
			} else {
				mImageLoader.displayImage(HttpUtil.getImageUrl(message.getAvatar()), holder.mIcon);
			}
		}
		// Type 0 is text. Every other value takes the image branch.
		if (message.getMessageType() == 0) {
			holder.mContent.setVisibility(View.VISIBLE);
			holder.mImageLayout.setVisibility(View.GONE);

			// EmojiParser first converts the message text, and ParseEmojiMsgUtil then builds the
			// spannable string the text view displays.
			String unicode = EmojiParser.getInstance(mContext).parseEmoji(message.getMessage());
			SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(mContext, unicode);
			holder.mContent.setText(spannableString);
		} else {
			holder.mContent.setVisibility(View.GONE);
			holder.mImageLayout.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.mImage.getLayoutParams();
			// If the image view has no layout params, nothing is resized or loaded for this
			// message.
			if(lp != null) {
				// Only the ratio of the sides is compared. 640x480 gives a 300x200 box, 480x480
				// gives 300x300, and 480x640 gives 200x300.
				if (message.getImageWidth() > message.getImageHeight()) {
					lp.width = LONG_SIDE;
					lp.height = SHORT_SIDE;
				} else if(message.getImageWidth() == message.getImageHeight()){
					lp.width = LONG_SIDE;
					lp.height = LONG_SIDE;
				} else {
					lp.width = SHORT_SIDE;
					lp.height = LONG_SIDE;
				}
				holder.mImage.setLayoutParams(lp);
				// The message's image URL is passed to the loader as it is, without
				// HttpUtil.getImageUrl.
				mImageLoader.displayImage(message.getImageUrl(), holder.mImage);
			}
		}
		return view;
	}

	private static class ViewHolder {
		
		public ImageView mIcon;
		public TextView mContent;
		public ImageView mImage;
		public LinearLayout mImageLayout;
	}

}
