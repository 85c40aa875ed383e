/*
 * Reply whose Data lists CompanyViewModel entries alongside the inherited Code and Message.
 */
package cn.fenvotor.network;

import cn.fenvotor.zhantu.models.CompanyViewModel;

import java.util.List;

public class GetCompanyByUidResponse extends BaseResponse{
	public List<CompanyViewModel> Data;
}
