/*
 * Collects contact search filters and renders them as a URL query string. The constructor defaults
 * to all records, page 1 and AppConst.PageSize per page.
 */
package cn.fenvotor.zhantu.models.crm;

import cn.fenvotor.zhantu.common.AppConst;

import java.net.URLEncoder;

public class CRMContactSearchCondition {
	
	/** 
	 * 搜索的用户ID 
	 **/
	public int SearchUid;


	/** 部门Id*/
	public Integer DepartmentId;
	
	/** 员工Id*/
	public Integer ResponseId;
	
	/** 按照姓名进行搜索*/
	public String NameToSearch;

	/** 页号*/
    public int PageIndex;

    /** 查询每条记录的数量*/
    public int PageSize;


	public CRMContactSearchCondition() {
		
		// 默认查询所有
		SearchRange = RANGE_ALL;
		PageIndex = 1;
		PageSize = AppConst.PageSize;
	}

	/** 客户范围 0：所有，1：我的，2：下属 **/
	public int SearchRange;
	
	public static final int RANGE_ALL = 0;
	
	public static final int RANGE_MY = 1;
	
	public static final int RANGE_SUB = 2;
	
	

	/**
	 * Always starts with SearchUid and ends with SearchRange, pageIndex and pageSize. Each
	 * nullable filter is added only when set, and NameToSearch is UTF-8 URL encoded. For example,
	 * SearchUid 5 and name "a b" with nothing else set give
	 * SearchUid=5&NameToSearch=a+b&SearchRange=0&pageIndex=1&pageSize= followed by the default
	 * size. Returns null if encoding throws.
	 */
	public String toUrlQueryString() {
		StringBuilder _sb = new StringBuilder();
		try {
			
			_sb.append("SearchUid=" + Integer.toString(SearchUid));
			
			if (NameToSearch != null)
				_sb.append("&NameToSearch=" + URLEncoder.encode(NameToSearch, "UTF-8"));
			
			if (DepartmentId != null)
				_sb.append("&DepartmentId=" + DepartmentId);
			
			if (ResponseId != null)
				_sb.append("&ResponseId=" + ResponseId);
			
			_sb.append("&SearchRange=" + Integer.toString(SearchRange));
			_sb.append("&pageIndex=" + Integer.toString(PageIndex));
			_sb.append("&pageSize=" + Integer.toString(PageSize));
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return _sb.toString();
	}

}
