/*
 * Shows the splash layout for DELAY milliseconds, then opens MainActivity. It finishes itself so
 * that back does not return here.
 */
package com.lz.frame.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lz.frame.MainActivity;
import com.lz.frame.moqie.R;

/**
 * 启动页：停留片刻后进入主界面
 */
public class SplashActivity extends Activity {

	/**
	 * In milliseconds, so two seconds on screen.
	 */
	private static final long DELAY = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				finish();
			}
		}, DELAY);
	}
}
