package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's ReverseGeoCodeResult (the SDK is not available here):
 * the address of a position, in one line and in parts, and the places around it.
 */
public class ReverseGeoCodeResult extends SearchResult {
	String mAddress;
	AddressComponent mAddressDetail;
	List<PoiInfo> mPoiList = new ArrayList<PoiInfo>();

	public String getAddress() {
		return mAddress;
	}

	public AddressComponent getAddressDetail() {
		return mAddressDetail;
	}

	public List<PoiInfo> getPoiList() {
		return mPoiList;
	}

	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;
	}
}
