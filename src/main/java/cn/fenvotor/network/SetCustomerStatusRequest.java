/*
 * Payload setting an int Status on a customer id, with the updating user's id.
 */
package cn.fenvotor.network;

public class SetCustomerStatusRequest{
	public int CustomerId;
	public int Status;
	public String UpdateUserId;
}
