/*
 * Shows the signed-in user's header and a menu of personal sections. Most taps go to the matching
 * screen, or to the login screen when no user is stored. Login state is the User row that
 * updateUserInfo reads from the local LitePal database into mUser. That happens when the activity
 * is created, after logout, and whenever the user-info-changed broadcast arrives. The receiver is
 * registered in onActivityCreated and unregistered in onDestroy. Logout closes the IM client,
 * overwrites the saved token and deletes the stored User and Resume rows.
 */
package com.lz.frame.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.lz.frame.activity.AboutUsActivity;
import com.lz.frame.activity.LianxirenActivity;
import com.lz.frame.activity.LoginActivity;
import com.lz.frame.activity.MyRecruitActivity;
import com.lz.frame.activity.MySupplyDemandActivity;
import com.lz.frame.activity.SettingsActivity;
import com.lz.frame.activity.UserInfoActivity;
import com.lz.frame.activity.WodeErshouActivity;
import com.lz.frame.activity.WodeFangyuanActivity;
import com.lz.frame.activity.WodeMojuActivity;
import com.lz.frame.activity.WodeTieziActivity;
import com.lz.frame.activity.WodeWaifaActivity;
import com.lz.frame.activity.WodeWentiActivity;
import com.lz.frame.model.Resume;
import com.lz.frame.model.User;
import com.lz.frame.moqie.R;
import com.lz.frame.util.ActionName;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.widget.circleimage.CircleImageView;

import org.litepal.crud.DataSupport;

/*
 * 我的Fragment
 */
public class WodeFragment extends BaseFragment implements OnClickListener
{
	private CircleImageView			mIcon;						// 头像
	private TextView				mPhone;						// 手机号/登录
	private ImageView				mLogout;					// 注销
	/**
	 * Cached first stored User, where null means not signed in; it changes only through
	 * updateUserInfo, so login checks reflect the last refresh, not the database at tap time.
	 */
	private User					mUser;						// 用户信息
	private UserInfoChangedReceiver	mReceiver;					// 用户信息发生改变广播
	
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_wode, null);
		mIcon = (CircleImageView)view.findViewById(R.id.icon);
		// The same TextView shows the nickname or mobile when signed in and the login prompt
		// otherwise; it shares one click case with the avatar.
		mPhone = (TextView)view.findViewById(R.id.login);
		mLogout = (ImageView)view.findViewById(R.id.logout);
		
		// 用户信息
		mIcon.setOnClickListener(this);
		mPhone.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		
		// 联系人
		view.findViewById(R.id.layout_haoyou).setOnClickListener(this);
		// 供求
		view.findViewById(R.id.layout_gongqiu).setOnClickListener(this);
		// 招聘
		view.findViewById(R.id.layout_chaoping).setOnClickListener(this);
		// 模具
		view.findViewById(R.id.layout_moju).setOnClickListener(this);
		// 帖子
		view.findViewById(R.id.layout_tiezi).setOnClickListener(this);
		// 问题
		view.findViewById(R.id.layout_wenti).setOnClickListener(this);
		// 房源
		view.findViewById(R.id.layout_fangyuan).setOnClickListener(this);
		// 转让
		view.findViewById(R.id.layout_zhuanrang).setOnClickListener(this);
		// 外发
		view.findViewById(R.id.layout_waifa).setOnClickListener(this);
		// 设置
		view.findViewById(R.id.layout_setting).setOnClickListener(this);
		// 关于我们
		view.findViewById(R.id.layout_about).setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// The header is filled from the database before registering, so it is current even if no
		// broadcast ever arrives.
		updateUserInfo();
		
		// 注册用户信息发生改变的广播
		mReceiver = new UserInfoChangedReceiver();
		// Registered on the hosting activity; onDestroy unregisters this same receiver, so the two
		// calls must stay paired.
		getActivity().registerReceiver(mReceiver, new IntentFilter(ActionName.ACTION_USER_INFO_CHANGED));
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		getActivity().unregisterReceiver(mReceiver);
	}
	
	@Override
	public void onClick(View v)
	{
		// Each personal section checks isUserLoaded and falls back to the login screen; settings
		// and about open without that check.
		switch (v.getId())
		{
			case R.id.layout_haoyou:
				// 好友列表
				if (isUserLoaded())
				{
					startActivity(new Intent(getActivity(), LianxirenActivity.class));
				}
				else
				{
					startLoginActivity();
				}
				break;
			case R.id.layout_gongqiu:
				// 我的供求
				if (isUserLoaded())
				{
					Intent intent = new Intent(getActivity(), MySupplyDemandActivity.class);
					// The supply/demand, recruitment and profile screens receive the cached User
					// under the key user; the other sections get no extras.
					intent.putExtra("user", mUser);
					startActivity(intent);
				}
				else
				{
					startLoginActivity();
				}
				break;
			case R.id.layout_moju:
				// 我的模具
				if (isUserLoaded())
				{
					Intent intent = new Intent(getActivity(), WodeMojuActivity.class);
					startActivity(intent);
				}
				else
				{
					startLoginActivity();
				}
				break;
			case R.id.layout_chaoping:
				// 我的招聘
				if (isUserLoaded())
				{
					Intent intent = new Intent(getActivity(), MyRecruitActivity.class);
					intent.putExtra("user", mUser);
					startActivity(intent);
				}
				else
				{
					startLoginActivity();
				}
				break;
			case R.id.layout_tiezi:
				// 我的帖子
				if (isUserLoaded())
				{
					Intent intent = new Intent(getActivity(), WodeTieziActivity.class);
					startActivity(intent);
				}
				else
				{
					startLoginActivity();
				}
				break;
			case R.id.layout_wenti:
				// 我的问题
				if (isUserLoaded())
				{
					Intent intent = new Intent(getActivity(), WodeWentiActivity.class);
					startActivity(intent);
				}
				else
				{
					startLoginActivity();
				}
				break;
			case R.id.layout_fangyuan:
				// 我的房源
				if (isUserLoaded())
				{
					Intent intent = new Intent(getActivity(), WodeFangyuanActivity.class);
					startActivity(intent);
				}
				else
				{
					startLoginActivity();
				}
				break;
			case R.id.layout_zhuanrang:
				// 我的转让
				if (isUserLoaded())
				{
					Intent intent = new Intent(getActivity(), WodeErshouActivity.class);
					startActivity(intent);
				}
				else
				{
					startLoginActivity();
				}
				break;
			case R.id.layout_waifa:
				// 我的外发
				if (isUserLoaded())
				{
					Intent intent = new Intent(getActivity(), WodeWaifaActivity.class);
					startActivity(intent);
				}
				else
				{
					startLoginActivity();
				}
				break;
			case R.id.layout_setting:
				// 设置
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				break;
			case R.id.layout_about:
				// 关于我们
				startActivity(new Intent(getActivity(), AboutUsActivity.class));
				break;
			// Tapping the name text or the avatar leads to the same place.
			case R.id.login:
			case R.id.icon:
				// 个人信息界面
				if (isUserLoaded())
				{
					Intent intent = new Intent(getActivity(), UserInfoActivity.class);
					intent.putExtra("user", mUser);
					startActivity(intent);
				}
				else
				{
					startLoginActivity();
				}
				break;
			case R.id.logout:
				// 关闭即时通讯
				if (mUser != null)
				{
					// The IM client is looked up by the user's mobile number, so this has to run
					// before the User rows are deleted below.
					AVIMClient client = AVIMClient.getInstance(mUser.getMobile());
					// The callback ignores the result, so the local sign-out below goes ahead
					// whether or not closing succeeds.
					client.close(new AVIMClientCallback()
					{
						
						@Override
						public void done(AVIMClient closedClient, AVIMException exception)
						{
						}
					});
				}
				// 注销
				HttpUtil.saveToken("");
				// Deleting the rows is what signs out: updateUserInfo then finds no User, sets
				// mUser to null and switches the header to the login prompt.
				DataSupport.deleteAll(User.class);
				DataSupport.deleteAll(Resume.class);
				// 更新用户信息
				updateUserInfo();
				break;
		}
	}
	
	/**
	 * 更新用户信息
	 */
	private void updateUserInfo()
	{
		// A null result makes every gated menu item send the user to login until a User row is
		// stored again.
		mUser = DataSupport.findFirst(User.class);
		if (mUser == null)
		{
			mPhone.setText("点击登录");
			mLogout.setVisibility(View.GONE);
			mIcon.setImageResource(R.drawable.icon_head_default);
		}
		else
		{
			String nickName = mUser.getUnick();
			// The nickname takes priority; an empty or null nickname falls back to the mobile
			// number.
			if (TextUtils.isEmpty(nickName))
			{
				mPhone.setText(mUser.getMobile());
			}
			else
			{
				mPhone.setText(nickName);
			}
			String url = mUser.getPhotoUrl();
			// With no photo URL the icon image is not reloaded.
			if (!TextUtils.isEmpty(url))
			{
				// The stored URL goes through HttpUtil.getImageUrl before the shared image loader
				// puts it into the round icon.
				mImageLoader.displayImage(HttpUtil.getImageUrl(url), mIcon);
			}
			mLogout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 判断是否已经登录<br>
	 * 1.判断从数据库中读取的用户信息是否存在
	 */
	private boolean isUserLoaded()
	{
		// True exactly when mUser is non-null; the database is not queried again here.
		if (mUser != null)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * 启动登录界面
	 */
	private void startLoginActivity()
	{
		startActivity(new Intent(getActivity(), LoginActivity.class));
	}
	
	/**
	 * 更新用户信息的广播接收者
	 */
	private class UserInfoChangedReceiver extends BroadcastReceiver
	{
		
		/**
		 * Any broadcast matching ACTION_USER_INFO_CHANGED rereads the stored User and redraws the
		 * header; the intent's contents are not used.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			updateUserInfo();
		}
	}
}
