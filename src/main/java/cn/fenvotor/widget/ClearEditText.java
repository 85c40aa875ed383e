/*
 * Turns an EditText into a search field. init forces a single line and the search key, sizes the
 * clear icon to the text, and wires a text watcher and an editor-action listener. The icon's
 * visibility is recomputed both when the text changes and when focus changes, so it shows only
 * while both conditions hold. Every search path ends in search(), which forwards the current text
 * if a listener is set.
 */
package cn.fenvotor.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;

/**
 * Single-line search box with a clear icon at its right end, shown while it has focus and text.
 * The keyboard's search, done or next action, the Enter key and a tap on the clear icon (with the
 * text then empty) report the text to the OnSearchListener.
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;
	private OnSearchListener mSearchListener;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		mClearDrawable = getResources().getDrawable(R.drawable.uibase_search_clear);
		int size = (int) getTextSize();
		// setCompoundDrawables uses the bounds as they are set, so the icon needs them. Here it is
		// a square as wide as the text size.
		mClearDrawable.setBounds(0, 0, size, size);
		showClearIcon(false);

		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showClearIcon(hasFocus() && s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT
						|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// Returning true consumes the action, so the keyboard's default handling for
					// next or done is skipped.
					search();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		showClearIcon(focused && getText().length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lift is checked, and only while the icon is shown; slot 2 is the
		// right-hand drawable.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The icon takes the right padding area of the box.
			boolean onIcon = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (onIcon) {
				// setText("") also fires the text watcher, which hides the icon before the empty
				// text is reported.
				setText("");
				search();
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	private void showClearIcon(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// The left, top and bottom drawables are passed back unchanged, so only the right-hand
		// slot changes.
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null,
				drawables[3]);
	}

	private void search() {
		if (mSearchListener != null) {
			mSearchListener.onSearch(getText().toString());
		}
	}

	public void setOnSearchListener(OnSearchListener listener) {
		mSearchListener = listener;
	}

	public interface OnSearchListener {
		void onSearch(String key);
	}
}
