/*
 * An empty BaseActivity subclass whose initViews sets up no views.
 */
package cn.fenvotor.zhantu.ui;

public class ImageSelectActivity extends BaseActivity {

	@Override
	public void initViews() {
	}
}
