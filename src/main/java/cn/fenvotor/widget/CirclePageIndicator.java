/*
 * Draws a centred row of dots for a paged view. setIndicator stores the page and the page count
 * and redraws; setColor changes both colours at any time. onDraw lays the dots out from radius and
 * spacing dimensions that init reads once.
 */
package cn.fenvotor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.fenvotor.zhantu.R;

/**
 * A row of count dots centred in the view, the one at position in the selected colour. The owner
 * calls setIndicator when its pager changes page.
 */
public class CirclePageIndicator extends View {

	private int mPosition = 0;
	private int mCount = 0;
	private int mSelectedColor = 0xFFFFFFFF;
	private int mNormalColor = 0xFFCCCCCC;

	private float mRadius;
	private float mSpacing;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context) {
		super(context);
		init();
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mRadius = getResources().getDimension(R.dimen.uibase_indicator_radius);
		mSpacing = getResources().getDimension(R.dimen.uibase_indicator_spacing);
		mPaint.setStyle(Paint.Style.FILL);
	}

	public void setColor(int selectedColor, int normalColor) {
		mSelectedColor = selectedColor;
		mNormalColor = normalColor;
		invalidate();
	}

	public void setIndicator(int position, int count) {
		mPosition = position;
		mCount = count;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCount <= 0) {
			return;
		}
		// The row width is count diameters plus count-1 gaps. For example, 3 dots of radius 4 with
		// spacing 6 give 24 + 12 = 36.
		float rowWidth = mCount * 2 * mRadius + (mCount - 1) * mSpacing;
		// x starts at the first dot's centre, so the row sits in the middle. With width 100 and a
		// row of 36 it starts at 32 + 4 = 36. A row wider than the view starts at a negative x.
		float x = (getWidth() - rowWidth) / 2 + mRadius;
		float y = getHeight() / 2f;
		for (int i = 0; i < mCount; i++) {
			// A position outside 0..count-1 highlights no dot.
			mPaint.setColor(i == mPosition ? mSelectedColor : mNormalColor);
			canvas.drawCircle(x, y, mRadius, mPaint);
			x += 2 * mRadius + mSpacing;
		}
	}
}
