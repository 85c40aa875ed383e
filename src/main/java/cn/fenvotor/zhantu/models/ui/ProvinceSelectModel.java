/*
 * A province entry of the region picker: its name and its cities, each city holding a list of area
 * names.
 */
package cn.fenvotor.zhantu.models.ui;

import java.util.List;

/**
 * 省市区选择数据（assets/json/city.json 的一项）
 */
public class ProvinceSelectModel {
	public String name;
	public List<CitySelectModel> cityList;

	public static class CitySelectModel {
		public String name;
		public List<String> areaList;
	}
}
