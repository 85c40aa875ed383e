/*
 * Base for tab fragments. The layout id given at construction is inflated in onCreateView and
 * handed to initiViews before the view is returned, and the host Activity is kept from onAttach.
 */
package cn.fenvotor.zhantu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the tab fragments: inflates the layout given to the constructor and hands it to
 * initiViews.
 */
public abstract class BaseFragment extends Fragment {

	protected Activity mActivity;

	private int mLayoutResId;

	public BaseFragment(int layoutResId) {
		mLayoutResId = layoutResId;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set before onCreateView runs, so initiViews and openActivity can rely on it.
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View layout = inflater.inflate(mLayoutResId, container, false);
		initiViews(layout);
		return layout;
	}

	protected abstract void initiViews(View layout);

	protected void openActivity(Class<?> cls) {
		startActivity(new Intent(mActivity, cls));
	}
}
