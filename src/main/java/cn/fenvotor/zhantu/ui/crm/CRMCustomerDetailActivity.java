/*
 * Shows one CRM customer in three tabs: follow-up activity, contacts and info. initViews reads the
 * customer JSON from the intent, builds the tab bar and bottom bar, creates the services and calls
 * loadDetailInfo. loadDetailInfo refreshes the header and sends three independent requests:
 * detail, follow-ups and contacts. Each tab's views are built lazily and cached behind an
 * is...Initialized flag. A reply clears its tab's flag and rebuilds the tab at once only if that
 * tab is showing; otherwise the rebuild waits for the next switch. Quick text or voice follow-ups,
 * status changes, transfer and delete go through the services, and isRefreshNeeded records changes
 * so the caller gets a success result on leaving.
 */
package cn.fenvotor.zhantu.ui.crm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvotor.utils.SoftInputHelper;
import cn.fenvotor.widget.ChatInputLayout;
import cn.fenvotor.widget.EditItemLayout;
import cn.fenvotor.widget.SwitchbarThreeLayout;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.api.CRMContactsService;
import cn.fenvotor.zhantu.api.CRMCustomersService;
import cn.fenvotor.zhantu.api.CompanyService;
import cn.fenvotor.zhantu.api.FileManageService;
import cn.fenvotor.zhantu.api.FollowupRecordService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.api.SalesLeadsService;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.common.AppSession;
import cn.fenvotor.zhantu.common.DialogHelper;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.models.FileInfo;
import cn.fenvotor.zhantu.models.MobileUser;
import cn.fenvotor.zhantu.models.crm.CRMContact;
import cn.fenvotor.zhantu.models.crm.CRMCustomer;
import cn.fenvotor.zhantu.models.crm.FollowupRecord;
import cn.fenvotor.zhantu.models.crm.FollowupRecordMedia;
import cn.fenvotor.zhantu.models.crm.SalesLeads;
import cn.fenvotor.zhantu.models.ui.CRMEditItemModel;
import cn.fenvotor.zhantu.models.ui.CRMSelectItemModel;
import cn.fenvotor.zhantu.models.ui.FollowupAddParam;
import cn.fenvotor.zhantu.models.ui.MapAddressItemModel;
import cn.fenvotor.zhantu.ui.BaseActivity;
import cn.fenvotor.zhantu.ui.CRMSelectDialogFragment;
import cn.fenvotor.zhantu.ui.MapRoutePlanActivity;
import cn.fenvotor.zhantu.ui.contact.CRMContactEditActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One onClick handles every header and bottom-bar button, dispatching on the view id.
 */
public class CRMCustomerDetailActivity extends BaseActivity implements View.OnClickListener {

	LinearLayout mActivityLayout;
	LinearLayout mContactsLayout;
	LinearLayout mInfoLayout;
	SwipeRefreshLayout mSwipeLayout;
	SwitchbarThreeLayout mSwitchbar;
	ImageButton mBackButton;
	ImageButton mMoreButton;
	TextView mTitle;
	TextView mNameText;
	ImageView mPhoneImage;
	ImageView mMessageImage;
	ImageView mPOIImage;
	TextView mStatusSelect;
	TextView mEditText;
	/**
	 * Quick follow-up bar, visible only while the activity tab is selected.
	 */
	ChatInputLayout mChatInputLayout;
	TextView mContactAddText;

	/**
	 * Customer being shown. It stays null when the intent carried no JSON, and then most actions
	 * do nothing. The detail reply replaces it with the server copy.
	 */
	CRMCustomer mModel;
	List<FollowupRecord> mFollowupList;
	List<CRMContact> mContactList;
	/**
	 * Colleagues the customer can be transferred to, fetched on the first transfer and reused
	 * afterwards. It stays null until a fetch succeeds.
	 */
	List<MobileUser> mColleagueList;
	PreferencesUtil mPreferencesUtil = new PreferencesUtil();

	CRMCustomersService mCustomerService;
	FollowupRecordService mFollowupService;
	CRMContactsService mContactService;
	FileManageService mFileManService;
	SalesLeadsService mSalesLeadsService;
	/**
	 * Created lazily in openTransferDialog and transferToOther rather than in initViews, so these
	 * two may still be null at destroy time.
	 */
	CompanyService mCompanyService;

	/**
	 * Each flag is true while its tab's views match the current data. A new reply clears the flag
	 * so the next showSwitchbar for that tab rebuilds it.
	 */
	boolean isInfoInitialized = false;
	boolean isActivityIntitialized = false;
	boolean isContactInitialized = false;
	/**
	 * Set after a successful local change, such as a quick follow-up, a status change or an edit.
	 * It decides whether leaving reports success.
	 */
	boolean isRefreshNeeded = false;

	@Override
	public void onDestroy() {
		// Every release is null-checked because two services exist only after a transfer was
		// started, and initViews may not have run to the end.
		super.onDestroy();
		if (mChatInputLayout != null) {
			mChatInputLayout.release();
		}
		if (mCustomerService != null) {
			mCustomerService.release();
		}
		if (mFollowupService != null) {
			mFollowupService.release();
		}
		if (mContactService != null) {
			mContactService.release();
		}
		if (mFileManService != null) {
			mFileManService.release();
		}
		if (mSalesLeadsService != null) {
			mSalesLeadsService.release();
		}
		if (mCompanyService != null) {
			mCompanyService.release();
		}
	}

	@Override
	public void onBackPressed() {
		// Result 200 tells the caller that a follow-up was added, the customer edited or its status
		// changed, so its list should reload. The back button in the action bar repeats this check,
		// since it calls finish() directly.
		if (isRefreshNeeded) {
			setResult(AppConst.ResultCode.SUCCESS);
		}
		super.onBackPressed();
	}

	@Override
	public void initViews() {
		// The model is read before the layout is set. A missing key or an empty string leaves
		// mModel null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("crm_customer_model")) {
				String json = bundle.getString("crm_customer_model");
				if (json != null && !json.isEmpty()) {
					mModel = CRMCustomer.customerFromJson(json);
				}
			}
		}

		setContentView(R.layout.activity_crm_customer_detail);
		mTitle = (TextView) findViewById(R.id.actionbar_title);
		mBackButton = (ImageButton) findViewById(R.id.actionbar_back);
		mMoreButton = (ImageButton) findViewById(R.id.actionbar_more);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.crm_salesleads_swipe_container);
		mNameText = (TextView) findViewById(R.id.crm_salesleads_top_name);
		mPhoneImage = (ImageView) findViewById(R.id.crm_salesleads_top_phone);
		mMessageImage = (ImageView) findViewById(R.id.crm_salesleads_top_message);
		mPOIImage = (ImageView) findViewById(R.id.crm_salesleads_top_position);
		mStatusSelect = (TextView) findViewById(R.id.crm_salesleads_top_status_select);
		mSwitchbar = (SwitchbarThreeLayout) findViewById(R.id.crm_salesleads_switchbar);
		mInfoLayout = (LinearLayout) findViewById(R.id.crm_salesleads_detail_info_layout);
		mActivityLayout = (LinearLayout) findViewById(R.id.crm_salesleads_detail_activity_layout);
		mContactsLayout = (LinearLayout) findViewById(R.id.crm_salesleads_detail_contact_layout);
		mEditText = (TextView) findViewById(R.id.crm_sales_leads_bottom_edit);
		mChatInputLayout = (ChatInputLayout) findViewById(R.id.crm_sales_leads_bottom_chat);
		mContactAddText = (TextView) findViewById(R.id.crm_sales_leads_bottom_add_contact);

		mTitle.setText(R.string.crm_customer_detail_title);
		mBackButton.setOnClickListener(this);
		mMoreButton.setOnClickListener(this);
		mPhoneImage.setOnClickListener(this);
		mMessageImage.setOnClickListener(this);
		mPOIImage.setOnClickListener(this);
		mStatusSelect.setOnClickListener(this);
		mEditText.setOnClickListener(this);
		mContactAddText.setOnClickListener(this);

		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// Pulling down reloads all three tabs, not only the visible one.
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadDetailInfo();
			}
		});

		// SELECT_TYPE_RIGHT preselects the info tab. This matches getInfoLayout being called below
		// before any data is loaded.
		mSwitchbar.initialize(
				getString(R.string.crm_salesleads_detail_activities), getString(R.string.crm_customer_detail_contact), getString(R.string.crm_salesleads_detail_info),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showSwitchbar(SwitchbarThreeLayout.SELECT_TYPE_LEFT);
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showSwitchbar(SwitchbarThreeLayout.SELECT_TYPE_CENTER);
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showSwitchbar(SwitchbarThreeLayout.SELECT_TYPE_RIGHT);
					}
				}, SwitchbarThreeLayout.SELECT_TYPE_RIGHT);
		// Tapping the input's expand action opens the full follow-up screen with the current id,
		// name and status. Its result comes back through onActivityResult under Add_Item.
		mChatInputLayout.init(this, ChatInputLayout.CHAT_TYPE_VOICE, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FollowupAddParam addModel = new FollowupAddParam(1, mModel.Id, mModel.CustomerName, mModel.FStatus);
				Intent nIntent = new Intent(mContext, FollowUpAddActivity.class);
				nIntent.putExtra("crm_followup_add_param", addModel.toJson());
				startActivityForResult(nIntent, AppConst.RequestCode.Add_Item);
			}
		});
		mChatInputLayout.setOnVoiceRecordedListener(new ChatInputLayout.OnVoiceRecordedListener() {
			@Override
			public void onRecorded(final String voicePath) {
				sendVoiceFollowup(voicePath);
			}
		});
		mChatInputLayout.setOnMessageSendListener(new ChatInputLayout.OnMessageSendListener() {
			@Override
			public void onSend(String message) {
				sendMessageFollowup(message);
			}
		});

		// The info tab is built at once from the intent's copy so the screen is not empty while
		// the detail request runs. The bottom bar is then set to match the info tab.
		getInfoLayout(mModel);
		mEditText.setVisibility(View.VISIBLE);
		mChatInputLayout.setVisibility(View.GONE);

		// These four services must exist before loadDetailInfo, which uses three of them. The file
		// service is only needed for voice follow-ups.
		mCustomerService = new CRMCustomersService(this);
		mFollowupService = new FollowupRecordService(this);
		mContactService = new CRMContactsService(this);
		mFileManService = new FileManageService(this);
		loadDetailInfo();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
			case R.id.actionbar_back:
				// Same result logic as onBackPressed, because finish() bypasses it.
				if (isRefreshNeeded) {
					setResult(AppConst.ResultCode.SUCCESS);
				}
				finish();
				break;
			case R.id.actionbar_more:
				openPopupMenu(mMoreButton);
				break;
			case R.id.crm_salesleads_top_phone:
				callPhone(0);
				break;
			case R.id.crm_salesleads_top_message:
				callPhone(1);
				break;
			case R.id.crm_salesleads_top_position:
				// The map opens only when the address has coordinates. The same test decides
				// whether mPOIImage is shown after the detail loads.
				if (mModel != null && mModel.SaleAddress != null && mModel.SaleAddress.hasLocation()) {
					MapAddressItemModel address = new MapAddressItemModel(mModel.CustomerName, mModel.SaleAddress.getAddressDisplay(), mModel.Telphone, mModel.SaleAddress.longtitude.doubleValue(), mModel.SaleAddress.latitude.doubleValue());
					Intent nIntent = new Intent(mContext, MapRoutePlanActivity.class);
					nIntent.putExtra("crm_map_address_model", address.toJson());
					startActivity(nIntent);
				}
				break;
			case R.id.crm_salesleads_top_status_select:
				openStatusSelectDialog();
				break;
			// The editor gets the current model as JSON. A successful return under Edit_Item marks
			// the list for refresh and reloads this screen.
			case R.id.crm_sales_leads_bottom_edit:
				if (mModel != null) {
					Intent nIntent = new Intent(mContext, CRMCustomerEditActivity.class);
					nIntent.putExtra("crm_customer_model", mModel.toJson());
					nIntent.putExtra("crm_salesleads_open_type", CRMCustomerEditActivity.OPEN_TYPE_EDIT);
					startActivityForResult(nIntent, AppConst.RequestCode.Edit_Item);
				}
				break;
			// The new contact is prefilled with this customer's id and name. Saving returns under
			// Add_Item, which reloads all three tabs.
			case R.id.crm_sales_leads_bottom_add_contact:
				if (mModel != null) {
					Intent nIntent = new Intent(mContext, CRMContactEditActivity.class);
					CRMContact contact = new CRMContact();
					contact.ECRMCustomerId = mModel.Id;
					contact.CRMCustomerName = mModel.CustomerName;
					nIntent.putExtra("crm_contact_model", contact.toJson());
					startActivityForResult(nIntent, AppConst.RequestCode.Add_Item);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 200 from a follow-up's detail (111), the follow-up or contact editor (112) and
		// the customer editor (113) triggers a reload. Cancelled screens change nothing.
		if (resultCode == AppConst.ResultCode.SUCCESS) {
			if (requestCode == AppConst.RequestCode.Open_Item || requestCode == AppConst.RequestCode.Add_Item || requestCode == AppConst.RequestCode.Edit_Item) {
				// The list shows the name, status and owner, so it reloads after an edit too.
				isRefreshNeeded |= requestCode == AppConst.RequestCode.Edit_Item;
				// All three requests run again, whichever tab the returning screen affected.
				loadDetailInfo();
			}
		}
	}

	private void loadDetailInfo() {
		if (mModel != null) {
			// Skipped when a pull gesture already shows the indicator. post defers the change
			// until the view's message queue runs.
			if (!mSwipeLayout.isRefreshing()) {
				mSwipeLayout.post(new Runnable() {
					@Override
					public void run() {
						mSwipeLayout.setRefreshing(true);
					}
				});
			}

			// The header shows the current model's name and status right away, before any reply
			// arrives.
			mNameText.setText(mModel.CustomerName);
			mStatusSelect.setText(AppSession.Instance().getSettingsDictionary().getChildName(mContext, "ENUM-FOLLOWSTATUS", mModel.FStatus));

			// Each request stops the refresh indicator only when its own tab is selected
			mCustomerService.detail(mModel.Id, new OnAPIResultListener<CRMCustomer>() {
				@Override
				public void onResult(boolean result, CRMCustomer data) {
					// On failure the indicator is stopped whatever tab is selected, and the
					// previous model and info rows stay as they were.
					if (!result) {
						Toast.makeText(mContext, "线索详情获取失败！", Toast.LENGTH_SHORT).show();
						if (mSwipeLayout.isRefreshing()) {
							mSwipeLayout.setRefreshing(false);
						}
					} else {
						// Later actions use the server copy. Clearing the flag makes the info tab
						// rebuild now if it is visible, or on the next switch to it.
						mModel = data;
						mNameText.setText(mModel.CustomerName);
						mStatusSelect.setText(AppSession.Instance().getSettingsDictionary().getChildName(mContext, "ENUM-FOLLOWSTATUS", mModel.FStatus));
						if (mModel != null && mModel.SaleAddress != null && mModel.SaleAddress.hasLocation()) {
							mPOIImage.setVisibility(View.VISIBLE);
						} else {
							mPOIImage.setVisibility(View.GONE);
						}

						isInfoInitialized = false;
						if (mSwitchbar.getSelectType() == SwitchbarThreeLayout.SELECT_TYPE_RIGHT) {
							showSwitchbar(SwitchbarThreeLayout.SELECT_TYPE_RIGHT);
						}
					}
					// Only the reply for the selected tab stops the indicator. For example, with
					// info selected, a follow-up reply that arrives first leaves it spinning until
					// the detail reply comes.
					if (mSwipeLayout.isRefreshing() && mSwitchbar.getSelectType() == SwitchbarThreeLayout.SELECT_TYPE_RIGHT) {
						mSwipeLayout.setRefreshing(false);
					}
				}
			});

			mFollowupService.list(mModel.Id, new OnAPIResultListener<List<FollowupRecord>>() {
				@Override
				public void onResult(boolean result, List<FollowupRecord> data) {
					// On failure the previous follow-up list and its views are kept.
					if (result) {
						mFollowupList = data;
						isActivityIntitialized = false;
						if (mSwitchbar.getSelectType() == SwitchbarThreeLayout.SELECT_TYPE_LEFT) {
							showSwitchbar(SwitchbarThreeLayout.SELECT_TYPE_LEFT);
						}
					} else {
						alert("加载跟进记录失败！");
					}
					if (mSwipeLayout.isRefreshing() && mSwitchbar.getSelectType() == SwitchbarThreeLayout.SELECT_TYPE_LEFT) {
						mSwipeLayout.setRefreshing(false);
					}
				}
			});

			mContactService.list(mModel.Id, new OnAPIResultListener<List<CRMContact>>() {
				@Override
				public void onResult(boolean result, List<CRMContact> data) {
					// On failure the previous contact list and its views are kept.
					if (result) {
						mContactList = data;
						isContactInitialized = false;
						if (mSwitchbar.getSelectType() == SwitchbarThreeLayout.SELECT_TYPE_CENTER) {
							showSwitchbar(SwitchbarThreeLayout.SELECT_TYPE_CENTER);
						}
					} else {
						alert("加载联系人列表失败！");
					}
					if (mSwipeLayout.isRefreshing() && mSwitchbar.getSelectType() == SwitchbarThreeLayout.SELECT_TYPE_CENTER) {
						mSwipeLayout.setRefreshing(false);
					}
				}
			});
		} else {
			// Without a model nothing can be loaded, so only the indicator is cleared.
			mSwipeLayout.setRefreshing(false);
		}
	}

	/**
	 * type is 0 for the phone icon and 1 for the message icon, and is passed through to
	 * DialogHelper. Mobile is listed before landline; with both set the list is [mobile,
	 * landline], and with neither an alert is shown instead.
	 */
	private void callPhone(int type) {
		if (mModel != null) {
			List<String> phones = new ArrayList<String>();
			if (mModel.MobilePhone != null && !mModel.MobilePhone.isEmpty()) {
				phones.add(mModel.MobilePhone);
			}
			if (mModel.Telphone != null && !mModel.Telphone.isEmpty()) {
				phones.add(mModel.Telphone);
			}
			if (phones.size() == 0) {
				alert("当前客户没有通讯号码");
			} else {
				DialogHelper.callPhoneDialog(this, type, phones);
			}
		}
	}

	private void openPopupMenu(View bindView) {
		PopupMenu mPopupMenu = new PopupMenu(this, bindView);
		MenuInflater inflater = mPopupMenu.getMenuInflater();
		inflater.inflate(R.menu.popup_menu_customer_more, mPopupMenu.getMenu());
		mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.menu_customer_transfer:
						transferToOther();
						break;
					case R.id.menu_customer_delete:
						delete();
						break;
				}
				// Returning false means the click is not reported as consumed; the chosen action
				// has already been started.
				return false;
			}
		});
		mPopupMenu.show();
	}

	private void openStatusSelectDialog() {
		if (mModel != null) {
			DialogHelper.openCRMSelectDialog(this, "ENUM-FOLLOWSTATUS", mModel.FStatus, new CRMSelectDialogFragment.OnItemSelectListener() {
				@Override
				public void onSelect(CRMSelectItemModel data) {
					// The dialog item's Value holds the status code as a string, and its Name
					// holds the display text used below.
					final int selStatus = Integer.valueOf(data.Value);
					final String selStatusName = data.Name;
					// Choosing the current status sends no request.
					if (mModel.FStatus != selStatus) {
						mCustomerService.setStatus(mModel.Id, selStatus, new OnAPIResultListener<Void>() {
							@Override
							public void onResult(boolean result, Void data) {
								if (result) {
									alert("跟进状态修改成功！");
									// The local status changes only after the server accepts it.
									// The header and the matching info row are updated in place
									// instead of rebuilding the info tab.
									mModel.FStatus = selStatus;
									isRefreshNeeded = true;
									mStatusSelect.setText(AppSession.Instance().getSettingsDictionary().getChildName(mContext, "ENUM-FOLLOWSTATUS", mModel.FStatus));
									// This works only if the info rows are tagged with the map
									// keys used in getInfoLayout. When no row matches, only the
									// header changes.
									EditItemLayout item = getInfoItem("FStatus");
									if (item != null) {
										item.setEditValue(selStatusName);
									}
								}
							}
						});
					}
				}
			});
		}
	}

	// Finds the edit item of the info row tagged with the given key
	EditItemLayout getInfoItem(String key) {
		// Linear scan over mInfoLayout's direct children that returns the first tag match. It
		// returns null when the layout or key is null or no tag matches.
		if (mInfoLayout != null && key != null) {
			for (int index = 0; index < mInfoLayout.getChildCount(); index++) {
				View child = mInfoLayout.getChildAt(index);
				if (child != null && key.equals(child.getTag())) {
					return (EditItemLayout) child.findViewById(R.id.crm_salesleads_list_item_setting);
				}
			}
		}
		return null;
	}

	/**
	 * Each case shows its tab, building it if needed, and picks the bottom bar: the chat input for
	 * activity, the add-contact text for contacts and the edit text for info. Any unknown type
	 * falls back to the activity tab.
	 */
	private void showSwitchbar(int type) {
		switch (type) {
			case SwitchbarThreeLayout.SELECT_TYPE_LEFT:
				getActivtyLayout(mModel);
				mEditText.setVisibility(View.GONE);
				mContactAddText.setVisibility(View.GONE);
				mChatInputLayout.setVisibility(View.VISIBLE);
				break;
			case SwitchbarThreeLayout.SELECT_TYPE_CENTER:
				getContactsLayout(mModel);
				mContactAddText.setVisibility(View.VISIBLE);
				mEditText.setVisibility(View.GONE);
				mChatInputLayout.setVisibility(View.GONE);
				break;
			case SwitchbarThreeLayout.SELECT_TYPE_RIGHT:
				getInfoLayout(mModel);
				mEditText.setVisibility(View.VISIBLE);
				mContactAddText.setVisibility(View.GONE);
				mChatInputLayout.setVisibility(View.GONE);
				break;
			default:
				getActivtyLayout(mModel);
				mEditText.setVisibility(View.GONE);
				mContactAddText.setVisibility(View.GONE);
				mChatInputLayout.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * A LinkedHashMap keeps insertion order, which is the display order. Each entry carries a
	 * group heading and an index within that group.
	 */
	private void getInfoLayout(CRMCustomer model) {
		if (model != null) {
			if (!isInfoInitialized) {
				Map<String, CRMEditItemModel> mInfoItemMap = new LinkedHashMap<String, CRMEditItemModel>();
				if (model.CustomerName != null) {
					mInfoItemMap.put("CustomerName", CRMEditItemModel.getSelectInstance("基本信息", 0, "客户名称", mModel.CustomerName, false, null));
				}
				mInfoItemMap.put("Type", CRMEditItemModel.getSelectInstance("基本信息", 1, "客户类型", AppSession.Instance().getSettingsDictionary().getChildName(mContext, "ENUM-CUSTOMERTYPE", mModel.Type), false, null));
				// Unlike the other optional fields, the telephone row is always present, with a
				// placeholder when the value is empty.
				mInfoItemMap.put("Telphone", CRMEditItemModel.getSelectInstance("联系信息", 0, "电话", mModel.Telphone != null && !mModel.Telphone.isEmpty() ? mModel.Telphone : "无", false, null));
				if (model.MobilePhone != null && !model.MobilePhone.isEmpty()) {
					mInfoItemMap.put("MobilePhone", CRMEditItemModel.getSelectInstance("联系信息", 1, "手机", mModel.MobilePhone, false, null));
				}
				if (model.Email != null && !model.Email.isEmpty()) {
					mInfoItemMap.put("Email", CRMEditItemModel.getSelectInstance("联系信息", 2, "邮箱", mModel.Email, false, null));
				}
				// Area and address rows appear together, and only when the address text is
				// non-empty.
				if (model.SaleAddress != null && model.SaleAddress.Address != null && !model.SaleAddress.Address.isEmpty()) {
					mInfoItemMap.put("ESalesLeadsAddress.Area", CRMEditItemModel.getSelectInstance("联系信息", 3, "地区", mModel.SaleAddress.getAreaDisplay(), false, null));
					mInfoItemMap.put("mModel.ESalesLeadsAddress.Address", CRMEditItemModel.getSelectInstance("联系信息", 4, "地址", mModel.SaleAddress.Address, false, null));
				}
				mInfoItemMap.put("FStatus", CRMEditItemModel.getSelectInstance("其他信息", 0, "跟进状态", AppSession.Instance().getSettingsDictionary().getChildName(mContext, "ENUM-FOLLOWSTATUS", mModel.FStatus), false, null));
				mInfoItemMap.put("Source", CRMEditItemModel.getSelectInstance("其他信息", 1, "客户来源", AppSession.Instance().getSettingsDictionary().getChildName(mContext, "ENUM-LEADSOURCE", mModel.Source), false, null));
				mInfoItemMap.put("BelongIndustry", CRMEditItemModel.getSelectInstance("其他信息", 2, "所属行业", AppSession.Instance().getSettingsDictionary().getChildName(mContext, "ENUM-INDUSTRY", mModel.BelongIndustry), false, null));
				mInfoItemMap.put("Size", CRMEditItemModel.getSelectInstance("其他信息", 3, "人员规模", AppSession.Instance().getSettingsDictionary().getChildName(mContext, "ENUM-STAFFSIZE", mModel.Size), false, null));
				if (model.Memo != null && !model.Memo.isEmpty()) {
					mInfoItemMap.put("Memo", CRMEditItemModel.getSelectInstance("其他信息", 4, "备注", mModel.Memo, false, null));
				}
				if (model.ECompanyUserName != null && !model.ECompanyUserName.isEmpty()) {
					mInfoItemMap.put("ECompanyUserId", CRMEditItemModel.getSelectInstance("权限信息", 0, "责任人", mModel.ECompanyUserName, false, null));
				}

				// Old rows are removed before the initializer adds the new ones, so a rebuild
				// never duplicates rows.
				mInfoLayout.removeAllViewsInLayout();
				CRMListViewInitializer.getInfoListView(this, mInfoLayout, mInfoItemMap);
				isInfoInitialized = true;
			}
		}

		// Visibility is applied even when no model exists or the views were already built.
		mActivityLayout.setVisibility(View.GONE);
		mInfoLayout.setVisibility(View.VISIBLE);
		mContactsLayout.setVisibility(View.GONE);
	}

	/**
	 * Called with mModel, so a CRMCustomer must be assignable to SalesLeads.
	 */
	private void getActivtyLayout(SalesLeads model) {
		if (model != null) {
			if (!isActivityIntitialized) {
				mActivityLayout.removeAllViewsInLayout();
				CRMListViewInitializer.getFollowsListView(this, mActivityLayout, "客户", mFollowupList);
				isActivityIntitialized = true;
			}
		}

		mActivityLayout.setVisibility(View.VISIBLE);
		mInfoLayout.setVisibility(View.GONE);
		mContactsLayout.setVisibility(View.GONE);
	}

	private void getContactsLayout(SalesLeads model) {
		if (model != null) {
			if (!isContactInitialized) {
				mContactsLayout.removeAllViewsInLayout();
				CRMListViewInitializer.getContactListView(this, mContactsLayout, mContactList);
				isContactInitialized = true;
			}
		}
		mContactsLayout.setVisibility(View.VISIBLE);
		mActivityLayout.setVisibility(View.GONE);
		mInfoLayout.setVisibility(View.GONE);
	}

	/**
	 * Works in two steps: upload the recorded file, then create a follow-up whose single audio
	 * media refers to the first returned FileID. A failure at either step shows no message.
	 */
	private void sendVoiceFollowup(final String localVoicePath) {
		if (mModel != null && localVoicePath != null && !localVoicePath.isEmpty()) {

			final ProgressDialog mProgress = new ProgressDialog(this);
			mProgress.setMessage("上传...");
			mProgress.show();
			mFileManService.UploadFile(localVoicePath, new OnAPIResultListener<List<FileInfo>>() {
				@Override
				public void onResult(boolean result, List<FileInfo> data) {
					if (result && data != null && data.size() > 0) {
						FileInfo file = data.get(0);
						FollowupRecord record = new FollowupRecord();
						record.ESalesLeadsId = mModel.Id;
						record.FollowupUserName = mPreferencesUtil.getUserName(mContext);
						record.FollowupUserAvater = mPreferencesUtil.getUserAvatarId(mContext);

						FollowupRecordMedia media = new FollowupRecordMedia();
						media.LocalServerUrlId = file.FileID;
						media.MType = AppConst.MEDIA_TYPE_AUDIO;
						record.Medias.add(media);

						mFollowupService.create(record, new OnAPIResultListener<FollowupRecord>() {
							@Override
							public void onResult(boolean result, FollowupRecord data) {
								if (result) {
									// The new item is inserted at index 0 so it appears first
									// without a reload. isActivityIntitialized stays true, so the
									// cached views are kept.
									mActivityLayout.addView(CRMListViewInitializer.getFollowupItemView(CRMCustomerDetailActivity.this, "客户", data), 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
									isRefreshNeeded = true;
									alert("快速跟进成功！");
								}
							}
						});
					}
					// The progress dialog closes when the upload finishes, before the follow-up is
					// created.
					mProgress.dismiss();
				}
			});
		}
	}

	/**
	 * A text follow-up needs no upload and is created directly. After success the soft keyboard is
	 * hidden and the item is prepended like a voice follow-up.
	 */
	private void sendMessageFollowup(String message) {
		if (mModel != null && message != null && !message.isEmpty()) {
			FollowupRecord record = new FollowupRecord();
			record.Comment = message;
			record.FollowupUserName = mPreferencesUtil.getUserName(mContext);
			record.FollowupUserAvater = mPreferencesUtil.getUserAvatarUrl(mContext);
			record.ESalesLeadsId = mModel.Id;

			mFollowupService.create(record, new OnAPIResultListener<FollowupRecord>() {
				@Override
				public void onResult(boolean result, FollowupRecord data) {
					if (result) {
						mActivityLayout.addView(CRMListViewInitializer.getFollowupItemView(CRMCustomerDetailActivity.this, "客户", data), 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						isRefreshNeeded = true;
						alert("快速跟进成功！");
						SoftInputHelper.hideTemporarily(CRMCustomerDetailActivity.this);
					}
				}
			});
		}
	}

	/**
	 * Colleagues are fetched once per activity. If the fetch fails, mColleagueList stays null and
	 * the next tap retries.
	 */
	private void transferToOther() {
		if (mModel != null) {
			if (mCompanyService == null) {
				mCompanyService = new CompanyService(this);
			}

			if (mColleagueList == null) {
				int companyId = mPreferencesUtil.getCurCompanyId(mContext);
				final ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage("获得联系人...");
				mCompanyService.getCompanyContacts(companyId, new OnAPIResultListener<List<MobileUser>>() {
					@Override
					public void onResult(boolean result, List<MobileUser> data) {
						if (result) {
							mColleagueList = new ArrayList<MobileUser>();
							// Users with a non-positive company uid are dropped, as is the owner.
							// For example, uids [0, 5, 7] with owner 5 leave [7].
							if (data != null && data.size() > 0) {
								// Skip the current owner of the customer
								for (MobileUser user : data) {
									if (user.CurrentComanyUid > 0 && user.CurrentComanyUid != mModel.ECompanyUserId) {
										mColleagueList.add(user);
									}
								}
							}

							openTransferDialog();
						}
						progress.dismiss();
					}
				});
				// The progress dialog is shown after the request starts and is dismissed in its
				// callback, whatever the result.
				progress.show();
			} else {
				openTransferDialog();
			}
		}
	}

	private void openTransferDialog() {
		// The current owner was already filtered out in transferToOther, so any one remaining
		// colleague can be chosen.
		if (mColleagueList == null || mColleagueList.isEmpty()) {
			alert("没有其他联系人！");
		} else {
			List<CRMSelectItemModel> itemList = new ArrayList<CRMSelectItemModel>();
			for (MobileUser user : mColleagueList) {
				// Each colleague's uid is carried as a string in Value and parsed back to an int
				// when the transfer is sent.
				itemList.add(new CRMSelectItemModel(user.TrueName, String.valueOf(user.CurrentComanyUid), false));
			}
			CRMSelectDialogFragment dialog = new CRMSelectDialogFragment(this, "选择转移人", itemList, new CRMSelectDialogFragment.OnItemSelectListener() {
				@Override
				public void onSelect(CRMSelectItemModel data) {
					if (mSalesLeadsService == null) {
						mSalesLeadsService = new SalesLeadsService(CRMCustomerDetailActivity.this);
					}
					mSalesLeadsService.transferToOther(mModel.Id, Integer.valueOf(data.Value), new OnAPIResultListener<Void>() {
						@Override
						public void onResult(boolean result, Void data) {
							if (result) {
								alert("转移成功！");
								// After a successful transfer the screen closes with a success
								// result so the caller's list reloads.
								setResult(AppConst.ResultCode.SUCCESS);
								finish();
							}
						}
					});

				}
			});
			dialog.show(getSupportFragmentManager(), "contacts");
		}
	}

	private void delete() {
		if (mModel != null) {
			// Only the positive button sends the delete request. On success the screen closes with
			// a success result; on failure only the dialog goes away.
			new AlertDialog.Builder(this)
					.setTitle("删除客户")
					.setMessage("您确定要删除当前的客户？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mCustomerService.delete(mModel.Id, new OnAPIResultListener<Void>() {
								@Override
								public void onResult(boolean result, Void data) {
									if (result) {
										alert("删除客户成功！");
										setResult(AppConst.ResultCode.SUCCESS);
										finish();
									}
								}
							});
						}
					}).create().show();
		}
	}
}
