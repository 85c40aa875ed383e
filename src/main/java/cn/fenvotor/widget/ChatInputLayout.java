/*
 * A chat input bar with two modes: hold-to-record voice, and typed text with a send button. init
 * picks the mode, wires an optional extra button, and swaps modes when the mode icon is tapped by
 * calling itself with the other type. In voice mode a touch listener drives startRecord and
 * stopRecord around one MediaRecorder created at inflation, using touchStarted and touchStartTime
 * to track the press. Kept recordings go to the OnVoiceRecordedListener and sent text to the
 * OnMessageSendListener. init must be called with a host activity before use, since the progress
 * dialog and some toasts use it.
 */
package cn.fenvotor.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvotor.utils.SoftInputHelper;
import cn.fenvotor.utils.TimeFormatUtil;
import cn.fenvotor.widget.dialog.VoiceProgressDialog;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.common.AppConst;

import java.io.File;
import java.io.IOException;

public class ChatInputLayout extends RelativeLayout {

	public static final int CHAT_TYPE_VOICE = 0;
	public static final int CHAT_TYPE_TEXT = 1;

	// 录音组建
	private int mMinAudioLength = 1000; // 1000 ms

	/**
	 * A recording still held after this long is stopped and kept.
	 */
	private int mMaxAudioLength = 60000; // 1min

	private MediaRecorder myRecorder;
	
	/**
	 * Set to the external storage root plus APP_NAME plus the voice folder key, but only when
	 * external storage is mounted; otherwise it stays null.
	 */
	private String mVoiceFolder;
	
	private String mVoicePath;

	private RelativeLayout mVoiceLayout;
	private RelativeLayout mTextLayout;

	private ImageView mVoiceIcon;
	private Button mVoiceButton;
	private ImageView mVoicePulse;

	private ImageView mTextIcon;
	private EditText mTextInput;
	private ImageView mTextPulse;
	private TextView mSendText;

	private View.OnClickListener mOnPluseClick;

	private int mChatType = CHAT_TYPE_VOICE;

	private Activity mActivity;
	
	private OnVoiceRecordedListener mRecordedListener;
	
	private OnMessageSendListener mMessageSendListener;

	public ChatInputLayout(Context context) {
		super(context);
		initViews(context);
	}

	public ChatInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public ChatInputLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.widget_chat_input_layout, this);

		mVoiceLayout = (RelativeLayout) findViewById(R.id.widget_chat_inpit_voice_layout);
		mTextLayout = (RelativeLayout) findViewById(R.id.widget_chat_inpit_text_layout);

		mVoiceIcon = (ImageView) findViewById(R.id.widget_chat_input_voice_icon);
		mVoiceButton = (Button) findViewById(R.id.widget_chat_input_voice_press);
		mVoicePulse = (ImageView) findViewById(R.id.widget_chat_input_voice_pluse);

		mTextIcon = (ImageView) findViewById(R.id.widget_chat_input_text_icon);
		mTextInput = (EditText) findViewById(R.id.widget_chat_input_text);
		mTextPulse = (ImageView) findViewById(R.id.widget_chat_input_text_pluse);
		mSendText = (TextView) findViewById(R.id.widget_chat_input_text_send);
		
		intiRecorder();
	}

	public void init(final Activity activity, final int inputType,
			final boolean hasPluse, final View.OnClickListener pluseClick) {

		this.mActivity = activity;

		this.mOnPluseClick = pluseClick;

		// Only the chosen mode's layout is visible. The extra button is hidden when hasPluse is
		// false and otherwise bound to the given listener.
		if (inputType == CHAT_TYPE_VOICE) {
			this.mChatType = CHAT_TYPE_VOICE;

			mVoiceLayout.setVisibility(View.VISIBLE);
			mTextLayout.setVisibility(View.GONE);

			if (!hasPluse) {
				mVoicePulse.setVisibility(View.GONE);
			} else {
				mVoicePulse.setOnClickListener(mOnPluseClick);
			}
			
			mVoiceButton.setOnTouchListener(mRecordTouchListener);

			mVoiceIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Switching re-runs init with the same extra-button settings, so all listeners
					// of the new mode are bound again.
					init(mActivity, CHAT_TYPE_TEXT, hasPluse, mOnPluseClick);
				}
			});
		} else if (inputType == CHAT_TYPE_TEXT) {
			this.mChatType = CHAT_TYPE_TEXT;
			mVoiceLayout.setVisibility(View.GONE);
			mTextLayout.setVisibility(View.VISIBLE);

			if (!hasPluse) {
				mTextPulse.setVisibility(View.GONE);
			} else {
				mTextPulse.setOnClickListener(mOnPluseClick);
			}

			mTextIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					init(mActivity, CHAT_TYPE_VOICE, hasPluse, mOnPluseClick);
					// Leaving text mode also hides the keyboard.
					SoftInputHelper.hideTemporarily(mActivity);
				}
			});
			
			mTextInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// While text is present, the send label replaces the extra button and its
					// click handler is rebound with the current text. A click therefore sends the
					// text as it stood at the last change.
					if(s != null && s.length() != 0){
						final String message = s.toString();
						
						mSendText.setVisibility(View.VISIBLE);
						mTextPulse.setVisibility(View.INVISIBLE);
						mSendText.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(mMessageSendListener != null){
									mMessageSendListener.onSend(message);
								}
								// Clearing the field fires onTextChanged with empty text, which
								// also takes the else branch below.
								mTextInput.setText("");
								mSendText.setVisibility(View.GONE);
								mTextPulse.setVisibility(hasPluse ? View.VISIBLE : View.GONE);
							}
						});
					}else{
						mSendText.setVisibility(View.GONE);
						mTextPulse.setVisibility(hasPluse ? View.VISIBLE : View.GONE);
					}
				}
			});
		}
	}
	
	/**
	 * Rebinds the extra buttons of both modes, even if hasPluse hid them earlier; visibility is
	 * not changed.
	 */
	public void setOnPluseClickListener(OnClickListener pluseClick){
		this.mOnPluseClick = pluseClick;
		mVoicePulse.setOnClickListener(pluseClick);
		mTextPulse.setOnClickListener(pluseClick);
	}
	
	public void setOnVoiceRecordedListener(OnVoiceRecordedListener listener){
		this.mRecordedListener = listener;
	}
	
	public void setOnMessageSendListener(OnMessageSendListener listener){
		this.mMessageSendListener = listener;
	}
		
	/**
	 * After this, myRecorder is null, so a later press throws inside startRecord; the exception is
	 * caught and the press reports failure.
	 */
	public void release(){
		if(myRecorder != null){
			myRecorder.release();
		}
		
		myRecorder = null;
	}
	
	private void intiRecorder(){
		try{
			myRecorder = new MediaRecorder();
			
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// mkdir creates only one level, so the app folder is made before the voice folder
				// inside it.
				mVoiceFolder = Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator + AppConst.APP_NAME;
				File files = new File(mVoiceFolder);
				if (!files.exists()) {
					files.mkdir();
				}
				
				mVoiceFolder = mVoiceFolder + File.separator + AppConst.StorageKeys.STORAGE_VOICE_RECORDER;
				File audioFiles = new File(mVoiceFolder);
				if (!audioFiles.exists()) {
					audioFiles.mkdir();
				}
				
			}
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private boolean startRecord(){
		
		boolean result = true;
		
		try{
			// reset returns the recorder to its initial state so it can be configured again after
			// an earlier stop. The setters then follow the order MediaRecorder requires: source,
			// format, encoder, output file, prepare, start.
			myRecorder.reset();
			
			myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			myRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// Files are named by the current time to the second, so two recordings in the same
			// second share a name.
			mVoicePath = mVoiceFolder + File.separator + TimeFormatUtil.getTimeString("yyyyMMddHHmmss") + AppConst.AUDIO_EXTENSION;
			myRecorder.setOutputFile(mVoicePath);

			myRecorder.prepare();
			myRecorder.start();
			
			// The grey background marks recording; stopRecord restores white.
			mVoiceButton.setBackgroundResource(R.drawable.input_grey_bg);
			
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mProgress = new VoiceProgressDialog(mActivity);
					mProgress.show();
				}
			});
			
			// Checked once, mMaxAudioLength after recording starts. If the same press is still
			// down and has lasted that long, the clip is stopped and kept.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(touchStarted && (System.currentTimeMillis() - touchStartTime)>=mMaxAudioLength){
						stopRecord(false);
						touchStarted = false;
						Toast.makeText(mActivity, "最长录音时间为" + mMaxAudioLength/1000 + "秒", Toast.LENGTH_SHORT).show();
					}
				}
			}, mMaxAudioLength);
			
		}catch(Exception ex){
			result = false;
			ex.printStackTrace();
		}
		
		return result;
	} 
	
	Rect rect;
	
	boolean touchStarted = false;
	long touchStartTime = 0;
	
	private OnTouchListener mRecordTouchListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			int action = event.getAction();

			// The button's bounds in parent coordinates, taken fresh on every event.
			rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
					v.getBottom());

			if (action == MotionEvent.ACTION_DOWN) {
				// The press counts only if recording really started; otherwise later events for it
				// are ignored.
				if(startRecord()){
					touchStarted = true;
					touchStartTime = System.currentTimeMillis();
				}
			} else if (action == MotionEvent.ACTION_MOVE) {
				if (touchStarted) {
					// Event coordinates are relative to the view, so adding its left and top puts
					// them in the same space as rect.
					int x = v.getLeft() + (int) event.getX();
					int y = v.getTop() + (int) event.getY();
					// Dragging off the button cancels the recording, deletes the file and returns
					// false.
					if (!rect.contains(x, y)) {
						touchStarted = false;
						stopRecord(true);
						Toast.makeText(mActivity, "录音取消", Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			} else if (action == MotionEvent.ACTION_CANCEL) {
				// The system or a parent took the gesture: the recording is dropped as if dragged out.
				if (touchStarted) {
					touchStarted = false;
					stopRecord(true);
				}
			} else if (action == MotionEvent.ACTION_UP) {
				long touchEndTime = System.currentTimeMillis();
				long recordDuration = touchEndTime - touchStartTime;
				
				if (touchStarted) {
					touchStarted = false;
					// A press held under mMinAudioLength, e.g. 800 ms against 1000, deletes the
					// clip; otherwise the clip is kept and reported.
					if(recordDuration < mMinAudioLength){
						Toast.makeText(getContext(), "时间太短，录音失败", Toast.LENGTH_SHORT).show();
						stopRecord(true);
						return false;
					}else{
						stopRecord(false);
						return false;
					}
				}
			}

			// Returning true for ACTION_DOWN keeps the rest of the gesture coming to this
			// listener.
			return true;
		}
	};
	
	
	VoiceProgressDialog mProgress;
	
	
	
	/**
	 * Dismisses the progress dialog through a posted task, restores the button and stops the
	 * recorder. It then deletes the file if canceled, or otherwise passes its path to
	 * mRecordedListener; a recorder error skips the file step.
	 */
	private void stopRecord(boolean canceled){
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if(mProgress != null && mProgress.isShowing()){
					mProgress.dismiss();
				}
			}
		});
		
		mVoiceButton.setBackgroundResource(R.drawable.input_white_bg);
		
		try{		
			
			if(myRecorder != null){
				myRecorder.stop();
			}
			
			File voiceFile = new File(mVoicePath);
			if(voiceFile.exists()){
				if(canceled){
					voiceFile.delete();
				}else{
					mRecordedListener.onRecorded(mVoicePath);
				}
			}
				
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Receives the path of a kept recording.
	 */
	public interface OnVoiceRecordedListener {
		void onRecorded(String audioPath);
	}
	
	/**
	 * Receives the text that was in the field when send was tapped.
	 */
	public interface OnMessageSendListener {
		void onSend(String text);
	}
	
}
