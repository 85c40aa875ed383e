/*
 * Login payload with user name, password and a remember-me flag.
 */
package cn.fenvotor.network;

public class LoginRequest{
	public String UserName;
	public String Password;
	public boolean RememberMe;
}
