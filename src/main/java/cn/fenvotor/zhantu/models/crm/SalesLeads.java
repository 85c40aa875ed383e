package cn.fenvotor.zhantu.models.crm;

import cn.fenvotor.utils.JsonSerializeHelper;
import cn.fenvotor.zhantu.models.BaseData;

import java.util.ArrayList;
import java.util.List;

public class SalesLeads extends BaseData {

	/** 所属用户ID*/
	public int ECompanyUserId;
	
	/** 所属企业展台ID*/
	public int ECompanyId;

	/** 手机号码*/
	public String MobilePhone;

	/** 固定电话*/
	public String Telphone;

	/** 电子邮箱*/
	public String Email;

	/** 企业职位*/
	public String Position;

	/** 当前客户的归属员工的部门*/
	public String DepartmentName;

	/** 当前客户的归属的ID*/
	public Integer OwnDepartmentId;

	/**客户联系人名片Id*/
	public String MemberCardLocalServerUrlId;

	/**客户联系人名片Url*/
	public String MemberCardUrl;

	/** 所属企业名称*/
	public String CompnayName;

	/** 源头渠道*/
	public int Source;

	/** 客户状态*/
	public int TStatus;

	/** 所属的用户名字*/
	public String ECompanyUserName;

	/** 客户备注信息*/
	public String Memo;

	public List<FollowupRecord> FollowRecords;

	public SalesLeadsAddress SaleAddress;

	/**
	 * The list and address are created here, so a new lead never has them null.
	 */
	public SalesLeads() {

		FollowRecords = new ArrayList<FollowupRecord>();

		SaleAddress = new SalesLeadsAddress();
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
	public static SalesLeads fromJson(String json) {

		// null and any empty string give no lead.
		if (json == null || json.isEmpty()) {

			return null;
		} else {

			return (SalesLeads) JsonSerializeHelper.JsonDeserialize(json, SalesLeads.class);
		}
	}

}
