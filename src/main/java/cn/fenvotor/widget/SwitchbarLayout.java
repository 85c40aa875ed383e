/*
 * A two-tab switch bar in which the selected side is marked with an underline and orange text
 * while the other side is black without an underline. isLeftSelected holds the selection, and
 * selectLeft and selectRight update it and the views without firing callbacks. initialize must run
 * before taps do anything, since it sets the labels, the starting side, the middle divider and the
 * tap handlers.
 */
package cn.fenvotor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;

public class SwitchbarLayout extends LinearLayout {

	RelativeLayout mLeftLayout, mRightLayout;
	TextView mLeftText, mRightText;
	View mMidLine, mLeftTextLine, mRightTextLine;
	View.OnClickListener mLeftClick, mRightClick;

	boolean isLeftSelected = true;// 默认选中左边；

	public boolean isLeft() {
		return isLeftSelected;
	}

	public SwitchbarLayout(Context context) {
		super(context);
		getViews();
	}

	public SwitchbarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViews();
	}

	public SwitchbarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getViews();
	}

	private void getViews() {

		// The inflated children are attached to this bar, so the findViewById calls below search
		// them directly.
		inflate(this.getContext(), R.layout.widget_switcher_bar, this);

		mLeftLayout = (RelativeLayout) findViewById(R.id.widget_switchbar_left_layout);
		mRightLayout = (RelativeLayout) findViewById(R.id.widget_switchbar_right_layout);
		mMidLine = findViewById(R.id.widget_switchbar_midline);

		mLeftText = (TextView) findViewById(R.id.widget_switchbar_left_text);
		mRightText = (TextView) findViewById(R.id.widget_switchbar_right_text);

		mLeftTextLine = findViewById(R.id.widget_switchbar_left_line);
		mRightTextLine = findViewById(R.id.widget_switchbar_right_line);
	}

	public void selectLeft() {
		isLeftSelected = true;

		// Each view is null-checked here, unlike in initialize, which uses the views directly.
		if (mLeftTextLine != null)
			mLeftTextLine.setVisibility(View.VISIBLE);
		if (mRightTextLine != null)
			mRightTextLine.setVisibility(View.GONE);

		if (mLeftText != null)
			mLeftText.setTextColor(this.getContext().getResources()
					.getColor(R.color.orange));
		if (mRightText != null)
			mRightText.setTextColor(this.getContext().getResources()
					.getColor(R.color.black));
	}

	public void selectRight() {
		isLeftSelected = false;

		if (mLeftTextLine != null)
			mLeftTextLine.setVisibility(View.GONE);
		if (mRightTextLine != null)
			mRightTextLine.setVisibility(View.VISIBLE);

		if (mLeftText != null)
			mLeftText.setTextColor(this.getContext().getResources()
					.getColor(R.color.black));
		if (mRightText != null)
			mRightText.setTextColor(this.getContext().getResources()
					.getColor(R.color.orange));
	}

	/**
	 * 初始化事件监听器
	 * */
	public void initialize(String leftText, String rightText,
			View.OnClickListener leftClick, View.OnClickListener rightClick,
			boolean leftFlag, boolean midLineShow) {
		// The handlers read these fields at tap time, so callbacks passed to a later initialize
		// call take effect.
		mLeftClick = leftClick;
		mRightClick = rightClick;
		isLeftSelected = leftFlag;

		mLeftText.setText(leftText);
		mRightText.setText(rightText);

		if (isLeftSelected) {
			selectLeft();
		} else {
			selectRight();
		}

		if (midLineShow) {
			mMidLine.setVisibility(View.VISIBLE);
		} else {
			mMidLine.setVisibility(View.GONE);
		}

		mLeftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the side that is already selected does nothing, so leftClick fires only
				// on a real switch from right to left.
				if (!isLeftSelected) {
					selectLeft();

					isLeftSelected = true;
					if (mLeftClick != null) {
						mLeftClick.onClick(v);
					}
				}
			}
		});

		mRightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same rule for the right side: rightClick fires only when switching away from the
				// left.
				if (isLeftSelected) {
					selectRight();

					isLeftSelected = false;
					if (mRightClick != null) {
						mRightClick.onClick(v);
					}
				}
			}
		});
	}
}
