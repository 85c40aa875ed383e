/*
 * Reply whose Data lists AskForMaterialMobileViewModel entries, plus inherited Code and Message.
 */
package cn.fenvotor.network;

import cn.fenvotor.zhantu.models.AskForMaterialMobileViewModel;

import java.util.List;

public class GetAskpiCustomersResponse extends BaseResponse{
	public List<AskForMaterialMobileViewModel> Data;
}
