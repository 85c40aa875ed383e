/*
 * Shows one follow-up record received as JSON in the intent extras, reloads it from the server
 * through FollowupRecordService, and lets the user delete the record or add a comment to it.
 * initViews parses the model, binds the views, renders what it has and posts an immediate refresh;
 * loadingData replaces mModel with the server copy and initData rebuilds the header, media strip
 * and comment list from it. mModel is the state every action reads, so a missing extra leaves
 * loading, deletion, image preview and commenting all inert.
 */
package cn.fenvotor.zhantu.ui.crm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenvotor.utils.SoftInputHelper;
import cn.fenvotor.utils.TimeFormatUtil;
import cn.fenvotor.widget.AudioPlayingLayout;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.api.FollowupRecordService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.common.AppSession;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.models.crm.CommentForFollowup;
import cn.fenvotor.zhantu.models.crm.FollowupRecord;
import cn.fenvotor.zhantu.models.crm.FollowupRecordMedia;
import cn.fenvotor.zhantu.ui.BaseActivity;
import cn.fenvotor.zhantu.ui.ImagesReviewAcrivity;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FollowUpDetailActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Created at the end of initViews and released in onDestroy; loadingData, deletion and
	 * commenting all send their requests through it.
	 */
	FollowupRecordService mFollowupServic;
	
	SwipeRefreshLayout mSwipeLayout;
	
	CircleImageView mAvatarImage ;
	TextView mNameStatusText;
	TextView mTimeSourceText;
	AudioPlayingLayout mAudioLayout;
	TextView mContentText;
	TextView mPositionText;
	
	LinearLayout mImagesLayout;
	LinearLayout mCommentsLayout;
	
	RelativeLayout mBottomLayout;
	EditText mInputEdit;
	TextView mSendText;
	
	/**
	 * Holds the parsed extra at first, then whatever each successful detail request returns; null
	 * when the extra was absent.
	 */
	FollowupRecord mModel;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards against calling release on a service that was never created.
		if (mFollowupServic != null) {
			mFollowupServic.release();
		}
	}
	@Override
	public void initViews() {
		
		// With no extras or no "crm_followup_model" key, mModel stays null and initData only
		// clears the image strip.
		Bundle bundle = this.getIntent().getExtras();
		
        if (bundle!=null) {
        	 if (bundle.containsKey("crm_followup_model")) {
                 String json = bundle.getString("crm_followup_model");
                 mModel = FollowupRecord.fromJson(json);
             }
		}       
		
		// The layout is set after the extras are read but before any findViewById call, which
		// needs it in place.
		this.setContentView(R.layout.activity_crm_followup_detail);
		
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.actionbar_delete).setOnClickListener(this);
		

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		
		
		mAvatarImage = (CircleImageView) findViewById(R.id.followup_detail_avatar);
		mNameStatusText = (TextView) findViewById(R.id.followup_detail_name_status);
		mTimeSourceText = (TextView) findViewById(R.id.followup_detail_time_source);
		mAudioLayout = (AudioPlayingLayout) findViewById(R.id.followup_detail_audio);
		mContentText = (TextView) findViewById(R.id.followup_detail_content);
		mPositionText = (TextView) findViewById(R.id.followup_detail_position);
		
		mImagesLayout = (LinearLayout) findViewById(R.id.followup_detail_image_layout);
		mCommentsLayout = (LinearLayout) findViewById(R.id.followup_detail_comment_layout);
		
		mBottomLayout = (RelativeLayout) findViewById(R.id.followup_detail_bottom);
		mInputEdit = (EditText) findViewById(R.id.followup_detail_comment_input);
		mSendText = (TextView) findViewById(R.id.followup_detail_comment_send);
		mSendText.setOnClickListener(this);
		
		
		
        // 重新设置圆形进度条的颜色  
        mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // 设置下拉刷新动作的OnRefreshListener事件  
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
 
            @Override
            public void onRefresh() {
            	// A pull starts the spinner itself; loadingData is responsible for stopping it in
            	// every branch.
            	loadingData();
            }
        });
        // 直接刷新  
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                // 开始刷新  
            	loadingData();
            }
        });
		
        // Created after the refresh is posted above, but that runnable only executes after
        // initViews returns, so loadingData always finds the service set.
        mFollowupServic = new FollowupRecordService(this);
		// Renders the model parsed from the extras at once, so the screen is filled before the
		// posted detail request answers.
		initData();
	}
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.actionbar_delete:
			attempDelete();
			break;
		// Collects only image media into download URLs, skipping audio: media [image a, audio b,
		// image c] gives DOWNLOAD+a and DOWNLOAD+c. The list is passed through the AppSession
		// singleton, not the intent.
		case R.id.followup_detail_image_layout:
			if (mModel != null) {
				List<String> urlList = new ArrayList<String>();
				for (FollowupRecordMedia media : mModel.Medias) {
					if (media.MType == AppConst.MEDIA_TYPE_IMAGE) {
						urlList.add(AppConst.RequestURLs.DOWNLOAD + media.LocalServerUrlId);
					}
				}
				AppSession.Instance().setPreviewImageUrlList(urlList);
				Intent intent = new Intent(this,ImagesReviewAcrivity.class);
				startActivity(intent);				
			}
			break;
		case R.id.followup_detail_comment_send:
			sendComment();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Skipped when no model arrived; the spinner started by a pull is then cleared at once.
	 */
	private void loadingData(){
		if (mModel != null) {
			mFollowupServic.detail(mModel.Id, new OnAPIResultListener<FollowupRecord>() {
				@Override
				public void onResult(boolean result, FollowupRecord data) {
					// On failure the previous model and views stay on screen; only the spinner is
					// cleared.
					if (result) {
						mModel = data;
						initData();
					}
					if (mSwipeLayout.isRefreshing()) {
						mSwipeLayout.setRefreshing(false);
					}
				}
			});
		} else {
			mSwipeLayout.setRefreshing(false);
		}
	}

	private void initData(){
		// Thumbnails are removed before the null check, so a rebuild never stacks new images on
		// old ones.
		mImagesLayout.removeAllViewsInLayout();
		if (mModel != null) {
			boolean hasAudio = false;
			boolean hasImage = false;
			
			int avatarHeight = this.getResources().getDimensionPixelSize(R.dimen.follow_up_avatar_height);
			
			
			
			// The avatar is resized to a square whose two sides both use the avatar height
			// dimension.
			Picasso.with(this).load(AppConst.RequestURLs.ImageURL + mModel.FollowupUserAvater)
			.resize(avatarHeight, avatarHeight).into(mAvatarImage);
		
			String name;
			// A null user name becomes empty so the header does not show the word null.
			if (mModel.FollowupUserName == null) {
				name = "";
			}else{
				name = mModel.FollowupUserName;
			}
			
			// The numeric follow-up type is turned into display text by the settings dictionary's
			// "ENUM-FOLLOWUPTYPE" entries.
			String status = AppSession.Instance().getSettingsDictionary()
					.getChildName(mContext, "ENUM-FOLLOWUPTYPE", mModel.Type);
			
			String time = TimeFormatUtil.getTimeString(mModel.CreateTime, "MM-dd HH:mm");
			mNameStatusText.setText(name + "  " + status);
			mTimeSourceText.setText(time);
			
			mContentText.setText(mModel.Comment);
			
			// The position row is hidden when the address is null or empty, not shown blank.
			if (mModel.Address != null && !mModel.Address.isEmpty()) {
				mPositionText.setText(mModel.Address);
				mPositionText.setVisibility(View.VISIBLE);
			}else{
				mPositionText.setVisibility(View.GONE);
			}
			
			
			if (mModel.Medias != null && mModel.Medias.size() > 0) {
				int imageWidth = this.getResources().getDimensionPixelSize(R.dimen.follow_up_img_width);
				int imageHeight = this.getResources().getDimensionPixelSize(R.dimen.follow_up_img_height);
				int imageMargin = this.getResources().getDimensionPixelSize(R.dimen.follow_up_list_item_margin);
				// One LayoutParams object serves every thumbnail; its left margin spaces them
				// along the row.
				LinearLayout.LayoutParams imgP = new LinearLayout.LayoutParams(imageWidth, imageHeight);
				imgP.leftMargin = imageMargin;
				for (FollowupRecordMedia media : mModel.Medias) {
					if (media.MType == AppConst.MEDIA_TYPE_IMAGE) {
						hasImage = true;
						ImageView img = new ImageView(this);
						img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						String url = AppConst.RequestURLs.DOWNLOAD + media.LocalServerUrlId;
						Picasso.with(this).load(url).resize(imageWidth, imageHeight).into(img);
						
						mImagesLayout.addView(img, imgP);
					}else if (media.MType == AppConst.MEDIA_TYPE_AUDIO) {
						// Each audio media hands its download URL to the audio layout; only the
						// hasAudio flag decides whether that layout is shown.
						hasAudio = true;
						mAudioLayout.initUri(this, AppConst.RequestURLs.DOWNLOAD + media.LocalServerUrlId);
					}
				}
			}
			
			// Visibility comes from the flags on every rebuild, so a refresh that drops the audio
			// or images hides those views again.
			if(!hasAudio){
				mAudioLayout.setVisibility(View.GONE);
			}else{
				mAudioLayout.setVisibility(View.VISIBLE);
			}
			
			if(!hasImage){
				mImagesLayout.setVisibility(View.GONE);
			}else{
				mImagesLayout.setVisibility(View.VISIBLE);
				// The strip only becomes clickable once it holds an image, which keeps the preview
				// case in onClick from opening an empty gallery.
				mImagesLayout.setOnClickListener(this);
			}
			
			// The comment list is cleared and rebuilt from UserComments, discarding rows that
			// sendComment inserted locally.
			this.mCommentsLayout.removeAllViewsInLayout();
			CRMListViewInitializer.getFollowupCommentListView(this, mCommentsLayout, mModel.UserComments);
		}
		
	}
	
	private void attempDelete(){
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.crm_followup_detail_delete_title)
	           .setMessage(R.string.crm_followup_detail_delete_message)
	           .setNegativeButton(R.string.crm_followup_detail_cancel, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	               }
	           })
	           .setPositiveButton(R.string.crm_followup_detail_confirm, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   // Checked at confirm time, so a dialog opened with no model does nothing
	            	   // when confirmed.
	            	   if (mModel == null) return;
	            	   mFollowupServic.delte(mModel.Id, new OnAPIResultListener<Void>() {
	            		   @Override
	            		   public void onResult(boolean result, Void data) {
	            			   // On success the caller receives ResultCode.SUCCESS before the
	            			   // screen closes; on failure nothing is shown and the screen stays
	            			   // open.
	            			   if (result) {
	            				   alert("删除成功！");
	            				   setResult(AppConst.ResultCode.SUCCESS);
	            				   finish();
	            			   }
	            		   }
	            	   });
	               }
	           });
	    
	    AlertDialog deletdialog = builder.create();
	    deletdialog.show();       
	}
	
	private void sendComment(){
		if (mModel == null) {
			// Without a model there is no record Id to attach the comment to.
			alert("跟进加载失败，暂时无法评论，请刷新后重试！");
		}else{
			String message = mInputEdit.getText().toString();
			// Empty input is dropped without a request or a message.
			if (message != null && !message.isEmpty()) {
				// Declared final so the callback can build the new row from the same object that
				// was sent.
				final CommentForFollowup comment = new CommentForFollowup();
				comment.EFollowupRecordId = mModel.Id;
				comment.CommentContent = message;
				// The commenter name comes from stored preferences, not from the server response.
				comment.CommentUserName = new PreferencesUtil().getUserName(mContext);
				
				mFollowupServic.createComment(comment, new OnAPIResultListener<Void>() {
					@Override
					public void onResult(boolean result, Void data) {
						if (result) {
							
							// The new comment is inserted at the top locally instead of reloading
							// the record; the next refresh replaces it with the server list.
							mCommentsLayout.addView(CRMListViewInitializer.getFollowupCommentItemView(FollowUpDetailActivity.this, comment), 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							mInputEdit.setText("");
							// The field is cleared and the keyboard hidden only after the server
							// accepts the comment, so on failure the typed text stays for a retry.
							SoftInputHelper.hideTemporarily(mContext, mInputEdit);
							alert("评论成功！");
						}
					}
				});
			}
		}
	}
}
