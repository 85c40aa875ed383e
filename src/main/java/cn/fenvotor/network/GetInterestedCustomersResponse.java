/*
 * Reply whose Data lists InterestedMobileViewModel entries, plus inherited Code and Message.
 */
package cn.fenvotor.network;

import cn.fenvotor.zhantu.models.InterestedMobileViewModel;

import java.util.List;

public class GetInterestedCustomersResponse extends BaseResponse {
	public List<InterestedMobileViewModel> Data;
}
