/*
 * Opens a text editor filled with the "message" extra, using the "title" extra as both the hint
 * and the header. It returns the trimmed text in the "result" extra. The "code" extra sets the
 * result code: mc_position 1001, mc_prize 1002, mc_marker 1003, mc_des 1004, mc_name 4001,
 * mc_address 4002, mc_phone 4003 and mc_email 5001. An unknown code sets no result.
 */
package cn.fenvotor.zhantu.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;

import com.umeng.analytics.MobclickAgent;

public class EditTextActivity extends Activity {
	
	public EditText editText_et;
	public TextView save_tv;
	public TextView title_tv;
	private ImageView back_iv;
	public String code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_text);	
		
		editText_et = (EditText)findViewById(R.id.editText_et);
		title_tv = (TextView)findViewById(R.id.title_tv);
		save_tv = (TextView)findViewById(R.id.save_tv);
		
		Intent i = getIntent();
		String message = i.getStringExtra("message").toString().trim();
		String title = i.getStringExtra("title").toString().trim();
		code = i.getStringExtra("code").toString().trim();
		editText_et.setHint(title);
		editText_et.setText(message);
		// Moves the cursor to the end of the filled-in text so that typing adds to it. This is
		// skipped when the text is empty.
		if (message!=null && !message.isEmpty()) {
			editText_et.setSelection(message.length());
		}

		
		back_iv = (ImageView)findViewById(R.id.goback);
		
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
				// Each code is checked separately, but since the codes are distinct strings, at
				// most one setResult runs.
				if (code.equals("mc_position")) {
					setResult(1001, i);
				}
				if (code.equals("mc_prize")) {
					setResult(1002, i);
				}
				if (code.equals("mc_des")) {
					setResult(1004, i);
				}
				if (code.equals("mc_marker")) {
					setResult(1003, i);
				}
				if (code.equals("mc_name")) {
					setResult(4001, i);
				}
				if (code.equals("mc_address")) {
					setResult(4002, i);
				}if (code.equals("mc_phone")) {
					setResult(4003, i);
				}
				if (code.equals("mc_email")) {
					setResult(5001, i);
				}
				finish();
			}
		});	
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
