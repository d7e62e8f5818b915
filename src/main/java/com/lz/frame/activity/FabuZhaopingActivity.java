/*
 * Lets the user publish a new recruitment post or edit an existing one. initData reads the "id"
 * extra; a positive id switches the screen to edit mode and loads the record through getDetail,
 * whose handler parses it with Gson and fills the form via updateDetail. Rows tapped in onClick
 * open picker screens, and their answers come back through onActivityResult under request codes 0
 * to 4, which store ids and text in the fields. Both the publish and modify buttons call
 * fabuZhaopin, which sends the form plus mRecruitId to HttpUtil.saveRecruit, so creating and
 * updating use the same request.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.frame.model.JobSecondType;
import com.lz.frame.model.Recruit;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import org.json.JSONObject;

/**
 * The form mixes two kinds of state: values typed into EditTexts are read straight from the views
 * when saving, while picker results are kept in the id and text fields below.
 */
public class FabuZhaopingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mActionFabu;
    private ImageView mActionXiugai;
    private TextView mEditZhiweiLeibie;
    private EditText mEditZhiweiMingcheng;
    private TextView mEditCity;
    private EditText mEditZhaopinRenshu;
    private EditText mEditXinzi;
    private TextView mEditXueli;
    private TextView mEditJingyan;

    /*****************************
     * Fabu data
     ****************************/
    private int mJobId = -1;
    /**
     * -1 marks a city, area or recruit that has not been chosen or loaded. Each stays -1 until a
     * picker result or loaded detail replaces it, and is sent to the server as it is.
     */
    private int mCityId = -1;
    private int mAreaId = -1;
    private int mRecruitId = -1;
    /**
     * Set only from a loaded record; the salary actually sent is read back from mEditXinzi, so
     * edits typed by the user take effect.
     */
    private String mXinzi;
    private String mJingyan;
    /**
     * Job requirements exist only in this field, since no view on this screen shows them. It stays
     * null until a record is loaded or the requirements editor returns text.
     */
    private String mJobDemand;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_fabu_zhaoping);
    }

    @Override
    public void initView() {
        mEditZhiweiLeibie = (TextView) findViewById(R.id.edit_zhiwei_leibie);
        mEditCity = (TextView) findViewById(R.id.edit_chengshi);
        mEditZhiweiMingcheng = (EditText) findViewById(R.id.edit_zhiwei_mingcheng);
        mEditZhaopinRenshu = (EditText) findViewById(R.id.edit_zhaoping_renshu);
        mEditXinzi = (EditText) findViewById(R.id.edit_xinzi);
        mEditXueli = (TextView) findViewById(R.id.edit_xueli);
        mEditJingyan = (TextView) findViewById(R.id.edit_jingyan);

        mActionFabu = (ImageView) findViewById(R.id.fabu);
        mActionXiugai = (ImageView) findViewById(R.id.xiugai);

        mActionFabu.setOnClickListener(this);
        mActionXiugai.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.layout_zhiwei_leibie).setOnClickListener(this);
        findViewById(R.id.layout_zhiwei_yaoqiu).setOnClickListener(this);
        findViewById(R.id.layout_chengshi).setOnClickListener(this);
        findViewById(R.id.layout_xueli).setOnClickListener(this);
        findViewById(R.id.layout_jingyan).setOnClickListener(this);
    }

    @Override
    public void initData() {
        mRecruitId = getIntent().getIntExtra("id", -1);
        // Only a positive id counts as an existing post; a missing extra (default -1) or 0 leaves
        // the screen in publish mode. The dialog shown here is hidden by getDetail's success
        // handler.
        if (mRecruitId > 0) {
            mActionFabu.setVisibility(View.GONE);
            mActionXiugai.setVisibility(View.VISIBLE);
            showDialog("");
            getDetail(mRecruitId);
        } else {
            mActionFabu.setVisibility(View.VISIBLE);
            mActionXiugai.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.layout_zhiwei_leibie:
            startActivityForResult(new Intent(this, JobFirstTypeActivity.class), 1);
            break;
        case R.id.layout_chengshi:
            startActivityForResult(new Intent(this, AreaSelectActivity.class), 2);
            break;
        case R.id.layout_xueli: {
            Intent intent = new Intent(this, InfoSelectActivity.class);
            intent.putExtra("title", "学历");
            intent.putExtra("type", InfoSelectActivity.TYPE_XUELI);
            startActivityForResult(intent, 3);
        }
            break;
        case R.id.layout_jingyan: {
            Intent intent = new Intent(this, InfoSelectActivity.class);
            intent.putExtra("title", "工作经验");
            intent.putExtra("type", InfoSelectActivity.TYPE_JINGYAN);
            startActivityForResult(intent, 4);
        }
            break;
        case R.id.layout_zhiwei_yaoqiu: {
            Intent intent = new Intent(this, UserInputActivity.class);
            intent.putExtra("title", "职位要求");
            // The current requirements are passed along so the editor opens with the existing text
            // rather than empty.
            intent.putExtra("content", mJobDemand);
            startActivityForResult(intent, 0);
        }

            break;
        case R.id.fabu:
        // Both buttons share one save path; whether it creates or updates depends only on
        // mRecruitId.
        case R.id.xiugai:
            fabuZhaopin();
            break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers are ignored, so previously chosen values stay in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 0:
                mJobDemand = data.getStringExtra("content");
                break;
            case 1: {
                JobSecondType type = (JobSecondType) data.getSerializableExtra("type");
                if (type != null) {
                    mJobId = type.getJobId();
                    mEditZhiweiLeibie.setText(type.getName());
                }
            }
                break;
            case 2:
                // Missing extras fall back to -1, the same value used for "not chosen".
                mCityId = data.getIntExtra("cityId", -1);
                mAreaId = data.getIntExtra("areaId", -1);
                mEditCity.setText(data.getStringExtra("cityName") + "  " + data.getStringExtra("areaName"));
                break;
            case 3:
                // Education is kept only in the text view; fabuZhaopin reads it back from there.
                mEditXueli.setText(data.getStringExtra("content"));
                break;
            case 4:
                mJingyan = data.getStringExtra("content");
                mEditJingyan.setText(mJingyan);
                break;
            }
        }
    }

    /**
     * Copies the loaded record into both the fields and the views, so saving without touching a
     * picker resends the loaded ids.
     */
    private void updateDetail(Recruit recruit) {
        mJobId = recruit.getJobId();
        mCityId = recruit.getCityId();
        mAreaId = recruit.getAreaId();
        mXinzi = recruit.getSalaryDesc();
        mJingyan = recruit.getWorkYear();
        mJobDemand = recruit.getJobDemand();

        mEditZhiweiLeibie.setText(recruit.getJobName());
        mEditZhiweiMingcheng.setText(recruit.getName());
        mEditXinzi.setText(mXinzi);
        mEditJingyan.setText(mJingyan);
        mEditXueli.setText(recruit.getDegree());
        mEditZhaopinRenshu.setText(String.valueOf(recruit.getRecruitCount()));

        String city = recruit.getCityName();
        String area = recruit.getAreaName();
        // With both names present the area line replaces the city-only text and shows them joined
        // by two spaces, for example "CityA  AreaB"; with an empty area only the city is shown.
        if (!TextUtils.isEmpty(city)) {
            mEditCity.setText(city);
        }
        if (!TextUtils.isEmpty(area)) {
            mEditCity.setText(city + "  " + area);
        }
    }

    private void fabuZhaopin() {
        // count stays 0 when the field is empty or not an integer, for example "abc" is sent as 0.
        int count = 0;
        try {
            count = Integer.parseInt(mEditZhaopinRenshu.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        showDialog("");

        // Arguments are positional; the -1 and null values fill parameters this screen does not
        // collect.
        HttpUtil.saveRecruit(mRecruitId,
                             mEditZhiweiMingcheng.getText().toString(),
                             -1,
                             mCityId,
                             mAreaId,
                             null,
                             mJobId,
                             mJingyan,
                             null,
                             null,
                             mJobDemand,
                             mEditXinzi.getText().toString(),
                             mEditXueli.getText().toString(),
                             count,
                             new ResponseHandler() {

                                 @Override
                                 public void onResponseSuccess(JSONObject response) {
                                     try {
                                         // Only a success response shows the toast and closes the
                                         // screen; otherwise the dialog is hidden and the form
                                         // stays open for another try.
                                         if (HttpUtil.isResponseSuccess(response)) {
                                             Utils.showShortToast(FabuZhaopingActivity.this, "发布成功");
                                             finish();
                                         }
                                     } catch (Exception e) {
                                         e.printStackTrace();
                                     }
                                     hideDialog();
                                 }

                                 @Override
                                 public void onResponseError(JSONObject response) {
                                     responseError(response);
                                 }

                                 @Override
                                 public void onRequestError() {
                                     hideDialog();
                                     Utils.showShortToast(FabuZhaopingActivity.this, "发布失败");
                                 }
                             });
    }

    private void getDetail(int recruitId) {
        HttpUtil.queryRecruitDetail(recruitId, new ResponseHandler() {

            @Override
            public void onResponseSuccess(JSONObject response) {
                try {
                    if (HttpUtil.isResponseSuccess(response)) {
                        Gson gson = new Gson();
                        // Reads the object under "recruit"; if that key is missing, the
                        // JSONException is caught below and hideDialog still runs.
                        Recruit recruit = gson.fromJson(response.getJSONObject("recruit").toString(), Recruit.class);
                        if (recruit != null) {
                            updateDetail(recruit);
                        } else {
                            Utils.showShortToast(FabuZhaopingActivity.this, "获取数据失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideDialog();
            }

            @Override
            public void onResponseError(JSONObject response) {
                responseError(response);
            }

            @Override
            public void onRequestError() {
                requestError();
            }
        });
    }
}
