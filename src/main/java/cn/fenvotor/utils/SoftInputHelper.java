/*
 * Hides the on-screen keyboard using the window of either the activity's focused view or a given
 * view, and swallows any exception.
 */
package cn.fenvotor.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputHelper {

	/***
	 * 在页面切换动画过程，避免因软键盘显示引起的错位 临时隐藏软键盘，但不设置其属性，以便在用户输入时恢复
	 * 
	 * @param activity
	 */
	public static void hideTemporarily(Activity activity) {
		// Nothing happens when there is no focused view, the view has no window token, or no input
		// manager is returned.
		if (activity != null)
			try {
				View focusView = activity.getCurrentFocus();
				if (focusView != null) {
					IBinder bind = focusView.getWindowToken();
					if (bind != null) {
						InputMethodManager im = (InputMethodManager) activity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (im != null)
							im.hideSoftInputFromWindow(bind,
									InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	}
	
	/**
	 * Works the same way, but the token comes from the given view rather than the focused one, and
	 * the context only supplies the input manager.
	 */
	public static void hideTemporarily(Context context, View hindView) {
		if (hindView != null)
			try {


					IBinder bind = hindView.getWindowToken();
					if (bind != null) {
						InputMethodManager im = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (im != null)
							im.hideSoftInputFromWindow(bind,
									InputMethodManager.HIDE_NOT_ALWAYS);
					}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	}

}
