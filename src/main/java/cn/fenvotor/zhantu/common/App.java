/*
 * Android application class. When Android creates it, it publishes itself as the static instance,
 * builds the shared cookie store, passes itself to the HTTP client, and starts the map and speech
 * libraries. On terminate it asks the session to close its activities.
 */
package cn.fenvotor.zhantu.common;

import android.app.Application;

import cn.fenvotor.utils.HttpRestfulClient;
import cn.fenvotor.utils.PersistentCookieStore;
import cn.fenvotor.zhantu.R;

import com.baidu.mapapi.SDKInitializer;
import com.iflytek.cloud.SpeechUtility;

/**
 * APP入口
 * 
 */
public class App extends Application {

	// 当前application实例
	private static App _instance = null;
	private PersistentCookieStore _persistentCookieStore;

	public static App getInstance() {
		if (_instance == null)
			_instance = new App();

		return _instance;
	}

	public PersistentCookieStore getPersistentCookieStore() {
		return _persistentCookieStore;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigning the instance here lets getInstance return the object Android created; a call
		// before onCreate constructs a bare App whose cookie store is null.
		_instance = this;
		// 获取Cookie存储实例
		_persistentCookieStore = new PersistentCookieStore(this);
		// 传递当前APP至HttpRestfulClient
		HttpRestfulClient.app = this;
		//百度地图
		SDKInitializer.initialize(this);
		// 初始化讯飞语音
		SpeechUtility.createUtility(this, "appid=" + getString(R.string.voicecloud_app_id));
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		
		AppSession.Instance().exitApp();
	}
}
