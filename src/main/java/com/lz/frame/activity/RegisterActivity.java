/*
 * Registers an account by phone number in two stages: the SMS SDK first checks the texted
 * verification code, and only when it accepts the code are the number and password sent to the
 * server. SDK results arrive in mEventHandler and are passed on as messages to mUiHandler, which
 * either starts the server call or shows an error. A sixty-second countdown limits how often a
 * code can be requested. A successful registration replaces the locally stored user, broadcasts a
 * user-info change and closes the screen.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.lz.frame.model.User;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.ActionName;
import com.lz.frame.util.Common;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes for mUiHandler; each is the previous one plus one, so the three values (0, 1,
	 * 2) stay distinct for the switch in handleMessage.
	 */
	private static final int WHAT_SUBMIT_REGIST = 0;

	private static final int WHAT_ERROR_GET_CODE_MESSAGE = WHAT_SUBMIT_REGIST + 1;

	private static final int WHAT_ERROR_SUBMIT_CODE_MESSAGE = WHAT_ERROR_GET_CODE_MESSAGE + 1;

	private TextView mGetVerifyCode;
	private EditText mVerifyCode;
	private EditText mNumber;
	private EditText mPassword;
	private CountDown mCountDown;
	private EventHandler mEventHandler;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so SDK
	 * results posted here have their toasts, dialog changes and server call run on that thread.
	 */
	private Handler mUiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_SUBMIT_REGIST:
				submit();
				break;
			case WHAT_ERROR_GET_CODE_MESSAGE:
				Utils.showShortToast(RegisterActivity.this, "获取验证码失败");
				break;
			case WHAT_ERROR_SUBMIT_CODE_MESSAGE:
				// The progress dialog was opened in verifyInputInfo before the code was submitted,
				// so a rejected code must close it here.
				hideDialog();
				Utils.showShortToast(RegisterActivity.this, "验证码输入错误");
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_register);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops SDK results from reaching a destroyed activity, and cancelling the
		// timer stops onTick from writing to its views.
		SMSSDK.unregisterEventHandler(mEventHandler);
		if (mCountDown != null) {
			mCountDown.cancel();
		}
	}

	@Override
	public void initView() {
		mNumber = (EditText) findViewById(R.id.username);
		mVerifyCode = (EditText) findViewById(R.id.edit_code);
		mPassword = (EditText) findViewById(R.id.password);
		mGetVerifyCode = (TextView) findViewById(R.id.code);
	}

	@Override
	public void initData() {
		mGetVerifyCode.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.regist).setOnClickListener(this);
		mCountDown = new CountDown(60000, 1000);
		mEventHandler = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {
				if (result == SMSSDK.RESULT_COMPLETE) {
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						mUiHandler.sendEmptyMessage(WHAT_SUBMIT_REGIST);
					}
				} else {
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						mUiHandler.sendEmptyMessage(WHAT_ERROR_SUBMIT_CODE_MESSAGE);
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						mUiHandler.sendEmptyMessage(WHAT_ERROR_GET_CODE_MESSAGE);
					}
				}
			}
		};
		SMSSDK.registerEventHandler(mEventHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.regist:
			verifyInputInfo();
			break;
		case R.id.code:
			getVerifyCode();
			break;
		default:
			break;
		}
	}

	/**
	 * The countdown starts and the button is disabled before the request is sent, so the button
	 * cannot be pressed again for sixty seconds; an invalid number leaves the button enabled.
	 */
	private void getVerifyCode() {
		if (!Utils.isMobileNumber(mNumber.getText().toString())) {
			Utils.showShortToast(this, "请输入正确的手机号码");
		} else {
			mCountDown.start();
			mGetVerifyCode.setEnabled(false);
			SMSSDK.getVerificationCode(Common.COUNTRY_CODE, mNumber.getText().toString());
		}
	}

	/**
	 * Checks phone, then code, then password, and stops at the first problem with a toast. The
	 * code check's result returns later through mEventHandler, not from this method.
	 */
	private void verifyInputInfo() {
		String phone = mNumber.getText().toString();
		if (!Utils.isMobileNumber(phone)) {
			Utils.showShortToast(this, "请输入正确的手机号码");
		} else {
			String code = mVerifyCode.getText().toString();
			if (TextUtils.isEmpty(code)) {
				Utils.showShortToast(this, "请输入验证码");
			} else {
				String password = mPassword.getText().toString();
				if (TextUtils.isEmpty(password)) {
					Utils.showShortToast(this, "请输入密码");
				} else {
					// 输入合法，提交验证码校验，校验通过后再注册
					showDialog("");
					SMSSDK.submitVerificationCode(Common.COUNTRY_CODE, phone, code);
				}
			}
		}
	}

	/**
	 * Reached only through mUiHandler after the SDK accepts the code. The fields are read again
	 * here, so any edits made while the code was being checked are what gets sent.
	 */
	private void submit() {
		HttpUtil.userRegist(mNumber.getText().toString(), mPassword.getText().toString(), new ResponseHandler() {

			@Override
			public void onResponseSuccess(JSONObject rsp) {
				hideDialog();
				// Saving happens before the broadcast and finish, so the local record already
				// holds the new user when listeners are told of the change.
				saveUserInfo(rsp);
				sendBroadcast(new Intent(ActionName.ACTION_USER_INFO_CHANGED));
				finish();
			}

			@Override
			public void onResponseError(JSONObject rsp) {
				responseError(rsp);
			}

			@Override
			public void onRequestError() {
				hideDialog();
				Utils.showShortToast(RegisterActivity.this, "注册失败");
			}
		});
	}

	/**
	 * Drives the resend label: with 45300 ms left, onTick shows 45 because integer division drops
	 * the remainder. onFinish restores the original caption and re-enables the button.
	 */
	private class CountDown extends CountDownTimer {

		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mGetVerifyCode.setText(millisUntilFinished / 1000 + "秒后重发");
		}

		@Override
		public void onFinish() {
			mGetVerifyCode.setEnabled(true);
			mGetVerifyCode.setText("获取验证码");
		}
	}

	/**
	 * Every existing User row is deleted first, so only one account is stored. The token goes to
	 * HttpUtil and the typed password is kept on the record. A missing "user" key throws
	 * JSONException, which is only logged, so nothing is saved in that case.
	 */
	private void saveUserInfo(JSONObject json) {
		try {
			JSONObject object = json.getJSONObject("user");
			if (object != null) {
				Gson gson = new Gson();
				User user = gson.fromJson(object.toString(), User.class);
				if (user != null) {
					DataSupport.deleteAll(User.class);
					HttpUtil.saveToken(user.getToken());
					user.setPassword(mPassword.getText().toString());
					user.save();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
