/*
 * Publishes a mould listing with an optional single image. Row clicks open picker and editor
 * screens with request codes 0 to 3, and onActivityResult stores what they return. fabu checks the
 * name, shows a dialog and calls uploadImages. uploadImages resets the upload batch, then either
 * publishes directly or uploads each chosen image. Each successful upload appends its returned URL
 * to a comma-separated list. When checkUpload sees every image counted, doSuccess calls fabuMoju,
 * which posts all fields together with that list.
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
import android.widget.TextView;

import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class FabuMojuActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText mEditName;
	private EditText mEditTexing;//特性
	private TextView mTextType;//类型
	private TextView mTextZhouqi;//供应周期
	private TextView mTextXiangqing;//详情
	
	private ImageView mIcon1;
	
	/**
	 * Records which image view opened the picker so the result is shown in it; only mIcon1 is
	 * wired to do this.
	 */
	private ImageView mClickImageView;//上传图片的时侯点击哪个图片
	
	private Uri mUri1;
	
	/**
	 * Images for the current publish attempt, rebuilt in uploadImages; its size is the count that
	 * mUploadCount must reach.
	 */
	private ArrayList<Uri> mUris;
	
	/**
	 * Picker positions 0 to 5 map to these codes in order.
	 */
	private static final String[] MOJU_TYPES = new String[]{"10", "20", "30", "40", "50", "00"};
	/**
	 * Stays null until a type is picked and is sent as is.
	 */
	private String mType;
	private String mDetail;
	
	/**
	 * Counts upload responses that succeeded in the current batch.
	 */
	private int mUploadCount;
	private StringBuilder mUploadImageUrl;
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_fabu_moju);
	}

	@Override
	protected void initView() {
		mEditName = (EditText) findViewById(R.id.edit_name);
		mEditTexing = (EditText) findViewById(R.id.edit_texing_2);
		mTextType = (TextView) findViewById(R.id.edit_texing);
		mTextZhouqi = (TextView) findViewById(R.id.edit_zhouqi);
		mTextXiangqing = (TextView) findViewById(R.id.edit_xiangqing);
		
		mIcon1 = (ImageView) findViewById(R.id.icon_1);
		
		mIcon1.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.fabu).setOnClickListener(this);
		findViewById(R.id.layout_texing).setOnClickListener(this);
		findViewById(R.id.layout_zhouqi).setOnClickListener(this);
		findViewById(R.id.layout_xiangqing).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mUris = new ArrayList<Uri>();
		mUploadImageUrl = new StringBuilder();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back:
			FabuMojuActivity.this.finish();
			break;
		case R.id.icon_1:
			mClickImageView = (ImageView) v;
			intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(intent, 0);
			break;
		case R.id.fabu:
			fabu();
			break;
		case R.id.layout_xiangqing:
			intent = new Intent(FabuMojuActivity.this, UserInputActivity.class);
			intent.putExtra("title", "模具详情");
			intent.putExtra("content", mDetail);
			startActivityForResult(intent, 3);
			break;
		case R.id.layout_texing:
			intent = new Intent(FabuMojuActivity.this, InfoSelectActivity.class);
			intent.putExtra("title", "模具类型");
			intent.putExtra("type", InfoSelectActivity.TYPE_MOJU);
			startActivityForResult(intent, 1);
			break;
		case R.id.layout_zhouqi:
			intent = new Intent(FabuMojuActivity.this, InfoSelectActivity.class);
			intent.putExtra("title", "供应周期");
			intent.putExtra("type", InfoSelectActivity.TYPE_YOUXIAOQI);
			startActivityForResult(intent, 2);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				if (data == null) {
					//没有图片哟~~~
					return;
				}
				Uri uri = data.getData();
				if (uri != null) {
		            try {
		            	Bitmap bitmap;
		            	//图片过大时，压缩图片
		    			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		    			// Decodes at a quarter of the width and height, so one sixteenth of the
		    			// pixels, for the preview only. The stored uri still points to the full
		    			// image.
		    			bitmapOptions.inSampleSize = 4;//宽高各缩小为1/4
		    			InputStream in = getContentResolver().openInputStream(uri);
		    			bitmap = BitmapFactory.decodeStream(
		    					in, 
		    					null, bitmapOptions);
		    			if (in != null) in.close();
		    			// If decoding fails, the previous preview and uri are kept.
		    			if (bitmap != null) {
		    				//保存图片uri
		    				if (mClickImageView == mIcon1) {
		    					mUri1 = uri;
		    				}
		    				
		    				mClickImageView.setImageBitmap(bitmap);
		    			}
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		        }
				break;
			case 1:
				//模具类型selected position
				int position = data.getIntExtra("position", 0);
				// A missing position extra defaults to 0, which selects the first code.
				mType = MOJU_TYPES[position];
				mTextType.setText(data.getStringExtra("content"));
				break;
			case 2:
				//供货周期
				mTextZhouqi.setText(data.getStringExtra("content"));
				break;
			case 3:
				//模具详情
				mDetail = data.getStringExtra("content");
				mTextXiangqing.setText(mDetail);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Only the name is required; every other field may be empty or null.
	 */
	private void fabu() {
		String name = mEditName.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Utils.showShortToast(this, "请填写模具名称");
			return;
		}
		showDialog("");
		uploadImages();
	}
	
	private void fabuMoju() {
		// Passes -1 as the first argument and joins the uploaded URLs into one string.
		HttpUtil.publishMoulds(-1, mEditName.getText().toString(), mEditTexing.getText().toString(), 
				mDetail, mTextZhouqi.getText().toString(), mType, 
				mUploadImageUrl.toString(), new ResponseHandler() {
					
					@Override
					public void onResponseSuccess(JSONObject response) {
						hideDialog();
						Utils.showShortToast(FabuMojuActivity.this, "发布成功");
						FabuMojuActivity.this.finish();
					}
					
					@Override
					public void onRequestError() {
						hideDialog();
						Utils.showShortToast(FabuMojuActivity.this, "发布失败");
					}
					
					@Override
					public void onResponseError(JSONObject response) {
						responseError(response);
					}
				});
	}
	
	private void upload(Uri uri) {
		try {
			HttpUtil.uploadImage(Utils.getFileFromUri(this, uri), 
					new ResponseHandler() {
						
						@Override
						public void onResponseSuccess(JSONObject response) {
							try {
								// Counted before the URL is read, so a response with an empty URL
								// still moves the batch toward completion.
								mUploadCount++;
								String url = response.getString("result");
								if (!TextUtils.isEmpty(url)) {
									mUploadImageUrl.append(url);
								}
								// Adds a comma after every URL except the last. Two images give
								// "a,b"; one gives "a".
								if (mUploadCount != mUris.size()) {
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
							Utils.showShortToast(FabuMojuActivity.this, "发布失败");
						}
						
						@Override
						public void onResponseError(JSONObject response) {
							responseError(response);
						}
					});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			hideDialog();
			Utils.showShortToast(FabuMojuActivity.this, "发布失败");
		}
	}
	
	//调用上传图片接口
	private void uploadImages() {
		// start each publish attempt with a fresh upload batch
		mUris.clear();
		// Clearing the count and text stops a repeated tap from adding to an earlier attempt's
		// URLs.
		mUploadCount = 0;
		mUploadImageUrl.setLength(0);
		if (mUri1 != null) {
			mUris.add(mUri1);
		}
		if (mUris.isEmpty()) {
			//没有需要上传的图片
			doSuccess();
			return;
		}
		// Starts one upload per uri; checkUpload tracks when all of them have reported success.
		for (Uri uri : mUris) {
			upload(uri);
		}
	}
	
	private void checkUpload() {
		// Publishes only once the success count equals the number of uris in the batch.
		if (mUris.size() == mUploadCount) {
			doSuccess();
		}
	}
	
	private void doSuccess() {
		fabuMoju();
	}
	
}
