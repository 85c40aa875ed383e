/*
 * Lets the user type one value and returns it, trimmed, to the caller in the "result" extra. The
 * "code" extra chooses the result code: "mc_num" gives 2001 and "mc_fee" gives 2002. Any other
 * code sets no result, so the caller gets RESULT_CANCELED. The value can be confirmed with the
 * save text view or with an action-bar item that runs the same steps.
 */
package cn.fenvotor.zhantu.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;

import com.umeng.analytics.MobclickAgent;

public class EditNumActivity extends Activity {

	public EditText editText_et;
	public TextView save_tv;
	public TextView title_tv;
	private ImageView back_iv;
	public String title;
	public String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_num);

		editText_et = (EditText) findViewById(R.id.editNum_et);
		title_tv = (TextView) findViewById(R.id.title_tv);
		save_tv = (TextView) findViewById(R.id.save_tv);

		Intent i = getIntent();
		// The "message" extra becomes only the hint here, so the field starts empty.
		String message = i.getStringExtra("message").toString().trim();
		String title = i.getStringExtra("title").toString().trim();
		// Stored in a field because both confirm paths read it after onCreate returns.
		code = i.getStringExtra("code").toString().trim();
		editText_et.setHint(message);
		back_iv = (ImageView) findViewById(R.id.goback);

		back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		title_tv.setText(title);
		save_tv.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			public void onClick(View view) {
				String result = editText_et.getText().toString().trim();
				Intent i = new Intent();
				i.putExtra("result", result);
				if (code.equals("mc_num")) {
					setResult(2001, i);
				}
				if (code.equals("mc_fee")) {
					setResult(2002, i);
				}

				finish();
			}
		});
	}

	/**
	 * The home button only finishes. Item 2222 is the confirm item added in onCreateOptionsMenu,
	 * and any other item goes to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == 2222) {
			String value = editText_et.getText().toString().trim();
			Intent i = new Intent();
			i.putExtra("result", value);
			if (code.equals("mc_num")) {
				setResult(2001, i);
			}
			if (code.equals("mc_fee")) {
				setResult(2002, i);
			}
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The id 2222 ties this item to onOptionsItemSelected. SHOW_AS_ACTION_IF_ROOM puts it in
		// the action bar when there is space.
		MenuItem confirmItem = menu.add(0, 2222, 0, "确认");
		confirmItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
