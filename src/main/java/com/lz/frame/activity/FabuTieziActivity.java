/*
 * Lets the user write a titled post and attach up to three images, or a single video when the
 * "type" extra equals "10", then uploads the attachments and publishes the post. Tapping a slot
 * opens a content picker. onActivityResult stores a picked image Uri in a slot field, or a picked
 * video in mVideoUri, and shows a preview. Publishing checks the title and content, shows a dialog
 * and calls uploadImages, which starts one upload per stored Uri. Each upload success appends its
 * URL and calls checkUpload. Once the success count reaches the queue size, fabuTiezi sends the
 * title, content, joined URLs and type through HttpUtil.
 */
package com.lz.frame.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class FabuTieziActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Editable title; fabu refuses to publish while it is empty.
	 */
	private EditText mTitle;
	private EditText mContent;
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
	 * Slot tapped last. It is set before the picker opens and is used in onActivityResult to place
	 * the preview.
	 */
	private ImageView mClickImageView;
	private int mSpace;
	private int mIconWidth;
	/**
	 * Uris queued for the current attempt: the filled image slots first, then the video. Its size
	 * is the number of upload successes needed before publishing.
	 */
	private ArrayList<Uri> mUris;
	private int mUploadCount;
	/**
	 * Comma-separated upload URLs, in the order the answers arrive.
	 */
	private StringBuilder mUploadImageUrl;
	private Uri mUri1;
	private Uri mUri2;
	private Uri mUri3;
	/**
	 * Picked video. It is set only through the video picker and goes last in the upload queue.
	 */
	private Uri mVideoUri;
	/**
	 * Value of the "type" extra. When it is "10" the screen switches to a single video slot. It is
	 * also sent as the post type.
	 */
	private String mType;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_fabu_tiezi);
	}

	@Override
	protected void initView() {
		mTitle = (EditText) findViewById(R.id.title);
		mContent = (EditText) findViewById(R.id.content);
		mIcon1 = (ImageView) findViewById(R.id.icon_1);
		mIcon2 = (ImageView) findViewById(R.id.icon_2);
		mIcon3 = (ImageView) findViewById(R.id.icon_3);
		mIconDel1 = (ImageView) findViewById(R.id.icon_1_del);
		mIconDel2 = (ImageView) findViewById(R.id.icon_2_del);
		mIconDel3 = (ImageView) findViewById(R.id.icon_3_del);
		mIconArea1 = (RelativeLayout) findViewById(R.id.icon_1_area);
		mIconArea2 = (RelativeLayout) findViewById(R.id.icon_2_area);
		mIconArea3 = (RelativeLayout) findViewById(R.id.icon_3_area);
		mSpace = (int) getResources().getDimension(R.dimen.faqi_margin);
		// For example, a 720 px screen and a 20 px margin give (720 - 80) / 3 = 213 px, since
		// integer division drops the fraction.
		mIconWidth = (Utils.getScreenWidth(this) - mSpace * 4) / 3;
		initIcon(mIconArea1, mIcon1);
		initIcon(mIconArea2, mIcon2);
		initIcon(mIconArea3, mIcon3);
		mIcon1.setOnClickListener(this);
		mIcon2.setOnClickListener(this);
		mIcon3.setOnClickListener(this);
		mIconDel1.setOnClickListener(this);
		mIconDel2.setOnClickListener(this);
		mIconDel3.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.fabu).setOnClickListener(this);
	}

	/**
	 * Area gets the icon width plus one margin and the icon gets the icon width. A view without
	 * layout params is left unchanged.
	 */
	private void initIcon(RelativeLayout iconArea, ImageView icon) {
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) iconArea.getLayoutParams();
		if (lp1 != null) {
			lp1.width = mIconWidth + mSpace;
			lp1.height = mIconWidth + mSpace;
			iconArea.setLayoutParams(lp1);
		}
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) icon.getLayoutParams();
		if (lp2 != null) {
			lp2.width = mIconWidth;
			lp2.height = mIconWidth;
			icon.setLayoutParams(lp2);
		}
	}

	@Override
	protected void initData() {
		mType = getIntent().getStringExtra("type");
		mUris = new ArrayList<Uri>();
		mUploadImageUrl = new StringBuilder();
		mIconDel1.setVisibility(View.GONE);
		mIconDel2.setVisibility(View.GONE);
		mIconDel3.setVisibility(View.GONE);
		// In video mode, only the first slot stays visible.
		if ("10".equals(mType)) {
			mIconArea2.setVisibility(View.GONE);
			mIconArea3.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.icon_1:
		case R.id.icon_2:
		case R.id.icon_3:
			mClickImageView = (ImageView) v;
			// Request code 1 asks for a video and 0 for an image, matching the cases in
			// onActivityResult.
			if ("10".equals(mType)) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "video/*");
				startActivityForResult(intent, 1);
			} else {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.icon_1_del:
			// Only clears an image slot. It drops the Uri, hides the delete button and restores
			// the placeholder.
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
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				if (data != null) {
					Uri imageUri = data.getData();
					if (imageUri != null) {
						try {
							InputStream in = getContentResolver().openInputStream(imageUri);
							BitmapFactory.Options options = new BitmapFactory.Options();
							// Quarter-size decode for the preview only. The upload reads the full
							// file through the Uri.
							options.inSampleSize = 4;
							Bitmap bitmap = BitmapFactory.decodeStream(in, null,
									options);
							if (in != null) in.close();
							// The Uri is kept only if the image decoded, so a file that won't
							// decode leaves the slot as it was.
							if (bitmap != null) {
								if (mClickImageView == mIcon1) {
									mUri1 = imageUri;
									mIconDel1.setVisibility(View.VISIBLE);
								} else if (mClickImageView == mIcon2) {
									mUri2 = imageUri;
									mIconDel2.setVisibility(View.VISIBLE);
								} else if (mClickImageView == mIcon3) {
									mUri3 = imageUri;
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
			// Video answer. A mini thumbnail made from the file path serves as the preview, and
			// the video is kept only if a thumbnail could be made.
			case 1:
				if (data != null) {
					Uri videoUri = data.getData();
					if (videoUri != null) {
						File videoFile = Utils.getFileFromUri(FabuTieziActivity.this, videoUri);
						Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
						if (bitmap != null) {
							mVideoUri = videoUri;
							mClickImageView.setImageBitmap(bitmap);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private void fabu() {
		String title = mTitle.getText().toString();
		// Title is checked before content, so an empty title is reported first.
		if (TextUtils.isEmpty(title)) {
			Utils.showShortToast(FabuTieziActivity.this, "请输入标题");
			return;
		}
		String content = mContent.getText().toString();
		if (TextUtils.isEmpty(content)) {
			Utils.showShortToast(FabuTieziActivity.this, "请输入内容");
			return;
		}
		// The dialog stays up until a success or a failure (also an unreadable file) hides it.
		showDialog("");
		uploadImages();
	}

	private void fabuTiezi() {
		// Publishes with the title, content, joined URLs and type. Success closes the screen. A
		// request failure hides the dialog and leaves the form for another try.
		HttpUtil.publishPosts(-1, mTitle.getText().toString(), mContent.getText().toString(), mUploadImageUrl.toString(), mType, -1, new ResponseHandler() {

			@Override
			public void onResponseSuccess(JSONObject json) {
				hideDialog();
				Utils.showShortToast(FabuTieziActivity.this, "发布成功");
				finish();
			}

			@Override
			public void onRequestError() {
				hideDialog();
				Utils.showShortToast(FabuTieziActivity.this, "发布失败");
			}

			@Override
			public void onResponseError(JSONObject json) {
				responseError(json);
			}
		});
	}

	private void upload(Uri uri) {
		try {
			HttpUtil.uploadImage(Utils.getFileFromUri(FabuTieziActivity.this, uri), new ResponseHandler() {

				@Override
				public void onResponseSuccess(JSONObject json) {
					try {
						// Counting first means the last answer adds no separator. Two images and a
						// video give "a,", "b,", then "v", which makes "a,b,v" in arrival order.
						mUploadCount++;
						String url = json.getString("result");
						if (!TextUtils.isEmpty(url)) {
							mUploadImageUrl.append(url);
						}
						if (mUploadCount != mUris.size()) {
							mUploadImageUrl.append(",");
						}
						// Only the answer that brings the count up to the queue size leads to
						// publishing.
						checkUpload();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onRequestError() {
					hideDialog();
					Utils.showShortToast(FabuTieziActivity.this, "发布失败");
				}

				@Override
				public void onResponseError(JSONObject json) {
					responseError(json);
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			hideDialog();
			Utils.showShortToast(FabuTieziActivity.this, "发布失败");
		}
	}

	private void uploadImages() {
		// start each publish attempt from a clean state
		mUris.clear();
		mUploadCount = 0;
		mUploadImageUrl.setLength(0);
		if (mUri1 != null) {
			mUris.add(mUri1);
		}
		if (mUri2 != null) {
			mUris.add(mUri2);
		}
		if (mUri3 != null) {
			mUris.add(mUri3);
		}
		// Video goes last. With one image and a video, the queue size is 2 and publishing waits
		// for both answers.
		if (mVideoUri != null) {
			mUris.add(mVideoUri);
		}
		// Nothing to upload, so the post is published at once with an empty URL string.
		if (mUris.isEmpty()) {
			doSuccess();
		} else {
			for (Uri uri : mUris) {
				upload(uri);
			}
		}
	}

	private void checkUpload() {
		if (mUris.size() == mUploadCount) {
			doSuccess();
		}
	}

	/**
	 * Always sends the same post request, whatever was attached.
	 */
	private void doSuccess() {
		fabuTiezi();
	}

}
