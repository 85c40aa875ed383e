/*
 * Payload naming a customer id, a target user and the updating user's id.
 */
package cn.fenvotor.network;

public class TransferCustomerRequest{
	public int CustomerId;
	public String TargetUser;
	public String UpdateUserId;
}
