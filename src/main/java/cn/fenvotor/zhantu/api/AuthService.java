/*
 * Wraps five account calls: login, requesting and checking a phone code, registration and password
 * reset. Each builds a BaseAPIPostAsyncTask that posts a body to a fixed URL, with a response type
 * and the caller's listener. Each call keeps its newest task in its own field, so release() can
 * cancel what is still running. A second call of the same kind overwrites that field, so only the
 * latest task of each kind is cancelled there.
 */
package cn.fenvotor.zhantu.api;

import android.app.Activity;

import cn.fenvotor.network.LoginRequest;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.models.BaseAPIResponse;
import cn.fenvotor.zhantu.models.MobileUser;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/**
 * 登录、注册、验证码、重置密码服务（均为Json POST，保存服务端返回的会话Cookie）
 */
public class AuthService extends BaseAPIService {
    BaseAPIPostAsyncTask<LoginRequest, MobileUser> mLoginTask;
    BaseAPIPostAsyncTask<JSONObject, Void> mSecurityCodeTask;
    BaseAPIPostAsyncTask<JSONObject, Void> mVerifyTask;
    BaseAPIPostAsyncTask<JSONObject, MobileUser> mRegisterTask;
    BaseAPIPostAsyncTask<JSONObject, Void> mResetPWDTask;

    public AuthService(Activity context) {
        super(context);
    }

    @Override
    public void release() {
        // cancel on a task that has already finished has no effect, so the check only skips tasks
        // already cancelled. The same holds for the four tasks below.
        if (mLoginTask != null && !mLoginTask.isCancelled())
            mLoginTask.cancel(true);
        if (mSecurityCodeTask != null && !mSecurityCodeTask.isCancelled())
            mSecurityCodeTask.cancel(true);
        if (mVerifyTask != null && !mVerifyTask.isCancelled())
            mVerifyTask.cancel(true);
        if (mRegisterTask != null && !mRegisterTask.isCancelled())
            mRegisterTask.cancel(true);
        if (mResetPWDTask != null && !mResetPWDTask.isCancelled())
            mResetPWDTask.cancel(true);
    }

    /**
     * 用户登录
     *
     * @param request  用户名（注册后为手机号）和密码
     * @param callback 成功时返回用户信息
     */
    public void login(LoginRequest request, OnAPIResultListener<MobileUser> callback) {
        // The anonymous TypeToken subclass keeps the full generic type
        // BaseAPIResponse<MobileUser>, which a plain class literal cannot carry, so the reply is
        // parsed with MobileUser as its payload.
        mLoginTask = new BaseAPIPostAsyncTask<LoginRequest, MobileUser>(mContext, request,
                AppConst.RequestURLs.UserLogin, new TypeToken<BaseAPIResponse<MobileUser>>() {
        }.getType(), callback);
        // Progress is turned on before execute(). An AsyncTask can run only once, so every call
        // builds a new task.
        mLoginTask.setProgressNeeded(true);
        mLoginTask.execute();
    }

    /**
     * 获取手机验证码
     *
     * @param phone 手机号
     * @param type  0：注册，1：找回密码
     */
    public void getSecurityCode(String phone, int type, OnAPIResultListener<Void> callback) {
        JSONObject param = new JSONObject();
        // A JSONException here is only logged, and the request is still sent with whatever fields
        // were already put. The same pattern repeats in the methods below.
        try {
            param.put("PhoneNumber", phone);
            param.put("Type", type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mSecurityCodeTask = new BaseAPIPostAsyncTask<JSONObject, Void>(mContext, param,
                AppConst.RequestURLs.UserGetSecurityCode, new TypeToken<BaseAPIResponse<Void>>() {
        }.getType(), callback);
        mSecurityCodeTask.setProgressNeeded(true);
        mSecurityCodeTask.execute();
    }

    /**
     * 验证手机验证码
     *
     * @param phone 手机号
     * @param type  0：注册，1：找回密码
     * @param code  验证码
     */
    public void verifySecurityCode(String phone, int type, String code, OnAPIResultListener<Void> callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("PhoneNumber", phone);
            param.put("Type", type);
            param.put("SecurityCode", code);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mVerifyTask = new BaseAPIPostAsyncTask<JSONObject, Void>(mContext, param,
                AppConst.RequestURLs.UserVerifySecurityCode, new TypeToken<BaseAPIResponse<Void>>() {
        }.getType(), callback);
        mVerifyTask.setProgressNeeded(true);
        mVerifyTask.execute();
    }

    /**
     * 注册用户和公司，成功后即为登录状态
     *
     * @param callback 成功时返回用户信息
     */
    public void register(String phone, String securityCode, String companyName, String trueName, String password,
                         OnAPIResultListener<MobileUser> callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("PhoneNumber", phone);
            param.put("SecurityCode", securityCode);
            param.put("CompanyName", companyName);
            param.put("TrueName", trueName);
            // Registration sends the user's chosen password as given in the body; the server's
            // reply for this call is parsed as a MobileUser.
            param.put("Password", password);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mRegisterTask = new BaseAPIPostAsyncTask<JSONObject, MobileUser>(mContext, param,
                AppConst.RequestURLs.UserRegister, new TypeToken<BaseAPIResponse<MobileUser>>() {
        }.getType(), callback);
        mRegisterTask.setProgressNeeded(true);
        mRegisterTask.execute();
    }

    /**
     * 重置密码
     *
     * @param phone        手机号
     * @param newPassword  新密码
     * @param securityCode 验证码
     */
    public void resetPWD(String phone, String newPassword, String securityCode, OnAPIResultListener<Void> callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("PhoneNumber", phone);
            // The new password goes under the same "Password" key that register uses, next to the
            // phone number and code.
            param.put("Password", newPassword);
            param.put("SecurityCode", securityCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mResetPWDTask = new BaseAPIPostAsyncTask<JSONObject, Void>(mContext, param,
                AppConst.RequestURLs.UserResetPWD, new TypeToken<BaseAPIResponse<Void>>() {
        }.getType(), callback);
        mResetPWDTask.setProgressNeeded(true);
        mResetPWDTask.execute();
    }
}
