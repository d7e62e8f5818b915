/*
 * Loads one resume from the server by the "id" extra and fills a read-only detail page. initData
 * shows a progress dialog and calls getDetail, which sends the request through HttpUtil. On
 * success, Gson maps the "resume" object in the JSON response to a Resume, and updateDetail writes
 * its fields to the text views. Server errors and failed requests go to the inherited
 * responseError and requestError handlers.
 */
package com.lz.frame.activity;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.frame.model.Resume;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import org.json.JSONObject;

public class JianliDetailActivity extends BaseActivity {

    private TextView mName;
    private TextView mSex;
    private TextView mPhone;
    private TextView mXueli;
    private TextView mBirthday;
    private TextView mXinzi;
    private TextView mZhiwei;
    private TextView mJingyan;
    private TextView mDizhi;
    private TextView mJianjie;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_jianli_detail);
    }

    @Override
    public void initView() {
        mName = (TextView) findViewById(R.id.name);
        mSex = (TextView) findViewById(R.id.sex);
        mPhone = (TextView) findViewById(R.id.phone);
        mXueli = (TextView) findViewById(R.id.xueli);
        mBirthday = (TextView) findViewById(R.id.birthday);
        mXinzi = (TextView) findViewById(R.id.xinzi);
        mZhiwei = (TextView) findViewById(R.id.zhiwei);
        mJingyan = (TextView) findViewById(R.id.jingyan);
        mDizhi = (TextView) findViewById(R.id.dizhi);
        mJianjie = (TextView) findViewById(R.id.jianjie);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        showDialog("");
        // A missing "id" extra gives -1, which is still sent to the server.
        getDetail(getIntent().getIntExtra("id", -1));
    }

    private void getDetail(int resumeId) {
        HttpUtil.queryResumeDetail(resumeId, new ResponseHandler() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                try {
                    // getJSONObject throws if the response has no "resume" key; the catch below
                    // only prints the stack trace, so no toast is shown in that case.
                    Resume resume = new Gson().fromJson(response.getJSONObject("resume").toString(), Resume.class);
                    if (resume != null) {
                        updateDetail(resume);
                    } else {
                        Utils.showShortToast(JianliDetailActivity.this, "获取数据失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This call sits outside the try block, so the dialog is hidden both after a
                // normal parse and after a caught exception.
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

    private void updateDetail(Resume resume) {
        mName.setText(resume.getName());
        // Only the exact value "M" maps to 男; any other value, null included, shows 女.
        mSex.setText("M".equals(resume.getGender()) ? "男" : "女");
        mPhone.setText(resume.getMobile());
        mXueli.setText(resume.getDegree());
        // String.valueOf turns the birth year into text before it is shown.
        mBirthday.setText(String.valueOf(resume.getBirthYear()));
        mXinzi.setText(resume.getExpectedSalary());
        mZhiwei.setText(resume.getJobName());
        mJingyan.setText(resume.getWorkYear());
        // Java string concatenation writes a null part as "null", so a city "A" with no area name
        // shows "A-null".
        mDizhi.setText(resume.getCityName() + "-" + resume.getAreaName());
        mJianjie.setText(resume.getEvaluation());
    }
}
