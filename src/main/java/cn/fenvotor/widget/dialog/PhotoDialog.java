/*
 * Builds a dialog offering three text options, take a photo, pick a local image or cancel, from an
 * inflated layout. Callers attach their own click handlers to each option; the dialog registers
 * none itself.
 */
package cn.fenvotor.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;

/**
 * 
 * 照片选择-拍照 本地
 *
 */
public class PhotoDialog extends Dialog {

	private TextView photo_tv, local_tv, cancel_tv;

	public PhotoDialog(Context context) {
		super(context, R.style.ShareDialog);
		setCustomDialog();
	}

	/**
	 * Runs from the constructor, so all three views are bound before any setter below can be
	 * called.
	 */
	private void setCustomDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_photo, null);
		photo_tv = (TextView) mView.findViewById(R.id.photo_tv);
		local_tv = (TextView) mView.findViewById(R.id.local_tv);
		cancel_tv = (TextView) mView.findViewById(R.id.cancel_tv);
		super.setContentView(mView);
	}

	/**
	 * Passing null removes a handler set earlier.
	 */
	public void setOnPhotoListener(View.OnClickListener listener) {
		photo_tv.setOnClickListener(listener);
	}

	public void setOnLocalListener(View.OnClickListener listener) {
		local_tv.setOnClickListener(listener);
	}

	public void setOnCancelListener(View.OnClickListener listener) {
		cancel_tv.setOnClickListener(listener);
	}

}
