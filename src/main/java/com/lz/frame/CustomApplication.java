/*
 * Sets up process-wide services when the app process starts, then keeps a few shared values
 * current through asynchronous callbacks. onCreate prepares app folders and crash handling, asks
 * the server for the API and image base addresses, restores the saved login token from the local
 * LitePal database, configures the image loader and third-party SDKs, and finally starts a
 * location request. The location listener stores the coordinates and, on a usable fix, the city;
 * it then broadcasts the change and chains a weather query whose result is also saved and
 * broadcast. HttpUtil and Configs hold these values for other screens to read.
 */
package com.lz.frame;

import android.content.Intent;
import android.text.TextUtils;

import cn.smssdk.SMSSDK;

import com.avos.avoscloud.AVOSCloud;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.lz.frame.crash.CrashHandler;
import com.lz.frame.model.User;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.ActionName;
import com.lz.frame.util.Configs;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

import org.json.JSONObject;
import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;

public class CustomApplication extends LitePalApplication {

	private LocationClient mLocationClient;
	private BDLocationListener myListener = new MyLocationListener();

	@Override
	public void onCreate() {
		super.onCreate();
		// Folders are prepared before initImageLoader, which puts its disk cache under
		// Utils.getImageCacheDir().
		Utils.initAppInternalFolder(this);
		Utils.createAppFolderIfNeed();
		CrashHandler.init(this);
		// The reply comes back through a callback, so requests sent before it arrives still use
		// whatever addresses HttpUtil already held.
		getServerAddress();
		updateToken();
		// Must run before any screen asks ImageLoader.getInstance() to display an image.
		initImageLoader();
		SDKInitializer.initialize(getApplicationContext());
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		AVOSCloud.initialize(this, "YOUR_AVOS_APP_ID",
				"YOUR_AVOS_APP_KEY");
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID",
				false);
		initLocation();
	}

	private void initImageLoader() {
		// Uses a 10 MB LRU memory cache (10 * 1024 * 1024 = 10,485,760 bytes) and worker threads
		// at priority NORM_PRIORITY - 2 = 3. LIFO order means the most recently requested image
		// loads first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCache(new LruMemoryCache(10 * 1024 * 1024))
				.memoryCacheSize(10 * 1024 * 1024)
				.diskCache(
						new UnlimitedDiskCache(new File(Utils
								.getImageCacheDir())))
				.diskCacheSize(200 * 1024 * 1024).diskCacheFileCount(200)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	private void updateToken() {
		// Only the first stored User is used. With no row, no token is saved and requests go out
		// without one.
		User user = DataSupport.findFirst(User.class);
		if (user != null) {
			HttpUtil.saveToken(user.getToken());
		}
	}

	private void getServerAddress() {
		HttpUtil.getServerAddress(Utils.getVersionName(this), 1,
				new ResponseHandler() {

					@Override
					public void onResponseSuccess(JSONObject response) {
						try {
							String apiUrl = response.getString("apiUrl");
							String imgUrl = response.getString("imgUrl");
							if (!TextUtils.isEmpty(apiUrl)
									&& !apiUrl.toLowerCase().equals("null")) {
								HttpUtil.SERVER_ADDRESS = apiUrl
										+ File.separator;
							}
							if (!TextUtils.isEmpty(imgUrl)
									&& !imgUrl.toLowerCase().equals("null")) {
								HttpUtil.IMAGE_ADDRESS_PREFIX = imgUrl
										+ File.separator;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void getWeatherInfo() {
		// Called only from the location listener after saveCity, so getCity returns the city just
		// found.
		HttpUtil.queryWeatherInfo(Configs.getCity(this), new ResponseHandler() {

			@Override
			public void onResponseSuccess(JSONObject response) {
				try {
					String weather = response.getString("obj");
					// An empty "obj" leaves the stored weather unchanged and sends no broadcast.
					if (!TextUtils.isEmpty(weather)) {
						Configs.saveWeather(getApplicationContext(), weather);
						sendBroadcast(new Intent(ActionName.ACTION_WEATHER_CHANGED));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initLocation() {
		mLocationClient = new LocationClient(this); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// Asks for updates every 1000 ms, but the listener stops the client after its first
		// callback, so each start yields one result.
		option.setScanSpan(1000); // 1秒更新一次
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(false);
		option.setIsNeedLocationPoiList(false);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
		mLocationClient.start();

	}

	/**
	 * 定位结果的回调
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Coordinates are saved on every callback, even when the result type marks a failure.
			Configs.saveLatitude(getApplicationContext(),
					String.valueOf(location.getLatitude()));
			Configs.saveLongitude(getApplicationContext(),
					String.valueOf(location.getLongitude()));
			// Only GPS, network and offline fixes count as usable, and only these update the city
			// and trigger the weather query.
			if (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation
					|| location.getLocType() == BDLocation.TypeOffLineLocation) {
				Configs.saveCity(getApplicationContext(), location.getCity());
				sendBroadcast(new Intent(ActionName.ACTION_CITY_CHANGED));
				getWeatherInfo();
			} else if (location.getLocType() == BDLocation.TypeServerError
					|| location.getLocType() == BDLocation.TypeNetWorkException) {

			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {

			}
			// Stops after any result, error types included; nothing in this class starts the
			// client again.
			mLocationClient.stop();// 停止定位
		}
	}
}
