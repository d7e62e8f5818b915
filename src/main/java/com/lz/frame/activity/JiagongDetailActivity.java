/*
 * Shows one company's details from a Company object passed as the "company" serializable extra.
 * initData reads the extra, and updateDetail copies its fields both into text views and into
 * string fields. The click handler reuses those fields: tapping a section opens
 * ShowInformationActivity with a fixed heading and that stored text, and tapping the phone icon
 * starts a call to the stored number. The back button closes the page.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lz.frame.model.Company;
import com.lz.frame.moqie.R;
import com.lz.frame.util.Utils;

public class JiagongDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView mName;
    private TextView mSummary;
    private TextView mZhuying;
    private TextView mPeitao;
    private TextView mPhone;

    /**
     * These copies hold the same text that the views show, so onClick can pass the full content to
     * another screen without reading it back from the views.
     */
    private String mPhoneString;
    private String mSummaryString;
    private String mZhuyingString;
    private String mPeitaoString;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_jiagong_detail);
    }

    @Override
    public void initView() {
        mName = (TextView) findViewById(R.id.name);
        mSummary = (TextView) findViewById(R.id.summary);
        mZhuying = (TextView) findViewById(R.id.zhuying);
        mPeitao = (TextView) findViewById(R.id.peitao);
        mPhone = (TextView) findViewById(R.id.phone);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.phone_icon).setOnClickListener(this);
        findViewById(R.id.summary_layout).setOnClickListener(this);
        findViewById(R.id.zhuying_layout).setOnClickListener(this);
        findViewById(R.id.peitao_layout).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The caller must supply this extra; updateDetail calls getters on it without a null
        // check.
        Company company = (Company) getIntent().getSerializableExtra("company");
        updateDetail(company);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.summary_layout:
                // Each section passes a "title" and a "content" extra; the content is the field
                // that updateDetail set.
                Intent summaryIntent = new Intent(this, ShowInformationActivity.class);
                summaryIntent.putExtra("title", "公司简介");
                summaryIntent.putExtra("content", mSummaryString);
                startActivity(summaryIntent);
                break;
            case R.id.zhuying_layout:
                Intent zhuyingIntent = new Intent(this, ShowInformationActivity.class);
                zhuyingIntent.putExtra("title", "主营产品");
                zhuyingIntent.putExtra("content", mZhuyingString);
                startActivity(zhuyingIntent);
                break;
            case R.id.peitao_layout:
                Intent peitaoIntent = new Intent(this, ShowInformationActivity.class);
                peitaoIntent.putExtra("title", "配套设备");
                peitaoIntent.putExtra("content", mPeitaoString);
                startActivity(peitaoIntent);
                break;
            case R.id.phone_icon:
                // A null or empty number shows a toast and returns before any intent is built, so
                // no call is attempted with a bare "tel:" URI.
                if (TextUtils.isEmpty(mPhoneString)) {
                    Utils.showShortToast(this, "无电话号码");
                    return;
                }
                // ACTION_CALL places the call directly instead of only opening the dialer; a
                // number 12345 becomes the URI tel:12345.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhoneString));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * The fields are assigned before the views are set, and onClick reads these fields rather than
     * the views.
     */
    private void updateDetail(Company company) {
        mPhoneString = company.getContactPhone();
        mSummaryString = company.getCompanyDesc();
        mZhuyingString = company.getProduct();
        mPeitaoString = company.getProduct();

        mName.setText(company.getName());
        mSummary.setText(mSummaryString);
        mZhuying.setText(mZhuyingString);
        mPeitao.setText(mPeitaoString);
        mPhone.setText(mPhoneString);
    }
}
