/*
 * Shows one sales lead as a screen with two tabs: an info tab listing the lead's fields and an
 * activities tab listing its follow-up records. initViews reads the lead from the launching
 * intent, wires the widgets, shows the info tab and calls loadDetailInfo. loadDetailInfo fetches
 * the lead and its follow-ups in two parallel requests, and each response redraws its own tab. The
 * isInfoInitialized and isActivityIntitialized flags make each tab rebuild only once per load.
 * Follow-up posts, status changes, edits, conversion, transfer and delete each call back into this
 * flow, and isRefreshNeeded tells the caller to reload its list.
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
import cn.fenvotor.widget.SwitchbarLayout;
import cn.fenvotor.zhantu.R;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks itself for the header and bottom widgets, so onClick switches on the view id.
 */
public class SalesLeadsDetailActivity extends BaseActivity implements View.OnClickListener{

    ImageButton mBackButton;
    ImageButton mMoreButton;

    SwipeRefreshLayout mSwipeLayout;
    TextView mNameText;
    ImageView mPhoneImage;
    ImageView mMessageImage;
    ImageView mPOIImage;
    TextView mStatusSelect;
    SwitchbarLayout mSwitchbar;
    LinearLayout mInfoLayout;
    LinearLayout mActivityLayout;

    TextView mEditText;
    ChatInputLayout mChatInputLayout;

    /**
     * Supplies the current user's name, avatar and company id for new follow-ups and for the
     * colleague lookup.
     */
    PreferencesUtil mPreferencesUtil = new PreferencesUtil();
    SalesLeadsService mSalesLeadsService;
    FollowupRecordService mFollowupService;
    FileManageService mFileManService;
    CompanyService mCompanyService;
    /**
     * Holds the lead being shown. It starts as the copy passed in the intent and is replaced by
     * each successful detail response.
     */
    SalesLeads mModel;
    /**
     * Stays null until the first follow-up response arrives. getActivtyLayout skips the rebuild
     * while it is null.
     */
    List<FollowupRecord> mFollowupList;
    /**
     * Caches eligible transfer targets after the first successful contacts fetch, so later
     * transfers open the dialog without a network call.
     */
    List<MobileUser> mColleagueList;
    /**
     * Cleared after each load so the matching tab is rebuilt from fresh data, and set once that
     * tab has been drawn, so switching tabs does not redraw it again.
     */
    boolean isInfoInitialized = false;
    boolean isActivityIntitialized = false;
    /**
     * Set when this screen changed the lead or its follow-ups. Leaving by back or the header back
     * button then returns SUCCESS so the caller reloads.
     */
    boolean isRefreshNeeded = false;

    /**
     * Releases the chat input and all four services. Each check guards against initViews having
     * stopped before that member was assigned.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mChatInputLayout != null) {
            mChatInputLayout.release();
        }
        if (mSalesLeadsService != null) {
            mSalesLeadsService.release();
        }
        if (mFollowupService != null) {
            mFollowupService.release();
        }
        if (mFileManService != null) {
            mFileManService.release();
        }
        if (mCompanyService != null) {
            mCompanyService.release();
        }
    }

    @Override
    public void onBackPressed(){
        if (isRefreshNeeded) {
            setResult(AppConst.ResultCode.SUCCESS);
        }
        super.onBackPressed();
    }

    /**
     * Builds the screen. The services must be created before loadDetailInfo at the end, because it
     * calls two of them at once.
     */
    @Override
    public void initViews(){
        // The lead arrives as JSON under this extra key. If the key is absent, mModel stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("crm_salesleads_model")) {
            String json = bundle.getString("crm_salesleads_model");
            mModel = SalesLeads.fromJson(json);
        }
        setContentView(R.layout.activity_crm_sales_leads_detail);

        mBackButton = (ImageButton)findViewById(R.id.actionbar_back);
        mMoreButton = (ImageButton)findViewById(R.id.actionbar_more);
        mSwipeLayout = (SwipeRefreshLayout)findViewById(R.id.crm_salesleads_swipe_container);
        mNameText = (TextView)findViewById(R.id.crm_salesleads_top_name);
        mPhoneImage = (ImageView)findViewById(R.id.crm_salesleads_top_phone);
        mMessageImage = (ImageView)findViewById(R.id.crm_salesleads_top_message);
        mPOIImage = (ImageView)findViewById(R.id.crm_salesleads_top_position);
        mStatusSelect = (TextView)findViewById(R.id.crm_salesleads_top_status_select);
        mSwitchbar = (SwitchbarLayout)findViewById(R.id.crm_salesleads_switchbar);
        mInfoLayout = (LinearLayout)findViewById(R.id.crm_salesleads_detail_info_layout);
        mActivityLayout = (LinearLayout)findViewById(R.id.crm_salesleads_detail_activity_layout);
        mEditText = (TextView)findViewById(R.id.crm_sales_leads_bottom_edit);
        mChatInputLayout = (ChatInputLayout)findViewById(R.id.crm_sales_leads_bottom_chat);

        mBackButton.setOnClickListener(this);
        mMoreButton.setOnClickListener(this);
        mPhoneImage.setOnClickListener(this);
        mMessageImage.setOnClickListener(this);
        mPOIImage.setOnClickListener(this);
        mStatusSelect.setOnClickListener(this);
        mEditText.setOnClickListener(this);

        mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDetailInfo();
            }
        });
        // The first label and listener belong to the left tab, which shows activities. isLeft()
        // therefore means the activities tab is showing.
        mSwitchbar.initialize(getString(R.string.crm_salesleads_detail_activities),
                getString(R.string.crm_salesleads_detail_info),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Activities show the chat input for quick follow-ups, while info shows
                        // the edit button, so each tab swaps the two bottom bars.
                        getActivtyLayout(mModel);

                        mEditText.setVisibility(View.GONE);
                        mChatInputLayout.setVisibility(View.VISIBLE);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getInfoLayout(mModel);

                        mEditText.setVisibility(View.VISIBLE);
                        mChatInputLayout.setVisibility(View.GONE);
                    }
                }, false, false);
        // The extra button opens the full follow-up form for this lead. It requests Add_Item so
        // that onActivityResult reloads on success.
        mChatInputLayout.init(this, ChatInputLayout.CHAT_TYPE_VOICE, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowupAddParam param = new FollowupAddParam(0,
                        mModel.Id, mModel.Name, mModel.TStatus);
                Intent intent = new Intent(mContext, FollowUpAddActivity.class);
                intent.putExtra("crm_followup_add_param", param.toJson());
                startActivityForResult(intent, AppConst.RequestCode.Add_Item);
            }
        });
        mChatInputLayout.setOnVoiceRecordedListener(new ChatInputLayout.OnVoiceRecordedListener() {
            @Override
            public void onRecorded(String voicePath) {
                sendVoiceFollowup(voicePath);
            }
        });
        mChatInputLayout.setOnMessageSendListener(new ChatInputLayout.OnMessageSendListener() {
            @Override
            public void onSend(String message) {
                sendMessageFollowup(message);
            }
        });
        // Info is the starting tab. Its layout draws from the intent copy first and is rebuilt
        // when the detail response arrives.
        getInfoLayout(mModel);
        mEditText.setVisibility(View.VISIBLE);
        mChatInputLayout.setVisibility(View.GONE);

        mSalesLeadsService = new SalesLeadsService(this);
        mFollowupService = new FollowupRecordService(this);
        mFileManService = new FileManageService(this);
        mCompanyService = new CompanyService(this);

        loadDetailInfo();
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == AppConst.ResultCode.SUCCESS) {
            if (requestCode == AppConst.RequestCode.Open_Item || requestCode == AppConst.RequestCode.Add_Item || requestCode == AppConst.RequestCode.Edit_Item) {
                // The list shows the name, company and status, so it reloads after an edit too.
                isRefreshNeeded |= requestCode == AppConst.RequestCode.Edit_Item;
                loadDetailInfo();
            }
        }
    }

    /**
     * Starts the refresh spinner and fires the detail and follow-up requests together. Which
     * callback stops the spinner depends on the tab that is showing when it returns.
     */
    private void loadDetailInfo() {
        if (mModel != null && !mSwipeLayout.isRefreshing()) {
            // The spinner is turned on through post, which defers the call to the view's message
            // queue. It is skipped when a swipe has already started a refresh.
            mSwipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeLayout.setRefreshing(true);
                }
            });
        }
        // The header is filled from the current model at once, before the network answers.
        mNameText.setText(mModel.Name);
        mStatusSelect.setText(AppSession.Instance().getSettingsDictionary().getChildName(mContext, "ENUM-TRACESTATUS", mModel.TStatus));
        mSalesLeadsService.detail(this.mModel.Id, new OnAPIResultListener<SalesLeads>() {
            @Override
            public void onResult(boolean result, SalesLeads data) {
                if (!result) {
                    Toast.makeText(mContext, "线索详情获取失败！", Toast.LENGTH_SHORT).show();
                } else {
                    mModel = data;
                    // The header follows the reloaded lead too (e.g. after an edit returns 200).
                    mNameText.setText(mModel.Name);
                    mStatusSelect.setText(AppSession.Instance().getSettingsDictionary().getChildName(mContext, "ENUM-TRACESTATUS", mModel.TStatus));
                    // The map icon is shown only when the reloaded lead has an address with a
                    // location, which matches the check in onClick before routing.
                    if (mModel != null && mModel.SaleAddress != null && mModel.SaleAddress.hasLocation()) {
                        mPOIImage.setVisibility(View.VISIBLE);
                    } else {
                        mPOIImage.setVisibility(View.GONE);
                    }
                    // Clearing the flag while the activities tab is showing leaves the info
                    // rebuild for the next switch to info.
                    isInfoInitialized = false;
                    if (!mSwitchbar.isLeft()) {
                        getInfoLayout(mModel);
                        mEditText.setVisibility(View.VISIBLE);
                        mChatInputLayout.setVisibility(View.GONE);
                    }
                }
                // This response only stops the spinner when the info tab is showing, since the
                // follow-up list response handles the other case.
                if (!mSwitchbar.isLeft() && mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
            }
        });
        mFollowupService.list(this.mModel.Id, new OnAPIResultListener<List<FollowupRecord>>() {
            @Override
            public void onResult(boolean result, List<FollowupRecord> data) {
                if (!result) {
                    alert("加载跟进记录失败！");
                } else {
                    mFollowupList = data;
                    // Reset before the rebuild below, so the visible tab is drawn now and the
                    // hidden tab is redrawn the next time the user switches to it.
                    isActivityIntitialized = false;
                    if (mSwitchbar.isLeft()) {
                        getActivtyLayout(mModel);

                        mEditText.setVisibility(View.GONE);
                        mChatInputLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Mirror of the detail callback: the follow-up response stops the spinner only
                // while the activities tab is showing.
                if (mSwitchbar.isLeft() && mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Routes header and bottom clicks. The back button reports SUCCESS only when isRefreshNeeded
     * is set, the same as onBackPressed.
     */
    @Override
    public void onClick(View view) {
        int vid = view.getId();
        switch (vid) {
            case R.id.actionbar_back:
                if (isRefreshNeeded) {
                    setResult(AppConst.ResultCode.SUCCESS);
                }
                this.finish();
                break;
            case R.id.actionbar_more:
                openPopupMenu(this.mMoreButton);
                break;
            case R.id.crm_salesleads_top_phone:
                // The phone icon passes type 0 and the message icon passes type 1.
                // DialogHelper.callPhoneDialog receives the type unchanged.
                callPhone(0);
                break;
            case R.id.crm_salesleads_top_message:
                callPhone(1);
                break;
            case R.id.crm_salesleads_top_position:

                // The address model carries longitude before latitude, matching the order in its
                // constructor call.
                if (mModel != null && mModel.SaleAddress != null && mModel.SaleAddress.hasLocation()) {
                    MapAddressItemModel address = new MapAddressItemModel(mModel.Name, mModel.SaleAddress.getAddressDisplay(),
                            mModel.Telphone, mModel.SaleAddress.longtitude.doubleValue(), mModel.SaleAddress.latitude.doubleValue());
                    Intent intent = new Intent(mContext, MapRoutePlanActivity.class);
                    intent.putExtra("crm_map_address_model", address.toJson());
                    startActivity(intent);
                }
                break;
            case R.id.crm_salesleads_top_status_select:
                openStatusSelectDialog();
                break;
            // Opens the editor in edit mode with the current lead as JSON. The Edit_Item result
            // sets isRefreshNeeded and reloads.
            case R.id.crm_sales_leads_bottom_edit:
                if (mModel != null) {
                    Intent intent = new Intent(this.mContext, SalesLeadsEditActivity.class);
                    intent.putExtra("crm_salesleads_model", mModel.toJson());
                    intent.putExtra("crm_salesleads_open_type", SalesLeadsEditActivity.OPEN_TYPE_EDIT);
                    startActivityForResult(intent, AppConst.RequestCode.Edit_Item);
                }
                break;
        }
    }

    /**
     * Builds the info rows once per load into an ordered map, then always makes the info layout
     * visible. With a null model, or rows already built, only the visibility changes.
     */
    protected void getInfoLayout(SalesLeads model) {
        if (model != null && !isInfoInitialized) {
            // A LinkedHashMap keeps insertion order, so rows appear grouped as inserted: basic,
            // contact, other, then permission. The keys are what getInfoItem later matches against
            // row tags.
            Map<String, CRMEditItemModel> mInfoItemMap = new LinkedHashMap();

            //基本信息
            mInfoItemMap.put("TStatus", CRMEditItemModel.getSelectInstance("基本信息", 0, "跟进状态", AppSession.Instance().getSettingsDictionary().getChildName(mContext, "ENUM-TRACESTATUS", mModel.TStatus), false, null));
            mInfoItemMap.put("Name", CRMEditItemModel.getSelectInstance("基本信息", 1, "姓名", model.Name, false, null));
            // Optional text fields get a row only when they are non-null and non-empty, so row
            // indexes within a group can skip numbers.
            if (model.CompnayName != null && !model.CompnayName.isEmpty()) {
                mInfoItemMap.put("CompnayName", CRMEditItemModel.getSelectInstance("基本信息", 2, "公司名称", model.CompnayName, false, null));
            }
            if (model.DepartmentName != null && !model.DepartmentName.isEmpty()) {
                mInfoItemMap.put("DepartmentName", CRMEditItemModel.getSelectInstance("基本信息", 3, "部门", model.DepartmentName, false, null));
            }
            if (model.Position != null && !model.Position.isEmpty()) {
                mInfoItemMap.put("Position", CRMEditItemModel.getSelectInstance("基本信息", 4, "职务", model.Position, false, null));
            }
            //联系信息
            mInfoItemMap.put("MobilePhone", CRMEditItemModel.getSelectInstance("联系信息", 0, "手机", mModel.MobilePhone != null && !mModel.MobilePhone.isEmpty() ? mModel.MobilePhone : "无", false, null));
            if (model.Telphone != null && !model.Telphone.isEmpty()) {
                mInfoItemMap.put("Telphone", CRMEditItemModel.getSelectInstance("联系信息", 1, "电话", model.Telphone, false, null));
            }
            if (model.Email != null && !model.Email.isEmpty()) {
                mInfoItemMap.put("Email", CRMEditItemModel.getSelectInstance("联系信息", 2, "电子邮件", model.Email, false, null));
            }
            // Both address rows depend only on Address being non-empty. The area row then shows
            // the City value.
            if (model.SaleAddress != null && model.SaleAddress.Address != null && !model.SaleAddress.Address.isEmpty()) {
                mInfoItemMap.put("ESalesLeadsAddress.Area", CRMEditItemModel.getSelectInstance("联系信息", 3, "地区", model.SaleAddress.City, false, null));
                mInfoItemMap.put("ESalesLeadsAddress.Address", CRMEditItemModel.getSelectInstance("联系信息", 4, "地址", model.SaleAddress.Address, false, null));
            }
            //其他
            mInfoItemMap.put("Source", CRMEditItemModel.getSelectInstance("其他信息", 0, "线索来源", AppSession.Instance().getSettingsDictionary().getChildName(mContext, "ENUM-LEADSOURCE", mModel.Source), false, null));
            if (mModel.Memo != null && !mModel.Memo.isEmpty()) {
                mInfoItemMap.put("Memo", CRMEditItemModel.getSelectInstance("其他信息", 1, "备注", mModel.Memo, false, null));
            }
            //权限
            mInfoItemMap.put("OwnDepartmentId", CRMEditItemModel.getSelectInstance("数据权限", 0, "所属部门", mModel.OwnDepartmentId == null ? "全公司" : "部门", false, null));
            mInfoItemMap.put("ECompanyUserId", CRMEditItemModel.getSelectInstance("数据权限", 1, "线索责任人", mModel.ECompanyUserName, false, null));

            // Old rows are removed before the rebuild, so a reload replaces the rows instead of
            // appending to them.
            mInfoLayout.removeAllViewsInLayout();
            CRMListViewInitializer.getInfoListView(this, mInfoLayout, mInfoItemMap);

            isInfoInitialized = true;
        }
        mActivityLayout.setVisibility(View.GONE);
        mInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the follow-up list only when data has arrived and the flag is clear, then always
     * shows the activities layout. Before the first response it shows an empty layout.
     */
    private void getActivtyLayout(SalesLeads model) {

        if (mFollowupList != null && !isActivityIntitialized) {
            mActivityLayout.removeAllViewsInLayout();
            CRMListViewInitializer.getFollowsListView(this, mActivityLayout, model.Name, mFollowupList);

            isActivityIntitialized = true;
        }
        mActivityLayout.setVisibility(View.VISIBLE);
        mInfoLayout.setVisibility(View.GONE);
    }

    /**
     * Collects the lead's numbers, mobile first and then telephone, and passes only non-empty ones
     * to the dialog. If only Telphone is set, the list holds that one number. If neither is set,
     * an alert replaces the dialog.
     */
    private void callPhone(int type) {
        if (this.mModel != null) {
            List<String> phones = new ArrayList<>();
            if (this.mModel.MobilePhone != null && !this.mModel.MobilePhone.isEmpty()) {
                phones.add(this.mModel.MobilePhone);
            }
            if (this.mModel.Telphone != null && !this.mModel.Telphone.isEmpty()) {
                phones.add(this.mModel.Telphone);
            }
            if (phones.size() == 0) {
                this.alert("当前线索没有通讯号码");
            } else {
                DialogHelper.callPhoneDialog(this, type, phones);
            }
        }
    }

    /**
     * Inflates the overflow menu anchored to the header button. Each of its three items leads to
     * an action that may finish this screen.
     */
    private void openPopupMenu(View bindView) {
        PopupMenu mPopupMenu = new PopupMenu(this, bindView);
        MenuInflater inflater = mPopupMenu.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_salesleads_more, mPopupMenu.getMenu());
        mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_salesleads_as_customer:
                        convertAsCustomer();
                        break;
                    case R.id.menu_salesleads_transfer:
                        transferToOther();
                        break;
                    case R.id.menu_salesleads_delete:
                        delete();
                        break;
                }
                return false;
            }
        });
        mPopupMenu.show();
    }

    /**
     * Picking the current status sends no request. A different pick is sent to the server, and on
     * success the header and the info row are patched in place without a reload.
     */
    private void openStatusSelectDialog() {
        DialogHelper.openCRMSelectDialog(this, "ENUM-TRACESTATUS", mModel.TStatus, new CRMSelectDialogFragment.OnItemSelectListener() {
            @Override
            public void onSelect(CRMSelectItemModel data) {
                // Value is parsed as an int, so it must be numeric text. Integer.valueOf throws
                // NumberFormatException otherwise.
                final int selStatus = Integer.valueOf(data.Value);
                final String selStatusName = data.Name;
                if (mModel.TStatus != selStatus) {
                    mSalesLeadsService.setStatus(mModel.Id, selStatus, new OnAPIResultListener<Void>() {
                        @Override
                        public void onResult(boolean result, Void data) {
                            if (result) {
                                alert("跟进状态修改成功！");
                                mModel.TStatus = selStatus;
                                isRefreshNeeded = true;
                                mStatusSelect.setText(AppSession.Instance().getSettingsDictionary().getChildName(mContext, "ENUM-TRACESTATUS", mModel.TStatus));
                                // The status row is located by its "TStatus" tag. When the info
                                // tab has not been built, no row is found and only the header
                                // changes.
                                EditItemLayout item = getInfoItem("TStatus");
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

    /**
     * Scans the info layout's direct children for the one tagged with the given key and returns
     * the EditItemLayout inside it. It returns null for a null key, a null layout or no match.
     */
    EditItemLayout getInfoItem(String key) {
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
     * Uploads the recorded file, then creates an audio follow-up that points to the first returned
     * file id. An empty path or a missing lead does nothing.
     */
    private void sendVoiceFollowup(String localVoicePath) {
        if (mModel != null && localVoicePath != null && !localVoicePath.isEmpty()) {
            final ProgressDialog mProgress = new ProgressDialog(this);
            mProgress.setMessage("上传...");
            mProgress.show();

            mFileManService.UploadFile(localVoicePath, new OnAPIResultListener<List<FileInfo>>() {
                @Override
                public void onResult (boolean result, List<FileInfo> data) {
                    if (result && data != null && data.size() > 0) {
                        FileInfo file = data.get(0);

                        FollowupRecord record = new FollowupRecord();
                        record.FollowupUserName = mPreferencesUtil.getUserName(mContext);
                        record.FollowupUserAvater = mPreferencesUtil.getUserAvatarId(mContext);
                        record.CreateTime = new Date(System.currentTimeMillis());
                        record.ESalesLeadsId = mModel.Id;

                        FollowupRecordMedia media = new FollowupRecordMedia();
                        media.LocalServerUrlId = file.FileID;
                        media.MType = AppConst.MEDIA_TYPE_AUDIO;
                        record.Medias.add(media);

                        // On success the new record is inserted at index 0 of the activities
                        // layout, so the newest entry sits on top without reloading the whole
                        // list.
                        mFollowupService.create(record, new OnAPIResultListener<FollowupRecord>() {
                            @Override
                            public void onResult(boolean result, FollowupRecord data) {
                                if (result) {
                                    mActivityLayout.addView(CRMListViewInitializer.getFollowupItemView(SalesLeadsDetailActivity.this, "销售线索", data), 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    isRefreshNeeded = true;
                                    alert("快速跟进成功！");
                                }
                            }
                        });
                    }
                    // The progress dialog closes when the upload answers, whether it succeeded or
                    // not, before the follow-up create request returns.
                    mProgress.dismiss();
                }
            });
        }
    }

    /**
     * Posts a text follow-up without a progress dialog. On success it prepends the returned record
     * and hides the soft keyboard.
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
                        mActivityLayout.addView(CRMListViewInitializer.getFollowupItemView(SalesLeadsDetailActivity.this, "销售线索", data), 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        isRefreshNeeded = true;
                        alert("快速跟进成功！");
                        SoftInputHelper.hideTemporarily(SalesLeadsDetailActivity.this);
                    }
                }
            });
        }
    }

    /**
     * Asks for a customer name in a dialog and sends the conversion. On success the screen returns
     * SUCCESS and closes, and a failure leaves it open with no message.
     */
    private void convertAsCustomer() {
        if (mModel != null) {
            CRMCustomerConvertDialogFragment dialog = new CRMCustomerConvertDialogFragment(this,
                    new CRMCustomerConvertDialogFragment.OnConvertListener() {
                        @Override
                        public void onConvert(String name) {
                            mSalesLeadsService.convertCustomer(mModel.Id, name, new OnAPIResultListener<Void>() {
                                @Override
                                public void onResult(boolean result, Void data) {
                                    if (result) {
                                        alert("转换客户成功！");
                                        setResult(AppConst.ResultCode.SUCCESS);
                                        finish();
                                    }
                                }
                            });
                        }
                    });
            dialog.show(getSupportFragmentManager(), "convert");
        }
    }

    /**
     * Loads the company's contacts once and filters them into mColleagueList, then opens the
     * transfer dialog. Later calls reuse the cache.
     */
    private void transferToOther() {
        if (mModel != null) {
            if (mColleagueList == null) {
                int companyId = mPreferencesUtil.getCurCompanyId(mContext);
                final ProgressDialog progress = new ProgressDialog(SalesLeadsDetailActivity.this);
                progress.setMessage("获得联系人...");

                mCompanyService.getCompanyContacts(companyId, new OnAPIResultListener<List<MobileUser>>() {
                    @Override
                    public void onResult(boolean result, List<MobileUser> data) {
                        if (result) {
                            mColleagueList = new ArrayList<>();
                            if (data != null && data.size() > 0){
                                for (MobileUser user : data) {
                                    // Keeps only users with a positive company uid who are not the
                                    // current owner. For example, with owner 7 and contacts whose
                                    // uids are 0, 7 and 12, only 12 remains.
                                    if (user.CurrentComanyUid > 0 && user.CurrentComanyUid != mModel.ECompanyUserId) {
                                        mColleagueList.add(user);
                                    }
                                }
                            }
                            // The dialog opens only on success; on failure the cache stays null,
                            // so the next attempt fetches again.
                            openTransferDialog();
                        }
                        // The progress dialog is dismissed in the callback whatever the result. It
                        // is shown after the request starts, so it covers the wait.
                        progress.dismiss();
                    }
                });
                progress.show();
            } else {
                openTransferDialog();
            }

        }
    }

    private void openTransferDialog(){
        // The current owner was already filtered out, so one eligible colleague is enough for the
        // dialog to open.
        if (mColleagueList != null && !mColleagueList.isEmpty()) {
            // Each option carries the colleague's uid as text in Value, which the selection
            // listener parses back to an int for the transfer call.
            List<CRMSelectItemModel> itemList = new ArrayList<>();
            for (MobileUser user : mColleagueList) {
                itemList.add(new CRMSelectItemModel(user.TrueName, String.valueOf(user.CurrentComanyUid), false));
            }
            CRMSelectDialogFragment dialog = new CRMSelectDialogFragment(this, "选择转移人", itemList,
                    new CRMSelectDialogFragment.OnItemSelectListener() {
                        @Override
                        public void onSelect(CRMSelectItemModel data) {
                            // Recreates the service if it is missing, so the transfer request
                            // always has a client.
                            if (mSalesLeadsService == null) {
                                mSalesLeadsService = new SalesLeadsService(SalesLeadsDetailActivity.this);
                            }
                            mSalesLeadsService.transferToOther(mModel.Id, Integer.valueOf(data.Value), new OnAPIResultListener<Void>() {
                                @Override
                                public void onResult(boolean result, Void data) {
                                    if (result) {
                                        alert("转移成功！");
                                        setResult(AppConst.ResultCode.SUCCESS);
                                        finish();
                                    }
                                }
                            });
                        }
                    });
            dialog.show(getSupportFragmentManager(), "contacts");
        } else {
            alert("没有其他联系人！");
        }
    }

    /**
     * Deletes only after confirmation. The cancel button has an empty handler because the dialog
     * closes itself on any button press.
     */
    private void delete(){
        if (mModel != null) {
            AlertDialog deleteDialog = new AlertDialog.Builder(this)
                    .setTitle("删除线索")
                    .setMessage("您确定要删除当前的销售线索？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                            // On success it returns SUCCESS and finishes so the caller drops the
                            // lead. A failed delete leaves the screen open with no message.
                            mSalesLeadsService.delete(mModel.Id, new OnAPIResultListener<Void>() {
                                @Override
                                public void onResult(boolean result, Void data) {
                                    if (result) {
                                        alert("删除销售线索成功！");
                                        setResult(AppConst.ResultCode.SUCCESS);
                                        finish();
                                    }
                                }
                            });
                        }
                    }).create();
            deleteDialog.show();
        }
    }
}
