/*
 * Login reply whose Data carries a MobileUser alongside Code and Message.
 */
package cn.fenvotor.network;

import cn.fenvotor.zhantu.models.MobileUser;

public class LoginResponse extends BaseResponse{
	public MobileUser Data;
}
