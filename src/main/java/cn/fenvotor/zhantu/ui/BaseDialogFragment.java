package cn.fenvotor.zhantu.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the dialogs built on an AlertDialog. When the dialog is created, the layout is inflated
 * and set as the builder's view, then initViews looks up its views and adds title and buttons to
 * mBuilder.
 */
public abstract class BaseDialogFragment extends DialogFragment {

	protected Activity mActivity;

	protected AlertDialog.Builder mBuilder;

	private int mLayoutResId;

	/**
	 * Keeps the activity given here, not the one the fragment is later attached to.
	 */
	public BaseDialogFragment(Activity activity, int layoutResId) {
		mActivity = activity;
		mLayoutResId = layoutResId;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A new builder every time the dialog is created, so initViews must add title and buttons
		// again each time.
		mBuilder = new AlertDialog.Builder(mActivity);
		// No parent is given, so the root's layout_ attributes in the XML are not applied.
		View layout = LayoutInflater.from(mActivity).inflate(mLayoutResId, null);
		mBuilder.setView(layout);
		initViews(layout);
		return mBuilder.create();
	}

	protected abstract void initViews(View layout);

	protected void alert(String msg) {
		Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
	}
}
