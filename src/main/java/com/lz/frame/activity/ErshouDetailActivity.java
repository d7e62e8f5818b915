/*
 * Shows one Ershou item read-only, taken from the "ershou" serializable extra. initData first
 * sizes the three image slots to equal squares across the screen width. It then fills the text
 * fields and the region label, and splits the comma-separated image list to load up to three
 * pictures. Only the back button reacts to clicks.
 */
package com.lz.frame.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.frame.model.Ershou;
import com.lz.frame.moqie.R;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

public class ErshouDetailActivity extends BaseActivity implements View.OnClickListener {
    
    private TextView mEditQuyu;
    private EditText mEditGoumaiJiage;
    private EditText mEditChushouJiage;
    private EditText mEditPinpai;
    private EditText mEditLeixing;
    private EditText mEditBiaoti;
    private EditText mEditJianshu;
    private EditText mEditLianxiren;
    
    private ImageView mIcon1;
    private ImageView mIcon2;
    private ImageView mIcon3;
    
    private RelativeLayout mIconArea1;
    private RelativeLayout mIconArea2;
    private RelativeLayout mIconArea3;
    
    /**
     * mIconWidth is the square side of one picture; mSpace is the margin, taken from a dimension
     * resource.
     */
    private int mIconWidth;
    private int mSpace;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_ershou_detail);
    }

    @Override
    public void initView() {
        mEditQuyu = (TextView) findViewById(R.id.edit_quyu);
        mEditGoumaiJiage = (EditText) findViewById(R.id.edit_goumai_jiage);
        mEditChushouJiage = (EditText) findViewById(R.id.edit_chushou_jiage);
        mEditPinpai = (EditText) findViewById(R.id.edit_pinpai);
        mEditLeixing = (EditText) findViewById(R.id.edit_leixing);
        mEditBiaoti = (EditText) findViewById(R.id.edit_biaoti);
        mEditJianshu = (EditText) findViewById(R.id.edit_jianshu);
        mEditLianxiren = (EditText) findViewById(R.id.edit_lianxiren);
        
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
        // Four margins are taken from the screen width and the rest is split into three, e.g.
        // width 1080 and mSpace 20 give (1080 - 80) / 3 = 333.
        mIconWidth = (Utils.getScreenWidth(this) - mSpace * 4) / 3;
        
        // Sizing runs before any image is loaded, so each picture is fitted into its final square.
        initIcon(mIconArea1, mIcon1);
        initIcon(mIconArea2, mIcon2);
        initIcon(mIconArea3, mIcon3);
        
        // The caller must put an Ershou under "ershou"; every later line dereferences it without a
        // null check.
        Ershou ershou = (Ershou) getIntent().getSerializableExtra("ershou");
        mEditBiaoti.setText(ershou.getTitle());
        mEditJianshu.setText(ershou.getContent());
        // Prices are shown with a currency suffix appended as text, not formatted.
        mEditGoumaiJiage.setText(ershou.getBuyPrice() + "元");
        mEditChushouJiage.setText(ershou.getSalePrice() + "元");
        mEditPinpai.setText(ershou.getBrand());
        mEditLeixing.setText(ershou.getGoodType());
        mEditLianxiren.setText(ershou.getContactPhone());
        
        String cityName = ershou.getCityName();
        String areaName = ershou.getAreaName();
        
        // City and area are joined with two spaces when both exist; either one alone is shown by
        // itself, and if neither exists the label keeps its layout text.
        if (TextUtils.isEmpty(cityName)) {
            if (!TextUtils.isEmpty(areaName)) {
                mEditQuyu.setText(areaName);
            }
        } else {
            mEditQuyu.setText(cityName);
            if (!TextUtils.isEmpty(areaName)) {
                mEditQuyu.setText(cityName + "  " + areaName);
            }
        }
        
        String imageUrl = ershou.getImgUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            // One URL fills slot 1 and two fill slots 1 and 2. Three or more fill all slots, and
            // anything past the third is ignored.
            String[] urls = imageUrl.split(",");
            if (urls.length == 1) {
                mIcon1.setVisibility(View.VISIBLE);
                // Each stored path is turned into a full address by HttpUtil.getImageUrl before
                // loading.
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

        default:
            break;
        }
    }

    private void initIcon(RelativeLayout iconArea, ImageView icon) {
        // The casts assume the slot sits in a LinearLayout and the picture in a RelativeLayout;
        // any other parent type throws ClassCastException.
        LinearLayout.LayoutParams areaParams = (LinearLayout.LayoutParams) iconArea.getLayoutParams();
        if (areaParams != null) {
            // The slot is one margin larger than the picture, e.g. 353 against 333, which leaves
            // space around each image.
            areaParams.width = mIconWidth + mSpace;
            areaParams.height = mIconWidth + mSpace;
            iconArea.setLayoutParams(areaParams);
        }
        
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        // Views that have no layout params yet are skipped and keep their layout size.
        if (lp != null) {
            lp.width = mIconWidth;
            lp.height = mIconWidth;
            icon.setLayoutParams(lp);
        }
    }
}
