/*
 * Shows the app's version and image cache size, lets the user clear the image disk cache, and asks
 * the server whether a newer build exists. When the server reports a higher versionCode, a dialog
 * offers the update; accepting it queues the APK with the system DownloadManager and keeps the
 * returned id in mDownloadId. A broadcast receiver waits for the completion broadcast that matches
 * that id and opens the package installer on the downloaded file. The receiver is registered in
 * initData and unregistered in onDestroy, so the install step only runs while this activity is
 * alive.
 */
package com.lz.frame.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.io.File;

import org.json.JSONObject;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    
    private TextView mVersion, mCache;
    /**
     * -1 means no download from this screen is pending; downloadApp sets it and the receiver
     * resets it once the matching completion arrives.
     */
    private long mDownloadId = -1;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Comparing ids means completions for downloads this screen did not queue are
                // ignored.
                if (mDownloadId == downloadApkId) {
                    mDownloadId = -1;
                    DownloadManager downloadManager = (DownloadManager) context
                            .getSystemService(Context.DOWNLOAD_SERVICE);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The finished file's content uri is looked up from its download id, and it is
                    // given the same APK MIME type used on the request.
                    Uri downloadFileUri = downloadManager.getUriForDownloadedFile(downloadApkId);
                    install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
                    startActivity(install);
                }
            }
        }
    };
    
    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_settings);
    }
    
    @Override
    public void initView() {
        mVersion = (TextView) findViewById(R.id.edit_version);
        mCache = (TextView) findViewById(R.id.edit_cache);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.layout_version).setOnClickListener(this);
        findViewById(R.id.layout_cache).setOnClickListener(this);
    }
    
    @Override
    public void initData() {
        // The version name is shown with a "V" prefix, so "1.2.0" displays as "V1.2.0".
        mVersion.setText("V" + Utils.getVersionName(this));
        mCache.setText(getString(R.string.setting_cache_size, getCacheSize()));
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered on every initData and removed in onDestroy, which keeps registration and
        // unregistration paired for one activity instance.
        registerReceiver(mReceiver, filter);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.layout_version:
            checkVersion();
            break;
        case R.id.layout_cache:
            clearCache();
            break;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }
    
    private double getCacheSize() {
        // The directory is measured each time this is called; the unit of the double is whatever
        // Utils.getDirSize returns.
        return Utils.getDirSize(new File(Utils.getImageCacheDir()));
    }
    
    private void clearCache() {
        mImageLoader.clearDiskCache();
        // The size is read again from disk rather than set to zero, so the label shows whatever is
        // left after clearing.
        mCache.setText(getString(R.string.setting_cache_size, getCacheSize()));
    }
    
    /**
     * Shows the loading indicator, queries the server version, and on success either prompts for
     * an update or shows a toast; request and response errors go to the shared error helpers.
     */
    private void checkVersion() {
        showLoading();
        HttpUtil.queryAppVersion(new ResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                hideLoading();
                try {
                    // Expects a result of the form {"appVersion": {"versionCode": int,
                    // "downloadUrl": string}}.
                    JSONObject versionObject = jsonObject.getJSONObject("appVersion");
                    final int versionCode = versionObject.getInt("versionCode");
                    // Only a strictly higher server code prompts: local 5 and server 6 prompts,
                    // while local 5 and server 5 shows the toast.
                    if (Utils.getVersionCode(SettingsActivity.this) < versionCode) {
                        final String url = versionObject.getString("downloadUrl");
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                        // With cancelling turned off the dialog closes only through its buttons;
                        // the negative button does nothing beyond dismissing it.
                        builder.setCancelable(false);
                        builder.setTitle("版本更新");
                        builder.setMessage("检测到最新版本，是否更新？");
                        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Utils.showShortToast(SettingsActivity.this, "即将开启后台更新");
                                downloadApp(url);
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                
                            }
                        });
                        builder.create().show();
                    } else {
                       Utils.showShortToast(SettingsActivity.this, "已经是最新版本");
                    }
                } catch (Exception e) {
                	Utils.showShortToast(SettingsActivity.this, "已经是最新版本");
                }
            }
            
            @Override
            public void onRequestError() {
                requestError();
            }
            
            @Override
            public void onResponseError(JSONObject jsonObject) {
                responseError(jsonObject);
            }
        });
    }
    
    /**
     * Queues the APK at the given url and remembers its id so that the completion receiver can
     * match it.
     */
    private void downloadApp(String url) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setDescription("宏文通新版本下载");
        request.setMimeType("application/vnd.android.package-archive");
        // Both mobile and Wi-Fi networks may carry the download.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // The file always goes to the same relative path under the public Downloads directory.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "hongwentong/hwt.apk");
        request.setVisibleInDownloadsUi(true);
        // The id from enqueue replaces any earlier one, so only the most recently queued download
        // leads to the installer.
        mDownloadId = downloadManager.enqueue(request);
    }
}
