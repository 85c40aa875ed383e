/*
 * Runs the form that creates a sales lead or edits one passed in as JSON. initViews reads the open
 * type and model from the intent extras. It then builds an ordered key-to-row map in
 * getFullItemList and renders it through CRMListViewInitializer; rows whose tag is in moreHideKeys
 * stay hidden until "more" is tapped or edit mode opens. Select rows write straight into mModel
 * from their dialog callbacks, while text rows are copied back in attempSave. attempSave checks
 * the required fields, fills in a default owner department, and calls create or update. Tapping
 * the card area takes a photo and uploads it, storing the returned file ID on the model.
 */
package cn.fenvotor.zhantu.ui.crm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvotor.utils.ImageUtils;
import cn.fenvotor.widget.EditItemLayout;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.api.FileManageService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.api.SalesLeadsService;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.common.AppSession;
import cn.fenvotor.zhantu.common.DialogHelper;
import cn.fenvotor.zhantu.common.ImageSelectTool;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.models.AddressComponent;
import cn.fenvotor.zhantu.models.FileInfo;
import cn.fenvotor.zhantu.models.crm.SalesLeads;
import cn.fenvotor.zhantu.models.ui.CRMEditItemModel;
import cn.fenvotor.zhantu.models.ui.CRMSelectItemModel;
import cn.fenvotor.zhantu.ui.BaseActivity;
import cn.fenvotor.zhantu.ui.CRMSelectDialogFragment;
import cn.fenvotor.zhantu.ui.CitySelectDialogFragment;

import com.squareup.picasso.Picasso;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SalesLeadsEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values for the "crm_salesleads_open_type" extra; add mode pre-fills the area, and edit mode
     * shows every row plus the card area from the start.
     */
    public static int OPEN_TYPE_ADD = 0;
    public static int OPEN_TYPE_EDIT = 1;
    ImageButton mBackButton;
    Button mSaveButton;
    RelativeLayout mCardLayout;
    ImageView mCardImage;
    LinearLayout mEditListLayout;
    /**
     * LinkedHashMap keeps insertion order, so iterating the map follows the put order in
     * getFullItemList.
     */
    Map<String, CRMEditItemModel> mEditDataMap = new LinkedHashMap<String, CRMEditItemModel>();
    /**
     * Starts empty for add mode and is replaced by the parsed JSON extra when one is given; every
     * edit lands here and this object is what gets sent on save.
     */
    SalesLeads mModel = new SalesLeads();
    int mOpenType = OPEN_TYPE_ADD;
    TextView mMoreInfoText;
    ImageSelectTool mImageTool;
    SalesLeadsService mSalesLeadsService;
    FileManageService mFileManService;
    ProgressDialog mProgress;
    /**
     * Read from preferences in initViews; attempSave uses it as the owner department only when it
     * is greater than zero.
     */
    int currentDepartmentId;

    // items hidden until the "more" entry is tapped
    String[] moreHideKeys = new String[] {"DepartmentName", "Telphone", "Email", "Source", "Memo", "OwnDepartmentId", "ECompanyUserId"};
    /**
     * Pixel height used to resize both the remote card image and a freshly uploaded local one.
     */
    int cardHeight = 0;
    PreferencesUtil mPreferencesUtil = new PreferencesUtil();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSalesLeadsService != null)
            mSalesLeadsService.release();
        if (mFileManService != null)
            mFileManService.release();
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_crm_sales_leads_edit);
        Bundle bundle = getIntent().getExtras();
        // Without this extra the screen stays in add mode.
        if (bundle != null && bundle.containsKey("crm_salesleads_open_type")) mOpenType = bundle.getInt("crm_salesleads_open_type");
        if (bundle != null && bundle.containsKey("crm_salesleads_model")) {
            String json = bundle.getString("crm_salesleads_model");
            if (json != null) {
                mModel = SalesLeads.fromJson(json);
            }
        }
        mBackButton = (ImageButton) findViewById(R.id.actionbar_back);
        mSaveButton = (Button) findViewById(R.id.actionbar_save);
        mCardLayout = (RelativeLayout) findViewById(R.id.crm_salesleads_edit_card_layout);
        mCardImage = (ImageView) findViewById(R.id.crm_salesleads_edit_card_img);
        mEditListLayout = (LinearLayout) findViewById(R.id.crm_salesleads_edit_layout);
        mMoreInfoText = (TextView) findViewById(R.id.crm_salesleads_edit_more);

        mBackButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
        mCardLayout.setOnClickListener(this);
        mMoreInfoText.setOnClickListener(this);

        // Hidden by default; shown only in edit mode or after the "more" link is tapped.
        mCardLayout.setVisibility(View.GONE);

        currentDepartmentId = mPreferencesUtil.getDepartmentId(mContext);

        // This must run before initEditListViews, because the area row reads getAreaDisplay() when
        // the rows are built; a null session area leaves the address untouched.
        if (mOpenType == OPEN_TYPE_ADD) {
            AddressComponent component = AppSession.Instance().getCurAddressArea();
            if (component != null) {
                mModel.SaleAddress.setArea(component.Province, component.City, component.District);
            }
        }

        // initEditListViews always hides the extra rows, so edit mode reveals them again right
        // after.
        initEditListViews();
        if (mOpenType == OPEN_TYPE_EDIT) {
            showMoreEditItems(true);
            mCardLayout.setVisibility(View.VISIBLE);
            mMoreInfoText.setVisibility(View.GONE);
        }
        // The image tool must exist before onActivityResult forwards camera results to it.
        mImageTool = new ImageSelectTool(this);
        mSalesLeadsService = new SalesLeadsService(this);
        mFileManService = new FileManageService(this);
        mProgress = new ProgressDialog(this);
        cardHeight = this.getResources().getDimensionPixelSize(R.dimen.crm_business_card_height);

        // Loads the stored card from the image base URL plus the model's relative path, sized to
        // screen width by cardHeight; this is skipped when the path is null or empty.
        if (mOpenType == OPEN_TYPE_EDIT && mModel != null && mModel.MemberCardUrl != null && !mModel.MemberCardUrl.isEmpty()) {
            Picasso.with(mContext).load(AppConst.RequestURLs.ImageURL + mModel.MemberCardUrl)
            .resize(AppConst.GlobalConfigs.ScreenWidth, cardHeight)
            .into(mCardImage);	
            
            mCardImage.setVisibility(View.VISIBLE);
        }
    }


    private void initEditListViews() {
        // Clears existing rows so that rebuilding does not add a second copy of each row.
        mEditListLayout.removeAllViewsInLayout();
        getFullItemList();
        CRMListViewInitializer.getInfoListView(this, mEditListLayout, mEditDataMap);
        showMoreEditItems(false);
    }

    /**
     * Each edit row gets a group title, an order within the group, a label, the current value, a
     * hint and an input type. Each select row gets a display text, a flag and a click listener.
     * Only entries put here become rows, and their keys are the tags that showMoreEditItems and
     * attempSave compare against.
     */
    private void getFullItemList() {
        String departmentName = "";
        // An empty stored department name falls back to the fixed whole-company label, which is
        // shown only when the lead has no owner department.
        if ("".equals(mPreferencesUtil.getDepartmentName(mContext)))
        {
        	departmentName="全公司";
        }
        else
        {
        	departmentName=mPreferencesUtil.getDepartmentName(mContext);
        }
    	
        // Emptied first so a rebuild starts only from the current model values.
        mEditDataMap.clear();
        // The numeric status is shown as its name from the ENUM-TRACESTATUS dictionary; choosing a
        // new one goes through mFollowUpSelectListener.
        mEditDataMap.put("TStatus", CRMEditItemModel.getSelectInstance("基本信息", 0, "跟进状态", AppSession.Instance().getSettingsDictionary().getChildName(mContext, "ENUM-TRACESTATUS", mModel.TStatus), true, mFollowUpSelectListener));
        mEditDataMap.put("Name", CRMEditItemModel.getEditInstance("基本信息", 1, "姓名", mModel.Name, "必填", InputType.TYPE_CLASS_TEXT));
        // The key spelling must match the tag check in attempSave, or the company name is never
        // validated or saved.
        mEditDataMap.put("CompnayName", CRMEditItemModel.getEditInstance("基本信息", 3, "公司名称", mModel.CompnayName, "必填", InputType.TYPE_CLASS_TEXT));
        mEditDataMap.put("DepartmentName", CRMEditItemModel.getEditInstance("基本信息", 4, "部门", mModel.DepartmentName, "点击填写", InputType.TYPE_CLASS_TEXT));
        mEditDataMap.put("Position", CRMEditItemModel.getEditInstance("基本信息", 5, "职务", mModel.Position, "点击填写", InputType.TYPE_CLASS_TEXT));
        mEditDataMap.put("MobilePhone", CRMEditItemModel.getEditInstance("联系信息", 0, "手机", mModel.MobilePhone, "点击填写", InputType.TYPE_CLASS_PHONE));
        mEditDataMap.put("Telphone", CRMEditItemModel.getEditInstance("联系信息", 1, "电话", mModel.Telphone, "点击填写", InputType.TYPE_CLASS_PHONE));
        mEditDataMap.put("Email", CRMEditItemModel.getEditInstance("联系信息", 2, "电子邮件", mModel.Email, "点击填写", InputType.TYPE_CLASS_TEXT));
        // Shows the placeholder text when the area display is null or empty, for example for a new
        // lead with no session area.
        mEditDataMap.put("ESalesLeadsAddress.Area", CRMEditItemModel.getSelectInstance("联系信息", 3, "地区",  (mModel.SaleAddress.getAreaDisplay() != null && !mModel.SaleAddress.getAreaDisplay().isEmpty())? mModel.SaleAddress.getAreaDisplay():"选择地区", true, mAreaSelectListener));
        mEditDataMap.put("ESalesLeadsAddress.Address", CRMEditItemModel.getEditInstance("联系信息", 4, "地址", mModel.SaleAddress.Address, "点击填写", InputType.TYPE_CLASS_TEXT));
        mEditDataMap.put("Memo", CRMEditItemModel.getEditInstance("其他信息", 0, "备注", mModel.Memo, "点击填写", InputType.TYPE_CLASS_TEXT));
        mEditDataMap.put("Source", CRMEditItemModel.getSelectInstance("其他信息", 1, "线索来源", AppSession.Instance().getSettingsDictionary().getChildName(mContext, "ENUM-LEADSOURCE", mModel.Source), true, mSourceSelectListener));

        // This row and the next get a false flag and no listener, so tapping them here opens
        // nothing. A null OwnDepartmentId shows the department label from preferences, while a set
        // one shows the model's DepartmentName.
        mEditDataMap.put("OwnDepartmentId", CRMEditItemModel.getSelectInstance("数据权限", 0, "所属部门", mModel.OwnDepartmentId == null? departmentName:mModel.DepartmentName, false, null));
        // A user ID of zero or less, as for a new lead, shows the logged-in user's name from
        // preferences instead of the model's responsible user.
        mEditDataMap.put("ECompanyUserId", CRMEditItemModel.getSelectInstance("数据权限", 1, "线索责任人", mModel.ECompanyUserId <= 0? mPreferencesUtil.getUserName(mContext):mModel.ECompanyUserName, false, null));
    }


    /**
     * Changes only rows whose tag appears in moreHideKeys; every other row keeps its visibility.
     */
    private void showMoreEditItems(boolean isShow) {
        for (int index = 0; index < mEditListLayout.getChildCount(); index++) {
            View view = mEditListLayout.getChildAt(index);
            Object key = view.getTag();
            if (inArray(moreHideKeys, key)) {
                view.setVisibility(isShow? View.VISIBLE: View.GONE);
            }
        }        
    }

    /**
     * Returns false for a null value, a null array or an empty array. Because it uses
     * value.equals, a non-String tag never matches.
     */
    private boolean inArray(String [] array, Object value) {
        if (value == null || array == null || array.length <= 0) return false;
        for (String v: array) {
            if (value.equals(v)) return true;
        }
        return false;
    }

    /**
     * Opens the dictionary picker with the current status preselected. On selection it parses the
     * chosen Value with Integer.valueOf, which throws if the value is not numeric, and then
     * updates the tapped row's text.
     */
    private View.OnClickListener mFollowUpSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            DialogHelper.openCRMSelectDialog(SalesLeadsEditActivity.this, "ENUM-TRACESTATUS", mModel.TStatus, new CRMSelectDialogFragment.OnItemSelectListener() {
                @Override
                public void onSelect(CRMSelectItemModel data) {
                    mModel.TStatus = Integer.valueOf(data.Value);
                    if (v instanceof EditItemLayout) {
                        EditItemLayout edit = (EditItemLayout) v;
                        if (edit != null) edit.setEditValue(data.Name);
                    }
                }
            });
        }
    };

    /**
     * Same flow as the status picker, but for the ENUM-LEADSOURCE dictionary and mModel.Source.
     */
    private View.OnClickListener mSourceSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            DialogHelper.openCRMSelectDialog(SalesLeadsEditActivity.this, "ENUM-LEADSOURCE", mModel.Source, new CRMSelectDialogFragment.OnItemSelectListener() {
                @Override
                public void onSelect(CRMSelectItemModel data) {
                    mModel.Source = Integer.valueOf(data.Value);
                    if (v instanceof EditItemLayout) {
                        EditItemLayout edit = (EditItemLayout) v;
                        if (edit != null) edit.setEditValue(data.Name);
                    }
                }
            });
        }
    };

    /**
     * Writes all four parts of the chosen location into SaleAddress and then redraws the row from
     * getAreaDisplay(), so the row text always matches the stored parts.
     */
    private View.OnClickListener mAreaSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
        	CitySelectDialogFragment dialog = new CitySelectDialogFragment(SalesLeadsEditActivity.this);
        	dialog.setOnCitySelectListener(new CitySelectDialogFragment.OnCitySelectListener() {
                @Override
                public void onCitySelect(String country, String province, String city, String area) {
                    mModel.SaleAddress.Country = country;
                    mModel.SaleAddress.Province = province;
                    mModel.SaleAddress.City = city;
                    mModel.SaleAddress.Area = area;
                    if (v instanceof EditItemLayout) {
                        EditItemLayout edit = (EditItemLayout) v;
                        if (edit != null) edit.setEditValue(mModel.SaleAddress.getAreaDisplay());
                    }
                }
			});
        	dialog.show(getSupportFragmentManager(), "area");
        }
    };

    /**
     * ImageSelectTool.startCamera relies on this forwarding to receive the captured photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mImageTool.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch(vid) {
        case R.id.actionbar_back:
            finish();
            break;
        case R.id.actionbar_save:
            attempSave();
            break;
        case R.id.crm_salesleads_edit_card_layout:
        	// The photo is uploaded as soon as the camera flow reports a file path.
        	mImageTool.startCamera(new ImageSelectTool.OnUploadCompleteListener() {
                @Override
                public void onComplete(String filePath) {
                    attempUploadCard(filePath);
                }
            });
            break;
        // This reveal is one-way, because the link hides itself and nothing on this screen hides
        // the rows again.
        case R.id.crm_salesleads_edit_more:
            showMoreEditItems(true);
            mCardLayout.setVisibility(View.VISIBLE);
            mMoreInfoText.setVisibility(View.GONE);
            break;
        }
    }


    /* 
     * 上传名片
     */
    private void attempUploadCard(final String localPath) {
        // On success only the first returned file's ID is kept, and the card shows the local photo
        // rather than a server copy. The dialog is dismissed on both outcomes, and a failure shows
        // no message.
        mProgress.setMessage("上传...");
        mProgress.show();
        mFileManService.UploadFile(localPath, new OnAPIResultListener<List<FileInfo>>() {
            @Override
            public void onResult(boolean result, List<FileInfo> data) {
                if (result && data != null && data.size() > 0) {
                    FileInfo file = data.get(0);
                    mModel.MemberCardLocalServerUrlId = file.FileID;
                    mCardImage.setVisibility(View.VISIBLE);
                    ImageUtils.loadLocalImage(mCardImage, localPath, AppConst.GlobalConfigs.ScreenWidth, cardHeight);
                    Toast.makeText(mContext, "上传成功！", Toast.LENGTH_SHORT).show();
                }
                mProgress.dismiss();
            }
        });
    }

    /**
     * Walks the rendered rows in order and uses each row's tag to pick the model field. Rows
     * without the edit widget are skipped, and tags such as TStatus, Source and the area are not
     * matched because their dialogs already wrote to the model. Name is checked before
     * CompnayName.
     */
    private void attempSave() {
        for (int index = 0; index < mEditListLayout.getChildCount(); index++) {
            View view = mEditListLayout.getChildAt(index);
            EditItemLayout editLayout = (EditItemLayout) view.findViewById(R.id.crm_salesleads_list_item_setting);
            if (editLayout != null) {
                String value = editLayout.getEditValue();
                // Trimming makes whitespace-only input count as empty for the required-field
                // checks.
                value = value.trim();
                if ("Name".equals(view.getTag())) {
                    if (value == null || value.isEmpty()) {
                        // Returning here leaves any fields copied from earlier rows already set on
                        // mModel.
                        alert("名称不能为空！");
                        return;
                    }
                    mModel.Name = value;
                }
                else if ("CompnayName".equals(view.getTag())) {
                    if (value == null || value.isEmpty()) {
                        alert("公司名称不能为空！");
                        return;
                    }
                    mModel.CompnayName = value;
                }
                else if ("Telphone".equals(view.getTag())) {
                    mModel.Telphone = value;
                }
                else if ("DepartmentName".equals(view.getTag())) {
                    mModel.DepartmentName = value;
                }
                else if ("Position".equals(view.getTag())) {
                    mModel.Position = value;
                }
                else if ("MobilePhone".equals(view.getTag())) {
                    mModel.MobilePhone = value;
                }
                else if ("Email".equals(view.getTag())) {
                    mModel.Email = value;
                }
                else if ("ESalesLeadsAddress.Address".equals(view.getTag())) {
                    mModel.SaleAddress.Address = value;
                }
                else if ("Memo".equals(view.getTag())) {
                    mModel.Memo = value;
                }
            }
        }

        // A lead with no owner department takes the current one, but only when it is positive; a
        // stored ID of 0 leaves the field null.
        if (mModel.OwnDepartmentId == null && currentDepartmentId > 0) {
            mModel.OwnDepartmentId = currentDepartmentId;
        }

        // On success both branches show a message, set the SUCCESS result for the caller and
        // close. A failed call keeps the screen open with no message from here.
        if (mOpenType == OPEN_TYPE_ADD) {
            mSalesLeadsService.create(mModel, new OnAPIResultListener<Void>() {
                @Override
                public void onResult(boolean result, Void data) {
                    if (result) {
                        alert("保存成功！");
                        setResult(AppConst.ResultCode.SUCCESS);
                        finish();
                    }
                }
            });
        }
        else {
            mSalesLeadsService.update(mModel, new OnAPIResultListener<Void>() {
                @Override
                public void onResult(boolean result, Void data) {
                    if (result) {
                        alert("保存成功！");
                        setResult(AppConst.ResultCode.SUCCESS);
                        finish();
                    }
                }
            });
        }
    }

}
