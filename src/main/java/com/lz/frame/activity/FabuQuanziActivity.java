/*
 * Lets the user write a text post with up to three picked images, upload those images, then
 * publish either a new circle entry or a reply to a post. Tapping an image slot opens a content
 * picker. onActivityResult stores the picked Uri in mUri1, mUri2 or mUri3 and shows a small
 * preview. Pressing publish checks the text, shows a dialog and calls uploadImages, which starts
 * one upload per filled slot. Each upload success appends its returned URL to mUploadImageUrl and
 * calls checkUpload. When every upload has succeeded, or when no slot was filled, doSuccess sends
 * the text and the comma-joined URLs through HttpUtil. It picks a reply or a new entry by whether
 * a posts extra was supplied.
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

import com.lz.frame.model.Posts;
import com.lz.frame.moqie.R;
import com.lz.frame.response.ResponseHandler;
import com.lz.frame.util.HttpUtil;
import com.lz.frame.util.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class FabuQuanziActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code that onActivityResult matches to recognise the image picker's answer.
	 */
	private static final int REQUEST_CODE_LOCAL_IMAGE = 0;

	private TextView mTitle;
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
	 * Slot tapped last. onClick sets it before the picker starts, and onActivityResult reads it
	 * when the answer arrives, so the picked image lands in that slot.
	 */
	private ImageView mClickImageView;
	private String mTitleText;
	private int mSpace;
	private int mIconWidth;
	/**
	 * Post being replied to, taken from the "posts" intent extra. When it is null, a new circle
	 * entry is published instead.
	 */
	private Posts mPosts;
	/**
	 * Uris queued for the current publish attempt, rebuilt by uploadImages. Its size is the number
	 * of upload successes that checkUpload waits for.
	 */
	private ArrayList<Uri> mUris;
	private int mUploadCount;
	/**
	 * Comma-separated URLs returned by the uploads, in the order their answers arrive.
	 */
	private StringBuilder mUploadImageUrl;
	/**
	 * Picked image for each slot. Null means the slot is empty and its delete button is hidden.
	 */
	private Uri mUri1;
	private Uri mUri2;
	private Uri mUri3;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_fabu_quanzi);
	}

	@Override
	protected void initView() {
		mTitle = (TextView) findViewById(R.id.title);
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
		// Three square icons share the screen width with four gaps. For example, a 1080 px screen
		// and a 30 px margin give (1080 - 120) / 3 = 320 px per icon.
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
	 * Gives a slot's area the icon width plus one margin, so the icon sits inside it with spacing.
	 * Each step is skipped if its view has no layout params. The casts expect the area to sit in a
	 * LinearLayout and the icon in a RelativeLayout.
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
		mPosts = (Posts) getIntent().getSerializableExtra("posts");
		mTitleText = getIntent().getStringExtra("title");
		// A non-empty "title" extra replaces the heading and clears the content hint.
		if (!TextUtils.isEmpty(mTitleText)) {
			mTitle.setText(mTitleText);
			mContent.setHint("");
		}
		mUris = new ArrayList<Uri>();
		mUploadImageUrl = new StringBuilder();
		// Delete buttons start hidden and appear only once a slot holds a decoded image.
		mIconDel1.setVisibility(View.GONE);
		mIconDel2.setVisibility(View.GONE);
		mIconDel3.setVisibility(View.GONE);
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
			// Remember which slot was tapped, for onActivityResult to use later.
			mClickImageView = (ImageView) v;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, REQUEST_CODE_LOCAL_IMAGE);
			break;
		case R.id.icon_1_del:
			// Deleting an empty slot does nothing. Otherwise the Uri is dropped and the slot shows
			// the upload placeholder again.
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
			case REQUEST_CODE_LOCAL_IMAGE:
				if (data != null) {
					Uri imageUri = data.getData();
					if (imageUri != null) {
						try {
							InputStream in = getContentResolver().openInputStream(imageUri);
							BitmapFactory.Options options = new BitmapFactory.Options();
							// Decodes at a quarter of the width and height (a sixteenth of the
							// pixels) for the preview only. The upload later reads the whole file
							// through the Uri.
							options.inSampleSize = 4;
							Bitmap bitmap = BitmapFactory.decodeStream(in, null,
									options);
							if (in != null) in.close();
							// The Uri is kept only if the stream decoded to a bitmap, so a file
							// that won't decode leaves the slot unchanged.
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
			default:
				break;
			}
		}
	}

	private void fabu() {
		String content = mContent.getText().toString();
		if (TextUtils.isEmpty(content)) {
			Utils.showShortToast(FabuQuanziActivity.this, "请输入内容");
			return;
		}
		// The dialog stays up until a success or a failure (also an unreadable file) hides it.
		showDialog("");
		uploadImages();
	}

	private void fabuQuanzi() {
		// Publishes a new circle entry with the text and the joined upload URLs. Success closes
		// the screen. A request failure hides the dialog and keeps the form for another try.
		HttpUtil.publishCycle(-1, mContent.getText().toString(), mUploadImageUrl.toString(), new ResponseHandler() {

			@Override
			public void onResponseSuccess(JSONObject json) {
				hideDialog();
				Utils.showShortToast(FabuQuanziActivity.this, "发布成功");
				finish();
			}

			@Override
			public void onRequestError() {
				hideDialog();
				Utils.showShortToast(FabuQuanziActivity.this, "发布失败");
			}

			@Override
			public void onResponseError(JSONObject json) {
				responseError(json);
			}
		});
	}

	private void huifuLouzhu() {
		// Reply path, taken when a posts extra was given. The title is empty, and the forum type
		// and id come from that post.
		HttpUtil.publishPosts(-1, "", mContent.getText().toString(), mUploadImageUrl.toString(), mPosts.getForumType(), mPosts.getForumId(), new ResponseHandler() {

			@Override
			public void onResponseSuccess(JSONObject json) {
				hideDialog();
				Utils.showShortToast(FabuQuanziActivity.this, "回复成功");
				finish();
			}

			@Override
			public void onRequestError() {
				hideDialog();
				Utils.showShortToast(FabuQuanziActivity.this, "回复失败");
			}

			@Override
			public void onResponseError(JSONObject json) {
				responseError(json);
			}
		});
	}

	private void upload(Uri uri) {
		try {
			// If the FileNotFoundException below is thrown, no request is sent, the dialog is
			// hidden and the failure toast is shown.
			HttpUtil.uploadImage(Utils.getFileFromUri(FabuQuanziActivity.this, uri), new ResponseHandler() {

				@Override
				public void onResponseSuccess(JSONObject json) {
					try {
						// Counting before the comparison makes the last answer skip the separator.
						// With three uploads, the answers add "a,", then "b,", then "c", which
						// gives "a,b,c".
						mUploadCount++;
						String url = json.getString("result");
						if (!TextUtils.isEmpty(url)) {
							mUploadImageUrl.append(url);
						}
						if (mUploadCount != mUris.size()) {
							mUploadImageUrl.append(",");
						}
						// Runs after every success. Only the answer that brings the count up to
						// mUris.size() goes on to publish.
						checkUpload();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onRequestError() {
					hideDialog();
					Utils.showShortToast(FabuQuanziActivity.this, "发布失败");
				}

				@Override
				public void onResponseError(JSONObject json) {
					responseError(json);
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			hideDialog();
			Utils.showShortToast(FabuQuanziActivity.this, "发布失败");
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
		// With no images, the post goes out at once with an empty URL string.
		if (mUris.isEmpty()) {
			doSuccess();
		} else {
			// All uploads start together, so their answers may arrive in any order.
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
	 * Chooses the request. With no posts extra a new circle entry is published; otherwise a reply
	 * to that post is sent.
	 */
	private void doSuccess() {
		if (mPosts == null) {
			fabuQuanzi();
		} else {
			huifuLouzhu();
		}
	}

}
