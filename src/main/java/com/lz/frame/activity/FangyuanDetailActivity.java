/*
 * Displays one rental listing passed in the "hire" Intent extra. initData first sizes three square
 * image slots from the screen width, then copies the listing's fields into the views, turns the
 * workshopType and letType codes into labels, and loads up to three comma-separated image URLs
 * through mImageLoader. Only the back button reacts to clicks.
 */
package com.lz.frame.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.frame.model.Hire;
import com.lz.frame.moqie.R;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

public class FangyuanDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView mEditFangyuanLeixing;
    private TextView mEditZupingLeixing;
    private TextView mEditQuyu;
    private TextView mEditHuxing;
    private EditText mEditDizhi;
    private EditText mEditMianji;
    private EditText mEditZujin;

    private EditText mEditBiaoti;
    private EditText mEditJianshu;
    private EditText mEditLianxiren;
    private EditText mEditShoujihao;

    private ImageView mIcon1;
    private ImageView mIcon2;
    private ImageView mIcon3;

    private int mIconWidth;
    private int mSpace;

    private RelativeLayout mIconArea1;
    private RelativeLayout mIconArea2;
    private RelativeLayout mIconArea3;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_fangyuan_detail);
    }

    @Override
    public void initView() {
        mEditFangyuanLeixing = (TextView) findViewById(R.id.edit_fangyuan_leixing);
        mEditZupingLeixing = (TextView) findViewById(R.id.edit_zuping_leixing);
        mEditQuyu = (TextView) findViewById(R.id.edit_quyu);
        mEditHuxing = (TextView) findViewById(R.id.edit_huxing);
        mEditDizhi = (EditText) findViewById(R.id.edit_dizhi);
        mEditMianji = (EditText) findViewById(R.id.edit_mianji);
        mEditZujin = (EditText) findViewById(R.id.edit_zujin);

        mEditBiaoti = (EditText) findViewById(R.id.edit_biaoti);
        mEditJianshu = (EditText) findViewById(R.id.edit_jianshu);
        mEditLianxiren = (EditText) findViewById(R.id.edit_lianxiren);
        mEditShoujihao = (EditText) findViewById(R.id.edit_shoujihao);

        mIcon1 = (ImageView) findViewById(R.id.icon_1);
        mIcon2 = (ImageView) findViewById(R.id.icon_2);
        mIcon3 = (ImageView) findViewById(R.id.icon_3);

        mIconArea1 = (RelativeLayout) findViewById(R.id.icon_1_area);
        mIconArea2 = (RelativeLayout) findViewById(R.id.icon_2_area);
        mIconArea3 = (RelativeLayout) findViewById(R.id.icon_3_area);

        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void initData() {
        mSpace = (int) getResources().getDimension(R.dimen.faqi_margin);
        // Three icons plus four gaps fill the screen width; for example a 1080 px screen with 20
        // px spacing gives (1080 - 80) / 3 = 333 px per icon.
        mIconWidth = (Utils.getScreenWidth(this) - mSpace * 4) / 3;

        initIcon(mIconArea1, mIcon1);
        initIcon(mIconArea2, mIcon2);
        initIcon(mIconArea3, mIcon3);

        // The listing arrives serialized in the "hire" extra, written by HireListActivity's row
        // click.
        Hire hire = (Hire) getIntent().getSerializableExtra("hire");
        mEditDizhi.setText(hire.getAddress());
        mEditHuxing.setText(hire.getHouseType());
        // Area and price are numeric, so they are converted to text before display.
        mEditMianji.setText(String.valueOf(hire.getSpace()));
        mEditZujin.setText(String.valueOf(hire.getPrice()));

        mEditBiaoti.setText(hire.getTitle());
        mEditJianshu.setText(hire.getDetail());
        mEditLianxiren.setText(hire.getContactName());
        mEditShoujihao.setText(hire.getContactPhone());

        String areaName = hire.getAreaName();
        String streetName = hire.getStreetName();
        // The region line shows the street alone, the area alone, or both joined by two spaces,
        // depending on which names are non-empty; with both empty it keeps the layout's text.
        if (TextUtils.isEmpty(areaName)) {
            if (!TextUtils.isEmpty(streetName)) {
                mEditQuyu.setText(streetName);
            }
        } else {
            mEditQuyu.setText(areaName);
            if (!TextUtils.isEmpty(streetName)) {
                mEditQuyu.setText(areaName + "  " + streetName);
            }
        }
        // workshopType: 10 特价厂房, 20 公寓住房, 30 合租房, otherwise 商铺转让
        if ("10".equals(hire.getWorkshopType())) {
            mEditFangyuanLeixing.setText("特价厂房");
        } else if ("20".equals(hire.getWorkshopType())) {
            mEditFangyuanLeixing.setText("公寓住房");
        } else if ("30".equals(hire.getWorkshopType())) {
            mEditFangyuanLeixing.setText("合租房");
        } else {
            mEditFangyuanLeixing.setText("商铺转让");
        }
        // letType: 10 厂房转租, 20 二手房, otherwise 个人房源
        if ("10".equals(hire.getLetType())) {
            mEditZupingLeixing.setText("厂房转租");
        } else if ("20".equals(hire.getLetType())) {
            mEditZupingLeixing.setText("二手房");
        } else {
            mEditZupingLeixing.setText("个人房源");
        }

        String imageUrl = hire.getImgUrl();

        // split(",") drops trailing empty entries, so "a," counts as one URL.
        if (!TextUtils.isEmpty(imageUrl)) {
            String[] urls = imageUrl.split(",");
            if (urls.length == 1) {
                mIcon1.setVisibility(View.VISIBLE);

                mImageLoader.displayImage(HttpUtil.getImageUrl(urls[0]), mIcon1);

            } else if (urls.length == 2) {
                mIcon1.setVisibility(View.VISIBLE);
                mIcon2.setVisibility(View.VISIBLE);

                mImageLoader.displayImage(HttpUtil.getImageUrl(urls[0]), mIcon1);
                mImageLoader.displayImage(HttpUtil.getImageUrl(urls[1]), mIcon2);
            } else {
                mIcon1.setVisibility(View.VISIBLE);
                mIcon2.setVisibility(View.VISIBLE);
                mIcon3.setVisibility(View.VISIBLE);

                mImageLoader.displayImage(HttpUtil.getImageUrl(urls[0]), mIcon1);
                mImageLoader.displayImage(HttpUtil.getImageUrl(urls[1]), mIcon2);
                mImageLoader.displayImage(HttpUtil.getImageUrl(urls[2]), mIcon3);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        }
    }

    /**
     * Makes the slot a square of icon size plus one spacing and the image a square of icon size.
     * The casts require the slot to sit in a LinearLayout and the image in a RelativeLayout; a
     * view with no layout params is left unchanged.
     */
    private void initIcon(RelativeLayout iconArea, ImageView icon) {
        LinearLayout.LayoutParams iconAreaParams = (LinearLayout.LayoutParams) iconArea.getLayoutParams();
        if (iconAreaParams != null) {
            iconAreaParams.width = mIconWidth + mSpace;
            iconAreaParams.height = mIconWidth + mSpace;
            iconArea.setLayoutParams(iconAreaParams);
        }

        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        if (iconParams != null) {
            iconParams.width = mIconWidth;
            iconParams.height = mIconWidth;
            icon.setLayoutParams(iconParams);
        }
    }

}
