/*
 * Binds conversations to chat list rows, showing for each row the other party's nickname and
 * avatar relative to the user passed to the constructor. The last message is run through the two
 * emoji helpers into styled text. An unread marker shows when the conversation has unread
 * messages. Rows reuse a ViewHolder kept in the view's tag.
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
import android.widget.TextView;

import com.lz.frame.face.EmojiParser;
import com.lz.frame.face.ParseEmojiMsgUtil;
import com.lz.frame.model.Conversation;
import com.lz.frame.model.User;
import com.lz.frame.moqie.R;
import com.lz.frame.util.HttpUtil;

import java.util.List;

/**
 * 即时通讯适配器
 */
public class JishiTongxunAdapter extends SuperAdapter {
	private Context mContext;
	private List<Conversation> mConversationList;
	private User mUser;

	public JishiTongxunAdapter(Context context, List<Conversation> conversations, User user) {
		this.mContext = context;
		this.mConversationList = conversations;
		this.mUser = user;
	}

	@Override
	public int getCount() {
		return mConversationList == null ? 0 : mConversationList.size();
	}

	@Override
	public Object getItem(int position) {
		return mConversationList == null ? position : mConversationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.jishi_tongxun_item, null);
			ViewHolder holder = new ViewHolder();
			holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.mNewChatMessage = (ImageView) convertView.findViewById(R.id.new_cycle);
			holder.mName = (TextView) convertView.findViewById(R.id.name);
			holder.mSummary = (TextView) convertView.findViewById(R.id.summary);
			convertView.setTag(holder);
		}

		Conversation conversation = mConversationList.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// If the user's mobile equals the sender number, the user started the conversation, so the
		// recipient's name and avatar are shown; otherwise the sender's are. mUser and its mobile
		// must be non-null, since equals is called on the mobile.
		if (mUser.getMobile().equals(conversation.getFromNumber())) {
			holder.mName.setText(conversation.getToNickName());
			if (TextUtils.isEmpty(conversation.getToAvatar())) {
				// An empty or null avatar falls back to the default head image; setting an image
				// in every branch also replaces whatever image a recycled row held.
				holder.mIcon.setImageResource(R.drawable.icon_head_default);
			} else {
				// The stored avatar value becomes a full URL through HttpUtil and is loaded
				// through the inherited image loader.
				String url = HttpUtil.getImageUrl(conversation.getToAvatar());
				mImageLoader.displayImage(url, holder.mIcon);
			}
		} else {
			holder.mName.setText(conversation.getFromNickName());
			if (TextUtils.isEmpty(conversation.getFromAvatar())) {
				holder.mIcon.setImageResource(R.drawable.icon_head_default);
			} else {
				String url = HttpUtil.getImageUrl(conversation.getFromAvatar());
				mImageLoader.displayImage(url, holder.mIcon);
			}
		}

		// The text takes two passes: EmojiParser rewrites the raw last message, then
		// ParseEmojiMsgUtil builds the spannable that is shown as the summary.
		String text = EmojiParser.getInstance(mContext).parseEmoji(conversation.getLastMessage());
		SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(mContext, text);
		holder.mSummary.setText(spannableString);

		// 有消息未读则显示圆圈
		int unreadCount = conversation.getNotReadCount();
		// A count of 3 shows the marker, while 0 or less hides it with GONE so it takes no space;
		// both outcomes are set, so a recycled row is always reset.
		holder.mNewChatMessage.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);

		return convertView;
	}

	private static class ViewHolder {
		public ImageView mIcon;
		public ImageView mNewChatMessage;
		public TextView mName;
		public TextView mSummary;
	}

}
