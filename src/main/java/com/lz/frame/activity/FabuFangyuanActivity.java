/*
 * Collects a listing form with up to three picked images and publishes it through
 * HttpUtil.publishHire. On open it sizes the image slots, fills the phone field from the first
 * stored User, and asks HttpUtil.queryStreetList for region ids at the saved coordinates. Pickers
 * started with startActivityForResult write back into the fields in onActivityResult. Publishing
 * runs fabu, then uploadImages, then upload for each image; every successful upload response bumps
 * mUploadCount and adds to mUploadImageUrl. Once the count equals mUris.size(), fabuFangyuan sends
 * the whole form.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.frame.model.CityLocation;
import com.lz.frame.model.User;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.Configs;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class FabuFangyuanActivity extends BaseActivity implements View.OnClickListener {

	private TextView mEditFangyuanLeixing;
	private TextView mEditZupingLeixing;
	private TextView mEditQuyu;
	private EditText mEditDizhi;
	private EditText mEditShi;
	private EditText mEditTing;
	private EditText mEditWei;
	private EditText mEditMianji;
	private EditText mEditZujin;
	private EditText mEditBiaoti;
	private EditText mEditJianshu;
	private EditText mEditLianxiren;
	private EditText mEditShoujihao;

	/**
	 * The value -1 means no region has been chosen. These ids are sent to publishHire exactly as
	 * they stand, so they keep -1 unless getLocationInfo or the region picker sets them.
	 */
	private int mCityId = -1;
	private int mAreaId = -1;
	private int mStreetId = -1;

	/**
	 * initData loads these from Configs, and a region pick (request 3) replaces them.
	 * getLocationInfo and publishHire both send them.
	 */
	private double mLon;
	private double mLat;

	private ImageView mIcon1, mIcon2, mIcon3;
	private ImageView mIconDel1, mIconDel2, mIconDel3;
	private RelativeLayout mIconArea1, mIconArea2, mIconArea3;
	/**
	 * A non-null mUriN means slot N holds a picked image. Its delete button is shown when the URI
	 * is set and hidden when it is cleared.
	 */
	private Uri mUri1, mUri2, mUri3;
	/**
	 * Rebuilt from the non-null slots on each publish attempt. Its size is the number of
	 * successful upload responses to wait for.
	 */
	private ArrayList<Uri> mUris;
	private int mSpace;
	private int mIconWidth;
	/**
	 * Records which icon was tapped, so the image result (request 2) knows which slot to fill.
	 */
	private ImageView mClickImageView;
	private StringBuilder mUploadImageUrl;
	/**
	 * Counts successful upload responses. Reaching mUris.size() is what triggers the publish.
	 */
	private int mUploadCount;

	private String workshopType;

	private String letType;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_fabu_fangyuan);
	}

	@Override
	public void initView() {
		mEditFangyuanLeixing = (TextView) findViewById(R.id.edit_fangyuan_leixing);
		mEditZupingLeixing = (TextView) findViewById(R.id.edit_zuping_leixing);
		mEditQuyu = (TextView) findViewById(R.id.edit_quyu);
		mEditDizhi = (EditText) findViewById(R.id.edit_dizhi);
		mEditShi = (EditText) findViewById(R.id.edit_shi);
		mEditTing = (EditText) findViewById(R.id.edit_ting);
		mEditWei = (EditText) findViewById(R.id.edit_wei);
		mEditMianji = (EditText) findViewById(R.id.edit_mianji);
		mEditZujin = (EditText) findViewById(R.id.edit_zujin);
		mEditBiaoti = (EditText) findViewById(R.id.edit_biaoti);
		mEditJianshu = (EditText) findViewById(R.id.edit_jianshu);
		mEditLianxiren = (EditText) findViewById(R.id.edit_lianxiren);
		mEditShoujihao = (EditText) findViewById(R.id.edit_shoujihao);

		mIcon1 = (ImageView) findViewById(R.id.icon_1);
		mIcon2 = (ImageView) findViewById(R.id.icon_2);
		mIcon3 = (ImageView) findViewById(R.id.icon_3);
		mIconDel1 = (ImageView) findViewById(R.id.icon_1_del);
		mIconDel2 = (ImageView) findViewById(R.id.icon_2_del);
		mIconDel3 = (ImageView) findViewById(R.id.icon_3_del);

		mIconArea1 = (RelativeLayout) findViewById(R.id.icon_1_area);
		mIconArea2 = (RelativeLayout) findViewById(R.id.icon_2_area);
		mIconArea3 = (RelativeLayout) findViewById(R.id.icon_3_area);

		mIcon1.setOnClickListener(this);
		mIcon2.setOnClickListener(this);
		mIcon3.setOnClickListener(this);

		mIconDel1.setOnClickListener(this);
		mIconDel2.setOnClickListener(this);
		mIconDel3.setOnClickListener(this);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.fabu).setOnClickListener(this);
		findViewById(R.id.layout_fangyuan_leixing).setOnClickListener(this);
		findViewById(R.id.layout_quyu).setOnClickListener(this);

		findViewById(R.id.layout_zuping_leixing).setOnClickListener(this);

	}

	@Override
	public void initData() {
		mUris = new ArrayList<Uri>();
		mUploadImageUrl = new StringBuilder();
		mSpace = (int) getResources().getDimension(R.dimen.faqi_margin);
		// Four gaps of mSpace border three icons. For example, a 1080 px screen with mSpace 30
		// gives (1080 - 120) / 3 = 320.
		mIconWidth = (Utils.getScreenWidth(this) - mSpace * 4) / 3;
		// The coordinates are stored as strings and parsed here. getLocationInfo sends them, so
		// these lines must run before it.
		mLat = Double.parseDouble(Configs.getLatitude(this));
		mLon = Double.parseDouble(Configs.getLongitude(this));

		initIcon(mIconArea1, mIcon1);
		initIcon(mIconArea2, mIcon2);
		initIcon(mIconArea3, mIcon3);

		User user = DataSupport.findFirst(User.class);
		// Prefills the phone field, which stays editable before publishing.
		mEditShoujihao.setText(user.getMobile());

		getLocationInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.layout_quyu:
			// Request codes used by onActivityResult: 0 is the first type picker, 1 the second, 2
			// an image, and 3 the region.
			startActivityForResult(new Intent(this, StreetSelectActivity.class), 3);
			break;
		case R.id.icon_1:
		case R.id.icon_2:
		case R.id.icon_3:
			mClickImageView = (ImageView) v;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, 2);
			break;

		case R.id.icon_1_del:
			// Clearing a slot resets its icon to the placeholder. uploadImages skips null slots,
			// so the image is dropped from the next publish.
			if (mUri1 != null) {
				mUri1 = null;
				mIconDel1.setVisibility(View.GONE);
				mIcon1.setImageResource(R.drawable.faqi_upload_selector);
			}
			break;
		case R.id.icon_2_del:
			if (mUri2 != null) {
				mUri2 = null;
				mIconDel2.setVisibility(View.GONE);
				mIcon2.setImageResource(R.drawable.faqi_upload_selector);
			}
			break;
		case R.id.icon_3_del:
			if (mUri3 != null) {
				mUri3 = null;
				mIconDel3.setVisibility(View.GONE);
				mIcon3.setImageResource(R.drawable.faqi_upload_selector);
			}
			break;
		case R.id.fabu:
			fabu();
			break;
		case R.id.layout_fangyuan_leixing:
			Intent leixingIntent = new Intent(this, InfoSelectActivity.class);
			leixingIntent.putExtra("title", "房源类型");
			leixingIntent.putExtra("type", InfoSelectActivity.TYPE_FANGYUAN);
			startActivityForResult(leixingIntent, 0);

			break;
		case R.id.layout_zuping_leixing:

			Intent zupingIntent = new Intent(this, InfoSelectActivity.class);
			zupingIntent.putExtra("title", "租凭类型");
			zupingIntent.putExtra("type", InfoSelectActivity.TYPE_ZUPING);
			startActivityForResult(zupingIntent, 1);
			break;
		}
	}

	/**
	 * These codes are indexed by the "position" extra returned from InfoSelectActivity. For
	 * example, position 2 maps to "30". The position must fall inside the array's range.
	 */
	private static final String[] HOUSE_TYPES = { "10", "20", "30", "40" };

	private static final String[] ZUPING_TYPES = { "10", "20", "30" };

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so earlier selections stay in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// A missing "position" extra defaults to 0, which picks the first code.
				workshopType = HOUSE_TYPES[data.getIntExtra("position", 0)];
				mEditFangyuanLeixing.setText(data.getStringExtra("content"));
				break;
			case 1:
				letType = ZUPING_TYPES[data.getIntExtra("position", 0)];
				mEditZupingLeixing.setText(data.getStringExtra("content"));
				break;
			case 2:
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						try {
							InputStream in = getContentResolver().openInputStream(uri);
							BitmapFactory.Options opts = new BitmapFactory.Options();
							// A sample size of 4 decodes at a quarter of the width and height. For
							// example, a 4000x3000 photo becomes a 1000x750 preview. Only the Uri
							// is kept for upload.
							opts.inSampleSize = 4;
							Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
							if (in != null) in.close();
							// If decoding yields no bitmap, the slot, its Uri and its delete
							// button stay unchanged.
							if (bitmap != null) {
								if (mClickImageView == mIcon1) {

									mUri1 = uri;
									mIconDel1.setVisibility(View.VISIBLE);
								} else if (mClickImageView == mIcon2) {

									mUri2 = uri;
									mIconDel2.setVisibility(View.VISIBLE);
								} else if (mClickImageView == mIcon3) {

									mUri3 = uri;
									mIconDel3.setVisibility(View.VISIBLE);
								}
								mClickImageView.setImageBitmap(bitmap);

							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 3:
				// A region pick overrides the coordinates and ids. Missing extras fall back to 0
				// for the coordinates and -1 for the ids.
				mLat = data.getDoubleExtra("lat", 0);
				mLon = data.getDoubleExtra("lon", 0);
				mCityId = data.getIntExtra("id", -1);
				mAreaId = data.getIntExtra("cityId", -1);
				mStreetId = data.getIntExtra("areaId", -1);

				mEditQuyu.setText(data.getStringExtra("cityName") + "  " + data.getStringExtra("areaName"));
				break;
			}
		}
	}

	/**
	 * Makes each slot square. With mIconWidth 320 and mSpace 30, the area becomes 350x350 and the
	 * image 320x320. The casts require the area's parent to be a LinearLayout and the image's
	 * parent to be a RelativeLayout.
	 */
	private void initIcon(RelativeLayout area, ImageView imageView) {
		LinearLayout.LayoutParams areaLp = (LinearLayout.LayoutParams) area.getLayoutParams();
		if (areaLp != null) {
			areaLp.width = mIconWidth + mSpace;
			areaLp.height = mIconWidth + mSpace;
			area.setLayoutParams(areaLp);
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		if (lp != null) {
			lp.width = mIconWidth;
			lp.height = mIconWidth;
			imageView.setLayoutParams(lp);
		}
	}

	private void fabu() {
		// Images upload first. fabuFangyuan runs only after every upload has succeeded, or right
		// away when no slot is filled.
		showDialog("");
		uploadImages();
	}

	private void fabuFangyuan() {

		// Empty or non-numeric input leaves the value at 0. For example, an empty area field sends
		// 0.
		int mianji = 0;
		double zujin = 0;
		try {
			// Area and rent are parsed on their own; a failed one stays 0.
			mianji = Integer.parseInt(mEditMianji.getText().toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			zujin = Double.parseDouble(mEditZujin.getText().toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		String shi = mEditShi.getText().toString();
		String ting = mEditTing.getText().toString();
		String wei = mEditWei.getText().toString();
		// Empty parts are skipped. For example, shi "3", ting "" and wei "1" give "3室1卫".
		String roomAndWei = "";
		if (!TextUtils.isEmpty(shi))
			roomAndWei += shi + "室";
		if (!TextUtils.isEmpty(ting))
			roomAndWei += ting + "厅";
		if (!TextUtils.isEmpty(wei))
			roomAndWei += wei + "卫";

		showDialog("");
		// The final argument chain carries the comma-joined image URLs built by the upload
		// callbacks, or an empty string when there were no images.
		HttpUtil.publishHire(-1, mianji, mCityId, mAreaId, mStreetId, mEditBiaoti.getText().toString(), zujin, mEditJianshu.getText()
				.toString(), letType, workshopType, roomAndWei, mUploadImageUrl.toString(), mEditDizhi.getText()
				.toString(), mEditLianxiren.getText().toString(), mEditShoujihao.getText().toString(), mLon, mLat,
				new ResponseHandler() {

					@Override
					public void onResponseSuccess(JSONObject response) {
						try {
							// The toast and finish happen only when isResponseSuccess holds. The
							// dialog is hidden whether or not they do.
							if (HttpUtil.isResponseSuccess(response)) {
								Utils.showShortToast(FabuFangyuanActivity.this, "发布成功");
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
						Utils.showShortToast(FabuFangyuanActivity.this, "发布失败");

					}
				});
	}

	private void upload(Uri uri) {
		try {
			// Utils.getFileFromUri can throw FileNotFoundException before any request starts. That
			// failure is handled by the catch below.
			HttpUtil.uploadImage(Utils.getFileFromUri(this, uri), new ResponseHandler() {

				@Override
				public void onResponseSuccess(JSONObject response) {
					try {
						// The count rises before the URL is checked, so a response with an empty
						// "result" still counts toward completion.
						mUploadCount++;

						String url = response.getString("result");
						if (!TextUtils.isEmpty(url))
							mUploadImageUrl.append(url);
						// comma-separate every URL except the last one
						if (mUploadCount != mUris.size()) {
							mUploadImageUrl.append(",");
						}
						// Each successful response checks for completion. The last one triggers
						// the publish.
						checkUpload();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onRequestError() {
					// A failed request does not increment mUploadCount. The count then never
					// reaches mUris.size(), so this attempt does not publish.
					hideDialog();
					Utils.showShortToast(FabuFangyuanActivity.this, "发布失败");

				}

				@Override
				public void onResponseError(JSONObject response) {
					responseError(response);
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			hideDialog();
			Utils.showShortToast(this, "发布失败");
		}
	}

	private void uploadImages() {
		// start each publish attempt from a clean upload state
		mUris.clear();
		mUploadCount = 0;
		mUploadImageUrl.setLength(0);
		// Filled slots are added in order 1, 2, 3. Empty slots leave no gaps.
		if (mUri1 != null)
			mUris.add(mUri1);
		if (mUri2 != null)
			mUris.add(mUri2);
		if (mUri3 != null)
			mUris.add(mUri3);
		// With no images, the form is published at once with an empty URL string.
		if (mUris.isEmpty()) {
			doSuccess();
			return;
		}

		// All uploads start together. URLs are appended in the order their responses arrive.
		for (Uri uri : mUris) {
			upload(uri);
		}
	}

	private void checkUpload() {
		// Equality rather than greater-than works because the count is reset to zero at the start
		// of each attempt.
		if (mUris.size() == mUploadCount)
			doSuccess();
	}

	private void doSuccess() {
		fabuFangyuan();
	}

	/**
	 * Queries the street list for the current coordinates. The result prefills the city, area and
	 * street ids and the region text.
	 */
	private void getLocationInfo() {
		showDialog("");
		HttpUtil.queryStreetList(mLon, mLat, null, new ResponseHandler() {

			@Override
			public void onResponseSuccess(JSONObject response) {
				try {
					Gson gson = new Gson();
					// Reads result.locationInfo from the response and maps it onto CityLocation
					// with Gson.
					CityLocation location = gson.fromJson(response.getJSONObject("result").getJSONObject("locationInfo")
							.toString(), CityLocation.class);
					// A missing or malformed locationInfo is caught below. The ids and text then
					// keep their previous values.
					if (location != null) {
						mCityId = location.getCityId();
						mAreaId = location.getAreaId();
						mStreetId = location.getStreetId();
						mEditQuyu.setText(location.getAreaName() + "  " + location.getStreetName());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				hideLoading();
			}

			@Override
			public void onRequestError() {
				hideDialog();
			}

			@Override
			public void onResponseError(JSONObject response) {
				hideDialog();
			}
		});

	}
}
