package cn.fenvotor.zhantu.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cn.fenvotor.zhantu.R;

/**
 * Base of the pop menus: a full-width dimmed window over the screen below its title bar. The
 * layout is inflated in the constructor, but initViews runs on the first open(), after the
 * subclass constructor has stored its data. close(), a tap outside and the back key all dismiss
 * it, and every dismissal calls the OnCloseListener.
 */
public abstract class BasePopupWindow extends PopupWindow {

	protected Context mActivity;

	private View mLayout;
	private boolean mViewsInited = false;
	private OnCloseListener mCloseListener;

	public BasePopupWindow(Context activity, int layoutResId) {
		super(activity);
		mActivity = activity;
		mLayout = LayoutInflater.from(activity).inflate(layoutResId, null);
		setContentView(mLayout);
		setWidth(LayoutParams.MATCH_PARENT);
		// Focusable, so the back key dismisses the window.
		setFocusable(true);
		setOutsideTouchable(true);
		// A background is set so that a tap outside the window dismisses it.
		setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(
				R.color.uibase_popup_dim)));
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mCloseListener != null) {
					mCloseListener.onClose();
				}
			}
		});
	}

	protected abstract void initViews(View layout);

	/**
	 * Shows the popup from the bottom of the screen's title bar (actionbar_height below the top of
	 * the content) down to the bottom of the screen.
	 */
	public void open() {
		// Deferred to the first open, so subclass fields set after super() are already in place.
		if (!mViewsInited) {
			mViewsInited = true;
			initViews(mLayout);
		}

		// mActivity must really be an Activity, or this cast throws.
		View content = ((Activity) mActivity).getWindow().getDecorView()
				.findViewById(android.R.id.content);
		int titleHeight = mActivity.getResources().getDimensionPixelSize(
				R.dimen.actionbar_height);
		int[] location = new int[2];
		content.getLocationOnScreen(location);
		// For example, content 1800 px high with a 144 px title bar gives a 1656 px window placed
		// 144 px below the top of the content. Before layout the height is 0, and the window falls
		// back to MATCH_PARENT.
		int height = content.getHeight() - titleHeight;
		setHeight(height > 0 ? height : LayoutParams.MATCH_PARENT);

		showAtLocation(content, Gravity.TOP | Gravity.LEFT, 0, location[1] + titleHeight);
	}

	public void close() {
		dismiss();
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public interface OnCloseListener {
		void onClose();
	}
}
