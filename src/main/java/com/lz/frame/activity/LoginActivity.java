/*
 * Signs a user in with a mobile number and password, and closes once the user's info changes.
 * Clicks go to login(), which validates the input, checks the network, shows a dialog and sends
 * the request through HttpUtil. On success, saveUserInfo() replaces the stored User, then the
 * logged-in and info-changed broadcasts go out and the screen finishes. A receiver registered in
 * initData() and removed in onDestroy() finishes the screen on any info-changed broadcast,
 * including the one this screen sends itself.
 */
package com.lz.frame.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lz.frame.model.User;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.ActionName;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText mUserName;
    private EditText mPassword;

    /**
     * Created and registered in initData(); onDestroy() unregisters this same instance, so both
     * methods must refer to the one object.
     */
    private UserInfoChangedReceiver mReceiver;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void initView() {
        mUserName = (EditText) findViewById(R.id.username);
        mPassword = (EditText) findViewById(R.id.password);

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.regist).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
    }

    @Override
    public void initData() {
        mReceiver = new UserInfoChangedReceiver();
        IntentFilter filter = new IntentFilter(ActionName.ACTION_USER_INFO_CHANGED);
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.close:
            finish();
            break;

        case R.id.login:
            login();
            break;

        case R.id.regist:
            startActivity(new Intent(this, RegisterActivity.class));
            break;

        default:
            break;
        }
    }

    /**
     * Checks run in order and stop at the first failure: the number format, then a non-empty
     * password, then the network. No dialog is shown and no request is sent unless all three pass.
     */
    private void login() {
        String userName = mUserName.getText().toString();
        if (!Utils.isMobileNumber(userName)) {
            Utils.showShortToast(this, "请输入正确的手机号");
            return;
        }
        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Utils.showShortToast(this, "请输入密码");
            return;
        }
        if (!Utils.hasNetwork(this)) {
            // 网络不可用
            Utils.showShortToast(this, "网络不可用, 请检查您的网络设置");
            return;
        }
        showDialog("");
        HttpUtil.userLogin(userName, password, new ResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                hideDialog();
                // Stored before the broadcasts are sent, so anything that reacts to them can
                // already read the new User and token.
                saveUserInfo(response);
                
                // Two separate actions go out, so listeners can react to the login itself or only
                // to changed user data.
                sendBroadcast(new Intent(ActionName.ACTION_USER_LOGINED));
                sendBroadcast(new Intent(ActionName.ACTION_USER_INFO_CHANGED));
                
                finish();
            }

            @Override
            public void onResponseError(JSONObject response) {
                responseError(response);
            }

            @Override
            public void onRequestError() {
                hideDialog();
                Utils.showShortToast(LoginActivity.this, "登录失败");
            }
        });
    }

    /**
     * Keeps at most one User row: all rows are deleted before the new one is saved. The token is
     * handed to HttpUtil, and the password stored with the user comes from the input field rather
     * than the response. A missing "user" key throws JSONException, which is only logged. In that
     * case nothing is stored, while login() still broadcasts and finishes.
     */
    private void saveUserInfo(JSONObject response) {
        try {
            JSONObject userInfo = response.getJSONObject("user");
            if (userInfo != null) {
                Gson gson = new Gson();
                User user = gson.fromJson(userInfo.toString(), User.class);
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

    /**
     * Closes this screen whenever an info-changed broadcast arrives while it is registered,
     * whichever part of the app sends it.
     */
    private class UserInfoChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
