/*
 * Request payload holding uid, name and mendian as public strings.
 */
package cn.fenvotor.network;

public class BaseRequest {
	public String uid;
	public String name;
	public String mendian;
}
