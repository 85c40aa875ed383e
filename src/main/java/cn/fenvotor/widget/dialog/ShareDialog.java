/*
 * Builds a share dialog from an inflated layout holding four share-target icons, a QR image, a
 * container layout and a cancel button. Views are looked up once in the constructor. Callers then
 * attach a click handler per target and fetch the QR image and layout to fill or change them
 * directly.
 */
package cn.fenvotor.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.fenvotor.zhantu.R;

/**
 * 
 * 分享的弹窗
 *
 */
public class ShareDialog extends Dialog {

	private ImageView sina_iv,qq_iv,weixin_iv,pyquan_iv,qr_iv;
	private Button cancelButton;
	private LinearLayout share_ly;

	public ShareDialog(Context context) {
		super(context, R.style.ShareDialog);
		setCustomDialog();
	}

	/**
	 * Every getter and setter dereferences a field set here, so this must finish first; calling it
	 * from the constructor ensures that.
	 */
	private void setCustomDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_share, null);
		sina_iv = (ImageView) mView.findViewById(R.id.sina_iv);
		qq_iv = (ImageView) mView.findViewById(R.id.qq_iv);
		weixin_iv = (ImageView) mView.findViewById(R.id.weixin_iv);
		pyquan_iv = (ImageView) mView.findViewById(R.id.pyquan_iv);
		
		qr_iv = (ImageView) mView.findViewById(R.id.qr_iv);
		
		cancelButton = (Button) mView.findViewById(R.id.cancel_bt);
		
		share_ly = (LinearLayout) mView.findViewById(R.id.share_ly);

		super.setContentView(mView);
	}

	/**
	 * Returns the live view, so an image the caller sets on it appears in the dialog at once.
	 */
	public ImageView getQRImage() {
		return qr_iv;
	}
	/**
	 * Returns the view bound from share_ly; the caller changes it in place.
	 */
	public LinearLayout getQRLayout() {
		return share_ly;
	}
	
	public void setOnSinaListener(View.OnClickListener listener) {
		sina_iv.setOnClickListener(listener);
	}
	public void setOnQQListener(View.OnClickListener listener) {
		qq_iv.setOnClickListener(listener);
	}
	public void setOnWeixinListener(View.OnClickListener listener) {
		weixin_iv.setOnClickListener(listener);
	}
	public void setOnPyquanListener(View.OnClickListener listener) {
		pyquan_iv.setOnClickListener(listener);
	}

	/**
	 * The button only runs the caller's handler; nothing here dismisses the dialog, so the handler
	 * must do that if wanted.
	 */
	public void setOnNegativeListener(View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}

}
