/*
 * Shows a tappable audio clip; tapping toggles playback with a frame animation. initUri looks up a
 * cached local copy of a URL and otherwise downloads it, then initLocal prepares a MediaPlayer and
 * shows the length in whole seconds. One of the two must run before a tap plays sound. start and
 * stop also update the icon and the isPlaying flag that the tap handler reads, and release frees
 * the players.
 */
package cn.fenvotor.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.api.FileManageService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.common.StorageUtils;

import java.io.File;

public class AudioPlayingLayout extends RelativeLayout {

	Context mContext;
	LinearLayout mPlayLayout;
	ImageView mProgressImage;
	TextView mTimeText;
	
	private String mLocalFilePath;
	private FileManageService mFileManageService;
	
	MediaPlayer mPlayer;
	
	/**
	 * The tap handler reads this to choose between start and stop; start sets it and stop clears
	 * it.
	 */
	boolean isPlaying = false;
	
	long mPlayingTime = 0;
	
	/**
	 * This player is never used; playback goes through mPlayer. release() frees it too.
	 */
	MediaPlayer mp = new MediaPlayer();
	
	AnimationDrawable  myAnimaDrawable;
	
	public AudioPlayingLayout(Context context) {
		super(context);
		initViews(context);
	}

	public AudioPlayingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public AudioPlayingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.widget_audio_playing, this);
		mContext = context;
		mProgressImage = (ImageView)findViewById(R.id.widget_audio_play_progress);
		mTimeText = (TextView)findViewById(R.id.widget_audio_play_time);
		
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isPlaying){
					start();
				}else{
					stop();
				}
			}
		});
	}
	
	public void initLocal(String mediaPath){
		mLocalFilePath = mediaPath;
		mPlayer = new MediaPlayer();
		try{
			File audioFile = new File(mediaPath);
			mPlayer.setDataSource(getContext(), Uri.fromFile(audioFile));
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// When the clip ends, stop resets the icon and the flag so the next tap plays
					// again.
					stop();
				}
			});
			mPlayer.prepare();
			
			mPlayingTime = mPlayer.getDuration();
			// Rounds up to whole seconds: 2300 ms gives 3, shown as 3".
			int playSecond = (int)Math.ceil((mPlayingTime/1000.0));
			mTimeText.setText(String.valueOf(playSecond) + "\"");
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void initUri(Activity activity,String url){
		String existsLocalPath = StorageUtils
				.getLocalPath(mContext,
						AppConst.StorageKeys.STORAGE_FILE_TMP,
						url);
		// A null or empty path means there is no cached copy, so the file is downloaded first. If
		// the download fails, nothing is prepared.
		if(existsLocalPath == null || existsLocalPath.isEmpty()){
			mFileManageService = new FileManageService(activity);
			mFileManageService.DownloadFile(url,
					AppConst.StorageKeys.STORAGE_FILE_TMP,
					new OnAPIResultListener<String>() {

						@Override
						public void onResult(boolean success,
								String localPath) {
							if (success) {
								initLocal(localPath);
							}
						}
					});
		}else{
			initLocal(existsLocalPath);
		}		
	}
	
	public void start(){
		try{
			if(mPlayer != null){
				mPlayer.start();
			}
			// The animation is shown even if no player was prepared.
			mProgressImage.setImageResource(R.anim.voice_play_progress);

			// Fetching and starting the AnimationDrawable is posted to the image's message queue,
			// so it runs after this method returns.
			mProgressImage.post(new Runnable() {
				@Override
				public void run() {
					myAnimaDrawable = (AnimationDrawable) mProgressImage.getDrawable();
					if(myAnimaDrawable != null){
						myAnimaDrawable.start();
					}	
				}
			});
			
			isPlaying = true;
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void stop(){
		// Pauses and rewinds rather than stopping, so the player stays prepared for the next start().
		if(mPlayer != null){ 
			// A player that is not currently playing, such as one that has completed, is left
			// untouched.
			if(mPlayer.isPlaying()){
				mPlayer.pause();
				mPlayer.seekTo(0);
			}
		} 
		
		// Replaces the animation with a still frame before stopping the old drawable.
		mProgressImage.setImageResource(R.drawable.audio_playing_3);
		if(myAnimaDrawable != null){
			myAnimaDrawable.stop();
			myAnimaDrawable = null;
		}
		
		isPlaying = false;
	}
	
	public void release(){
		if(mPlayer!= null){
			mPlayer.release();
		}
		mp.release();
		
		// With mPlayer null, later start and stop calls skip the player and only change the icon.
		mPlayer = null;
		myAnimaDrawable = null;
	}
	
	
}
