/*
 * A vertical strip of the letters A to Z, each given an equal slice of the view's height. A touch
 * maps its y position to a slice, highlights that letter and reports it to the listener, but only
 * when the letter changes. Lifting or cancelling the touch clears the highlight.
 */
package com.lz.frame.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母索引，按下或滑动时报告手指所在的字母
 */
public class LetterListView extends View {

	/**
	 * The order here fixes both the drawing order and the slice-index-to-letter mapping used by
	 * touches.
	 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener mListener;
	// index of the letter under the finger, -1 when not touched
	private int mChoose = -1;
	private Paint mPaint;

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter's slot height. For example, a height of 520 px gives 20 px per letter.
		float slot = (float) getHeight() / LETTERS.length;
		float density = getResources().getDisplayMetrics().scaledDensity;
		// The smaller of 80 percent of a slot and 14 sp. A 20 px slot at density 2 gives min(16,
		// 28), so 16 px.
		mPaint.setTextSize(Math.min(slot * 0.8f, 14 * density));
		for (int i = 0; i < LETTERS.length; i++) {
			// The chosen letter is drawn in a highlight colour and bold, the others in dark grey.
			mPaint.setColor(i == mChoose ? Color.rgb(0x1e, 0x78, 0xdc) : Color.DKGRAY);
			mPaint.setFakeBoldText(i == mChoose);
			// baseline centred in the letter's slot
			float y = slot * i + (slot - mPaint.ascent() - mPaint.descent()) / 2;
			canvas.drawText(LETTERS[i], getWidth() / 2f, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// For example, height 520 and y 130 give 130 / 520 * 26 = 6.5, which becomes 6, so
			// "G".
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			// Clamped so that a finger dragged above or below the view stays on "A" or "Z" instead
			// of going out of range.
			index = Math.max(0, Math.min(index, LETTERS.length - 1));
			// The listener fires only on a change, so moving within one slot sends nothing.
			if (index != mChoose) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The highlight is cleared without notifying the listener.
			mChoose = -1;
			invalidate();
			break;
		}
		// Always consumes the event, so this view keeps receiving the MOVE and UP events that
		// follow a DOWN.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
