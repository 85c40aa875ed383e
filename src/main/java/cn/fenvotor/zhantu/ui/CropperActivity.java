/*
 * Lets the user crop the bitmap held in AppConst.cropperBitmap inside a CropImageView whose aspect
 * ratio is fixed by the "style" extra. On save, the crop is stored in AppConst.returnCropperBitmap
 * and AppConst.isCropperBitmap is set to true before the screen finishes. Because the flag is
 * cleared in onCreate, a caller can tell a saved crop from the back button by reading it after
 * this screen closes. Analytics sessions are reported in onResume and onPause.
 */
package cn.fenvotor.zhantu.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.common.AppConst;

import com.edmodo.cropper.CropImageView;
import com.umeng.analytics.MobclickAgent;

public class CropperActivity extends Activity {

	private static final int ROTATE_NINETY_DEGREES = 90;
	private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
	private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
	private static final int ON_TOUCH = 1;
	private CropImageView cropImageView;
	private ImageView back_iv;
	Bitmap croppedImage;
	private int mAspectRatioX = DEFAULT_X_VALUES;
	private int mAspectRatioY = DEFAULT_Y_VALUES;
	private static final int DEFAULT_X_VALUES = 640;
	private static final int DEFAULT_Y_VALUES = 311;
	public TextView title_tv;
	public TextView save_tv;

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putInt(ASPECT_RATIO_X, mAspectRatioX);
		bundle.putInt(ASPECT_RATIO_Y, mAspectRatioY);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		mAspectRatioX = bundle.getInt(ASPECT_RATIO_X);
		mAspectRatioY = bundle.getInt(ASPECT_RATIO_Y);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_cropper);
		AppConst.isCropperBitmap = false;
		Intent i = getIntent();
		String style = i.getStringExtra("style").toString().trim();

		cropImageView = (CropImageView) findViewById(R.id.CropImageView);
		// The input image arrives through a shared static field, not through the Intent.
		cropImageView.setImageBitmap(AppConst.cropperBitmap);
		title_tv = (TextView) findViewById(R.id.title_tv);
		save_tv = (TextView) findViewById(R.id.save_tv);
		back_iv = (ImageView) findViewById(R.id.goback);

		back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		title_tv.setText("图片裁剪");
		save_tv.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			public void onClick(View view) {
				// The crop is also shown in croppedImageView, but it reaches the caller only
				// through the static fields.
				croppedImage = cropImageView.getCroppedImage();
				ImageView imageView = (ImageView) findViewById(R.id.croppedImageView);
				imageView.setImageBitmap(croppedImage);
				AppConst.returnCropperBitmap = croppedImage;
				AppConst.isCropperBitmap = true;
				finish();
			}
		});

		// Example: style "rectangle" gives a 640:311 frame, about 2:1 wide. Any other style gives
		// 640:640, a square.
		if (style.equals("rectangle")) {
			cropImageView.setAspectRatio(DEFAULT_X_VALUES, DEFAULT_Y_VALUES);
		} else {
			cropImageView.setAspectRatio(640, 640);
		}
		// Fixing the ratio keeps the crop box in that shape while the user drags it.
		cropImageView.setFixedAspectRatio(true);
	}

	/**
	 * Walks the view tree recursively and sets the typeface on each text view. EditText and Button
	 * are TextView subclasses, so the cast holds for all three checks. Other ViewGroups are
	 * searched in turn.
	 */
	public void setFont(ViewGroup group, Typeface myfont) {
		int count = group.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = group.getChildAt(i);
			if (v instanceof TextView || v instanceof EditText
					|| v instanceof Button) {
				((TextView) v).setTypeface(myfont);
			} else if (v instanceof ViewGroup)
				setFont((ViewGroup) v, myfont);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent can time this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
