package com.jungly.gridpasswordview;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/**
 * Stand-in for the GridPasswordView library's view (the library is not available here): the code
 * entry of the registration and password-reset screens. Instead of a grid of cells it is one
 * entry box of at most six characters, with the members RegisterCodeActivity calls.
 */
public class GridPasswordView extends EditText {

	private static final int PASSWORD_LENGTH = 6;

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setGravity(Gravity.CENTER);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_LENGTH) });
		setPasswordVisibility(false);
	}

	/** NUMBER takes digits only. */
	public void setPasswordType(PasswordType type) {
		if (type == PasswordType.NUMBER)
			setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	/** Shows the typed characters, or hides them as password dots. */
	public void setPasswordVisibility(boolean visible) {
		setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
				: PasswordTransformationMethod.getInstance());
	}

	public String getPassWord() {
		return getText().toString();
	}
}
