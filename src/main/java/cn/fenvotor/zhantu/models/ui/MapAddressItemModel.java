/*
 * An address shown on the map, passed between screens as a Json string via toJson and fromJson; a
 * null or empty string yields null.
 */
package cn.fenvotor.zhantu.models.ui;

import cn.fenvotor.utils.JsonSerializeHelper;

/**
 * 地图上的一个地址（客户位置或选中的地点）
 */
public class MapAddressItemModel {
	public String Name;
	public String Address;
	public String Phone;
	public String City;
	public String District;
	/** 经纬度（百度坐标），可能为空 */
	public Double Latitude;
	public Double Longitude;
	public boolean IsSelected;

	/**
	 * 注意：经度在纬度之前
	 */
	public MapAddressItemModel(String name, String address, String phone, Double lng, Double lat) {
		Name = name;
		Address = address;
		Phone = phone;
		Longitude = lng;
		Latitude = lat;
	}

	public String toJson() {
		return JsonSerializeHelper.JsonSerializer(this);
	}

	public static MapAddressItemModel fromJson(String json) {
		if (json == null || json.isEmpty())
			return null;
		return (MapAddressItemModel) JsonSerializeHelper.JsonDeserialize(json, MapAddressItemModel.class);
	}
}
