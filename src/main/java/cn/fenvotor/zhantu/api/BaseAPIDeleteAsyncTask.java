/*
 * Deletes through HttpRestfulClient.Delete on the stored url and parses the reply as the given
 * response type. There is no request body, so the base task is built with a null request and hands
 * Void data to the listener.
 */
package cn.fenvotor.zhantu.api;

import android.app.Activity;

import cn.fenvotor.utils.HttpRestfulClient;
import cn.fenvotor.zhantu.models.BaseAPIResponse;

import java.lang.reflect.Type;

/**
 * DELETE请求（带Cookie），编号在url的查询串中
 */
public class BaseAPIDeleteAsyncTask extends BaseAPIAsyncTask<Void, Void> {
    protected Type mResponseType;

    public BaseAPIDeleteAsyncTask(Activity activity, String url, Type responseType, OnAPIResultListener<Void> listener) {
        super(activity, null, listener);
        mUrl = url;
        mResponseType = responseType;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected BaseAPIResponse<Void> invokeAPI(Void request) {
        return (BaseAPIResponse<Void>) HttpRestfulClient.Delete(mUrl, mResponseType);
    }
}
