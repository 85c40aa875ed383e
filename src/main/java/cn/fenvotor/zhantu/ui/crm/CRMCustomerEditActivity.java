/*
 * Creates or edits a CRM customer. initViews reads the open type and a JSON customer from the
 * intent extras, and in add mode gives a new customer the session's current area. It then builds
 * an ordered map of row models from mModel and renders it into the list layout. Rows whose tags
 * are listed in moreHideKeys stay hidden until the "more" text is tapped; edit mode shows them at
 * once. Select rows write the chosen value straight into mModel, while text rows are read back
 * only when saving. attempSave then calls create or update on the customer service, and onDestroy
 * releases that service.
 */
package cn.fenvotor.zhantu.ui.crm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenvotor.widget.EditItemLayout;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.api.CRMCustomersService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.common.AppSession;
import cn.fenvotor.zhantu.common.DialogHelper;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.models.AddressComponent;
import cn.fenvotor.zhantu.models.crm.CRMCustomer;
import cn.fenvotor.zhantu.models.ui.CRMEditItemModel;
import cn.fenvotor.zhantu.models.ui.CRMSelectItemModel;
import cn.fenvotor.zhantu.ui.BaseActivity;
import cn.fenvotor.zhantu.ui.CRMSelectDialogFragment;
import cn.fenvotor.zhantu.ui.CitySelectDialogFragment;

import java.util.LinkedHashMap;
import java.util.Map;

public class CRMCustomerEditActivity extends BaseActivity implements View.OnClickListener {

	ProgressDialog mProgress;

	/**
	 * The two values accepted for the "crm_salesleads_open_type" extra; attempSave sends a request
	 * only for one of these two.
	 */
	public static int OPEN_TYPE_ADD = 0;
	public static int OPEN_TYPE_EDIT = 1;
	
	TextView mTitle;
	ImageButton mBackButton;
	Button mSaveButton;
	RelativeLayout mCardLayout;
	LinearLayout mEditListLayout;
	TextView mMoreInfoText;
	
	/**
	 * A LinkedHashMap keeps insertion order, so rows follow the order in getFullItemList. The same
	 * key strings are matched against row view tags in showMoreEditItems and attempSave.
	 */
	Map<String,CRMEditItemModel> mEditDataMap = new LinkedHashMap<String,CRMEditItemModel>();
	/**
	 * Starts as an empty customer for add mode and is replaced from JSON in edit mode. The select
	 * callbacks and attempSave all write into this one object.
	 */
	CRMCustomer mModel = new CRMCustomer();
	int mOpenType = OPEN_TYPE_ADD;
	/**
	 * Tags of the extended rows. Name, Type, Telphone, the two address rows and Memo are always
	 * visible.
	 */
	String[] moreHideKeys = new String[]{"MobilePhone","Email","FStatus","Source","BelongIndustry","Size","ECompanyUserId"};
	
	CRMCustomersService mCustomerService;
	PreferencesUtil mPreferencesUtil = new PreferencesUtil();
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the service only if it was created.
		if(mCustomerService != null){
			mCustomerService.release();
		}
	}

	@Override
	public void initViews() {

		this.setContentView(R.layout.activity_crm_sales_leads_edit);
		
		// 传递参数
		Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.containsKey("crm_salesleads_open_type")){
			// Without this extra the activity stays in add mode.
			mOpenType = bundle.getInt("crm_salesleads_open_type");
		}
		if(bundle != null && bundle.containsKey("crm_customer_model")){
			String json = bundle.getString("crm_customer_model");
			// A missing or empty JSON string keeps the fresh empty model.
			if(json != null && !json.isEmpty()){
				mModel = CRMCustomer.customerFromJson(json);
			}
		}
		
		mTitle = (TextView)this.findViewById(R.id.actionbar_title);
		mBackButton = (ImageButton)findViewById(R.id.actionbar_back);
		mSaveButton = (Button)findViewById(R.id.actionbar_save);		
		mCardLayout = (RelativeLayout)this.findViewById(R.id.crm_salesleads_edit_card_layout);
		mEditListLayout = (LinearLayout)this.findViewById(R.id.crm_salesleads_edit_layout);
		mMoreInfoText = (TextView)this.findViewById(R.id.crm_salesleads_edit_more);
		
		mTitle.setText((mOpenType == OPEN_TYPE_ADD) ? R.string.crm_customer_create_title : R.string.crm_customer_update_title);
		mCardLayout.setVisibility(View.GONE);
		
		mBackButton.setOnClickListener(this);
		mSaveButton.setOnClickListener(this);
		mCardLayout.setOnClickListener(this);
		mMoreInfoText.setOnClickListener(this);
		
		mCustomerService = new CRMCustomersService(this);
		
		// 设置默认地址，新增模式下
		if(mOpenType == OPEN_TYPE_ADD){
			AddressComponent component = AppSession.Instance().getCurAddressArea();
			if(component != null){
				// If the session has no current area, the address is left as it is.
				mModel.SaleAddress.setArea(component.Province, component.City, component.District);
			}
		}
		
		// Runs after the default area is set, because getFullItemList reads mModel.SaleAddress for
		// the area row's text.
		initEditListViews();
		
		// initEditListViews has just hidden the extended rows; edit mode shows them again and
		// removes the "more" link.
		if(mOpenType == OPEN_TYPE_EDIT){
			showMoreEditItems(true);
			mMoreInfoText.setVisibility(View.GONE);
		}
	}
			
	private void initEditListViews(){
		// Clears existing rows so that a rebuild does not add duplicates.
		mEditListLayout.removeAllViewsInLayout();
		
		// 获取所有选项值
		getFullItemList();
		
		CRMListViewInitializer.getInfoListView(this, mEditListLayout, mEditDataMap);
		
		// Extended rows start hidden.
		showMoreEditItems(false);
	}
	
	private void getFullItemList(){
		mEditDataMap.clear();
		// Text rows start with the model's current values, so edit mode shows the stored data.
		mEditDataMap.put("Name", CRMEditItemModel.getEditInstance("基本信息", 0, "客户名称", mModel.CustomerName, "必填 ", InputType.TYPE_CLASS_TEXT));
		// Select rows show the dictionary name for the stored code of the given enum, and they
		// share mGroupSelectListener, which dispatches by row key.
		mEditDataMap.put("Type", CRMEditItemModel.getSelectInstance("基本信息", 1, "客户类型", 
				AppSession.Instance().getSettingsDictionary().getChildName(mContext, "ENUM-CUSTOMERTYPE", mModel.Type), true, mGroupSelectListener));
		mEditDataMap.put("Telphone", CRMEditItemModel.getEditInstance("联系信息", 0, "电话", mModel.Telphone, "点击填写", InputType.TYPE_CLASS_PHONE));
		mEditDataMap.put("MobilePhone", CRMEditItemModel.getEditInstance("联系信息", 1, "手机", mModel.MobilePhone, "点击填写", InputType.TYPE_CLASS_PHONE));
		mEditDataMap.put("Email", CRMEditItemModel.getEditInstance("联系信息", 2, "电子邮件", mModel.Email, "点击填写", InputType.TYPE_CLASS_TEXT));
		// If the area display is empty, the placeholder text is shown instead.
		mEditDataMap.put("ESalesLeadsAddress.Area", CRMEditItemModel.getSelectInstance("联系信息", 3, "地区", 
				("".equals(mModel.SaleAddress.getAreaDisplay()) ? "选择地区" : mModel.SaleAddress.getAreaDisplay()) ,true, mAreaListener));
		mEditDataMap.put("ESalesLeadsAddress.Address", CRMEditItemModel.getEditInstance("联系信息", 4, "地址", mModel.SaleAddress.Address, "点击填写", InputType.TYPE_CLASS_TEXT));
		mEditDataMap.put("Memo", CRMEditItemModel.getEditInstance("其他信息", 0, "备注", mModel.Memo, "点击填写",InputType.TYPE_CLASS_TEXT));
		mEditDataMap.put("FStatus", CRMEditItemModel.getSelectInstance("其他信息", 1,"跟进状态", 
				AppSession.Instance().getSettingsDictionary().getChildName(mContext, "ENUM-FOLLOWSTATUS", mModel.FStatus), true, mGroupSelectListener));
		mEditDataMap.put("Source", CRMEditItemModel.getSelectInstance("其他信息", 2,"客户来源", 
				AppSession.Instance().getSettingsDictionary().getChildName(mContext, "ENUM-LEADSOURCE", mModel.Source), true, mGroupSelectListener));
		mEditDataMap.put("BelongIndustry", CRMEditItemModel.getSelectInstance("其他信息", 3,"所属行业", 
				AppSession.Instance().getSettingsDictionary().getChildName(mContext, "ENUM-INDUSTRY", mModel.BelongIndustry), true, mGroupSelectListener));
		mEditDataMap.put("Size", CRMEditItemModel.getSelectInstance("其他信息", 4,"人员规模", 
				AppSession.Instance().getSettingsDictionary().getChildName(mContext, "ENUM-STAFFSIZE", mModel.Size), true, mGroupSelectListener));
		
		// This row is passed false and no listener, so it opens no chooser here. It shows the
		// model's user name, or the saved user name when that is null. attempSave never reads it.
		mEditDataMap.put("ECompanyUserId", CRMEditItemModel.getSelectInstance("数据权限", 0,"责任人", 
				mModel.ECompanyUserName == null ? mPreferencesUtil.getUserName(mContext) : mModel.ECompanyUserName, false, null));
	}
				
	private View.OnClickListener mAreaListener = new View.OnClickListener() {
		// v is final so the callback can update the tapped row after the choice.
		public void onClick(final View v) {
			CitySelectDialogFragment dialog = new CitySelectDialogFragment(CRMCustomerEditActivity.this);
			dialog.setOnCitySelectListener(new CitySelectDialogFragment.OnCitySelectListener() {
				public void onCitySelect(String country, String province, String city, String area) {
					// All four address parts are written to the model immediately, so the choice
					// is kept even if the row cannot be refreshed.
					mModel.SaleAddress.Country = country;
					mModel.SaleAddress.Province = province;
					mModel.SaleAddress.City = city;
					mModel.SaleAddress.Area = area;
					// The row text is refreshed only when the tapped view is an EditItemLayout.
					if(v instanceof EditItemLayout){
						EditItemLayout edit = (EditItemLayout)v;
						if(edit != null){ edit.setEditValue(mModel.SaleAddress.getAreaDisplay()); }
					}
				}
			});
			dialog.show(getSupportFragmentManager(), "area");
		}
	};
	
	private View.OnClickListener mGroupSelectListener = new View.OnClickListener(){
		// Maps each row tag to its dictionary enum and model field. For example, tapping "Size"
		// opens ENUM-STAFFSIZE with the current mModel.Size and stores the chosen Value as an
		// Integer. A non-numeric Value would throw NumberFormatException.
		public void onClick(final View v) {
			final String key = (String)v.getTag();
			// Tags other than these five, and views without a tag, are ignored.
			if(v instanceof EditItemLayout && key != null){
				if("Type".equals(key)){
					DialogHelper.openCRMSelectDialog(
						CRMCustomerEditActivity.this,
						"ENUM-CUSTOMERTYPE",
						mModel.Type,
						new CRMSelectDialogFragment.OnItemSelectListener(){
							public void onSelect(CRMSelectItemModel data) {
								mModel.Type = Integer.valueOf(data.Value);
								EditItemLayout edit = (EditItemLayout)v;
								if(edit != null){ edit.setEditValue(data.Name); }
							}
						}
					);
				}else if("FStatus".equals(key)){
					DialogHelper.openCRMSelectDialog(
						CRMCustomerEditActivity.this,
						"ENUM-FOLLOWSTATUS",
						mModel.FStatus,
						new CRMSelectDialogFragment.OnItemSelectListener(){
							public void onSelect(CRMSelectItemModel data) {
								mModel.FStatus = Integer.valueOf(data.Value);
								EditItemLayout edit = (EditItemLayout)v;
								if(edit != null){ edit.setEditValue(data.Name); }
							}
						}
					);
				}else if("Source".equals(key)){
					DialogHelper.openCRMSelectDialog(
						CRMCustomerEditActivity.this,
						"ENUM-LEADSOURCE",
						mModel.Source,
						new CRMSelectDialogFragment.OnItemSelectListener(){
							public void onSelect(CRMSelectItemModel data) {
								mModel.Source = Integer.valueOf(data.Value);
								EditItemLayout edit = (EditItemLayout)v;
								if(edit != null){ edit.setEditValue(data.Name); }
							}
						}
					);
				}else if("BelongIndustry".equals(key)){
					DialogHelper.openCRMSelectDialog(
						CRMCustomerEditActivity.this,
						"ENUM-INDUSTRY",
						mModel.BelongIndustry,
						new CRMSelectDialogFragment.OnItemSelectListener(){
							public void onSelect(CRMSelectItemModel data) {
								mModel.BelongIndustry = Integer.valueOf(data.Value);
								EditItemLayout edit = (EditItemLayout)v;
								if(edit != null){ edit.setEditValue(data.Name); }
							}
						}
					);
				}else if("Size".equals(key)){
					DialogHelper.openCRMSelectDialog(
						CRMCustomerEditActivity.this,
						"ENUM-STAFFSIZE",
						mModel.Size,
						new CRMSelectDialogFragment.OnItemSelectListener(){
							public void onSelect(CRMSelectItemModel data) {
								mModel.Size = Integer.valueOf(data.Value);
								EditItemLayout edit = (EditItemLayout)v;
								if(edit != null){ edit.setEditValue(data.Name); }
							}
						}
					);
				}
			} 
		}
	};

	/**
	 * Description: 显示更多编辑项
	 * 
	 * @param isShow
	 */
	private void showMoreEditItems(boolean isShow){
		// Changes only rows whose tag is in moreHideKeys and leaves the others as they are; false
		// hides them and true shows them.
		for(int index = 0; index < mEditListLayout.getChildCount(); index++){
			View view = mEditListLayout.getChildAt(index);
			Object key = view.getTag();
			
			if(inArray(moreHideKeys,key)){
				view.setVisibility(isShow ? View.VISIBLE : View.GONE);
			}
		}
	}

	private boolean inArray(String[] array,final Object value){
		// A null tag, a null array or an empty array never matches.
		if(value == null || array == null || array.length <= 0){ return false; }

		for(String v : array){
			// Uses value.equals, so a tag that is not a String never matches.
			if(value.equals(v)){ return true; }
		}
		
		return false;
	}
	
	public void onClick(View v) {
		int vid = v.getId();
		switch(vid){
		case R.id.actionbar_back:
			this.finish();
			break;
		case R.id.actionbar_save:
			attempSave();
			break;
		case R.id.crm_salesleads_edit_more:
			// Once the rows are expanded, the link is hidden, and nothing here collapses them
			// again.
			showMoreEditItems(true);
			mMoreInfoText.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
		
	/**
	 * Description: 保存客户信息
	 */
	private void attempSave(){
		// 获取输入数据
		for(int index = 0; index < mEditListLayout.getChildCount(); index++){
			View view = mEditListLayout.getChildAt(index);
			EditItemLayout editLayout = (EditItemLayout)view.findViewById(R.id.crm_salesleads_list_item_setting);
			
			// Rows without this child, such as non-text rows, are skipped.
			if(editLayout != null){
				String value = editLayout.getEditValue();
				// Trimming makes a name of only spaces count as empty: "  " becomes "" and
				// triggers the alert.
				value = value.trim();
				
				if("Name".equals(view.getTag())){
					// Returns before any request is sent, but rows read earlier in the loop have
					// already been copied into mModel.
					if(value == null || value.isEmpty()){ alert("名称不能为空！"); return ; }
					// The name is stored in both Name and CustomerName.
					mModel.Name = value;
					mModel.CustomerName = value;
				}else if("Telphone".equals(view.getTag())){
					mModel.Telphone = value;
				}else if("MobilePhone".equals(view.getTag())){
					mModel.MobilePhone = value;
				}else if("Email".equals(view.getTag())){
					mModel.Email = value;
				}else if("ESalesLeadsAddress.Address".equals(view.getTag())){
					mModel.SaleAddress.Address = value;
				}else if("Memo".equals(view.getTag())){
					mModel.Memo = value;
				}
			}
		}
		
		// When the result is false, nothing happens here and the activity stays open with the
		// entered data.
		if(mOpenType == OPEN_TYPE_ADD){
			mCustomerService.create(mModel, new OnAPIResultListener<Void>(){
				public void onResult(boolean result, Void data) {
					if(result){ 
						alert("客户信息保存成功！"); 
						// Reports SUCCESS to the activity that started this one before closing.
						setResult(AppConst.ResultCode.SUCCESS);
						finish();
					}
				}
			});
		}else if(mOpenType == OPEN_TYPE_EDIT){
			mCustomerService.update(mModel, new OnAPIResultListener<Void>(){
				public void onResult(boolean result, Void data) {
					if(result){ 
						alert("客户信息保存成功！"); 
						setResult(AppConst.ResultCode.SUCCESS);
						finish();
					}
				}
			});
		}
	}
}
