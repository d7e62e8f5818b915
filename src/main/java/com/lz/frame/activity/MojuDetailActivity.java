/*
 * Shows one mould's details and its company's contact data, loaded once by id when the screen
 * starts. getDetail() fetches both objects in a single request. Its callback fills the company
 * fields first, then the mould fields, and keeps the phone number and the long description for the
 * two action buttons. Until that reply arrives, the call button shows a toast and the description
 * button opens its screen with null content.
 */
package com.lz.frame.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.frame.model.Company;
import com.lz.frame.model.Moulds;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import org.json.JSONObject;

public class MojuDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView mName;
    private TextView mTexing;
    private TextView mZhouqi;
    private TextView mPhone;
    private TextView mDizhi;
    private TextView mLianxiren;
    private TextView mChanpin;
    private ImageView mHeaderImage;

    /**
     * Set only by updateCompanyInfo(). It stays null, and calling is refused, if the company part
     * never arrives.
     */
    private String mPhoneString;
    /**
     * Long description handed to ShowInformationActivity; it comes from the mould data, not the
     * company data.
     */
    private String mXiangqing;
    private int mMouldsId;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_moju_detail);
    }

    @SuppressLint("InflateParams")
    @Override
    public void initView() {
        mName = (TextView) findViewById(R.id.name);
        mTexing = (TextView) findViewById(R.id.texing);
        mZhouqi = (TextView) findViewById(R.id.zhouqi);
        mPhone = (TextView) findViewById(R.id.phone);
        mDizhi = (TextView) findViewById(R.id.dizhi);
        mLianxiren = (TextView) findViewById(R.id.lianxiren);
        mChanpin = (TextView) findViewById(R.id.zhuying_chanpin);
        mHeaderImage = (ImageView) findViewById(R.id.header_image);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.xiangqing).setOnClickListener(this);
        findViewById(R.id.phone_icon).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Defaults to -1 when the extra is absent, and that value is still sent to the server
        // unchanged.
        mMouldsId = getIntent().getIntExtra("id", -1);

        showDialog("");
        getDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;

        case R.id.phone_icon:
            if (TextUtils.isEmpty(mPhoneString)) {
                Utils.showShortToast(this, "无电话号码");
                return;
            }
            // ACTION_CALL places the call directly instead of only opening the dialer, which on
            // Android needs the CALL_PHONE permission.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhoneString));
            startActivity(intent);
            break;
        case R.id.xiangqing:
            Intent xiangqingIntent = new Intent(this, ShowInformationActivity.class);
            xiangqingIntent.putExtra("title", "模具详情");
            xiangqingIntent.putExtra("content", mXiangqing);
            startActivity(xiangqingIntent);
            break;

        default:
            break;
        }
    }

    private void updateDetail(Moulds moulds) {
        mXiangqing = moulds.getDetail();

        mName.setText(moulds.getName());
        mTexing.setText(moulds.getFeatures());
        mZhouqi.setText(moulds.getProvideCycle());
        mChanpin.setText(moulds.getProduct());
        // mImageLoader and mOptions are not declared in this class; the picture is loaded through
        // them into the header view.
        Utils.showOnePicture(moulds.getImgUrl(), mHeaderImage, mImageLoader, mOptions);
    }

    private void updateCompanyInfo(Company companyInfo) {
        mPhoneString = companyInfo.getContactPhone();
        mPhone.setText(mPhoneString);
        mDizhi.setText(companyInfo.getAddress());
        mLianxiren.setText(companyInfo.getContactName());
    }

    private void getDetail() {
        HttpUtil.queryMouldsDetail(mMouldsId, new ResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                try {
                    Gson gson = new Gson();
                    // The company is parsed before the mould. If the "company" key is missing,
                    // getJSONObject throws, the catch logs it, and the mould part is skipped as
                    // well.
                    Company companyInfo = gson.fromJson(response.getJSONObject("company").toString(), Company.class);
                    if (companyInfo != null) {
                        updateCompanyInfo(companyInfo);
                    }

                    Moulds moulds = gson.fromJson(response.getJSONObject("result").toString(), Moulds.class);
                    if (moulds != null) {
                        updateDetail(moulds);
                    }
                    else {
                        // Shown only when Gson yields no mould object for the "result" data; the
                        // company fields may already be filled by then.
                        Utils.showShortToast(MojuDetailActivity.this, "获取数据失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after a parse error too, so the dialog opened in initData() closes on every
                // successful response.
                hideDialog();
            }

            @Override
            public void onRequestError() {
                requestError();
            }

            @Override
            public void onResponseError(JSONObject response) {
                responseError(response);
            }
        });
    }
}
