/*
 * Shows the profile of the User passed in the launching intent and lets the user change city,
 * nickname, email, gender and avatar, then saves them to the server. Picking an avatar goes from a
 * chooser dialog to the gallery or camera, then through onActivityResult to cropImage; the crop
 * result is written to avatar.jpg and held in mAvatarBitmap. On save, a pending avatar is uploaded
 * first and the returned URL is stored in mAvatarUrl, then saveUserInfo posts the profile. On
 * success it updates mUser, persists it, broadcasts the change and finishes.
 */
package com.lz.frame.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lz.frame.model.User;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.ActionName;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;
import com.lz.frame.widget.circleimage.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes for the picture flow; the area picker uses 0, which none of these share.
	 */
	private static final int REQUEST_CODE_LOCAL_IMAGE = 1;
	private static final int REQUEST_CODE_CAMERA = 2;
	private static final int REQUEST_CODE_CROP_IMAGE = 3;
	
	private CircleImageView mAvatar;
	private TextView mPhone;
	private TextView mArea;
	private EditText mNickname;
	private EditText mEmail;
	private RadioButton mMale;
	private RadioButton mFemale;
	private User mUser;
	/**
	 * Set by setAvatarFromCamera before the camera starts and read again when its result arrives,
	 * because the camera writes to this file rather than returning the image.
	 */
	private File mCameraFile;
	/**
	 * Null until an avatar upload succeeds; saveUserInfo always sends it, but only replaces the
	 * stored photo URL when it is non-empty.
	 */
	private String mAvatarUrl;
	/**
	 * Starts at -1, is seeded from the user in updateUserInfo and is replaced by the area picker
	 * result, which also gives -1 when "cityId" is missing.
	 */
	private int mCityId = -1;
	/**
	 * Non-null means a cropped avatar has been written to avatar.jpg but not yet uploaded;
	 * uploadAvatarToServer branches on this and clears it after a successful upload.
	 */
	private Bitmap mAvatarBitmap;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_user_info);
	}

	@Override
	public void initView() {
		mPhone = (TextView) findViewById(R.id.phone);
		mArea = (TextView) findViewById(R.id.edit_diqu);
		mMale = (RadioButton) findViewById(R.id.male);
		mFemale = (RadioButton) findViewById(R.id.female);
		mEmail = (EditText) findViewById(R.id.edit_email);
		mNickname = (EditText) findViewById(R.id.edit_nickname);
		mAvatar = (CircleImageView) findViewById(R.id.avatar);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.layout_diqu).setOnClickListener(this);
		findViewById(R.id.layout_qiye_xinxi).setOnClickListener(this);
		findViewById(R.id.layout_avatar).setOnClickListener(this);
	}

	@Override
	public void initData() {
		// updateUserInfo dereferences mUser at once, so the caller must put a User under the
		// "user" extra.
		mUser = (User) getIntent().getSerializableExtra("user");
		updateUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save:
			// Save always goes through the upload step, which falls straight through to
			// saveUserInfo when no new avatar is pending.
			uploadAvatarToServer();
			break;
		case R.id.layout_diqu:
			startActivityForResult(new Intent(this, AreaSelectActivity.class), 0);
			break;
		case R.id.layout_avatar:
			uploadAvatar();
			break;
		case R.id.layout_qiye_xinxi:
			startActivity(new Intent(this, CompanyInfoActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Every result is ignored unless it is RESULT_OK, so a cancelled picker, camera or crop leaves
	 * all state unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			// Area picker result: the city name goes onto mUser at once, but the city id stays in
			// mCityId until the server accepts the save.
			case 0:
				mCityId = data.getIntExtra("cityId", -1);
				mUser.setCityName(data.getStringExtra("cityName"));
				// The label joins city and area with two spaces, e.g. "A" and "B" become "A  B".
				mArea.setText(data.getStringExtra("cityName") + "  "	+ data.getStringExtra("areaName"));
				break;
			case REQUEST_CODE_LOCAL_IMAGE:
				if (data != null) {
					Uri uri = data.getData();
					cropImage(uri);
				}
				break;
			case REQUEST_CODE_CAMERA:
				// The result intent is not read here, because the camera wrote to mCameraFile
				// through EXTRA_OUTPUT; that file is what gets cropped.
				Uri uri = Uri.fromFile(mCameraFile);
				cropImage(uri);
				break;
			case REQUEST_CODE_CROP_IMAGE:
				Bundle extras = data.getExtras();
				if (extras != null) {
					mAvatarBitmap = (Bitmap) extras.get("data");
					// The name is fixed, so each new crop replaces the previous one, and
					// uploadAvatarToServer reads this same path.
					String path = Utils.getAvatarDir() + "avatar.jpg";
					Utils.clearCacheImageIfNeed(path);
					Utils.saveBitmapToFile(mAvatarBitmap, path);
					mAvatar.setImageBitmap(mAvatarBitmap);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Copies mUser into the views and seeds mCityId, so a save without a new area pick sends the
	 * existing city again.
	 */
	private void updateUserInfo() {
		mCityId = mUser.getCityId();
		mPhone.setText(mUser.getMobile());
		mArea.setText(mUser.getCityName());
		mEmail.setText(mUser.getEmail());
		mNickname.setText(mUser.getUnick());
		String sex = mUser.getGender();
		// "M" checks male, any other non-empty value checks female, and an empty gender leaves the
		// buttons as the layout set them.
		if(!TextUtils.isEmpty(sex)) {
			if(sex.equals("M")) {
				mMale.setChecked(true);
				mFemale.setChecked(false);
			} else {
				mMale.setChecked(false);
				mFemale.setChecked(true);
			}
		}
		String url = mUser.getPhotoUrl();
		if(!TextUtils.isEmpty(url)) {
			mImageLoader.displayImage(HttpUtil.getImageUrl(url), mAvatar);
		}
	}
	
	private void saveUserInfo() {
		// Only the male button is read, so an unchecked pair is sent as "F".
		final String gender = mMale.isChecked() ? "M" : "F";
		// mUser is changed only after the server accepts the request, so a failed save leaves the
		// stored profile as it was.
		HttpUtil.saveUserInfo(mCityId, gender, mNickname.getText().toString(), mEmail.getText().toString(), mAvatarUrl, new ResponseHandler() {
			
			@Override
			public void onResponseSuccess(JSONObject response) {
				UserInfoActivity.this.hideDialog();
				mUser.setCityId(mCityId);
				mUser.setGender(gender);
				mUser.setUnick(mNickname.getText().toString());
				mUser.setEmail(mEmail.getText().toString());
				if(!TextUtils.isEmpty(mAvatarUrl)) {
					mUser.setPhotoUrl(mAvatarUrl);
				}
				// Writes the changed fields back to the local LitePal record so later screens read
				// the new values.
				mUser.updateAll();
				UserInfoActivity.this.sendBroadcast(new Intent(ActionName.ACTION_USER_INFO_CHANGED));
				Utils.showShortToast(UserInfoActivity.this, "保存成功");
				UserInfoActivity.this.finish();
			}
			
			@Override
			public void onResponseError(JSONObject response) {
				UserInfoActivity.this.responseError(response);
			}
			
			@Override
			public void onRequestError() {
				UserInfoActivity.this.hideDialog();
				Utils.showShortToast(UserInfoActivity.this, "保存失败");
			}
		});
	}
	
	/**
	 * Only shows a chooser: item 0 opens the gallery, any other item the camera, and the dialog
	 * closes after either.
	 */
	private void uploadAvatar() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("设置头像");
		String[] items = new String[] { "图片库", "拍照" };
		// -1 leaves no item preselected.
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0) {
							setAvatarFromLocal();
						} else {
							setAvatarFromCamera();
						}
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	private void setAvatarFromLocal() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_LOCAL_IMAGE);
	}
	
	private void setAvatarFromCamera() {
		// A timestamped name gives each capture its own file in the avatar directory.
		String photoFileName = "img_" + System.currentTimeMillis() + ".jpg";
		mCameraFile = new File(Utils.getAvatarDir() + photoFileName);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
		startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}
	
	private void cropImage(Uri uri) {
		// Asks for a square 200 by 200 crop; with return-data set, the bitmap comes back in the
		// result extras under "data", which the crop case reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}
	
	/**
	 * Shows the dialog first, so every path below has to close it. With a pending avatar, the
	 * avatar file is uploaded, the server's "result" string becomes mAvatarUrl and then
	 * saveUserInfo runs; without one, saveUserInfo runs at once.
	 */
	private void uploadAvatarToServer() {
		try {
			showDialog("");
			if(mAvatarBitmap == null) {
				saveUserInfo();
				return;
			}
			
			HttpUtil.uploadImage(new File(Utils.getAvatarDir() + "avatar.jpg"), new ResponseHandler() {
				
				@Override
				public void onResponseSuccess(JSONObject response) {
					try {
						// Cleared before the profile save, so if that save fails a retry skips the
						// upload and reuses mAvatarUrl.
						mAvatarBitmap = null;
						mAvatarUrl = response.getString("result");
						saveUserInfo();
					} catch (Exception e) {
						UserInfoActivity.this.hideLoading();
					}
				}
				
				@Override
				public void onRequestError() {
					UserInfoActivity.this.hideDialog();
					Utils.showShortToast(UserInfoActivity.this, "保存失败");
				}
				
				@Override
				public void onResponseError(JSONObject response) {
					UserInfoActivity.this.responseError(response);
				}
			});
		} catch (FileNotFoundException e) {
			hideDialog();
			Utils.showShortToast(UserInfoActivity.this, "保存失败");
		}
	}
	
}
