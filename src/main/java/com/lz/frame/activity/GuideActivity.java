/*
 * Shows a swipeable intro of full-screen images the first time, otherwise forwards straight to
 * SplashActivity. Configs.needGuide makes that choice in onCreate, and tapping the last page
 * records completion with Configs.doneGuide before opening MainActivity.
 */
package com.lz.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lz.frame.MainActivity;
import com.lz.frame.moqie.R;
import com.lz.frame.util.Configs;

public class GuideActivity extends Activity {

    /**
     * Array order is page order, and its length sets the page count and which page counts as the
     * last.
     */
    private static final int[] GUIDE_IDS = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        
        if (Configs.needGuide(this)) {
            mViewPager = (ViewPager) findViewById(R.id.viewpager);
            mViewPager.setAdapter(new GuideAdapter(this));
        } else {
            // The splash screen replaces this one, so Back does not return here.
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    private class GuideAdapter extends PagerAdapter {
        private Context mContext;

        public GuideAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return GUIDE_IDS.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView guide = new ImageView(mContext);
            guide.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            guide.setScaleType(ImageView.ScaleType.FIT_XY);
            guide.setImageResource(GUIDE_IDS[position]);
            guide.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Taps on earlier pages do nothing; the user has to swipe to the last image
                    // before a tap finishes the guide.
                    if (mViewPager.getCurrentItem() == GUIDE_IDS.length - 1) {
                        Configs.doneGuide(GuideActivity.this);
                        startActivity(new Intent(GuideActivity.this, MainActivity.class));
                        finish();
                    }
                }
            });
            container.addView(guide);
            return guide;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are built fresh in instantiateItem, so removed views are simply dropped.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so a view matches its
            // key only by identity.
            return view == object;
        }

    }

}
