/*
 * Reply whose data field holds a list of strings beside Code and Message.
 */
package cn.fenvotor.network;

import java.util.ArrayList;

public class BaseInfoResponse extends BaseResponse{
	public ArrayList<String> data;
}
