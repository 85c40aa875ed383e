/*
 * A three-tab switch bar where mSelectType names the highlighted tab. select resets all three tabs
 * to black text with no underline, then marks one with an underline and orange text; it fires no
 * callbacks. initialize sets the labels, applies the starting tab through select and registers tap
 * handlers that switch tabs and call the matching callback only when the tapped tab was not
 * already selected.
 */
package cn.fenvotor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;

public class SwitchbarThreeLayout extends LinearLayout {

	/**
	 * Tab indexes accepted by select and returned by getSelectType.
	 */
	public static final int SELECT_TYPE_LEFT = 0;
	public static final int SELECT_TYPE_CENTER = 1;
	public static final int SELECT_TYPE_RIGHT = 2;

	int mSelectType = SELECT_TYPE_LEFT;

	RelativeLayout mLeftLayout, mRightLayout, mCenterLayout;
	TextView mLeftText, mRightText, mCenterText;
	View mLeftTextLine, mRightTextLine, mCenterTextLine;
	View.OnClickListener mLeftClick, mRightClick, mCenterClick;

	public SwitchbarThreeLayout(Context context) {
		super(context);
		getViews();
	}

	public SwitchbarThreeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViews();
	}

	public SwitchbarThreeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		getViews();
	}

	private void getViews() {

		inflate(this.getContext(), R.layout.widget_switcher_bar_three, this);

		mLeftLayout = (RelativeLayout) findViewById(R.id.widget_switchbar_left_layout);
		mCenterLayout = (RelativeLayout) findViewById(R.id.widget_switchbar_center_layout);
		mRightLayout = (RelativeLayout) findViewById(R.id.widget_switchbar_right_layout);

		mLeftText = (TextView) findViewById(R.id.widget_switchbar_left_text);
		mCenterText = (TextView) findViewById(R.id.widget_switchbar_center_text);
		mRightText = (TextView) findViewById(R.id.widget_switchbar_right_text);

		mLeftTextLine = findViewById(R.id.widget_switchbar_left_line);
		mCenterTextLine = findViewById(R.id.widget_switchbar_center_line);
		mRightTextLine = findViewById(R.id.widget_switchbar_right_line);
	}

	public int getSelectType() {
		return mSelectType;
	}

	/**
	 * The raw value is stored before the switch, so an unknown value such as 5 highlights the left
	 * tab while getSelectType still returns 5.
	 */
	public void select(int selectType) {
		mSelectType = selectType;

		// Clearing all three tabs first means each case only has to highlight one tab, and no
		// earlier highlight is left behind.
		mLeftTextLine.setVisibility(View.GONE);
		mLeftText.setTextColor(this.getContext().getResources()
				.getColor(R.color.black));
		mRightTextLine.setVisibility(View.GONE);
		mRightText.setTextColor(this.getContext().getResources()
				.getColor(R.color.black));
		mCenterTextLine.setVisibility(View.GONE);
		mCenterText.setTextColor(this.getContext().getResources()
				.getColor(R.color.black));

		switch (mSelectType) {
		case SELECT_TYPE_LEFT: {
			mLeftTextLine.setVisibility(View.VISIBLE);

			mLeftText.setTextColor(this.getContext().getResources()
					.getColor(R.color.orange));
			break;
		}
		case SELECT_TYPE_CENTER: {
			mCenterTextLine.setVisibility(View.VISIBLE);

			mCenterText.setTextColor(this.getContext().getResources()
					.getColor(R.color.orange));
			break;
		}
		case SELECT_TYPE_RIGHT: {
			mRightTextLine.setVisibility(View.VISIBLE);

			mRightText.setTextColor(this.getContext().getResources()
					.getColor(R.color.orange));
			break;
		}
		default: {
			mLeftTextLine.setVisibility(View.VISIBLE);

			mLeftText.setTextColor(this.getContext().getResources()
					.getColor(R.color.orange));
			break;
		}
		}
	}

	/**
	 * 初始化事件监听器
	 * */
	public void initialize(String leftText, String centerText,
			String rightText, View.OnClickListener leftClick,
			View.OnClickListener centerClick, View.OnClickListener rightClick,
			int selectType) {
		// These fields are read when a tab is tapped, so a later initialize call replaces the
		// callbacks.
		mLeftClick = leftClick;
		mRightClick = rightClick;
		mCenterClick = centerClick;

		mLeftText.setText(leftText);
		mRightText.setText(rightText);
		mCenterText.setText(centerText);

		select(selectType);

		mLeftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check compares the stored type, not the highlight, so after an unknown type
				// such as 5 a tap on the visibly selected left tab still calls select and fires
				// leftClick.
				if (mSelectType != SELECT_TYPE_LEFT) {
					select(SELECT_TYPE_LEFT);

					mSelectType = SELECT_TYPE_LEFT;
					if (mLeftClick != null) {
						mLeftClick.onClick(v);
					}
				}
			}
		});

		mRightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps on the tab already selected are ignored; the center handler below follows
				// the same rule.
				if (mSelectType != SELECT_TYPE_RIGHT) {
					select(SELECT_TYPE_RIGHT);

					mSelectType = SELECT_TYPE_RIGHT;
					if (mRightClick != null) {
						mRightClick.onClick(v);
					}
				}
			}
		});

		mCenterLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSelectType != SELECT_TYPE_CENTER) {
					select(SELECT_TYPE_CENTER);

					mSelectType = SELECT_TYPE_CENTER;
					if (mCenterClick != null) {
						mCenterClick.onClick(v);
					}
				}
			}
		});
	}
}
