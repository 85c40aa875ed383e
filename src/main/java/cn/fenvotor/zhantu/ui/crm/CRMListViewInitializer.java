/*
 * Builds CRM list content by inflating one row view per data item and appending it to a
 * caller-supplied LinearLayout, which each list method then returns. The info list builds its
 * editable rows inline, while the follow-up, contact and comment lists loop over their input and
 * delegate to a matching item builder that inflates a layout, fills its views and wires click
 * handlers. Follow-up rows load avatar and media images through Picasso, pass audio to an
 * AudioPlayingLayout, and open a preview or detail activity on tap. No state is kept between
 * calls, so calling a list method twice on one layout appends the rows twice.
 */
package cn.fenvotor.zhantu.ui.crm;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenvotor.utils.TimeFormatUtil;
import cn.fenvotor.widget.AudioPlayingLayout;
import cn.fenvotor.widget.EditItemLayout;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.common.AppSession;
import cn.fenvotor.zhantu.common.DialogHelper;
import cn.fenvotor.zhantu.models.crm.CRMContact;
import cn.fenvotor.zhantu.models.crm.CommentForFollowup;
import cn.fenvotor.zhantu.models.crm.FollowupRecord;
import cn.fenvotor.zhantu.models.crm.FollowupRecordMedia;
import cn.fenvotor.zhantu.models.ui.CRMEditItemModel;
import cn.fenvotor.zhantu.ui.ImagesReviewAcrivity;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CRMListViewInitializer {
	//信息界面添加显示列表
	public static LinearLayout getInfoListView(final Activity activity
			, LinearLayout listLayout, Map<String,CRMEditItemModel> itemMap){
		// A null map leaves listLayout untouched; rows follow the map's own key order, so a
		// LinkedHashMap keeps insertion order while a HashMap gives no fixed order.
		if(itemMap != null){
			LayoutInflater inflater = LayoutInflater.from(activity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT
					, LayoutParams.WRAP_CONTENT);
			for (String key : itemMap.keySet()) {
				CRMEditItemModel data = itemMap.get(key);
				// Inflating with a null parent drops the root layout params from the XML, so the
				// full-width, wrap-content lp passed to addView decides the row size.
				View layout = inflater.inflate(R.layout.list_crm_salesleads_edit_item, null);
				if(layout != null && data!=null )
				{
					// Only an item whose SectionIndex is 0 shows its SectionName as a header;
					// every other row sets the header to GONE so it takes no space at all.
					TextView sectionText = (TextView)layout.findViewById(R.id.crm_salesleads_list_item_section);
					EditItemLayout editLayout = (EditItemLayout)layout
							.findViewById(   R.id.crm_salesleads_list_item_setting);
					//初始化item列表
					if(data.SectionIndex == 0){
						sectionText.setText(data.SectionName);
						sectionText.setVisibility(View.VISIBLE);
					}else{
						sectionText.setVisibility(View.GONE);
					}
					// Select rows get SelectListener for taps, and input rows get the input type
					// and current value; any other EditType leaves the EditItemLayout
					// uninitialised but still adds the row.
					if(data.EditType == EditItemLayout.EDIT_TYPE_SELECT ){   
						editLayout.showSelectImage(data.IsSelectShow);
						editLayout.initSelect(0, data.Name, data.Show
								, data.SelectListener);//初始化内容
					}else if(data.EditType == EditItemLayout.EDIT_TYPE_INPUT){
						editLayout.initInput(0, data.Name, data.Show,
								data.EditInputType, data.EditValue);
					}
					// Both the row and its EditItemLayout carry the map key as tag, so a caller
					// can find a field again, for example with findViewWithTag(key) on listLayout.
					layout.setTag(key);  
					editLayout.setTag(key);
					listLayout.addView(layout,lp);
				} 
			}
		}
		return listLayout;
	}
	//跟进记录列表
	public static LinearLayout getFollowsListView(final Activity activity
			, LinearLayout listLayout,String sourceName, List<FollowupRecord> itemList){ 
		// Null or empty lists add nothing, and null records inside the list are skipped.
		if(itemList != null && itemList.size()>0){ 
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT
					, LayoutParams.WRAP_CONTENT);
			for (int i = 0 ;i< itemList.size();i++) {
				FollowupRecord data = itemList.get(i);
				if(data != null )
				{
					listLayout.addView(getFollowupItemView(activity,sourceName,data),lp ); 
				}
			}
		}
		return listLayout;
	}
	
	/**
	 * Returns null when record is null; getFollowsListView filters nulls out before calling.
	 */
	public static View getFollowupItemView(final Activity activity, String sourceName, final FollowupRecord record){
		View layout = null;
		if(record != null){
			//初始化
			LayoutInflater inflater = LayoutInflater.from(activity);
			// Dimensions are read as whole pixels: the avatar is resized to a square of
			// headImgHeight per side, and each media thumbnail to imagWidth by imagHeight with
			// imagMargin on its left.
			int headImgHeight = activity.getResources()
					.getDimensionPixelSize(R.dimen.follow_up_avatar_height);
			int imagWidth = activity.getResources()
					.getDimensionPixelSize(R.dimen.follow_up_img_width);
			int imagHeight = activity.getResources()
					.getDimensionPixelSize(R.dimen.follow_up_img_height);
			int imagMargin = activity.getResources()
					.getDimensionPixelSize(R.dimen.follow_up_list_item_margin);
			// This one LayoutParams object is shared by every thumbnail added to this row.
			LayoutParams imgLp = new LayoutParams(imagWidth,imagHeight);
			imgLp.leftMargin = imagMargin;
			boolean isAddImage = false;
			boolean isAddAudio = false;
			layout = inflater.inflate(R.layout.list_follow_up_item, null);
			ImageView avatarImg = (ImageView)layout.findViewById(R.id.follow_up_list_item_avatar);
			TextView nameText = (TextView)layout.findViewById(R.id.follow_up_list_item_name);
			TextView timeText = (TextView)layout.findViewById(R.id.follow_up_list_item_time);
			AudioPlayingLayout audioLayout = (AudioPlayingLayout)layout.findViewById(R.id.follow_up_list_item_audio);//添加播放
			TextView contentText = (TextView)layout.findViewById(R.id.follow_up_list_item_content);
			LinearLayout imgLayout = (LinearLayout)layout.findViewById(R.id.folow_up_list_item_image_layout);
			RelativeLayout positionLayout = (RelativeLayout)layout.findViewById(R.id.follow_up_list_item_position_layout);
			TextView positionText = (TextView)layout.findViewById(R.id.follow_up_list_item_position_address);
			TextView sourceText = (TextView)layout.findViewById(R.id.follow_up_list_item_source_name);
			TextView commentText = (TextView)layout.findViewById(R.id.follow_up_list_item_comments);
			//填充数据
			nameText.setText(record.FollowupUserName == null?"":record.FollowupUserName);
			// The avatar URL is the image base URL followed by FollowupUserAvater; by Java string
			// concatenation a null value becomes the text null.
			Picasso.with(activity).load(AppConst.RequestURLs.ImageURL + record.FollowupUserAvater)
			.resize(headImgHeight, headImgHeight)
			.into(avatarImg);
			// CreateTime is shown as month-day hour:minute, for example 03-07 14:05.
			timeText.setText(TimeFormatUtil.getTimeString(
					record.CreateTime,
					"MM-dd HH:mm"));
			contentText.setText(record.Comment == null?"":record.Comment);
			// CommentCount is shown as a plain number, so zero displays as 0.
			commentText.setText(String.valueOf(record.CommentCount));
			// Only a null Address hides the position block; an empty string still shows it with
			// blank text.
			if(record.Address == null){
				positionLayout.setVisibility(View.GONE);
			}else{
				positionLayout.setVisibility(View.VISIBLE);
				positionText.setText(record.Address);
			}
			sourceText.setText(sourceName);
			// Each media entry is routed by MType: images get their own thumbnail view, audio goes
			// to the single audio layout, and other types are ignored. The two flags record which
			// kinds were seen so the unused views can be hidden afterwards.
			if(record.Medias != null && record.Medias.size() > 0){
				for (FollowupRecordMedia media : record.Medias) {
					if(media.MType == AppConst.MEDIA_TYPE_IMAGE){
						isAddImage = true;
						ImageView imgView = new ImageView(activity);
						imgView.setScaleType(ScaleType.CENTER_INSIDE);
						String imgUrl =  AppConst.RequestURLs.DOWNLOAD+media.LocalServerUrlId;
						Picasso.with(activity).load(imgUrl)
						.resize(imagWidth, imagHeight).into(imgView);
						imgLayout.addView(imgView, imgLp); 
						// Tapping any thumbnail rebuilds the list of every image URL in this
						// record, in media order, and hands it to the preview screen through the
						// AppSession singleton, so the preview receives all images of the record
						// rather than only the tapped one.
						imgView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								List<String> urlList = new ArrayList<String>();
								for (FollowupRecordMedia media : record.Medias) {
									if(media.MType == AppConst.MEDIA_TYPE_IMAGE){
										urlList.add( AppConst.RequestURLs.DOWNLOAD+media.LocalServerUrlId);
									}
								}
								AppSession.Instance().setPreviewImageUrlList(urlList);
								Intent intent = new Intent(activity,ImagesReviewAcrivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activity.startActivity(intent);
							}
						});
					}else if(media.MType == AppConst.MEDIA_TYPE_AUDIO){
						// Every audio entry calls initUri on the same layout, so when a record has
						// two audio entries the second call is the last one made.
						isAddAudio = true;
						audioLayout.initUri(activity,
								AppConst.RequestURLs.DOWNLOAD+media.LocalServerUrlId);
					}
				}
			}
			if(!isAddAudio){
				audioLayout.setVisibility(View.GONE);
			}else{
				audioLayout.setVisibility(View.VISIBLE);
			}
			if(!isAddImage){
				imgLayout.setVisibility(View.GONE);
			}
			
			// A tap on the row outside the thumbnails, which handle their own clicks, opens the
			// detail screen with the record serialised by toJson under the crm_followup_model key.
			// It is started for a result, so the calling activity's onActivityResult receives the
			// outcome under RequestCode.Open_Item.
			layout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(activity,FollowUpDetailActivity.class);
					intent.putExtra("crm_followup_model", record.toJson());
					// Request 111: a detail screen reloads when the follow-up comes back changed (200).
					activity.startActivityForResult(intent, AppConst.RequestCode.Open_Item);
				}
			});
		}
		return layout;
	}
	
	//联系人列表
	public static LinearLayout getContactListView(final FragmentActivity activity
			, LinearLayout listLayout, List<CRMContact> itemList){ 
		// Null or empty lists add nothing, and null contacts inside the list are skipped.
		if(itemList != null && itemList.size() > 0){ 
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT
					, LayoutParams.WRAP_CONTENT);
			for (int i = 0 ;i< itemList.size();i++) {
				CRMContact data = itemList.get(i);
				if(data != null )
				{
					listLayout.addView(getContactItemView(activity,data),lp ); 
				}
			}
		}
		return listLayout;
	}
	
	/**
	 * Returns null when contact is null.
	 */
	public static View getContactItemView(final FragmentActivity activity,CRMContact contact){
		View layout = null;
		if(contact != null){
			layout = LayoutInflater.from(activity).inflate(R.layout.list_crm_customer_contact_item, null);
			TextView nameText = (TextView)layout.findViewById(R.id.list_contact_item_name);
			TextView positionText = (TextView)layout.findViewById(R.id.list_contact_item_position);
			TextView phoneText = (TextView)layout.findViewById(R.id.list_contact_item_phone);
			ImageButton callBtn = (ImageButton)layout.findViewById(R.id.list_contact_item_icon_phone);
			ImageButton msgBtn = (ImageButton)layout.findViewById(R.id.list_contact_item_icon_message);
			nameText.setText(contact.Name);
			positionText.setText(contact.Position == null?"":contact.Position);
			// The shown number prefers MobilePhone and falls back to Telphone when the mobile is
			// null or empty.
			phoneText.setText(contact.MobilePhone == null || contact.MobilePhone.isEmpty()
					?contact.Telphone:contact.MobilePhone);

			// 拨打号码列表
			final List<String> phoneList = new ArrayList<String>();
			if (contact.Telphone != null && !contact.Telphone.isEmpty()) {
				phoneList.add(contact.Telphone);
			}
			if (contact.MobilePhone != null
					&& !contact.MobilePhone.isEmpty()
					&& !contact.MobilePhone
							.equals(contact.Telphone)) {
				phoneList.add(contact.MobilePhone);
			}
			
			callBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Both buttons share phoneList; the call button passes 0 and the message
					// button passes 1 as the second argument to DialogHelper.callPhoneDialog.
					DialogHelper.callPhoneDialog(activity,
							0,
							phoneList);
				}
			});
			
			msgBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					DialogHelper.callPhoneDialog(activity,
							1,
							phoneList);
				}
			});
			
		}
		return layout;
	}
	
	//评论列表
	public static LinearLayout getFollowupCommentListView(final Activity activity
			, LinearLayout listLayout, List<CommentForFollowup> comments){
		// Null or empty lists add nothing; unlike the other lists, entries are passed on without a
		// null check.
		if(comments != null && comments.size() > 0){ 
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT
					, LayoutParams.WRAP_CONTENT);
			for (int i = 0 ;i< comments.size();i++) {
				CommentForFollowup comment = comments.get(i);
				listLayout.addView(getFollowupCommentItemView(activity,comment),lp ); 
			}
		}
		return listLayout;
	}
	
	public static View getFollowupCommentItemView(final Activity activity,CommentForFollowup comment){
		View layout = null;
		if(comment != null){
			layout = LayoutInflater.from(activity).inflate(R.layout.list_crm_followup_comment_item, null);
			TextView nameText = (TextView)layout
					.findViewById(R.id.list_comment_name);
			TextView contentText = (TextView)layout
					.findViewById(R.id.list_comment_content);
			// The name ends with a full-width colon and a space so it reads as a prefix to the
			// content, and a null name is replaced by a fixed anonymous label.
			nameText.setText(comment.CommentUserName
					== null? "匿名用户： ":comment.CommentUserName + "： ");
			contentText.setText(comment.CommentContent ==null?"":comment.CommentContent);
		}
		return layout;
	}
	
	
}
