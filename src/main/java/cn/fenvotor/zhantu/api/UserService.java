/*
 * Sends two user-account requests: setting a new password and activating a company user. Each
 * stores its task in a field that release() can cancel.
 */
package cn.fenvotor.zhantu.api;

import android.app.Activity;

import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.models.BaseAPIResponse;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class UserService extends BaseAPIService {
    BaseAPIPostAsyncTask<JSONObject, Void> mSetPWDTask = null;
    BaseAPIPostAsyncTask<Void, Void> mSetActiveTask = null;

    public UserService(Activity context) {
        super(context);
    }

    @Override
    public void release() {
        // The references are not cleared, so a repeated release() skips tasks that are already
        // cancelled.
        if (mSetPWDTask != null && !mSetPWDTask.isCancelled()) {
            mSetPWDTask.cancel(true);
        }
        if (mSetActiveTask != null && !mSetActiveTask.isCancelled()) {
            mSetActiveTask.cancel(true);
        }
    }

    /**
     * 设置密码
     *
     * @param password
     * @param callback
     */
    public void setPassword(String password, OnAPIResultListener<Void> callback) {
        String url = AppConst.RequestURLs.UserSetPWD;
        JSONObject param = new JSONObject();
        try {
            param.put("NewPassword", password);
            // Both fields get the same string, so the caller supplies one password only.
            param.put("ConfirmPassword", password);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mSetPWDTask = new BaseAPIPostAsyncTask<JSONObject, Void>(mContext, param, url, new TypeToken<BaseAPIResponse<Void>>() {
        }.getType(), callback);
        mSetPWDTask.setProgressNeeded(true);
        mSetPWDTask.execute();
    }

    /**
     * 激活用户信息
     *
     * @param companyUid
     * @param callback
     */
    public void active(int companyUid, OnAPIResultListener<Void> callback) {
        String url = AppConst.RequestURLs.UserSetActive + "?companyUid=" + companyUid;
        // The body is null; the company-user id travels only in the query string. Unlike
        // setPassword, no progress flag is set.
        mSetActiveTask = new BaseAPIPostAsyncTask<Void, Void>(mContext, null, url, new TypeToken<BaseAPIResponse<Void>>() {
        }.getType(), callback);
        mSetActiveTask.execute();
    }
}
