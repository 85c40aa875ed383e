/*
 * Collects customer search filters and renders them as a URL query string. The constructor
 * defaults CRRange to all, SOrder to SORTORDER_DEFAULT, PageIndex to 1 and PageSize to
 * AppConst.PageSize, so a fresh instance already yields a full query.
 */
package cn.fenvotor.zhantu.models.crm;

import cn.fenvotor.zhantu.common.AppConst;

import java.net.URLEncoder;

public class CRMCustomerSearchCondition {
	
	/** 
	 * 搜索的用户ID 
	 **/
	public int SearchUid;
	
	
	/** 查找客户的状态*/
	public Integer  FStatus;
	
	/** 搜索条件，按照CRM客户的类型*/
	public Integer CType;


	/** 部门Id*/
	public Integer DepartmentId;
	
	/** 员工Id*/
	public Integer ResponseId;
	
	/** 按照姓名进行搜索*/
	public String NameToSearch;

	/** 排序*/
    public int SOrder;

	/** 页号*/
    public int PageIndex;

    /** 查询每条记录的数量*/
    public int PageSize;


	public CRMCustomerSearchCondition() {
		
		// 查询所有
		CRRange = SEARCHRANGE_ALL;
		// 默认排序
		SOrder = SORTORDER_DEFAULT;
		PageIndex = 1;
		PageSize = AppConst.PageSize;
		

		
	}

	/** 客户范围 0：所有，1：我的，2：下属 **/
	public int CRRange;
	
	public static final int SEARCHRANGE_ALL = 0;
	
	public static final int SEARCHRANGE_MY = 1;
	
	public static final int SEARCHRANGE_SUB = 2;
	
	public static final int SORTORDER_TIME = 0;
	
	public static final int SORTORDER_NAME = 1;
	
	public static final int SORTORDER_DEFAULT = 2;
	

	/**
	 * SearchUid comes first without an ampersand, so every later pair starts with &. Null filters
	 * and a null NameToSearch are left out, and the name is UTF-8 URL encoded. For example,
	 * SearchUid 7 and FStatus 3 on defaults give
	 * SearchUid=7&FStatus=3&CRRange=0&SOrder=2&pageIndex=1&pageSize= and then the default size. If
	 * encoding throws, the stack trace is printed and null is returned.
	 */
	public String toUrlQueryString() {
		StringBuilder _sb = new StringBuilder();
		try {
			
			_sb.append("SearchUid=" + Integer.toString(SearchUid));
			
			if (NameToSearch != null)
				_sb.append("&NameToSearch=" + URLEncoder.encode(NameToSearch, "UTF-8"));
			
			if (FStatus != null)
				_sb.append("&FStatus=" + FStatus);
			
			if (CType != null)
				_sb.append("&CType=" + CType);
			
			if (DepartmentId != null)
				_sb.append("&DepartmentId=" + DepartmentId);
			
			if (ResponseId != null)
				_sb.append("&ResponseId=" + ResponseId);

			_sb.append("&CRRange=" + Integer.toString(CRRange));
			_sb.append("&SOrder=" + Integer.toString(SOrder));
			_sb.append("&pageIndex=" + Integer.toString(PageIndex));
			_sb.append("&pageSize=" + Integer.toString(PageSize));
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return _sb.toString();
	}

}
