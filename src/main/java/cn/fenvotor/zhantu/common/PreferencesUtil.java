/*
 * Reads and writes the signed-in user's profile fields and app-wide flags through two
 * SharedPreferences files: one named by AppConst.PREFS_NAME for user data, and a private
 * "general_settings" file for the settings dictionary JSON and the welcome flag. Each accessor
 * first calls initUser or initGen. These open the file on first use and cache it in a field, so
 * one instance reuses the same handle afterwards. Getters fall back to "" or 0 when a key has
 * never been written. Setters write with commit, so the value is on disk before they return.
 */
package cn.fenvotor.zhantu.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
	/**
	 * Opened lazily by initGen; holds the settings dictionary JSON and the welcome flag.
	 */
	private SharedPreferences mGeneralPreferences;
	/**
	 * Opened lazily by initUser; holds profile, login and department values.
	 */
	private SharedPreferences mUserPreferences;
	
	private static String KEY_SETTINGS_DICTIONARY = "setting_dictionary";
	private static String KEY_USER_DEPARTMENT_ID = "user_department_id";
	private static String KEY_USER_DEPARTMENT_NAME = "user_department_name";
	private static String KEY_IS_WELCOME_LOADED = "welcome_loaded";
	
	/**
	 * Returns true only when the general file is open, either from an earlier call or from this
	 * one; a null context or an exception while opening yields false, and callers then skip the
	 * read or write and return their default.
	 */
	private boolean initGen(Context context){
		boolean result = false;
		try {
			if (context == null)
				return false;
			if (mGeneralPreferences == null) {
				mGeneralPreferences = context.getSharedPreferences(
						"general_settings", context.MODE_PRIVATE);
				if (mGeneralPreferences != null)
					result = true;
			} else {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Unlike initGen, this returns nothing and has no try block; a null context leaves the cached
	 * field as it was, which is why several getters test context themselves before calling it.
	 */
	private void initUser(Context context){
		if (context == null)
			return;
		if (mUserPreferences == null) {
			mUserPreferences = context.getSharedPreferences(AppConst.PREFS_NAME,
					context.MODE_PRIVATE);
		}
	}
	
	/**
	 * 获取当前用户ID
	 * @param context
	 * @return 若没有保存则返回“”
	 */
	public String getUserId(Context context){
		if (context == null)
			return "";
		initUser(context);
		return mUserPreferences.getString(AppConst.USERID_KEY, "");
	}
	
	/**
	 * 保存密码
	 * @param context
	 * @param password 密码
	 * */
	public void setPassword(Context context, String password) {
		initUser(context);
		SharedPreferences.Editor editor = mUserPreferences.edit();
		editor.putString(AppConst.PASSWORD_KEY, password);
		editor.commit();
	}
	
	/**
	 * 获取用户的头像编码
	 * @param context
	 * @return 用户的头像编码，如果没有是“”
	 */
	public String getUserAvatarId(Context context){
		initUser(context);
		return mUserPreferences.getString(AppConst.AVATARID_KEY, "");
	}
	
	/**
	 * 获取用户的头像完整url
	 * @param context
	 * @return 用户的头像url，如果没有是“”
	 */
	public String getUserAvatarUrl(Context context){
		initUser(context);
		// The stored value is appended to AppConst.RequestURLs.ImageURL, so when nothing is stored
		// the result is that base URL alone, not "".
		return AppConst.RequestURLs.ImageURL + mUserPreferences.getString(AppConst.AVATARURL_KEY, "");
	}
	
	/**
	 * 获取用户的名称
	 * @param context
	 * @return 用户的真实名称，如果没有，是“”
	 */
	public String getUserName(Context context){
		initUser(context);
		return mUserPreferences.getString(AppConst.USERTRUENAME_KEY, "");
	}
	
	/**
	 * 获取用户的登录名
	 * @param context
	 * @return 用户的登录名称，如果没有，是“”
	 */
	public String getLoginName(Context context){
		initUser(context);
		return mUserPreferences.getString(AppConst.LOGINNAME_KEY, "");
	}
	
	/**
	 * 获取用户的登录密码
	 * @param context
	 * @return 用户的登录密码，如果没有，是“”
	 */
	public String getPassword(Context context){
		initUser(context);
		return mUserPreferences.getString(AppConst.PASSWORD_KEY, "");
	}
	
	/**
	 * 获取当前用户所属的公司的名称
	 * @param context
	 */
	public String getCompnayName(Context context){
		if (context == null)
			return "";
		initUser(context);
		return mUserPreferences.getString(AppConst.COMPNAYNAME_KEY, "");
	}
	
	/**
	 * 获取当前用户所属的部门的id
	 * @param context
	 */
	public int getDepartmentId(Context context){
		initUser(context);
		// Department values use this class's own keys rather than AppConst ones; 0 comes back when
		// no department has been saved.
		return mUserPreferences.getInt(KEY_USER_DEPARTMENT_ID, 0);
	}
	
	/**
	 * 获取当前用户所属的部门的名称
	 * @param context
	 */
	public String getDepartmentName(Context context){
		initUser(context);
		return mUserPreferences.getString(KEY_USER_DEPARTMENT_NAME, "");
	}
	
	/**
	 * 设置当前用户的部门信息
	 * @param context
	 * @param DepartmentId departmentId
	 * @param DepartmentName departmentName
	 */
	public void setDepartment(Context context, int DepartmentId, String DepartmentName){
		initUser(context);
		SharedPreferences.Editor editor = mUserPreferences.edit();
		// Both department fields go through one editor and one commit, so they are written
		// together.
		editor.putInt(KEY_USER_DEPARTMENT_ID, DepartmentId);
		editor.putString(KEY_USER_DEPARTMENT_NAME, DepartmentName);
		editor.commit();
	}
	
	/**
	 * 获取当前用户的手机
	 * @param context
	 * @return 用户的手机，如果没有，是“”
	 */
	public String getPhone(Context context){
		if (context == null)
			return "";
		initUser(context);
		return mUserPreferences.getString(AppConst.PHONE_KEY, "");
	}
	
	/**
	 * 获取当前用户的邮箱
	 * @param context
	 * @return 用户的邮箱，如果没有，是“”
	 */
	public String getEmail(Context context){
		if (context == null)
			return "";
		initUser(context);
		return mUserPreferences.getString(AppConst.EMAIL_KEY, "");
	}
	
	/**
	 * 获取当前用户所属的CompanyId
	 * @param context
	 * @return 用户所属的CompanyId
	 */
	public int getCurCompanyId(Context context){
		if (context == null)
			return 0;
		initUser(context);
		return mUserPreferences.getInt(AppConst.COMPNAYID_KEY, 0);
	}
	
	/**
	 * 获取当前用户所在的CompanyUserId
	 * @param context
	 * @return 用户的CompanyUserId
	 */
	public int getCurCompanyUserId(Context context){
		if (context == null)
			return 0;
		initUser(context);
		return mUserPreferences.getInt(AppConst.COMPANYUSERID_KEY, 0);
	}
	
	//加载设置字典通过Json字符串保存
	public String getSettingDictionary(Context context){
		// Returns "" both when nothing is stored and when the general file cannot be opened.
		if (initGen(context))
			return mGeneralPreferences.getString(KEY_SETTINGS_DICTIONARY, "");
		return "";
	}
	
	/**
	 * 设置设置字典
	 * @param context
	 * @param json 设置字典的Json字符串
	 */
	public void setSettingDictionary(Context context, String json){
		if (initGen(context)){
			SharedPreferences.Editor editor = mGeneralPreferences.edit();
			editor.putString(KEY_SETTINGS_DICTIONARY, json);
			editor.commit();
		}
	}
	
	public boolean getIsWelcomeLoaded(Context context) {
		if (initGen(context))
			return mGeneralPreferences.getBoolean(KEY_IS_WELCOME_LOADED, false);
		return false;
	}
	
	public void setWelcomeLoaded(Context context){
		if (initGen(context)){
			SharedPreferences.Editor editor = mGeneralPreferences.edit();
			editor.putBoolean(KEY_IS_WELCOME_LOADED, true);
			// The flag is only ever set to true here; nothing in this class clears it.
			editor.commit();
		}
	}
}
