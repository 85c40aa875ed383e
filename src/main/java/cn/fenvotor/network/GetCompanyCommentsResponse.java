/*
 * Reply whose Data lists ProductCommentsMobileViewModel entries alongside the inherited Code and
 * Message.
 */
package cn.fenvotor.network;

import cn.fenvotor.zhantu.models.ProductCommentsMobileViewModel;

import java.util.List;

public class GetCompanyCommentsResponse extends BaseResponse{
	public List<ProductCommentsMobileViewModel> Data;
}
