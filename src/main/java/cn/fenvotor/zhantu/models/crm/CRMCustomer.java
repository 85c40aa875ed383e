package cn.fenvotor.zhantu.models.crm;

import cn.fenvotor.utils.JsonSerializeHelper;

/**
 * A customer is a SalesLeads with extra company fields, so it inherits the lists and address.
 */
public class CRMCustomer extends SalesLeads {
	///
	/// 客户单位类型：
	///
	public int Type;
	
	///
	/// 客户单位状态：
	///
	public int FStatus;
	
	///
	/// 客户公司规模/体量：大小公司
	///
	/// <value>The size.</value>
	public int Size;
	
	///
	/// 客户单位所属行业，用于行业细分
	///
	public int BelongIndustry;
	
	/** 客户名称*/
	public String CustomerName;

	///
	/// fromJson
	///
	/// <param name="json"></param>
	/// <returns></returns>
	public static SalesLeads fromJson(String json) {

		// Returns a CRMCustomer typed as SalesLeads, hiding the parent fromJson of the same name.
		return customerFromJson(json);
	}
	
	///
	/// customerFromJson
	///
	/// <param name="json"></param>
	/// <returns></returns>
	public static CRMCustomer customerFromJson(String json) {

		// null and any empty string give no customer.
		if (json == null || json.isEmpty()) {
						
			return null;
		} else {
			
			return (CRMCustomer) JsonSerializeHelper.JsonDeserialize(json, CRMCustomer.class);
		}
	}

}
