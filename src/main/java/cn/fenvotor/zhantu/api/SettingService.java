/*
 * Keeps the settings dictionary in AppSession in step with the server, using a JSON copy in
 * preferences as a cache. init() loads a valid cached list into memory at once and then refreshes
 * only the cache from the server. With no usable cache, the server reply fills both the cache and
 * memory. GetInitSettingsTask runs the GET and deserializes the reply, and the listener in
 * initFromServer decides what to store.
 */
package cn.fenvotor.zhantu.api;

import android.app.Activity;

import cn.fenvotor.network.BaseResponse;
import cn.fenvotor.utils.JsonSerializeHelper;
import cn.fenvotor.utils.HttpRestfulClient;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.common.AppSession;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.models.BaseAPIResponse;
import cn.fenvotor.zhantu.models.SettingItemModel;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class SettingService extends BaseAPIService {
    GetInitSettingsTask mTask;
    PreferencesUtil mPreferencesUtil = new PreferencesUtil();

    public SettingService(Activity context) {
        super(context);
    }

    @Override
    public void release() {
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancel(true);
        }
    }

    /**
     * 获取初始化设置信息
     */
    public void init() {
        String localSetting = mPreferencesUtil.getSettingDictionary(mContext);
        // With a null or empty cache nothing can be shown yet, so the server reply must also fill
        // the in-memory dictionary.
        if (localSetting == null || localSetting.isEmpty()) {
            initFromServer(true);
        } else {
            List<SettingItemModel> list = (List<SettingItemModel>) JsonSerializeHelper.JsonDeserialize(localSetting, new TypeToken<List<SettingItemModel>>() {
            }.getType());
            // A cache that deserializes to null is treated the same as a missing one.
            if (list == null) {
                initFromServer(true);
            } else {
                // Cached values make the dictionary usable at once. The refresh below passes
                // false, so newer server values replace the cache but reach memory only on a later
                // init().
                AppSession.Instance().getSettingsDictionary().init(list);
                initFromServer(false);
            }
        }
    }

    //从服务器读取设置信息并保存到本地
    private void initFromServer(final boolean updateInMemory) {
        mTask = new GetInitSettingsTask(mContext, null, new OnAPIResultListener<List<SettingItemModel>>() {
            @Override
            public void onResult(boolean result, List<SettingItemModel> response) {
                // A failed, null or empty reply leaves both the stored JSON and the dictionary
                // untouched, so an empty list never replaces a good cache.
                if (result && response != null && response.size() > 0) {
                    String json = JsonSerializeHelper.JsonSerializer(response);
                    if (json != null && !json.isEmpty()) {
                        // Preferences are written before memory. When updateInMemory is true, both
                        // end up holding the same list.
                        mPreferencesUtil.setSettingDictionary(mContext, json);
                        if (updateInMemory) {
                            //更新内存中的值
                            AppSession.Instance().getSettingsDictionary().init(response);
                        }
                    }
                }
            }
        });
        // Runs silently, like the home statistics request.
        mTask.setIsSilent(true);
        mTask.execute();
    }

    /**
     * 异步线程获取初始化设置信息
     */
    class GetInitSettingsTask extends BaseAPIAsyncTask<Void, List<SettingItemModel>> {

        public GetInitSettingsTask(Activity activity, Void request, OnAPIResultListener<List<SettingItemModel>> listener) {
            super(activity, request, listener);
        }

        @Override
        protected BaseAPIResponse<List<SettingItemModel>> invokeAPI(Void request) {
            // The URL is fixed here rather than passed to the constructor, and the request
            // argument is not used.
            mUrl = AppConst.RequestURLs.GetInitSettings;
            BaseAPIResponse<List<SettingItemModel>> response = null;
            // Any exception from the GET or from parsing ends with a null response being returned.
            try {
                String jsonString = HttpRestfulClient.Get(mUrl);
                response = (BaseAPIResponse<List<SettingItemModel>>) JsonSerializeHelper.JsonDeserialize(jsonString, new TypeToken<BaseAPIResponse<List<SettingItemModel>>>() {
                }.getType());
            } catch (Exception e) {
                BaseResponse errorResponse = new BaseResponse();
                errorResponse.Code = BaseAPIResponse.NotAuthed;
                errorResponse.Message = e.getMessage();
                response = null;
            }
            return response;
        }
    }
}
