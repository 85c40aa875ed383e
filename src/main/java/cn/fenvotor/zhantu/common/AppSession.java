/*
 * Process-wide singleton that holds state shared between screens: the settings dictionary, the
 * last device location and address parts, a list of image URLs for preview, the main activity, and
 * two activity lists. Activities registered with addTEMPActivity are finished together by
 * cleanTEMPActivities. Those registered with addActivity are finished by exitApp, which
 * App.onTerminate calls before the process ends.
 */
package cn.fenvotor.zhantu.common;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import cn.fenvotor.zhantu.models.AddressComponent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class AppSession {
	private static AppSession mInstance = null;
	
	private FragmentActivity main;
	//这个集合用来管理临时Activity，调用cleanTEMPActivities时将这个集合中的Activity全部finish掉。
	private List<FragmentActivity> mTMPActivities = new ArrayList<FragmentActivity>();
	/**
	 * Entries are only ever added, never removed, so exitApp calls finish on every activity ever
	 * registered, including ones already closed.
	 */
	private List<Activity> mActivities = new ArrayList<Activity>();
	private SettingsDictionary mSettingsDict = new SettingsDictionary();
	
	private AppSession(){
		
	}
	
	public static AppSession Instance(){
		if(mInstance == null){
			mInstance = new AppSession();
		}
		
		return mInstance;
	}
	
	public SettingsDictionary getSettingsDictionary(){
		return this.mSettingsDict;
	}
	
	private double mCurrentLat;
	private double mCurrentLng ;
	private String mCurrentProvince;
	private String mCurrentCity;
	private String mCurrentDistrict;
	private String mCurrentStreet;
	/**
	 * Until this is called, the two doubles keep Java's default of 0.0, so getCurLatLng returns
	 * the point 0, 0 rather than null.
	 */
	public void updateCurLatLng(double currentLat, double currentLng){
		this.mCurrentLat = currentLat;
		this.mCurrentLng = currentLng;
	}
	
	public LatLng getCurLatLng(){
		return new  LatLng(this.mCurrentLat, this.mCurrentLng);
	}
	
	public void setCurAddressArea(String province, String city, String district, String street){
		this.mCurrentProvince = province;
		this.mCurrentCity = city;
		this.mCurrentDistrict = district;
		this.mCurrentStreet = street;
	}
	
	/**
	 * Builds a new AddressComponent on each call from the stored strings, which stay null until
	 * setCurAddressArea runs.
	 */
	public AddressComponent getCurAddressArea(){
		return new AddressComponent(this.mCurrentProvince, this.mCurrentCity, this.mCurrentDistrict, this.mCurrentStreet);
	}
	
	public String getCurCity(){
		return this.mCurrentCity;
	}
	
	private List<String> mPreviewImageUrlList ;
	public List<String> getPreviewImageUrlList() {
		return mPreviewImageUrlList;
	}

	public void setPreviewImageUrlList(List<String> previewImageUrlList) {
		this.mPreviewImageUrlList = previewImageUrlList;
	}

	public FragmentActivity getMainActivity(){
		return main;
	}
	
	public void setMainActivity(FragmentActivity activity){
		main = activity;
	}
	
	/**
	 * 向Activity管理器中添加Activity.
	 * @param activity
	 */
	public void addTEMPActivity(FragmentActivity activity){
		mTMPActivities.add(activity);
	}
	
	/**
	 * 清除临时Activity
	 */
	public void cleanTEMPActivities(){
		for(Activity a : mTMPActivities){
			if(!a.isDestroyed()){
				a.finish();
			}
		}
		
		// Cleared after the loop rather than inside it, because removing from the list while the
		// for-each iterates over it would throw ConcurrentModificationException.
		mTMPActivities.clear();
	}
	/**
	 * 添加
	 * @param activity
	 */
	public void addActivity(Activity activity){
		mActivities.add(activity);
	}
	/**
	 * 退出应用程序.
	 */
	public void exitApp(){
		for(Activity a: mActivities){
			a.finish();
		}
		
		System.exit(0);
	}
}
