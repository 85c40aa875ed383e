/*
 * List of per-file upload results. Sum clears Success if any item's Code isn't 200, appending that
 * item's Error and ";" to Message each call.
 */
package cn.fenvotor.network;

import java.util.ArrayList;

public class UploadFileResponse extends ArrayList<UploadFileRespItem> {
	public Boolean Success = true;
	public String Message = "";
	
	public void Sum(){
		Boolean ret = Success;
		for(UploadFileRespItem item : this){
			Boolean succ = item.Code==200;
			ret = ret && succ;
			if(!succ)
				Message += item.Error+";"; 
		}
		Success = ret;
	}
}
