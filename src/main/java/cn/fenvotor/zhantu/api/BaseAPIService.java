/*
 * Keeps the Activity a service was created with in mContext for its subclasses; each subclass
 * decides what release() does.
 */
package cn.fenvotor.zhantu.api;

import android.app.Activity;

/**
 * 服务基类：持有调用的Activity，release()中取消未完成的任务
 */
public abstract class BaseAPIService {
    protected Activity mContext;

    public BaseAPIService(Activity context) {
        mContext = context;
    }

    public abstract void release();
}
