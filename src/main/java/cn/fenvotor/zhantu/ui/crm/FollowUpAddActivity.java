/*
 * Builds a follow-up record for a sales lead or a customer and posts it to the server. The record
 * is identified by a JSON parameter passed in the launching intent. initViews binds the views,
 * fills the header from that parameter, and wires the type picker, the map position picker and the
 * voice recorder. It also starts device location, and the first fix is reverse-geocoded into the
 * position field. Picked images and recorded audio are uploaded at once, and the returned file ids
 * go into mFollowUpModel.Medias, which also drives the image limit and removal. A status change is
 * posted on its own, while saving checks the comment and media, then creates the record and
 * finishes with a success result.
 */
package cn.fenvotor.zhantu.ui.crm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvotor.utils.ImageUtils;
import cn.fenvotor.widget.AudioPlayingLayout;
import cn.fenvotor.widget.ChatInputLayout;
import cn.fenvotor.widget.EditItemLayout;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.api.CRMCustomersService;
import cn.fenvotor.zhantu.api.FileManageService;
import cn.fenvotor.zhantu.api.FollowupRecordService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.api.SalesLeadsService;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.common.AppSession;
import cn.fenvotor.zhantu.common.DialogHelper;
import cn.fenvotor.zhantu.common.ImageSelectTool;
import cn.fenvotor.zhantu.models.FileInfo;
import cn.fenvotor.zhantu.models.crm.FollowupRecord;
import cn.fenvotor.zhantu.models.crm.FollowupRecordMedia;
import cn.fenvotor.zhantu.models.ui.CRMSelectItemModel;
import cn.fenvotor.zhantu.models.ui.FollowupAddParam;
import cn.fenvotor.zhantu.models.ui.MapAddressItemModel;
import cn.fenvotor.zhantu.ui.BaseActivity;
import cn.fenvotor.zhantu.ui.CRMSelectDialogFragment;
import cn.fenvotor.zhantu.ui.MapFindPositionActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.List;

public class FollowUpAddActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	Button mCancelButton;
	Button mSaveButton;
	AudioPlayingLayout mAudioPlayer;
	ImageView mAudioCancelImage;
	EditText mInputEdit;
	ImageView mImgAddText;
	LinearLayout mImageLayout;
	TextView mNameText;
	TextView mStatusText;
	EditItemLayout mTypeEditItem;
	EditItemLayout mPOIEditItem;
	ChatInputLayout mChatInput;

	ProgressDialog mProgress;

	SalesLeadsService mSalesLeadsService;
	CRMCustomersService mCustomerService;
	FileManageService mFileManService;
	FollowupRecordService mFollowupService;

	ImageSelectTool mImageTool;

	// 百度地图相关
	LocationClient mLocClient;
	/**
	 * Assigned in initLocation just after the location client is started; the location listener
	 * calls reverseGeoCode on it.
	 */
	GeoCoder mSearch = null;

	/**
	 * An empty default, so initParam and the status picker have an object when the intent carries
	 * no parameter; it is replaced only when the extra holds a non-empty JSON string.
	 */
	FollowupAddParam mAddParam = new FollowupAddParam();
	/**
	 * Collects everything sent on save: the lead or customer id, type, position, comment and
	 * uploaded media ids.
	 */
	FollowupRecord mFollowUpModel = new FollowupRecord();

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mAudioPlayer != null)
			mAudioPlayer.release();
		if (mChatInput != null)
			mChatInput.release();
		if (mSalesLeadsService != null)
			mSalesLeadsService.release();
		if (mCustomerService != null)
			mCustomerService.release();
		if (mFileManService != null)
			mFileManService.release();
		if (mFollowupService != null)
			mFollowupService.release();
		// The location client scans until stopped, and the geocoder holds this screen's listener.
		if (mLocClient != null)
			mLocClient.stop();
		if (mSearch != null)
			mSearch.destroy();
	}

	@Override
	public void initViews() {
		// The parameter arrives as a JSON string under a fixed key and is parsed before any view
		// reads it.
		Bundle params = getIntent().getExtras();
		if (params != null && params.containsKey("crm_followup_add_param")) {
			String model_json = params.getString("crm_followup_add_param");
			if (model_json != null && !model_json.isEmpty())
				mAddParam = FollowupAddParam.fromJson(model_json);
		}

		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.activity_crm_followup_add);
		mCancelButton = (Button) findViewById(R.id.actionbar_back);
		mSaveButton = (Button) findViewById(R.id.actionbar_save);
		mAudioPlayer = (AudioPlayingLayout) findViewById(R.id.crm_followup_add_audio);
		mAudioCancelImage = (ImageView) findViewById(R.id.crm_followup_add_audio_cancel);
		mInputEdit = (EditText) findViewById(R.id.crm_followup_add_edit);
		mImgAddText = (ImageView) findViewById(R.id.crm_followup_add_img);
		mImageLayout = (LinearLayout) findViewById(R.id.crm_followup_add_image_layout);
		mNameText = (TextView) findViewById(R.id.crm_followup_name);
		mStatusText = (TextView) findViewById(R.id.crm_followup_status);
		mTypeEditItem = (EditItemLayout) findViewById(R.id.crm_followup_add_type);
		mPOIEditItem = (EditItemLayout) findViewById(R.id.crm_followup_add_position);
		mChatInput = (ChatInputLayout) findViewById(R.id.crm_followup_bottom_chat);

		mCancelButton.setOnClickListener(this);
		mSaveButton.setOnClickListener(this);
		mImgAddText.setOnClickListener(this);
		mStatusText.setOnClickListener(this);
		mAudioCancelImage.setOnClickListener(this);

		mImageTool = new ImageSelectTool(this);

		// initParam writes into mNameText and mStatusText, so it runs only after those views are
		// bound. The services are created afterwards because they are reached only from later
		// callbacks.
		initParam();
		initEvents();
		initLocation();

		mSalesLeadsService = new SalesLeadsService(this);
		mCustomerService = new CRMCustomersService(this);
		mFollowupService = new FollowupRecordService(this);
		mFileManService = new FileManageService(this);
		mProgress = new ProgressDialog(this);
	}

	private void initParam() {
		if (mAddParam != null) {
			// ESalesLeadsId takes the parameter's Id for both a lead (Type 0) and a customer (Type
			// 1).
			mFollowUpModel.ESalesLeadsId = mAddParam.Id;

			// Type selects the status dictionary: 0 shows a lead with ENUM-TRACESTATUS, 1 shows a
			// customer with ENUM-FOLLOWSTATUS, and any other value leaves the header untouched.
			// The trailing " >" matches the label written after a status change.
			if (mAddParam.Type == 0) {
				mNameText.setText("销售线索："
						+ (mAddParam.Name == null ? "" : mAddParam.Name));
				mStatusText.setText(AppSession.Instance().getSettingsDictionary().getChildName(mContext, "ENUM-TRACESTATUS", mAddParam.Status) + " >");
			} else if (mAddParam.Type == 1) {
				mNameText.setText("客户："
						+ (mAddParam.Name == null ? "" : mAddParam.Name));
				mStatusText.setText(AppSession.Instance().getSettingsDictionary().getChildName(mContext, "ENUM-FOLLOWSTATUS", mAddParam.Status) + " >");
			}
		}
	}

	private void initEvents() {
		mTypeEditItem.setOnSelectClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSelectTypeDialog();
			}
		});
		// The chosen place returns through onActivityResult under the Find_Map_Position request
		// code.
		mPOIEditItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						MapFindPositionActivity.class);
				startActivityForResult(intent, AppConst.RequestCode.Find_Map_Position);
			}
		});

		mChatInput.init(this, ChatInputLayout.CHAT_TYPE_VOICE, false, null);
		mChatInput
				.setOnMessageSendListener(new ChatInputLayout.OnMessageSendListener() {
					@Override
					public void onSend(String messageText) {
					}
				});
		// Each recorded file path is uploaded as audio; a null path, such as from a recording that
		// produced no file, is ignored.
		mChatInput
				.setOnVoiceRecordedListener(new ChatInputLayout.OnVoiceRecordedListener() {

					@Override
					public void onRecorded(String audioPath) {
						if (audioPath != null)
							attempUploadMedia(audioPath, AppConst.MEDIA_TYPE_AUDIO);
					}
				});
	}

	/**
	 * The first non-null fix is saved in the session, the listener unregisters itself, and the
	 * point is reverse-geocoded. The geocode result then fills the position field with its address
	 * and the saved coordinates.
	 */
	private void initLocation() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					AppSession.Instance().updateCurLatLng(
							location.getLatitude(), location.getLongitude());

					// Without this the 1000 ms scan below would reverse-geocode every second and
					// keep overwriting a position the user picked on the map.
					mLocClient.unRegisterLocationListener(this);
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(AppSession.Instance().getCurLatLng()));
				}
			}
		});

		LocationClientOption locOption = new LocationClientOption();
		locOption.setOpenGps(true);
		locOption.setCoorType("bd09ll");
		// Location keeps being reported every second until onDestroy stops the client; only the
		// first report is used.
		locOption.setScanSpan(1000);

		mLocClient.setLocOption(locOption);
		mLocClient.start();

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// On failure a toast is shown and the position stays as it was.
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(FollowUpAddActivity.this, "抱歉，未能找到结果",
							Toast.LENGTH_LONG).show();
					return;
				}

				// Coordinates come from the session, which holds the fix that triggered this
				// lookup.
				updatePOIInfo(result.getAddress(), AppSession.Instance().getCurLatLng().latitude, AppSession.Instance().getCurLatLng().longitude);
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results for any other request code go to mImageTool, which runs the image selection
		// started in openSelectImageDialog.
		if (requestCode == AppConst.RequestCode.Find_Map_Position) {
			switch (resultCode) {
			case MapFindPositionActivity.RESULT_SELECTED:
				// RESULT_SELECTED is expected to carry extras holding the chosen address as JSON.
				Bundle extras = data.getExtras();
				if (extras.containsKey("address_selected_model")) {
					String selected_json = extras
							.getString("address_selected_model");
					MapAddressItemModel selected_model = MapAddressItemModel
							.fromJson(selected_json);
					// The displayed address joins City, District and Address with no separator, so
					// "A", "B" and "C" give "ABC".
					if (selected_model != null)
						updatePOIInfo(selected_model.City
								+ selected_model.District
								+ selected_model.Address,
								selected_model.Latitude,
								selected_model.Longitude);
				}
				break;
			case MapFindPositionActivity.RESULT_NO_POSITION:// 未选择
				// Choosing no position clears both coordinates to null and stores the placeholder
				// text as the address.
				updatePOIInfo("不显示位置", null, null);
				break;

			default:
				break;
			}
		}else{
			mImageTool.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.actionbar_save:
			attempSave();
			break;
		case R.id.crm_followup_status:
			openSelectSatusDialog();
			break;
		case R.id.crm_followup_add_audio_cancel:
			// Only the first audio entry is removed. The audio upload reuses any existing audio
			// entry, so a new recording never adds a second one.
			if (mFollowUpModel != null && mFollowUpModel.Medias != null) {
				for (int index = 0; index < mFollowUpModel.Medias.size(); index++) {
					if (mFollowUpModel.Medias.get(index).MType == AppConst.MEDIA_TYPE_AUDIO) {
						mFollowUpModel.Medias.remove(index);
						break;
					}
				}
			}
			mAudioPlayer.setVisibility(View.GONE);
			mAudioCancelImage.setVisibility(View.GONE);
			break;
		case R.id.crm_followup_add_img: // 添加图片（最多3张）
			// The count covers images already uploaded, not picks still pending. With a limit of 3
			// and three thumbnails shown, the picker does not open.
			if (countImages() >= AppConst.GlobalConfigs.MaxFollowUpImageSize) {
				alert("一次跟进最多上传3张图片");
				return;
			} else {
				openSelectImageDialog();
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 开始选择跟进类型
	 */
	private void openSelectTypeDialog() {
		// The current Type is passed so the dialog can preselect it.
		DialogHelper.openCRMSelectDialog(this, "ENUM-FOLLOWUPTYPE",
				mFollowUpModel.Type, new CRMSelectDialogFragment.OnItemSelectListener() {
					@Override
					public void onSelect(CRMSelectItemModel data) {
						updateTypeInfo(data.Name, data.Value);
					}
				});
	}

	/*
	 * 开始选择跟进状态
	 */
	private void openSelectSatusDialog() {
		// The dictionary and service follow mAddParam.Type as in initParam; for any other type
		// tapping the status does nothing.
		if (mAddParam != null && mAddParam.Type == 0) {
			DialogHelper.openCRMSelectDialog(this, "ENUM-TRACESTATUS",
					mAddParam.Status, new CRMSelectDialogFragment.OnItemSelectListener() {
						@Override
						public void onSelect(final CRMSelectItemModel data) {
							// The new status is sent to the server at once, independent of saving
							// the follow-up.
							mSalesLeadsService.setStatus(mAddParam.Id,
									Integer.valueOf(data.Value),
									statusSetListener(data));
						}
					});
		} else if (mAddParam != null && mAddParam.Type == 1) {
			DialogHelper.openCRMSelectDialog(this, "ENUM-FOLLOWSTATUS",
					mAddParam.Status, new CRMSelectDialogFragment.OnItemSelectListener() {
						@Override
						public void onSelect(final CRMSelectItemModel data) {
							mCustomerService.setStatus(mAddParam.Id,
									Integer.valueOf(data.Value),
									statusSetListener(data));
						}
					});
		}
	}

	/**
	 * The label and mAddParam.Status change only when the server took the new status.
	 */
	private OnAPIResultListener<Void> statusSetListener(final CRMSelectItemModel data) {
		// Both the lead and the customer status calls share this listener. On failure the label
		// and stored status keep their old values.
		return new OnAPIResultListener<Void>() {
			@Override
			public void onResult(boolean success, Void result) {
				if (success) {
					mStatusText.setText(data.Name + " >");
					mAddParam.Status = Integer.valueOf(data.Value);
					alert("状态设置成功！");
				}
			}
		};
	}

	/*
	 * 选择上传图片
	 */
	private void openSelectImageDialog() {
		mImageTool.startSelect(new ImageSelectTool.OnUploadCompleteListener() {
			@Override
			public void onComplete(String filePath) {
				attempUploadMedia(filePath, AppConst.MEDIA_TYPE_IMAGE);
			}
		});
	}

	/**
	 * Null coordinates are allowed and mean no position. The model and the displayed text always
	 * change together.
	 */
	private void updatePOIInfo(String aName, Double latitude, Double longtitude) {
		mFollowUpModel.latitude = latitude;
		mFollowUpModel.longtitude = longtitude;
		mFollowUpModel.Address = aName;

		mPOIEditItem.setEditValue(mFollowUpModel.Address);
	}

	private void updateTypeInfo(String typeName, String typeValue) {
		try {
			// The value is parsed before the label is set, so a non-numeric value leaves both the
			// stored type and the label unchanged.
			mFollowUpModel.Type = Integer.parseInt(typeValue);
			mTypeEditItem.setEditValue(typeName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Adds a thumbnail for an uploaded image. Its cancel icon removes the view and the first image
	 * entry whose LocalServerUrlId equals the captured fileId, which ties each thumbnail to its
	 * own media entry.
	 */
	private void addImage(final String fileId, final String localFile) {
		int img_size = getResources().getDimensionPixelSize(
				R.dimen.follow_up_img_width);
		LinearLayout.LayoutParams layoutLP = new LinearLayout.LayoutParams(img_size, img_size);
		final View item_layout = getLayoutInflater().inflate(
				R.layout.list_followup_image_item, null);
		int item_margin = getResources().getDimensionPixelSize(
				R.dimen.follow_up_list_item_margin);
		// Only a left margin is set, which spaces thumbnails apart in the horizontal row.
		layoutLP.leftMargin = item_margin;

		ImageView img = (ImageView) item_layout
				.findViewById(R.id.list_followup_image);
		ImageView cancelImg = (ImageView) item_layout
				.findViewById(R.id.list_followup_image_cancel);

		cancelImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mImageLayout.removeView(item_layout);

				if (mFollowUpModel != null && mFollowUpModel.Medias != null) {
					for (int index = 0; index < mFollowUpModel.Medias.size(); index++) {
						FollowupRecordMedia media = mFollowUpModel.Medias
								.get(index);

						if (media != null
								&& media.MType == AppConst.MEDIA_TYPE_IMAGE
								&& (media.LocalServerUrlId != null && media.LocalServerUrlId
										.equals(fileId))) {
							mFollowUpModel.Medias.remove(index);
							break;
						}
					}
				}
			}
		});

		mImageLayout.addView(item_layout, layoutLP);
		// The local file is decoded at the thumbnail size rather than full resolution.
		ImageUtils.loadLocalImage(img, localFile, img_size, img_size);
	}

	/*
	 * 媒体文件上传
	 */
	private void attempUploadMedia(final String localPath, final int mediaType) {
		// The same dialog covers both media types and is dismissed in each callback whether or not
		// the upload succeeded.
		mProgress.setMessage("上传...");
		mProgress.show();

		if (mediaType == AppConst.MEDIA_TYPE_AUDIO) {
			mFileManService.UploadFile(localPath,
					new OnAPIResultListener<List<FileInfo>>() {
						@Override
						public void onResult(boolean success,
								List<FileInfo> result) {
							if (success && result != null && result.size() > 0) {
								FileInfo fileInfo = result.get(0);
								if (fileInfo != null) {
									final String fileId = fileInfo.FileID;

									mAudioPlayer.setVisibility(View.VISIBLE);
									mAudioCancelImage.setVisibility(View.VISIBLE);
									mAudioPlayer.initLocal(localPath);

									// Every existing audio entry gets the new file id. A first
									// recording instead adds a new entry, so the record keeps one
									// audio item whose id is the latest upload.
									boolean bInList = false;
									for (FollowupRecordMedia media : mFollowUpModel.Medias) {
										if (media.MType == AppConst.MEDIA_TYPE_AUDIO) {
											media.LocalServerUrlId = fileId;
											bInList = true;
										}
									}

									if (!bInList)
										mFollowUpModel.Medias
												.add(new FollowupRecordMedia(
														mFollowUpModel.Id,
														fileInfo.FileID,
														AppConst.MEDIA_TYPE_AUDIO));

									Toast.makeText(mContext, "上传成功！",
											Toast.LENGTH_SHORT).show();
								}
							}
							mProgress.dismiss();
						}
					});
		} else if (mediaType == AppConst.MEDIA_TYPE_IMAGE) {
			mFileManService.UploadImage(localPath,
					new OnAPIResultListener<List<FileInfo>>() {
						@Override
						public void onResult(boolean success,
								List<FileInfo> result) {
							if (success && result != null && result.size() > 0) {
								FileInfo fileInfo = result.get(0);
								if (fileInfo != null) {
									// Each successful image upload adds one thumbnail and one
									// media entry with the same FileID, which lets the thumbnail's
									// cancel icon find its entry.
									addImage(fileInfo.FileID, localPath);
									mFollowUpModel.Medias
											.add(new FollowupRecordMedia(
													mFollowUpModel.Id,
													fileInfo.FileID,
													AppConst.MEDIA_TYPE_IMAGE));

									Toast.makeText(mContext, "上传成功！",
											Toast.LENGTH_SHORT).show();
								}
							}
							mProgress.dismiss();
						}
					});
		}
	}

	/*
	 * 计算图片个数
	 */
	private int countImages() {
		// Null entries and non-image media are skipped, so audio never counts toward the image
		// limit.
		int count = 0;
		if (mFollowUpModel != null && mFollowUpModel.Medias != null) {
			for (int index = 0; index < mFollowUpModel.Medias.size(); index++) {
				FollowupRecordMedia media = mFollowUpModel.Medias.get(index);
				if (media != null && media.MType == AppConst.MEDIA_TYPE_IMAGE)
					count++;
			}
		}

		return count;
	}

	/*
	 * 数据验证&保存
	 */
	private void attempSave() {
		String comment = mInputEdit.getText().toString();

		mFollowUpModel.Comment = comment;

		// Saving needs a non-empty comment or at least one media entry; empty text with a single
		// uploaded image passes.
		if (((mFollowUpModel.Comment != null && !mFollowUpModel.Comment.isEmpty()) || (mFollowUpModel.Medias != null && mFollowUpModel.Medias
				.size() != 0))) {
			if (mFollowUpModel.Comment != null
					&& mFollowUpModel.Comment.length() > AppConst.GlobalConfigs.MaxFollowUpCommentSize) {
				alert("请输入跟进内容过长，不能超过255个字");
				return;
			} else {
				// Checked again with a strict greater-than, while the add button blocks new picks
				// once the count reaches the limit.
				if (countImages() > AppConst.GlobalConfigs.MaxFollowUpImageSize) {
					alert("一次跟进最多上传3张图片");
					return;
				}

				mFollowupService.create(mFollowUpModel,
						new OnAPIResultListener<FollowupRecord>() {
							@Override
							public void onResult(boolean success,
									FollowupRecord result) {
								// On failure the screen stays open with the typed content kept, so
								// the user can retry.
								if (success) {
									alert("添加纪录成功！");
									setResult(AppConst.ResultCode.SUCCESS);
									finish();
								}
							}
						});
			}
		} else {
			alert("请输入跟进内容");
			return;
		}
	}
}
