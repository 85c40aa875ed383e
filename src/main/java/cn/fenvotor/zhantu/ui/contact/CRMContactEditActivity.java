/*
 * Shows a form for adding or updating a CRM contact, filling its rows from a contact passed in as
 * JSON and sending the result to the contacts service on save. initViews reads the open type and
 * model, builds mEditDataMap with getFullItemList, and has CRMListViewInitializer build the row
 * views from it. Select rows (customer, area, gender, birthday) write into mModel at once through
 * their listeners. Text rows are copied into mModel only in attempSave, matched by each row view's
 * tag. In add mode the extra rows stay hidden until the "more" link is tapped.
 */
package cn.fenvotor.zhantu.ui.contact;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvotor.utils.TimeFormatUtil;
import cn.fenvotor.widget.EditItemLayout;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.api.CRMContactsService;
import cn.fenvotor.zhantu.api.CRMCustomersService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.common.AppSession;
import cn.fenvotor.zhantu.models.AddressComponent;
import cn.fenvotor.zhantu.models.crm.CRMContact;
import cn.fenvotor.zhantu.models.crm.CRMCustomer;
import cn.fenvotor.zhantu.models.crm.CRMCustomerSearchCondition;
import cn.fenvotor.zhantu.models.ui.CRMEditItemModel;
import cn.fenvotor.zhantu.models.ui.CRMSelectItemModel;
import cn.fenvotor.zhantu.ui.BaseActivity;
import cn.fenvotor.zhantu.ui.CRMSelectDialogFragment;
import cn.fenvotor.zhantu.ui.CRMSelectDialogFragment.OnItemSelectListener;
import cn.fenvotor.zhantu.ui.CitySelectDialogFragment;
import cn.fenvotor.zhantu.ui.CitySelectDialogFragment.OnCitySelectListener;
import cn.fenvotor.zhantu.ui.contact.CRMDatePickerDialogFragment.OnDateSelectListener;
import cn.fenvotor.zhantu.ui.crm.CRMListViewInitializer;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑联系人
 */
public class CRMContactEditActivity extends BaseActivity implements
		OnClickListener {
	
	/**
	 * Value of the "crm_salesleads_open_type" extra; attempSave calls create for ADD and update
	 * for anything else.
	 */
	public static final int OPEN_TYPE_ADD = 0;
	public static final int OPEN_TYPE_UPDATE = 1;
	
	TextView mTitle, mMoreInfoText;
	LinearLayout mEditListLayout;
	/**
	 * Row models keyed by field name; LinkedHashMap keeps the put order, so iteration follows the
	 * order the rows are added in getFullItemList.
	 */
	Map<String, CRMEditItemModel> mEditDataMap = new LinkedHashMap<String, CRMEditItemModel>();
	
	/**
	 * Contact being edited; replaced by the decoded extra when one is given, otherwise a blank
	 * contact.
	 */
	CRMContact mModel = new CRMContact();
	CRMContactsService mContactService;
	CRMCustomersService mCustomerService;
	/**
	 * Customers fetched on the first tap of the customer row; stays null until a fetch returns at
	 * least one customer.
	 */
	List<CRMCustomer> mCustomerList = null;
	
	int mOpenType = OPEN_TYPE_ADD;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mContactService != null)mContactService.release();
		if(mCustomerService != null)mCustomerService.release();
	}

	@Override
	public void initViews() {
		setContentView(R.layout.activity_crm_sales_leads_edit);
		Bundle args = getIntent().getExtras();
		
		// With no open-type extra the screen stays in add mode; the import screen passes only the
		// model, so imported contacts open as a prefilled add.
		if(args != null && args.containsKey("crm_salesleads_open_type"))
			mOpenType = args.getInt("crm_salesleads_open_type");
		if(args != null && args.containsKey("crm_contact_model")){
			String json = args.getString("crm_contact_model");
			// A missing or empty JSON string keeps the blank contact.
			if(json != null && !json.isEmpty()){
				mModel = CRMContact.fromJson(json);
			}
		}
			
		mTitle = (TextView) findViewById(R.id.actionbar_title);
		mEditListLayout = (LinearLayout) findViewById(R.id.crm_salesleads_edit_layout);
		mMoreInfoText = (TextView) findViewById(R.id.crm_salesleads_edit_more);
		findViewById(R.id.crm_salesleads_edit_card_layout).setVisibility(View.GONE);
		
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.actionbar_save).setOnClickListener(this);
		findViewById(R.id.crm_salesleads_edit_more).setOnClickListener(this);
		
		mTitle.setText(mOpenType == OPEN_TYPE_ADD ? 
				R.string.crm_contact_add_title : R.string.crm_contact_update_title);
		
		mCustomerService = new CRMCustomersService(this);
		mContactService = new CRMContactsService(this);
		
		// In add mode the address area is overwritten with the session's current area whenever one
		// is known.
		if(mOpenType == OPEN_TYPE_ADD){
			AddressComponent area = AppSession.Instance().getCurAddressArea();
			if(area != null){
				mModel.CustomerContactAddress.setArea(area.Province, area.City, area.District);
			}
		}
		
		// The map must be filled before the initializer builds the row views from it.
		getFullItemList();
		CRMListViewInitializer.getInfoListView(this, mEditListLayout, mEditDataMap);
		// Add mode starts with the rows in moreHideKeys hidden; update mode shows every row.
		if(mOpenType == OPEN_TYPE_ADD) showMoreEditItems(false);
	}

	/** 获得完整的编辑列表 */
	private void getFullItemList(){
		// Cleared first so a repeated call rebuilds the rows instead of keeping earlier values.
		mEditDataMap.clear();
		
		mEditDataMap.put("Name", CRMEditItemModel.getEditInstance("基本信息", 0, "姓名", mModel.Name, "必填 ", InputType.TYPE_CLASS_TEXT));
		
		// Shows a placeholder prompt when the contact has no customer name, null or empty.
		mEditDataMap.put("Customer", CRMEditItemModel.getSelectInstance("基本信息", 
				1, "对应客户", mModel.CRMCustomerName == null || mModel.CRMCustomerName.isEmpty() ? "选择客户" : mModel.CRMCustomerName,
						true, mSelectCustomerListener));
		
		mEditDataMap.put("Position", CRMEditItemModel.getEditInstance("基本信息", 2, "职务", mModel.Position, "点击填写", InputType.TYPE_CLASS_TEXT));
		
		mEditDataMap.put("MobilePhone", CRMEditItemModel.getEditInstance("联系信息", 0, "手机", mModel.MobilePhone, "点击填写", InputType.TYPE_CLASS_PHONE));
		
		mEditDataMap.put("Telphone", CRMEditItemModel.getEditInstance("联系信息", 1, "电话", mModel.Telphone, "点击填写", InputType.TYPE_CLASS_PHONE));
		
		mEditDataMap.put("Email", CRMEditItemModel.getEditInstance("联系信息", 2, "电子邮件", mModel.Email, "点击填写", InputType.TYPE_CLASS_TEXT));
		
		mEditDataMap.put("ESalesLeadsAddress.Area", CRMEditItemModel.getSelectInstance("联系信息", 3, "地区", 
				("".equals(mModel.CustomerContactAddress.getAreaDisplay()) ? "选择地区" : mModel.CustomerContactAddress.getAreaDisplay()), 
				true, mAreaSelectListener));
		
		// Built with the full constructor; the row is an input row like the other text rows.
		mEditDataMap.put("ESalesLeadsAddress.Address", new CRMEditItemModel("联系信息", 4, "地址", "点击填写", 
				mModel.CustomerContactAddress.Address, EditItemLayout.EDIT_TYPE_INPUT, 1, false, null));
		
		mEditDataMap.put("Memo", CRMEditItemModel.getEditInstance("其他信息", 0, "备注", mModel.Memo, "点击填写", InputType.TYPE_CLASS_TEXT));
		
		mEditDataMap.put("Gender", CRMEditItemModel.getSelectInstance("其他信息", 1, "性别", 
				displayGender(mModel.Gender) , true, mGenderSelectListener));
		
		// A null birthday shows the "choose date" placeholder; otherwise the date is formatted as
		// yyyy-MM-dd.
		mEditDataMap.put("Birthday", CRMEditItemModel.getSelectInstance("其他信息", 2, "生日", 
				(mModel.Birthday == null ? "选择日期" : 
					TimeFormatUtil.getTimeString(mModel.Birthday, "yyyy-MM-dd")), true, mDateSelectListener));
	}
	
	/**
	 * Maps the stored code to a label: 1 and 2 have labels, anything else, e.g. 0, shows
	 * "unknown".
	 */
	private String displayGender(int gender){
		switch(gender){
		case 1:
			return "男";
		case 2:
			return "女";
		default:
			return "未知";
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.actionbar_save:
			attempSave();
			break;
		// Reveals the hidden rows and removes the link, since a second tap would do nothing new.
		case R.id.crm_salesleads_edit_more:
			showMoreEditItems(true);
			mMoreInfoText.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Same strings as the map keys; rows whose tag matches one of these are toggled, the rest stay
	 * visible.
	 */
	String[] moreHideKeys = new String[]{
			"Email", "ESalesLeadsAddress.Area", "ESalesLeadsAddress.Address", 
			"Gender", "Birthday"
	};
	
	/** 显示或隐藏展开更多选项操作 */
	void showMoreEditItems(boolean isShow){
		// Checks every row view's tag against moreHideKeys and shows or hides only the matches.
		for(int i=0; i<mEditListLayout.getChildCount(); i++){
			View item = mEditListLayout.getChildAt(i);
			Object tag = item.getTag();
			if(inArray(moreHideKeys, tag)) 
				item.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}
	
	/** 判断字符串是否在数组中 */
	private boolean inArray(String[] list, Object value){
		// A row with no tag never matches and keeps its visibility.
		if(value == null || list == null || list.length <= 0) return false;
		for(String item : list)
			if(value.equals(item)) return true;
		return false;
	}
	
	// 选择客户
	private OnClickListener mSelectCustomerListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Fetches only while the cache is null; a failed or empty fetch leaves it null, so the
			// next tap asks again.
			if(mCustomerList != null) openCustomerDialog(v, mCustomerList);
			else{
				final ProgressDialog progress = new ProgressDialog(CRMContactEditActivity.this);
				progress.setMessage("获取客户列表...");
				progress.show();
				
				mCustomerService.search(new CRMCustomerSearchCondition(), new OnAPIResultListener<List<CRMCustomer>>() {
					@Override
					public void onResult(boolean result, List<CRMCustomer> data) {
						if(result){
							if(data != null && data.size() > 0){
								mCustomerList = data;
								openCustomerDialog(v, mCustomerList);
							}else alert("您当前没有客户，请新增客户");
						}else alert("获取客户列表失败！");
						// Dismissed after each outcome, success or failure.
						progress.dismiss();
					}
				});
			}
		}
	};
	
	private void openCustomerDialog(final View v, List<CRMCustomer> list){
		List<CRMSelectItemModel> itemList = new ArrayList<CRMSelectItemModel>();
		// Builds one entry per customer with its Id as the value, pre-selecting the one whose Id
		// equals the contact's current customer id.
		for(int i=0; i<list.size(); i++)
			itemList.add(new CRMSelectItemModel(list.get(i).CustomerName, 
					String.valueOf(list.get(i).Id), mModel.ECRMCustomerId == list.get(i).Id));
					
		CRMSelectDialogFragment mDialog = new CRMSelectDialogFragment(CRMContactEditActivity.this, 
				"选择客户", itemList, new OnItemSelectListener() {
			@Override
			public void onSelect(CRMSelectItemModel data) {
				// Value was made by String.valueOf(Id), so it parses back to the same id; the id,
				// the name and the row's shown text are all updated.
				mModel.ECRMCustomerId = Integer.valueOf(data.Value);
				mModel.CRMCustomerName = data.Name;
				if(v instanceof EditItemLayout){
					EditItemLayout item = (EditItemLayout) v;
					if(item != null) item.setEditValue(data.Name);
				}
			}
		});
		mDialog.show(getSupportFragmentManager(), "customer");
	}
	
	/**
	 * 选择性别
	 */
	private OnClickListener mGenderSelectListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			List<CRMSelectItemModel> list = new ArrayList<CRMSelectItemModel>();
			// Only codes 1 and 2 are offered; the current code, if it is one of them, is
			// pre-selected.
			list.add(new CRMSelectItemModel("男", "1", mModel.Gender == 1));
			list.add(new CRMSelectItemModel("女", "2", mModel.Gender == 2));
			
			CRMSelectDialogFragment mDialog = new CRMSelectDialogFragment(CRMContactEditActivity.this, 
					"选择性别", list, new OnItemSelectListener() {
				@Override
				public void onSelect(CRMSelectItemModel data) {
					mModel.Gender = Integer.valueOf(data.Value);
					if(v instanceof EditItemLayout){
						EditItemLayout item = (EditItemLayout) v;
						if(item != null) item.setEditValue(data.Name);
					}
				}
			});
			mDialog.show(getSupportFragmentManager(), "sexy");
		}
	};
	
	/**
	 * 选择地区
	 */
	private OnClickListener mAreaSelectListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			CitySelectDialogFragment mDialog = new CitySelectDialogFragment(CRMContactEditActivity.this);
			mDialog.setOnCitySelectListener(new OnCitySelectListener() {
				@Override
				public void onCitySelect(String country, String province,
						String city, String area) {
					
					// All four address parts are stored, and the row then shows getAreaDisplay of
					// the updated address.
					mModel.CustomerContactAddress.Country = country;
					mModel.CustomerContactAddress.Province = province;
					mModel.CustomerContactAddress.City = city;
					mModel.CustomerContactAddress.Area = area;
					
					if(v instanceof EditItemLayout){
						EditItemLayout item = (EditItemLayout) v;
						if(item != null) item.setEditValue(
								mModel.CustomerContactAddress.getAreaDisplay());
					}
				}
			});
			mDialog.show(getSupportFragmentManager(), "area");
		}
	};
	
	/**
	 * 选择日期
	 */
	private OnClickListener mDateSelectListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			CRMDatePickerDialogFragment mDialog = 
					new CRMDatePickerDialogFragment(CRMContactEditActivity.this, mModel.Birthday);
			mDialog.setOnDateSelectListener(new OnDateSelectListener() {
				@Override
				public void onSelect(Date date) {
					mModel.Birthday = date;
					if(v instanceof EditItemLayout){
						EditItemLayout item = (EditItemLayout) v;
						if(item != null) item.setEditValue(
								TimeFormatUtil.getTimeString(date, "yyyy-MM-dd"));
					}
				}
			});
			mDialog.show(getSupportFragmentManager(), "date");
		}
	};
	
	/** 表单保存操作 */
	void attempSave(){
		// Customer id 0 means no customer was chosen, as with a fresh import; nothing is saved.
		if(mModel.ECRMCustomerId == 0) {
			alert("请选择客户！");
			return;
		}
		
		// Only rows holding an edit view carry typed text; each is matched by tag, and tags not
		// listed here are skipped because select rows already wrote into mModel.
		for(int i=0; i<mEditListLayout.getChildCount(); i++){
			View item = mEditListLayout.getChildAt(i);
			EditItemLayout editValue = (EditItemLayout) 
					item.findViewById(R.id.crm_salesleads_list_item_setting);
			if(editValue != null){
				String value = editValue.getEditValue();
				value = value.trim();
				
				// Name is required: a value that trims to empty, e.g. "  ", stops the save before
				// any call is sent.
				if("Name".equals(item.getTag())){
					if(value == null || value.isEmpty()){
						alert("名称不能为空！");
						return;
					}
					mModel.Name = value;
				}else if("Telphone".equals(item.getTag())){
					mModel.Telphone = value;
				}else if("Position".equals(item.getTag())){
					mModel.Position = value;
				}else if("MobilePhone".equals(item.getTag())){
					mModel.MobilePhone = value;
				}else if("Email".equals(item.getTag())){
					mModel.Email = value;
				}
				else if("ESalesLeadsAddress.Address".equals(item.getTag())){
					mModel.CustomerContactAddress.Address = value;
				}
				else if("Memo".equals(item.getTag())){
					mModel.Memo = value;
				}
			}
		}
		
		// On success the result code lets the caller, such as the import screen, react, and the
		// screen closes.
		if(mOpenType == OPEN_TYPE_ADD){
			mContactService.create(mModel, new OnAPIResultListener<Void>() {
				@Override
				public void onResult(boolean result, Void data) {
					if(result){
						setResult(AppConst.ResultCode.SUCCESS);
						finish();
						alert("保存联系人成功！");
					}
				}
			});
		}else{
			mContactService.update(mModel, new OnAPIResultListener<Void>() {
				@Override
				public void onResult(boolean result, Void data) {
					if(result){
						setResult(AppConst.ResultCode.SUCCESS);
						finish();
						alert("保存联系人成功！");
					}
				}
			});
		}
	}
}
