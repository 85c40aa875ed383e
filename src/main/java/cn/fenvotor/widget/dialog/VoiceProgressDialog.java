/*
 * Shows a progress dialog whose whole content is an ImageView playing a frame animation, started
 * after show and stopped on dismiss. The ImageView is made in onCreate, which the first show
 * triggers, so show can reach it afterwards. The running drawable is kept in a field so that
 * dismiss can stop it.
 */
package cn.fenvotor.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import cn.fenvotor.zhantu.R;

public class VoiceProgressDialog extends ProgressDialog {
	
	private Context context;
	
	ImageView progressView;
	AnimationDrawable myAnimaDrawable;
	
	public VoiceProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.progressView = new ImageView(this.context);
		this.progressView.setImageResource(R.anim.voice_record_progress);
		this.setContentView(this.progressView);	
	}
	
	@Override
	public void show() {
		super.show();

		// Posting defers the start until the view is attached; a frame animation started earlier
		// may not play.
		this.progressView.post(new Runnable() {
			
			@Override
			public void run() {
				myAnimaDrawable = (AnimationDrawable) progressView.getDrawable();
				if(myAnimaDrawable != null)
					myAnimaDrawable.start();
			}
		});
		
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		
		// Returns early when the posted task has not run yet or dismiss is called a second time.
		if(myAnimaDrawable == null)
			return;
		
		try {
			myAnimaDrawable.stop();
			myAnimaDrawable = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
}
