/*
 * Reply whose Data carries a MobileUser alongside the inherited Code and Message.
 */
package cn.fenvotor.network;

import cn.fenvotor.zhantu.models.MobileUser;

public class EditUserInfoResponse extends BaseResponse {
	public MobileUser Data;
}
