/*
 * Collects sales lead search filters and renders them as a URL query string. The defaults are
 * SRange all, SOrder SORDER_DEFAULT, page 1 and AppConst.PageSize per page.
 */
package cn.fenvotor.zhantu.models.crm;

import cn.fenvotor.zhantu.common.AppConst;

import java.net.URLEncoder;

public class SalesLeadsSearchCondition {
	
	/** 
	 * 搜索的用户ID 
	 **/
	public int SearchUid;
	
	/** 查找客户的状态*/
	public Integer TStatus;

	/** 查询的部门*/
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


	public SalesLeadsSearchCondition() {
		
		// 查询所有
		SRange = SRANGE_ALL;
		// 默认排序
		SOrder = SORDER_DEFAULT;
		PageIndex = 1;
		PageSize = AppConst.PageSize;
		

		
	}

	/** 客户范围 0：所有，1：我的，2：下属 **/
	public int SRange;
	
	public static final int SRANGE_ALL = 0;
	
	public static final int SRANGE_MY = 1;
	
	public static final int SRANGE_SUB = 2;
	
	public static final int SORDER_TIME = 0;
	
	public static final int SORDER_NAME = 1;
	
	public static final int SORDER_DEFAULT = 2;
	

	/**
	 * Builds the query in a fixed order: SearchUid first. Then NameToSearch (UTF-8 URL encoded),
	 * TStatus, DepartmentId and ResponseId follow, each only when not null. SRange, SOrder,
	 * pageIndex and pageSize come last. For example, SearchUid 2 with TStatus 1 and DepartmentId 4
	 * on defaults gives
	 * SearchUid=2&TStatus=1&DepartmentId=4&SRange=0&SOrder=2&pageIndex=1&pageSize= plus the
	 * default size. On an encoding exception it prints the stack trace and returns null.
	 */
	public String toUrlQueryString() {
		StringBuilder _sb = new StringBuilder();
		try {
			
			_sb.append("SearchUid=" + Integer.toString(SearchUid));
			
			if (NameToSearch != null)
				_sb.append("&NameToSearch=" + URLEncoder.encode(NameToSearch, "UTF-8"));
			
			if (TStatus != null)
				_sb.append("&TStatus=" + TStatus);
			
			if (DepartmentId != null)
				_sb.append("&DepartmentId=" + DepartmentId);
			
			if (ResponseId != null)
				_sb.append("&ResponseId=" + ResponseId);

			_sb.append("&SRange=" + Integer.toString(SRange));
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
