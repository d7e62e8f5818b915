/*
 * Runs an Android form for publishing a second-hand item with up to three photos. On start it
 * sizes the three photo slots from the screen width and asks the server for the city, area and
 * street ids at the stored coordinates. Tapping a slot opens an image picker, and the region row
 * opens a street picker; onActivityResult tells them apart by request codes 2 and 1. Publishing
 * uploads every filled slot first, collecting the returned paths into one comma-joined string, and
 * posts the form only once the reply count equals the number of selected images.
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

public class FabuErshouActivity extends BaseActivity implements View.OnClickListener{

	private TextView mEditQuyu;
	private EditText mEditGoumaiJiage;
	private EditText mEditChushouJiage;
	private EditText mEditLeixing;
	private EditText mEditPinpai;
	private EditText mEditBiaoti;
	private EditText mEditJianshu;
	private EditText mEditLianxiren;
	private ImageView mIcon1;
	private ImageView mIcon2;
	private ImageView mIcon3;
	private ImageView mIconDel1;
	private ImageView mIconDel2;
	private ImageView mIconDel3;
	private RelativeLayout mIconArea1;
	private RelativeLayout mIconArea2;
	private RelativeLayout mIconArea3;
	/**
	 * Set when a photo slot is tapped and read when the picker returns, so the picked image lands
	 * in the slot that launched it.
	 */
	private ImageView mClickImageView;
	
	/**
	 * Counts successful upload replies in the current publish attempt; checkUpload compares it
	 * with mUris.size().
	 */
	private int mUploadCount;
	/**
	 * Each slot's picked image, or null when the slot is empty; only non-null ones are collected
	 * for upload.
	 */
	private Uri mUri1;
	private Uri mUri2;
	private Uri mUri3;
	
	/**
	 * These ids stay -1 until the location lookup or the street picker fills them, and are sent to
	 * the server as they are.
	 */
	private int mCityId = -1;
	private int mAreaId = -1;
	private int mStreetId = -1;
	private double mLon;
	private double mLat;
	
	/**
	 * Receives the server paths of uploaded images, comma-separated, and is sent as a single field
	 * when publishing.
	 */
	private StringBuilder mUploadImageUrl;
	private ArrayList<Uri> mUris;
	private int mSpace;
	private int mIconWidth;
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_fabu_ershou);
	}

	@Override
	public void initView() {
		mEditQuyu = (TextView)findViewById(R.id.edit_quyu);
		mEditGoumaiJiage = (EditText)findViewById(R.id.edit_goumai_jiage);
		mEditChushouJiage = (EditText)findViewById(R.id.edit_chushou_jiage);
		mEditLeixing = (EditText)findViewById(R.id.edit_leixing);
		mEditPinpai = (EditText)findViewById(R.id.edit_pinpai);
		mEditBiaoti = (EditText)findViewById(R.id.edit_biaoti);
		mEditJianshu = (EditText)findViewById(R.id.edit_jianshu);
		mEditLianxiren = (EditText)findViewById(R.id.edit_lianxiren);
		mIcon1 = (ImageView)findViewById(R.id.icon_1);
		mIcon2 = (ImageView)findViewById(R.id.icon_2);
		mIcon3 = (ImageView)findViewById(R.id.icon_3);
		mIconDel1 = (ImageView)findViewById(R.id.icon_1_del);
		mIconDel2 = (ImageView)findViewById(R.id.icon_2_del);
		mIconDel3 = (ImageView)findViewById(R.id.icon_3_del);
		mIconArea1 = (RelativeLayout)findViewById(R.id.icon_1_area);
		mIconArea2 = (RelativeLayout)findViewById(R.id.icon_2_area);
		mIconArea3 = (RelativeLayout)findViewById(R.id.icon_3_area);
		
		mIcon1.setOnClickListener(this);
		mIcon2.setOnClickListener(this);
		mIcon3.setOnClickListener(this);
		mIconDel1.setOnClickListener(this);
		mIconDel2.setOnClickListener(this);
		mIconDel3.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.fabu).setOnClickListener(this);
		findViewById(R.id.layout_quyu).setOnClickListener(this);
	}

	@Override
	public void initData() {
		mUris = new ArrayList<Uri>();
		mUploadImageUrl = new StringBuilder();
		mSpace = (int)getResources().getDimension(R.dimen.faqi_margin);
		// Three icons share the width left after four margins, for example (1080 - 4 * 30) / 3 =
		// 320 pixels each.
		mIconWidth = (Utils.getScreenWidth(this) - mSpace * 4)/3;
		mLat = Double.parseDouble(Configs.getLatitude(this));
		mLon = Double.parseDouble(Configs.getLongitude(this));
		// Each slot's outer area is one margin larger than its icon, so with the numbers above the
		// area is 350 by 350.
		initIcon(mIconArea1,mIcon1);
		initIcon(mIconArea2,mIcon2);
		initIcon(mIconArea3,mIcon3);
		// Shows a dialog that the lookup's callbacks later dismiss.
		getLocationInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.layout_quyu:
			// Request code 1 routes the street picker's reply to the location branch of
			// onActivityResult.
			startActivityForResult(new Intent(this,StreetSelectActivity.class), 1);
			break;
		case R.id.icon_1:
		case R.id.icon_2:
		case R.id.icon_3:
			// Remembered here because the picker's result carries no hint of which slot asked for
			// it.
			mClickImageView = (ImageView)v;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, 2);
			break;
		case R.id.icon_1_del:
			// Clears the slot's image, hides its delete button and restores the placeholder; a
			// slot with nothing picked is left alone.
			if(mUri1 != null){
				mUri1 = null;
				mIconDel1.setVisibility(View.GONE);
				mIcon1.setImageResource(R.drawable.faqi_upload_selector);
			}
			break;
		case R.id.icon_2_del:
			if(mUri2 != null){
				mUri2 = null;
				mIconDel2.setVisibility(View.GONE);
				mIcon2.setImageResource(R.drawable.faqi_upload_selector);
			}
			break;
		case R.id.icon_3_del:
			if(mUri3 != null){
				mUri3 = null;
				mIconDel3.setVisibility(View.GONE);
				mIcon3.setImageResource(R.drawable.faqi_upload_selector);
			}
			break;
		case R.id.fabu:
			fabu();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker returns another result code and leaves every field as it was.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 1:
				// Replaces the coordinates and ids from the lookup with the values the street
				// picker returned.
				mLat = data.getDoubleExtra("lat", 0);
				mLon = data.getDoubleExtra("lon", 0);
				mCityId = data.getIntExtra("id", -1);
				mAreaId = data.getIntExtra("cityId", -1);
				mStreetId = data.getIntExtra("areaId", -1);
				mEditQuyu.setText(data.getStringExtra("cityName")+"  "+data.getStringExtra("areaName"));
				break;
			case 2:
				if(data != null){
					Uri uri = data.getData();
					if(uri != null){
						try {
							BitmapFactory.Options options = new BitmapFactory.Options();
							// Decodes at a quarter of the width and height, about one sixteenth of
							// the pixels, as a preview; the upload later reads the full file from
							// the stored Uri.
							options.inSampleSize = 4;
							InputStream in = getContentResolver().openInputStream(uri);
							Bitmap bitmap = BitmapFactory.decodeStream(in,null,options);
							if (in != null) in.close();
							// A stream that cannot be decoded gives a null bitmap, so the slot
							// keeps its previous image and Uri.
							if(bitmap != null){
								if(mClickImageView == mIcon1){
									mUri1 = uri;
									mIconDel1.setVisibility(View.VISIBLE);
								}else if(mClickImageView == mIcon2){
									mUri2 = uri;
									mIconDel2.setVisibility(View.VISIBLE);
								}else if(mClickImageView == mIcon3){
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
			default:
				break;
			}
		}
	}
	
	private void initIcon(RelativeLayout iconArea,ImageView icon){
		// The casts require the area to sit in a LinearLayout and the icon in a RelativeLayout; a
		// view without layout params is left at its layout size.
		LinearLayout.LayoutParams areaParams = (LinearLayout.LayoutParams) iconArea.getLayoutParams();
		if(areaParams != null){
			areaParams.width = mIconWidth + mSpace;
			areaParams.height = mIconWidth + mSpace;
			iconArea.setLayoutParams(areaParams);
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)icon.getLayoutParams();
		if(lp != null){
			lp.width = mIconWidth;
			lp.height = mIconWidth;
			icon.setLayoutParams(lp);
		}
	}
	
	private void fabu(){
		// The dialog stays up through all uploads and the form post; success and request errors in
		// those callbacks hide it.
		showDialog("");
		uploadImages();
	}
	
	private void fabuErshou(){
		// An empty or non-numeric price is sent as 0; each price is parsed on its own.
		double buyPrice = 0;
		double salePrice = 0;
		try {
			buyPrice = Double.parseDouble(mEditGoumaiJiage.getText().toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			salePrice = Double.parseDouble(mEditChushouJiage.getText().toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The form's text fields are read at this moment, after all uploads have finished, so
		// edits made while uploading are included.
		HttpUtil.publishErshou(-1, mEditBiaoti.getText().toString(), mEditJianshu.getText().toString(), mUploadImageUrl.toString(), -1, mCityId, mAreaId, mStreetId, mLon, mLat, buyPrice, salePrice, mEditLianxiren.getText().toString(), mEditPinpai.getText().toString(), mEditLeixing.getText().toString(), new ResponseHandler() {

			@Override
			public void onResponseSuccess(JSONObject response) {
				try {
					Utils.showShortToast(FabuErshouActivity.this, "发布成功");
					// Closes the screen only on a successful server reply.
					finish();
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
				Utils.showShortToast(FabuErshouActivity.this, "发布失败");
			}
		});
	}
	
	private void upload(Uri uri){
		try {
			HttpUtil.uploadImage(Utils.getFileFromUri(this, uri), new ResponseHandler() {
				
				@Override
				public void onResponseSuccess(JSONObject response) {
					try {
						// The count is raised before the comparison below, so the reply that
						// completes the batch sees the count equal to the total.
						mUploadCount ++;
						String path = response.getString("result");
						if(!TextUtils.isEmpty(path)){
							mUploadImageUrl.append(path);
						}
						
						// With two images, the first reply makes the count 1 and appends "a,", the
						// second makes it 2 and appends "b" alone, giving "a,b"; the order follows
						// reply arrival, not slot order.
						if(mUploadCount != mUris.size()){
							mUploadImageUrl.append(",");
						}
						
						checkUpload();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onRequestError() {
					hideDialog();
					Utils.showShortToast(FabuErshouActivity.this, "发布失败");
				}

				@Override
				public void onResponseError(JSONObject response) {
					responseError(response);
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			hideDialog();
			Utils.showShortToast(FabuErshouActivity.this, "发布失败");
		}
	}
	
	private void uploadImages(){
		// start each publish attempt with a fresh upload batch
		mUris.clear();
		mUploadCount = 0;
		mUploadImageUrl.setLength(0);
		if(mUri1 != null){
			mUris.add(mUri1);
		}
		if(mUri2 != null){
			mUris.add(mUri2);
		}
		if(mUri3 != null){
			mUris.add(mUri3);
		}
		
		// With no photos chosen the form is posted straight away with an empty image string.
		if(mUris.isEmpty()){
			doSuccess();
		}else{
			// All uploads start together, and their callbacks share the counter and builder reset
			// above.
			for(Uri uri : mUris){
				upload(uri);
			}
		}
	}
	
	// publish once every selected image has been uploaded
	private void checkUpload(){
		if(mUris.size() == mUploadCount){
			doSuccess();
		}
	}
	
	private void doSuccess() {
		fabuErshou();
	}
	
	private void getLocationInfo(){
		showDialog("");
		HttpUtil.queryStreetList(mLon, mLat, null, new ResponseHandler() {

			@Override
			public void onResponseSuccess(JSONObject response) {
				try {
					Gson gson = new Gson();
					// Expects result.locationInfo in the reply; if any part is missing, the
					// exception is caught and the ids keep their previous values.
					CityLocation location = gson.fromJson(response.getJSONObject("result").getJSONObject("locationInfo").toString(), CityLocation.class);
					if(location != null){
						mCityId = location.getCityId();
						mAreaId = location.getAreaId();
						mStreetId = location.getStreetId();
						mEditQuyu.setText(location.getAreaName() + "  " + location.getStreetName());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The dialog is closed on the success path as well, whether or not the parse
				// worked.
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
