package cn.fenvotor.zhantu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Base of the app's screens. onCreate hands over to initViews, where each screen reads its intent
 * and sets its own content view.
 */
public abstract class BaseActivity extends FragmentActivity {

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initViews, so subclasses can use mContext there.
		mContext = this;
		initViews();
	}

	public abstract void initViews();

	/**
	 * A toast on the application context, so it still shows when called after finish().
	 */
	protected void alert(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	protected void openActivity(Class<?> cls) {
		// Starts the screen with no extras and no flags; screens that need either build their own
		// Intent.
		startActivity(new Intent(mContext, cls));
	}
}
