/*
 * The home screen. It shows the stored city and weather and opens the feature screens from a fixed
 * set of buttons. While resumed, it listens for city-changed and weather-changed broadcasts and
 * redraws the title bar from Configs. Picking a city starts CityList for a result. The result
 * saves the city, shows it and queries the weather; a successful reply saves the weather and
 * broadcasts, which refreshes the bar. Screens that need an account first check for a User stored
 * locally with LitePal, and open the login screen if there is none.
 */
package com.lz.frame.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lz.frame.activity.ChangfangzhaozuActivity;
import com.lz.frame.activity.ChangshangHuangyeActivity;
import com.lz.frame.activity.ErshouShichangActivity;
import com.lz.frame.activity.JishiTongxunActivity;
import com.lz.frame.activity.JishuLuntanActivity;
import com.lz.frame.activity.LoginActivity;
import com.lz.frame.activity.MessageActivity;
import com.lz.frame.activity.MojuShichangActivity;
import com.lz.frame.activity.MoqieJiagongActivity;
import com.lz.frame.activity.MoqieNewsActivity;
import com.lz.frame.activity.MyHistoryActivity;
import com.lz.frame.activity.MyResumeActivity;
import com.lz.frame.activity.RencaiZhaopinActivity;
import com.lz.frame.activity.SearchActivity;
import com.lz.frame.activity.SupplyDemandActivity;
import com.lz.frame.city.CityList;
import com.lz.frame.model.User;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.ActionName;
import com.lz.frame.util.Configs;
import com.lz.frame.util.HttpUtil;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/*
 * 首页Fragment
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Request code for CityList, checked in onActivityResult.
	 */
	private static final int REQUEST_CODE_CITY = 0;
	/**
	 * Every id listed must exist in fragment_home, or the loop in onCreateView fails on a null
	 * view. Every id is routed by onClick.
	 */
	private static final int[] CLICK_IDS = { R.id.city, R.id.search, R.id.history, R.id.nav_1, R.id.nav_2,
			R.id.nav_3, R.id.nav_4, R.id.action_1, R.id.action_2, R.id.action_3, R.id.action_4, R.id.action_5,
			R.id.action_6, R.id.action_7, R.id.action_8, R.id.action_9, R.id.action_10, R.id.action_11 };

	private TextView mCity;			// 城市
	private TextView mWeather;		// 天气
	// 定位或天气更新后刷新标题栏
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Guards against a broadcast that arrives after the fragment is detached, when
			// getActivity would be null.
			if (isAdded()) {
				updateCityAndWeather();
			}
		}
	};

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_home, null);
		mCity = (TextView) view.findViewById(R.id.city);
		mWeather = (TextView) view.findViewById(R.id.weather);
		for (int id : CLICK_IDS) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Broadcasts sent while paused are missed, so the stored values are shown again here.
		updateCityAndWeather();
		IntentFilter filter = new IntentFilter(ActionName.ACTION_CITY_CHANGED);
		filter.addAction(ActionName.ACTION_WEATHER_CHANGED);
		// Registered in onResume and unregistered in onPause. These must stay paired, since
		// unregistering a receiver that is not registered throws.
		getActivity().registerReceiver(mReceiver, filter);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Matches the registration in onResume, so the receiver never outlives the visible
		// fragment.
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.city:
			startActivityForResult(new Intent(getActivity(), CityList.class), REQUEST_CODE_CITY);
			break;
		case R.id.search:
			startActivity(new Intent(getActivity(), SearchActivity.class));
			break;
		case R.id.history:
			startActivity(new Intent(getActivity(), MyHistoryActivity.class));
			break;
		case R.id.nav_1:
			// 附近商家
			Intent nearby = new Intent(getActivity(), ChangshangHuangyeActivity.class);
			// The stored latitude and longitude are strings, parsed to doubles for the "lat" and
			// "lon" extras.
			nearby.putExtra("lat", Double.parseDouble(Configs.getLatitude(getActivity())));
			nearby.putExtra("lon", Double.parseDouble(Configs.getLongitude(getActivity())));
			startActivity(nearby);
			break;
		case R.id.nav_2:
			// 即时通讯
			if (checkLogin() != null) {
				startActivity(new Intent(getActivity(), JishiTongxunActivity.class));
			}
			break;
		case R.id.nav_3:
			// 我的消息
			if (checkLogin() != null) {
				startActivity(new Intent(getActivity(), MessageActivity.class));
			}
			break;
		case R.id.nav_4:
			// 我的简历
			User user = checkLogin();
			if (user != null) {
				Intent resume = new Intent(getActivity(), MyResumeActivity.class);
				resume.putExtra("user", user);
				startActivity(resume);
			}
			break;
		case R.id.action_1:
			// 材料供求
			startSupplyDemandActivity(1);
			break;
		case R.id.action_2:
			// 设备供求
			startSupplyDemandActivity(2);
			break;
		case R.id.action_3:
			startActivity(new Intent(getActivity(), RencaiZhaopinActivity.class));
			break;
		case R.id.action_4:
			startActivity(new Intent(getActivity(), ChangshangHuangyeActivity.class));
			break;
		case R.id.action_5:
			startActivity(new Intent(getActivity(), MojuShichangActivity.class));
			break;
		case R.id.action_6:
			startActivity(new Intent(getActivity(), ErshouShichangActivity.class));
			break;
		case R.id.action_7:
			startActivity(new Intent(getActivity(), ChangfangzhaozuActivity.class));
			break;
		case R.id.action_8:
			startActivity(new Intent(getActivity(), MoqieJiagongActivity.class));
			break;
		case R.id.action_9:
			startActivity(new Intent(getActivity(), JishuLuntanActivity.class));
			break;
		case R.id.action_10:
			// 模切资讯
			startNewsActivity(1);
			break;
		case R.id.action_11:
			// 展会资讯
			startNewsActivity(2);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CITY && resultCode == Activity.RESULT_OK) {
			// The city is saved before getWeatherInfo runs, because the query reads the city back
			// from Configs.
			Configs.saveCity(getActivity(), data.getStringExtra("city"));
			mCity.setText(Configs.getCity(getActivity()));
			// The weather is shown later, through the broadcast sent when the reply arrives.
			getWeatherInfo();
		}
	}

	private void updateCityAndWeather()
	{
		mCity.setText(Configs.getCity(getActivity()));
		mWeather.setText(Configs.getWeather(getActivity()));
	}

	/**
	 * 查询当前城市的天气，保存后发出广播
	 */
	private void getWeatherInfo()
	{
		// The application context outlives the fragment, so the callback can still save and
		// broadcast if the fragment is gone.
		final Context context = getActivity().getApplicationContext();
		HttpUtil.queryWeatherInfo(Configs.getCity(context), new ResponseHandler()
		{
			@Override
			public void onResponseSuccess(JSONObject response)
			{
				try {
					String weather = response.getString("obj");
					// An empty reply keeps the previously stored weather and sends no broadcast.
					if (!TextUtils.isEmpty(weather)) {
						Configs.saveWeather(context, weather);
						context.sendBroadcast(new Intent(ActionName.ACTION_WEATHER_CHANGED));
					}
				} catch (Exception e) {
					// A reply with no "obj" field, or any other failure here, is only printed.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 本地存有用户即为已登录；未登录时打开登录界面并返回null
	 */
	private User checkLogin()
	{
		// The first stored User row is taken as the logged-in user.
		User user = DataSupport.findFirst(User.class);
		if (user == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
		return user;
	}

	/**
	 * category: 1 材料, 2 设备
	 */
	private void startSupplyDemandActivity(int category)
	{
		Intent intent = new Intent(getActivity(), SupplyDemandActivity.class);
		// The "category" extra: 1 for materials, 2 for equipment, as onClick passes it.
		intent.putExtra("category", category);
		startActivity(intent);
	}

	/**
	 * type: 1 模切资讯, 2 展会资讯
	 */
	private void startNewsActivity(int type)
	{
		Intent intent = new Intent(getActivity(), MoqieNewsActivity.class);
		// The "type" extra: 1 or 2, as passed by action_10 and action_11.
		intent.putExtra("type", type);
		startActivity(intent);
	}
}
