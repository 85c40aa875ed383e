/*
 * Common reply envelope: Code holds ERROR until set, and NotAuthed makes BaseAsyncTask open
 * LoginActivity.
 */
package cn.fenvotor.network;

public class BaseResponse{
	public static int SUCCESS = 0;
	public static int ERROR = -1;
	public static int INVALID_ARGUMENTS = 2;
	public static int NotAuthed = 100;
	public static int WRONG_USER_NAME_OR_PASSWORD = 100001;

    public int Code = ERROR;
    public String Message;
}
