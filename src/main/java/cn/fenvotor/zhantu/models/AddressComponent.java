/*
 * Holds an address split into province, city, district and street; the constructor sets those
 * four, not Address.
 */
package cn.fenvotor.zhantu.models;

/**
 * 地址的分解数据
 */
public class AddressComponent
{
	public String Address;
	public String Province;
	public String City;
	public String District;
	public String Street;
	
	
	
	public AddressComponent(String province, String city, String district, String street)
	{
		Province = province;
		City = city;
		District = district;
		Street = street;
	}
}
