/*
 * Reply whose Data lists CustomerViewModel entries alongside the inherited Code and Message.
 */
package cn.fenvotor.network;

import cn.fenvotor.zhantu.models.CustomerViewModel;

import java.util.List;

public class GetCompanyCustomersResponse extends BaseResponse {
	public List<CustomerViewModel> Data;
}
