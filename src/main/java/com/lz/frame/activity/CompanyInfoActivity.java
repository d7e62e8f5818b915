/*
 * Edits the signed-in company's profile. initData shows a dialog and calls getCompanyInfo, which
 * parses the response's "company" object with Gson and has updateCompanyInfo copy it into the
 * form. The description, type, region and product rows each open a screen for a result, and
 * onActivityResult stores the returned values in fields. saveCompanyInfo then sends the current
 * EditText text together with those stored fields in one request, and finishes the screen once the
 * server accepts it.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.frame.model.Company;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import org.json.JSONObject;

public class CompanyInfoActivity extends BaseActivity implements View.OnClickListener {
    
    private EditText mName;
    private EditText mAddress;
    private EditText mLianxiren;
    private EditText mLianxiDianhua;
    
    private TextView mTextQuyu;
    private TextView mTextJianjie;
    private TextView mTextLeixing;
    private TextView mTextZhuying;
    
    
    
    /**
     * Values shown only in read-only TextViews are kept here so save can send them; each stays
     * null until the load fills it or its picker returns.
     */
    private String mJianjie;
    private String mCompanyType;
    private String mZhuying;
    
    private Company mCompany;
    
    /**
     * The -1 ids and 0.0 coordinates stay in place until a load or the region picker replaces
     * them, and they are sent as they are if neither happens.
     */
    private int mArea = -1; //区域
    private int mCity = -1; //市
    private int mStreetId = -1; //街道id
    private double mLon = 0.0; //经度
    private double mLat = 0.0; //纬度
    
    /**
     * COMPANY_TYPES and COMPANY_TYPES_NAME are parallel by index: a code of "20" (index 1) is
     * shown as COMPANY_TYPES_NAME[1].
     */
    private static final String COMPANY_TYPES[] = {"10", "20", "30", "40"};
    private static final String COMPANY_TYPES_NAME[] = {"设备", "加工", "材料", "模具"};
    
    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_company_info);
    }

    @Override
    public void initView() {
        mName = (EditText) findViewById(R.id.edit_name);
        mAddress = (EditText) findViewById(R.id.edit_dizhi);
        mLianxiren = (EditText) findViewById(R.id.edit_lianxiren);
        mLianxiDianhua = (EditText) findViewById(R.id.edit_phone);
        mTextJianjie = (TextView) findViewById(R.id.edit_jianjie);
        mTextLeixing = (TextView) findViewById(R.id.edit_leixing);
        mTextQuyu = (TextView) findViewById(R.id.edit_quyu);
        mTextZhuying = (TextView) findViewById(R.id.edit_zhuying);
        
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.layout_jianjie).setOnClickListener(this);
        findViewById(R.id.layout_leixing).setOnClickListener(this);
        findViewById(R.id.layout_quyu).setOnClickListener(this);
        findViewById(R.id.layout_zhuying).setOnClickListener(this);
        
    }

    @Override
    public void initData() {
        showDialog("");
        getCompanyInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.save:
            saveCompanyInfo();
            break;
            
        case R.id.back:
            finish();
            break;
        case R.id.layout_jianjie:
            // Request codes 0 to 4 tie each launched screen to its case in onActivityResult, so
            // they must stay in step with that switch.
            Intent intent = new Intent(this, UserInputActivity.class);
            intent.putExtra("title", "公司简介");
            intent.putExtra("content", mJianjie);
            startActivityForResult(intent, 0);
            break;
        case R.id.layout_leixing:
            Intent leixingIntent = new Intent(this, InfoSelectActivity.class);
            leixingIntent.putExtra("title", "类型");
            leixingIntent.putExtra("type", InfoSelectActivity.TYPE_COMPANY_TYPE);
            startActivityForResult(leixingIntent, 1);
            break;
        case R.id.layout_quyu:
            startActivityForResult(new Intent(this, StreetSelectActivity.class), 2);
            break;
        case R.id.layout_zhuying:
            Intent zhuyingIntent = new Intent(this, UserInputActivity.class);
            zhuyingIntent.putExtra("title", "主营产品");
            zhuyingIntent.putExtra("content", mZhuying);
            startActivityForResult(zhuyingIntent, 4);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or non-OK result leaves every stored value and label as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 0:
                mJianjie = data.getStringExtra("content");
                mTextJianjie.setText(mJianjie);
                break;
            case 1:
                // The returned position indexes COMPANY_TYPES, so it must lie in 0..3; a missing
                // extra defaults to 0 and selects "10", while the label comes from the result's
                // own text.
                mCompanyType = COMPANY_TYPES[data.getIntExtra("position", 0)];
                mTextLeixing.setText(data.getStringExtra("content"));
                break;
                
            case 2:
                mLat = data.getDoubleExtra("lat", 0);
                mLon = data.getDoubleExtra("lon", 0);
                
                // The picker's "id" fills mCity, "cityId" fills mArea and "areaId" fills
                // mStreetId; save passes them on in that mapped form.
                mCity = data.getIntExtra("id", -1);
                mArea = data.getIntExtra("cityId", -1);
                mStreetId = data.getIntExtra("areaId", -1);
                
                mTextQuyu.setText(data.getStringExtra("cityName") + "  " + data.getStringExtra("areaName"));
                break;
                
            case 3:
                mLat = data.getDoubleExtra("lat", 0);
                mLon = data.getDoubleExtra("lon", 0);
                break;
                
            case 4:
                mZhuying = data.getStringExtra("content");
                mTextZhuying.setText(mZhuying);
                break;

            default:
                break;
            }
        }
    }
    
    /**
     * Copies the loaded company into the fields, so a save without picking again sends what is
     * stored.
     */
    private void updateCompanyInfo() {
        // With no parsed company, nothing is filled, and a save sends only the typed text and the
        // initial field values.
        if (mCompany != null) {
            mLat = mCompany.getLat();
            mLon = mCompany.getLon();
            mName.setText(mCompany.getName());
            mAddress.setText(mCompany.getAddress());
            mLianxiren.setText(mCompany.getContactName());
            mLianxiDianhua.setText(mCompany.getContactPhone());
            mJianjie = mCompany.getCompanyDesc();
            mTextJianjie.setText(mJianjie);
            
            mZhuying = mCompany.getProduct();
            mTextZhuying.setText(mZhuying);
            
            String type = mCompany.getCompanyType();
            mCompanyType = type;
            mCity = mCompany.getCity();
            mArea = mCompany.getArea();
            mStreetId = mCompany.getStreetId();
            // A code that matches no entry leaves the type label untouched, but mCompanyType still
            // holds the raw code, so save sends it back unchanged.
            if (!TextUtils.isEmpty(type)) {
                for (int i = 0; i < COMPANY_TYPES.length; i++) {
                    if (COMPANY_TYPES[i].equals(type)) {
                        mTextLeixing.setText(COMPANY_TYPES_NAME[i]);
                        break;
                    }
                }
            }
            
            
            // The area name is shown first and is replaced by "area  street" only when a street
            // name exists.
            mTextQuyu.setText(mCompany.getAreaName());
            
            if (!TextUtils.isEmpty(mCompany.getStreetName())) {
                mTextQuyu.setText(mCompany.getAreaName() + "  " + mCompany.getStreetName());
            }
        }
    }
    
    private void getCompanyInfo() {
        HttpUtil.queryCompanyInfo(new ResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                try {
                    // Any parse failure, such as a missing "company" key, is caught and leaves the
                    // form empty; hideDialog sits after the try, so the dialog closes either way.
                    mCompany = new Gson().fromJson(response.getJSONObject("company").toString(), Company.class);
                    updateCompanyInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideDialog();
            }
            
            @Override
            public void onResponseError(JSONObject response) {
                hideDialog();
            }
            
            @Override
            public void onRequestError() {
                hideDialog();
            }
        });
    }
    
    private void saveCompanyInfo() {
        showDialog("");
        // Text is read from the EditTexts at the moment of saving, while the other values come
        // from the fields set by the load or the pickers.
        HttpUtil.saveCompanyInfo(mName.getText().toString(), 
                mAddress.getText().toString(), mLianxiren.getText().toString(), mLianxiDianhua.getText().toString(),
                mJianjie, mCompanyType, mArea, mCity, mStreetId, mLon, mLat, mZhuying, new ResponseHandler() {
            
            @Override
            public void onResponseSuccess(JSONObject response) {
                hideDialog();
                Utils.showShortToast(CompanyInfoActivity.this, "保存成功");
                finish();
            }
            
            @Override
            public void onResponseError(JSONObject response) {
                // Server-side rejections are handed to responseError, and the screen stays open.
                responseError(response);
            }
            
            @Override
            public void onRequestError() {
                // On a transport failure the screen stays open, so the user can retry with the
                // same input.
                hideDialog();
                Utils.showShortToast(CompanyInfoActivity.this, "保存失败");
            }
        });
    }

}
