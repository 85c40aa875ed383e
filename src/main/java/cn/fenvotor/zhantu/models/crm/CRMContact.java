/*
 * A CRM customer contact that extends BaseData with customer, company, department, phone, email,
 * card, position and address fields. It converts to and from JSON through JsonSerializeHelper and
 * supports letter sorting. Name is the sort name, and the sort letter is whatever setSortLetter
 * last stored.
 */
package cn.fenvotor.zhantu.models.crm;

import cn.fenvotor.utils.JsonSerializeHelper;
import cn.fenvotor.widget.sortlistview.ILetterSortable;
import cn.fenvotor.zhantu.models.BaseData;

import java.util.Date;

public class CRMContact  extends BaseData  implements ILetterSortable {
	

	/** 客户ID*/
	public int ECRMCustomerId;
	
	/** 企业ID*/
	public int ECompanyId;
	
	/** 企业员工ID*/
	public int ECompanyUserId;
	
	
	/** 当前客户的归属员工的部门*/
	public String DepartmentName;
	
	/** 当前客户的归属的ID*/
	public Integer OwnDepartmentId;

	/** 手机号码*/
    public String MobilePhone;

    /** 固定电话*/
    public String Telphone;

    /** 电子邮箱*/
    public String Email;

    /**客户联系人名片*/
    public Integer MemberCardId;
    public Media MemberCard;
    
	
	/** 职位*/
	public String Position;
	
	/** 性别 男：1，女：2*/
	public int Gender;
	
	/** 生日*/
	public Date Birthday;
	
	/** 地址*/
	public SalesLeadsAddress CustomerContactAddress;
	
	/** 备注*/
	public String Memo;
	
	// 字段冗余
	
	/** 客户名称*/
	public String CRMCustomerName;
	
	
	/**
	 * Starts with an empty address, so callers can set its fields on a new contact without a null
	 * check.
	 */
	public CRMContact()
	{
		CustomerContactAddress = new SalesLeadsAddress();
	}
	
	

	///
	/// toJson
	///
	/// <returns></returns>
	public String toJson() {
		
		return  JsonSerializeHelper.JsonSerializer(this);
	}
		
	///
	/// fromJson
	///
	/// <param name="json"></param>
	/// <returns></returns>
	public static CRMContact fromJson(String json) {
		
		return (CRMContact) JsonSerializeHelper.JsonDeserialize(json, CRMContact.class);
	}
	
	
	public String getSortLetter() {

	    return mLetter;
	}

	@Override
	public void setSortLetter(String sortLetters) {

	    mLetter = sortLetters;
	}

	@Override
	public String getSortName() {

	    return Name;
	}

	/**
	 * Sort letter held for ILetterSortable; it is null until set.
	 */
	private String mLetter;
}
