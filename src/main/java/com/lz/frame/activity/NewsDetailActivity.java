/*
 * Shows one news item with its title, type, time, text and any images. It uses the News passed as
 * the "news" extra, or else fetches it by the "id" extra behind a progress dialog. Both paths
 * render through updateDetail.
 */
package com.lz.frame.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.frame.model.News;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity {

	private TextView mTitle;
	private TextView mType;
	private TextView mTime;
	private TextView mContent;
	private LinearLayout mImageLayout;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_news_detail);
	}

	@Override
	public void initView() {
		mTitle = (TextView) findViewById(R.id.title);
		mType = (TextView) findViewById(R.id.type);
		mTime = (TextView) findViewById(R.id.time);
		mContent = (TextView) findViewById(R.id.content);
		mImageLayout = (LinearLayout) findViewById(R.id.layout_images);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initData() {
		News news = (News) getIntent().getSerializableExtra("news");
		if (news == null) {
			showDialog("");
			// -1 is sent as the id when no "id" extra is present.
			getDetail(getIntent().getIntExtra("id", -1));
		} else {
			updateDetail(news);
		}
	}

	private void getDetail(int infoId) {
		HttpUtil.queryNewsDetail(infoId, new ResponseHandler() {
			@Override
			public void onResponseSuccess(JSONObject response) {
				try {
					// The item is read from the "infomations" object; a parse failure is only
					// logged, and the dialog still closes.
					News news = new Gson().fromJson(response.getJSONObject("infomations").toString(), News.class);
					if (news != null) {
						updateDetail(news);
					} else {
						Utils.showShortToast(NewsDetailActivity.this, "获取数据失败");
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

	private void updateDetail(News news) {
		mTitle.setText(news.getTitle());
		mType.setText(news.getInfoTypeName());
		mTime.setText(news.getCreateTime());
		mContent.setText(news.getContent());
		// A null or empty image string hides the image area.
		if (TextUtils.isEmpty(news.getImages())) {
			mImageLayout.setVisibility(View.GONE);
		} else {
			mImageLayout.setVisibility(View.VISIBLE);
			// Each image fills the width and is three quarters as tall: screen width less two
			// fifteen-dimension margins, times 3/4. For example, 1080 px wide with 45 px margins
			// gives (1080 - 90) * 3 / 4 = 742.5, cut to 742.
			int imageHeight = (int)((Utils.getScreenWidth(this) - 2 * getResources().getDimension(R.dimen.fifteen)) * 3 / 4);
			// The images arrive as one comma-separated string; each part becomes a full address
			// through HttpUtil.getImageUrl and is handed to mImageLoader.
			String[] images = news.getImages().split(",");
			for (int i = 0; i < images.length; i++) {
				ImageView view = new ImageView(this);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight);
				lp.topMargin = 10;
				view.setLayoutParams(lp);
				mImageLoader.displayImage(HttpUtil.getImageUrl(images[i]), view);
				mImageLayout.addView(view);
			}
		}
	}
}
