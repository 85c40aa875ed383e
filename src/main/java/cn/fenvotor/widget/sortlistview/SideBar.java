/*
 * Paints 27 index labels in equal horizontal bands and maps the touch height to a band.
 * dispatchTouchEvent always returns true, so the view keeps the whole gesture. mChoose holds the
 * band under the finger and drives both the highlight and the change check.
 */
package cn.fenvotor.widget.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;

/**
 * The letter index beside a letter-sorted list: A to Z and #. Touching or dragging over a letter
 * reports it to the listener and shows it in the dialog TextView until the finger is lifted.
 */
public class SideBar extends View {

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
			"Y", "Z", "#" };

	/**
	 * -1 means no letter is selected. It is reset on lift, so the same letter is reported again on
	 * the next touch.
	 */
	private int mChoose = -1;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mTextDialog;
	private OnTouchingLetterChangedListener mListener;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float letterHeight = (float) getHeight() / LETTERS.length;
		// The text is at most 80% of a band, so labels fit on short views, and it is never larger
		// than the dimension resource.
		mPaint.setTextSize(Math.min(letterHeight * 0.8f,
				getResources().getDimension(R.dimen.uibase_sidebar_text_size)));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(getResources().getColor(i == mChoose ? R.color.orange : R.color.black));
			float x = (getWidth() - mPaint.measureText(LETTERS[i])) / 2;
			// This baseline centres the glyph box in band i. ascent is negative, so subtracting it
			// moves the baseline down.
			float y = letterHeight * i + (letterHeight - mPaint.ascent() - mPaint.descent()) / 2;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The band comes from the touch height. For example, y 250 on a 540-pixel bar gives
		// 250/540*27 = 12.5, so index 12, "M".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			mChoose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			setBackgroundResource(R.color.uibase_sidebar_pressed);
			// Out-of-range indexes from drags past the ends are dropped. The listener fires only
			// when the band changes, not on every move.
			if (index != mChoose && index >= 0 && index < LETTERS.length) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[index]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
