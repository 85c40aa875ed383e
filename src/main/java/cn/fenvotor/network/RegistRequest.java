/*
 * Registration payload with user name, password and a confirmation password.
 */
package cn.fenvotor.network;

public class RegistRequest{
	public String UserName;
	public String Password;
	public String ConfirmPassword;
}
