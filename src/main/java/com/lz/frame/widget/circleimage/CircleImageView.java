/*
 * Draws the view's drawable through a BitmapShader onto a circle as wide as the view's shorter
 * side, then strokes a border ring over the circle's outer edge. The shader is rebuilt only when
 * getDrawable returns a different object. getBitmap turns drawables that are not bitmaps into a
 * bitmap for it.
 */
package com.lz.frame.widget.circleimage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lz.frame.moqie.R;

/**
 * An ImageView that shows its picture cropped to a circle, with an optional border
 * (attrs border_width, border_color).
 */
public class CircleImageView extends ImageView {

	private int mBorderWidth;
	private int mBorderColor;

	private Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix mShaderMatrix = new Matrix();

	// the drawable the shader was made from; a new drawable makes a new shader
	private Drawable mShaderDrawable;
	private Bitmap mBitmap;
	private BitmapShader mShader;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// ImageView's own drawing is never called, so scaleType has no effect. Nothing is drawn
		// until there is both a drawable and a size.
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// Drawables are compared by identity, so a non-bitmap drawable keeps the bitmap rendered
		// from it earlier.
		if (drawable != mShaderDrawable) {
			mShaderDrawable = drawable;
			mBitmap = getBitmap(drawable);
			mShader = mBitmap == null ? null : new BitmapShader(mBitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
		}
		if (mShader == null) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f;

		// centre-crop the bitmap onto the circle
		float scale = radius * 2 / Math.min(mBitmap.getWidth(), mBitmap.getHeight());
		// The shorter bitmap side is scaled to the diameter and the result is centred. For
		// example, a 400x300 bitmap in a 100x80 view has radius 40 and scale 80/300, giving about
		// 107x80, shifted by about -3 in x and 0 in y.
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate(cx - mBitmap.getWidth() * scale / 2, cy - mBitmap.getHeight() * scale / 2);
		mShader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(mShader);
		// The picture stops where the border begins, at the radius minus the border width.
		canvas.drawCircle(cx, cy, radius - mBorderWidth, mBitmapPaint);

		if (mBorderWidth > 0) {
			mBorderPaint.setColor(mBorderColor);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			// A stroke is centred on its path, so radius - width/2 places the ring between radius
			// - width and radius. A width of 4 with a radius of 40 gives a ring from 36 to 40.
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// colours and shapes have no size of their own: draw them at the view's size
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		// Puts the drawable's own bounds back, since the ImageView relies on them.
		drawable.setBounds(bounds);
		return bitmap;
	}
}
