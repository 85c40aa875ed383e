/*
 * Keeps an in-memory index of setting items grouped by GroupKeyCode, built from the settings
 * dictionary JSON that PreferencesUtil stores. Each getter calls insureInitialized, which on first
 * use reads that JSON, deserializes it into a list of SettingItemModel and passes it to init. A
 * volatile flag plus a lock keep concurrent first callers from building the index twice. init can
 * also be called directly with a fresh list, which replaces both maps.
 */
package cn.fenvotor.zhantu.common;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.fenvotor.utils.JsonSerializeHelper;
import cn.fenvotor.zhantu.models.SettingItemModel;

import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SettingsDictionary {
	public static final String GROUP_TRACESTATUS = "ENUM-TRACESTATUS";
	public static final String GROUP_FOLLOWSTATUS = "ENUM-FOLLOWSTATUS";
	public static final String GROUP_FOLLOWUPTYPE = "ENUM-FOLLOWUPTYPE";
	public static final String GROUP_STAFFSIZE = "ENUM-STAFFSIZE";
	public static final String GROUP_INDUSTRY = "ENUM-INDUSTRY";
	public static final String GROUP_CUSTOMERTYPE = "ENUM-CUSTOMERTYPE";
	public static final String GROUP_LEADSOURCE = "ENUM-LEADSOURCE";
	
	Lock lock = new ReentrantLock();
	/**
	 * Set only by init, in its finally block; when the stored JSON is missing or empty it stays
	 * false, so the next lookup tries to load again.
	 */
	volatile boolean isInitialized = false;
	
	Map<String, String> mGroupMap = null;
	/**
	 * Maps each group key to a map from SettingKey to item; groups keep first-seen order, but
	 * items within a group do not.
	 */
	Map<String, Map<Integer, SettingItemModel>> mChildrenMap = null;
	
	/**
	 * 根据List<SettingItemModel>生成字典项的内存表示
	 * @param itemList
	 */
	@SuppressLint("UseSparseArrays")
	public void init(List<SettingItemModel> itemList){
		// New maps are created on every call, so a repeated init discards the earlier contents
		// rather than merging into them.
		mChildrenMap = new LinkedHashMap<String, Map<Integer, SettingItemModel>>();
		mGroupMap = new LinkedHashMap<String, String>();
		try {
			if(itemList != null){
				for(SettingItemModel item : itemList){
					if(item == null)
						continue;
					String groupKey = item.GroupKeyCode;
					// Each item overwrites its group's name, so the last item of a group decides
					// it; a later item with the same SettingKey likewise replaces an earlier one.
					// E.g. items (A,1),(A,2),(B,1) give {A:{1,2}, B:{1}}.
					mGroupMap.put(groupKey, item.GroupName);
					Map<Integer, SettingItemModel> childMap;
					if(mChildrenMap.containsKey(groupKey)){
						childMap = mChildrenMap.get(groupKey);
					}else{
						childMap = new HashMap<Integer, SettingItemModel>();
						mChildrenMap.put(groupKey, childMap);
					}
					childMap.put(item.SettingKey, item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			isInitialized = true;
		}
	}
	
	/**
	 * 获取组名
	 * @param groupKey
	 */
	public String getGroupName(Context context, String groupKey){
		insureInitialized(context);
		// Returns "" before any data is loaded, but null for an unknown group key.
		return mGroupMap == null ? "" : mGroupMap.get(groupKey);
	}
	
	/**
	 * 获取组子字典
	 * @param context
	 * @param groupKey
	 */
	public Map<Integer, SettingItemModel> getChildMap(Context context, String groupKey){
		insureInitialized(context);
		return mChildrenMap == null ? null : mChildrenMap.get(groupKey);
	}
	
	/**
	 * 加载子项名称
	 * @param context
	 * @param groupKey
	 * @param childKey
	 */
	public String getChildName(Context context, String groupKey, int childKey){
		insureInitialized(context);
		if(mChildrenMap == null)
			return "";
		Map<Integer, SettingItemModel> childMap = mChildrenMap.get(groupKey);
		// Returns null for an unknown group or child key, and "" only when nothing has been
		// loaded.
		return childMap == null || childMap.get(childKey) == null ? null : childMap.get(childKey).ValueDescription;
	}
	
	/**
	 * 若变量尚未初始化则初始化
	 */
	public void insureInitialized(Context context){
		Log.e("SettingsDictionary", "isInitialized = " + isInitialized);
		if(!isInitialized){
			lock.lock();
			Log.e("SettingsDictionary", "enter lock");
			// Checked again under the lock because another thread may have finished loading while
			// this one waited.
			if(!isInitialized){
				PreferencesUtil pref = new PreferencesUtil();
				String json = pref.getSettingDictionary(context);
				Log.e("SettingsDictionary", "get the local json :" + json);
				if(json != null && !json.isEmpty()){
					List<SettingItemModel> list = (List<SettingItemModel>) JsonSerializeHelper.JsonDeserialize(json, new TypeToken<List<SettingItemModel>>() {}.getType());
					if(list != null){
						init(list);
					}
				}
			}
			lock.unlock();
		}
	}
}
