/*
 * Stand-in for Mob SMSSDK, the sign-in service: it issues a 4-digit code for a phone, logs it
 * (tag "SMSSDK", "验证码 <phone>: <code>") as if sent by SMS, and accepts only that code.
 * Each result goes to the registered EventHandlers on the main thread.
 */
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {

	public static final int EVENT_GET_VERIFICATION_CODE = 1;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 2;
	private static final int RESULT_ERROR = 0;
	public static final int RESULT_COMPLETE = 1;

	private static final List<EventHandler> sHandlers = new ArrayList<EventHandler>();
	// the code issued for each phone
	private static final Map<String, String> sCodes = new HashMap<String, String>();
	private static final Random sRandom = new Random();

	/**
	 * The key and secret are ignored and nothing is set up, unlike SMSSDK's initSDK, which
	 * configures the SDK with them.
	 */
	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static void registerEventHandler(EventHandler handler) {
		sHandlers.add(handler);
	}

	public static void unregisterEventHandler(EventHandler handler) {
		sHandlers.remove(handler);
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", sRandom.nextInt(10000));
		sCodes.put(phone, code);
		Log.i("SMSSDK", "验证码 " + phone + ": " + code);
		System.out.println("SMSSDK 验证码 " + phone + ": " + code);
		afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		if (code != null && code.equals(sCodes.get(phone))) {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
		} else {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("验证码错误"));
		}
	}

	private static void afterEvent(final int event, final int result, final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				for (EventHandler handler : new ArrayList<EventHandler>(sHandlers)) {
					handler.afterEvent(event, result, data);
				}
			}
		});
	}
}
