/*
 * Fetches the url with HttpRestfulClient.Get and parses the reply as responseType. With no request
 * object, the base gets null. The cast to BaseAPIResponse<TResponse> is unchecked, so responseType
 * has to describe a BaseAPIResponse carrying TResponse.
 */
package cn.fenvotor.zhantu.api;

import android.app.Activity;

import cn.fenvotor.utils.HttpRestfulClient;
import cn.fenvotor.zhantu.models.BaseAPIResponse;

import java.lang.reflect.Type;

/**
 * GET请求（带Cookie），返回Json按responseType解析
 */
public class BaseAPIGetAsyncTask<TResponse> extends BaseAPIAsyncTask<Void, TResponse> {
    protected Type mResponseType;

    public BaseAPIGetAsyncTask(Activity activity, String url, Type responseType, OnAPIResultListener<TResponse> listener) {
        super(activity, null, listener);
        mUrl = url;
        mResponseType = responseType;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected BaseAPIResponse<TResponse> invokeAPI(Void request) {
        return (BaseAPIResponse<TResponse>) HttpRestfulClient.Get(mUrl, mResponseType);
    }
}
