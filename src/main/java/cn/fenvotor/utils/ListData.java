/*
 * An ArrayList holding one page of records plus its paging counts.
 */
package cn.fenvotor.utils;

import java.util.ArrayList;

public class ListData<T> extends ArrayList<T> {

	public  int TotalRecords = 0;//总记录数
	public int PageIndex = 0;//当前页数
	public int PageSize = 0;//每页记录数	
	public int TotalPages = 0;//总页数

}
