/*
 * Posts the request to the url with HttpRestfulClient.Post and parses the reply as responseType.
 * The base task keeps the request in mRequest, and doInBackground passes it back to invokeAPI. It
 * is therefore read on the background thread when the task runs, not when the task is built.
 */
package cn.fenvotor.zhantu.api;

import android.app.Activity;

import cn.fenvotor.utils.HttpRestfulClient;
import cn.fenvotor.zhantu.models.BaseAPIResponse;

import java.lang.reflect.Type;

/**
 * POST请求（带Cookie）：请求对象以Json发送（JSONObject按原文，null不发送内容），返回Json按responseType解析
 */
public class BaseAPIPostAsyncTask<TRequest, TResponse> extends BaseAPIAsyncTask<TRequest, TResponse> {
    protected Type mResponseType;

    public BaseAPIPostAsyncTask(Activity activity, TRequest request, String url, Type responseType, OnAPIResultListener<TResponse> listener) {
        super(activity, request, listener);
        mUrl = url;
        mResponseType = responseType;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected BaseAPIResponse<TResponse> invokeAPI(TRequest request) {
        return (BaseAPIResponse<TResponse>) HttpRestfulClient.Post(mUrl, request, mResponseType);
    }
}
