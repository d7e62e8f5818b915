/*
 * Hosts the four-tab main screen and the app-wide tasks that run while it is open. The tab buttons
 * swap a single fragment into content_frame, and mPosition keeps the tab already shown from
 * reloading. A receiver, registered in init and removed in onDestroy, handles two events. When the
 * update download queued by downloadApp completes, it launches the installer. When a user logs in,
 * it opens the instant-messaging client for that user. Each resume refreshes the new-cycle badge
 * from the server, and two back presses within two seconds exit.
 */
package com.lz.frame;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.lz.frame.fragment.BaseFragment;
import com.lz.frame.fragment.FabuFragment;
import com.lz.frame.fragment.FaxianFragment;
import com.lz.frame.fragment.HomeFragment;
import com.lz.frame.fragment.WodeFragment;
import com.lz.frame.model.User;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.ActionName;
import com.lz.frame.util.Configs;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;
import com.umeng.message.PushAgent;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private static final int WHAT_EXIT = 0;
	/**
	 * -1 means no update download is pending. The id returned by enqueue is stored here, and
	 * completion broadcasts for any other download are ignored.
	 */
	private long mDownloadId = -1;
	/**
	 * Tab codes used by onClick: 0 home, 1 faxian, 3 fabu, 4 wode. The default 0 matches the
	 * HomeFragment that init shows first.
	 */
	private int mPosition;
	private ImageView mHome, mFaxian, mFabu, mWode, mHasNewCycle;
	/**
	 * True for two seconds after the first back press. During that window a second press exits.
	 */
	private boolean mIsBackExit;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_EXIT:
				mIsBackExit = false;
				break;
			}
		}

	};
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent
					.getAction())) {
				long downloadId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// The id is cleared before installing, so a repeated completion broadcast for the
				// same id does nothing.
				if (mDownloadId == downloadId) {
					mDownloadId = -1;
					DownloadManager manager = (DownloadManager) context
							.getSystemService(DOWNLOAD_SERVICE);
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Hands the downloaded file to whatever handles the package-archive MIME type,
					// normally the system installer.
					install.setDataAndType(manager.getUriForDownloadedFile(downloadId),
							"application/vnd.android.package-archive");
					startActivity(install);
				}
			} else if (ActionName.ACTION_USER_LOGINED.equals(intent.getAction())) {
				// Uses the same sequence as the end of init, for users who log in after the
				// activity was created. The mobile number serves as the client id, and the open
				// result is ignored.
				User user = DataSupport.findFirst(User.class);
				if (user != null) {
					AVIMClient client = AVIMClient.getInstance(user.getMobile());
					client.open(new AVIMClientCallback() {

						@Override
						public void done(AVIMClient client, AVIMException e) {
						}
					});
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init();
		startPushService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, so the badge is checked on first display as well as on
		// every return.
		getHasNewCycle();
	}

	private void startPushService() {
		PushAgent.getInstance(this).enable();
	}

	private void init() {
		mHome = (ImageView) findViewById(R.id.home);
		mFaxian = (ImageView) findViewById(R.id.faxian);
		mFabu = (ImageView) findViewById(R.id.fabu);
		mWode = (ImageView) findViewById(R.id.wode);
		mHasNewCycle = (ImageView) findViewById(R.id.new_cycle);
		mHome.setOnClickListener(this);
		mFabu.setOnClickListener(this);
		mWode.setOnClickListener(this);
		// The faxian tab listens on its surrounding layout rather than on the icon itself, so
		// onClick matches layout_faxian.
		findViewById(R.id.layout_faxian).setOnClickListener(this);
		IntentFilter filter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		filter.addAction(ActionName.ACTION_USER_LOGINED);
		registerReceiver(mReceiver, filter);
		switchContent(new HomeFragment());
		// The check is asynchronous; the update dialog, if any, appears after the home tab is
		// already showing.
		checkVersion();

		// Opens the messaging client right away when a user was already logged in. Otherwise the
		// ACTION_USER_LOGINED broadcast triggers it later.
		User user = DataSupport.findFirst(User.class);
		if (user != null) {
			AVIMClient client = AVIMClient.getInstance(user.getMobile());
			client.open(new AVIMClientCallback() {

				@Override
				public void done(AVIMClient client, AVIMException e) {
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fabu:
			// Tapping the current tab does nothing. Any other tab resets all four icons and loads
			// a new fragment instance.
			if (mPosition != 3) {
				mPosition = 3;
				mHome.setImageResource(R.drawable.btn_home_default);
				mFaxian.setImageResource(R.drawable.btn_find_default);
				mFabu.setImageResource(R.drawable.btn_publish_checked);
				mWode.setImageResource(R.drawable.btn_me_default);
				switchContent(new FabuFragment());
			}
			break;
		case R.id.home:
			if (mPosition != 0) {
				mPosition = 0;
				mHome.setImageResource(R.drawable.btn_home_checked);
				mFaxian.setImageResource(R.drawable.btn_find_default);
				mFabu.setImageResource(R.drawable.btn_publish_default);
				mWode.setImageResource(R.drawable.btn_me_default);
				switchContent(new HomeFragment());
			}
			break;
		case R.id.layout_faxian:
			if (mPosition != 1) {
				mPosition = 1;
				mHome.setImageResource(R.drawable.btn_home_default);
				mFaxian.setImageResource(R.drawable.btn_find_checked);
				mFabu.setImageResource(R.drawable.btn_publish_default);
				mWode.setImageResource(R.drawable.btn_me_default);
				switchContent(new FaxianFragment());
			}
			break;
		case R.id.wode:
			if (mPosition != 4) {
				mPosition = 4;
				mHome.setImageResource(R.drawable.btn_home_default);
				mFaxian.setImageResource(R.drawable.btn_find_default);
				mFabu.setImageResource(R.drawable.btn_publish_default);
				mWode.setImageResource(R.drawable.btn_me_checked);
				switchContent(new WodeFragment());
			}
			break;
		}
	}

	private void switchContent(BaseFragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// replace discards the previous tab's fragment, so each switch starts that tab afresh.
		transaction.replace(R.id.content_frame, fragment);
		transaction.commit();
	}

	@Override
	public void onBackPressed() {
		// Example: a press at time t shows the toast and posts WHAT_EXIT for t + 2000 ms. A second
		// press before then reaches super and finishes the activity; a later press starts over.
		if (!mIsBackExit) {
			mIsBackExit = true;
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(WHAT_EXIT, 2000);
		} else {
			super.onBackPressed();
		}
	}

	private void showNewCycleIfNeed() {
		// Uses the count cached by the last successful query, so the badge survives a failed
		// request.
		mHasNewCycle.setVisibility(Configs.getHasNewCycle(this) > 0 ? View.VISIBLE
				: View.GONE);
	}

	private void getHasNewCycle() {
		// The stored time is sent as the reference point the server compares new cycles against.
		long time = Configs.getNewCycleTime(this);
		HttpUtil.queryHasNewCycle(time, new ResponseHandler() {

			@Override
			public void onResponseSuccess(JSONObject response) {
				try {
					int hasNew = response.getInt("obj");
					// The count is saved before the badge changes, so later fallbacks to
					// showNewCycleIfNeed show the same state.
					Configs.saveHasNewCycle(MainActivity.this, hasNew);
					mHasNewCycle.setVisibility(hasNew > 0 ? View.VISIBLE
							: View.GONE);
				} catch (Exception e) {
					showNewCycleIfNeed();
				}
			}

			@Override
			public void onResponseError(JSONObject response) {
				showNewCycleIfNeed();
			}

			@Override
			public void onRequestError() {
				showNewCycleIfNeed();
			}
		});
	}

	private void checkVersion() {
		HttpUtil.queryAppVersion(new ResponseHandler() {

			@Override
			public void onResponseSuccess(JSONObject response) {
				try {
					final JSONObject object = response
							.getJSONObject("appVersion");
					int versionCode = object.getInt("versionCode");
					// Compares integer version codes. With an installed 5 and a server 6, the
					// dialog appears; with equal or higher codes, nothing happens.
					if (Utils.getVersionCode(MainActivity.this) < versionCode) {
						final String url = object.getString("downloadUrl");

						AlertDialog.Builder builder = new AlertDialog.Builder(
								MainActivity.this);
						// Back and outside taps cannot dismiss the dialog; only a button closes
						// it.
						builder.setCancelable(false);
						builder.setTitle("版本更新");
						builder.setMessage("检测到最新版本，是否更新？");
						builder.setPositiveButton("更新",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Utils.showShortToast(MainActivity.this, "即将开启后台更新");
										downloadApp(url);
									}
								});
						// Cancel just closes the dialog; the next creation of this activity asks
						// again.
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.create().show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void downloadApp(String url) {
		DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.allowScanningByMediaScanner();
		request.setDescription("宏文通新版本下载");
		request.setMimeType("application/vnd.android.package-archive");
		// The download may use either Wi-Fi or mobile data.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE);
		// Saved under a fixed name in the public Downloads folder.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "hongwentong/hwt.apk");
		request.setVisibleInDownloadsUi(true);
		// Stores the id so mReceiver can tell this download's completion from others.
		mDownloadId = manager.enqueue(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in init.
		unregisterReceiver(mReceiver);
	}
}
