/*
 * Wraps the sales-lead endpoints: search, detail, create, update, delete, set status, convert to a
 * customer and transfer to another user. Search, create and update read the current company id and
 * company-user id from PreferencesUtil and write them into the caller's object before sending, so
 * values the caller set in those fields are overwritten. Ids for detail and delete go in the query
 * string. Status, conversion and transfer send small JSONObject bodies. Each call stores its task
 * in a field so that release() can cancel it.
 */
package cn.fenvotor.zhantu.api;

import android.app.Activity;

import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.models.BaseAPIResponse;
import cn.fenvotor.zhantu.models.crm.SalesLeads;
import cn.fenvotor.zhantu.models.crm.SalesLeadsSearchCondition;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

/**
 * 线索服务
 */
public class SalesLeadsService extends BaseAPIService {
    BaseAPIGetAsyncTask<List<SalesLeads>> mSearchTask;                                        //搜索线索
    BaseAPIGetAsyncTask<SalesLeads> mDetailTask;                                              //获取

    BaseAPIPostAsyncTask<SalesLeads, Void> mCreateTask;                          //创建线索
    BaseAPIDeleteAsyncTask mDeleteTask;                                       //删除某条线索
    BaseAPIPostAsyncTask<SalesLeads, Void> mUpdateTask;                          //更新线索
    BaseAPIPostAsyncTask<JSONObject, Void> mStatusTask;                     //设置状态
    BaseAPIPostAsyncTask<JSONObject, Void> mToCustomerTask;  //转换成客户
    BaseAPIPostAsyncTask<JSONObject, Void> mToOtherTask;   //转让给其他人

    /**
     * Source of the company id and company-user id stamped onto searches, creates and updates.
     */
    PreferencesUtil mPreferencesUtil = new PreferencesUtil();

    public SalesLeadsService(Activity activity) {
        super(activity);
    }

    /**
     * 更具条件搜索对应的线索信息
     *
     * @param callback
     */
    public void search(SalesLeadsSearchCondition condition, OnAPIResultListener<List<SalesLeads>> callback) {
        // This mutates the caller's condition: every search is scoped to the company user stored
        // in preferences, whatever SearchUid held before.
        condition.SearchUid = mPreferencesUtil.getCurCompanyUserId(mContext);
        // The search criteria reach the server only through this query string, built from the
        // condition after SearchUid is set.
        String url = AppConst.RequestURLs.SalesleadsSearch + "?" + condition.toUrlQueryString();

        mSearchTask = new BaseAPIGetAsyncTask<List<SalesLeads>>(mContext, url, new TypeToken<BaseAPIResponse<List<SalesLeads>>>() {
        }.getType(), callback);
        mSearchTask.execute();
    }

    /**
     * 获取线索详情
     *
     * @param id
     * @param callback
     */
    public void detail(int id, OnAPIResultListener<SalesLeads> callback) {
        String url = AppConst.RequestURLs.SalesleadsDetail + "?id=" + id;
        mDetailTask = new BaseAPIGetAsyncTask<SalesLeads>(mContext, url, new TypeToken<BaseAPIResponse<SalesLeads>>() {
        }.getType(), callback);
        mDetailTask.execute();
    }

    /**
     * 创建线索
     *
     * @param callback
     */
    public void create(SalesLeads salesleads, OnAPIResultListener<Void> callback) {
        // The passed SalesLeads is changed in place: both owner ids come from preferences, not
        // from the caller.
        salesleads.ECompanyId = mPreferencesUtil.getCurCompanyId(mContext);
        salesleads.ECompanyUserId=mPreferencesUtil.getCurCompanyUserId(mContext);
        String url = AppConst.RequestURLs.SalesleadsCreate;
        mCreateTask = new BaseAPIPostAsyncTask<SalesLeads, Void>(mContext, salesleads, url, new TypeToken<BaseAPIResponse<Void>>() {
        }.getType(), callback);
        mCreateTask.setProgressNeeded(true);
        mCreateTask.execute();
    }

    /**
     * 修改线索信息
     *
     * @param salesleads
     * @param callback
     */
    public void update(SalesLeads salesleads, OnAPIResultListener<Void> callback) {
        // Same stamping as create. An update also overwrites the owner ids the record was loaded
        // with.
        salesleads.ECompanyId = mPreferencesUtil.getCurCompanyId(mContext);
        salesleads.ECompanyUserId = mPreferencesUtil.getCurCompanyUserId(mContext);
        String url = AppConst.RequestURLs.SalesleadsUpdate;
        mUpdateTask = new BaseAPIPostAsyncTask<SalesLeads, Void>(mContext, salesleads, url, new TypeToken<BaseAPIResponse<Void>>() {
        }.getType(), callback);
        mUpdateTask.setProgressNeeded(true);
        mUpdateTask.execute();
    }

    /**
     * 删除某条线索信息
     *
     * @param id
     * @param callback
     */
    public void delete(int id, OnAPIResultListener<Void> callback) {
        String url = AppConst.RequestURLs.SalesleadsDelete + "?id=" + id;
        // Delete uses the dedicated delete task with no body; the id travels only in the query
        // string. Follow-up records, by contrast, are deleted with a POST.
        mDeleteTask = new BaseAPIDeleteAsyncTask(mContext, url, new TypeToken<BaseAPIResponse<Void>>() {
        }.getType(), callback);
        mDeleteTask.setProgressNeeded(true);
        mDeleteTask.execute();
    }

    /**
     * 修改线索的跟进状态
     *
     * @param id
     * @param status
     * @param callback
     */
    public void setStatus(int id, int status, OnAPIResultListener<Void> callback) {
        String url = AppConst.RequestURLs.SalesleadsSetStatus;
        // JSONObject.put declares JSONException. Task creation sits inside the same try, so if a
        // put fails, no task is created and the callback is never handed to one. The stack trace
        // is the only trace of the failure.
        try {
            JSONObject paramObj = new JSONObject();
            paramObj.put("SalesLeadsId", id);
            paramObj.put("Status", status);
            mStatusTask = new BaseAPIPostAsyncTask<JSONObject, Void>(mContext, paramObj, url, new TypeToken<BaseAPIResponse<Void>>() {
            }.getType(), callback);
            mStatusTask.setProgressNeeded(true);
            mStatusTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 将线索转化成客户的方法
     *
     * @param salesleadsId 销售机会记录的编号
     * @param customerName 客户名称
     * @param callback     回调方法
     */
    public void convertCustomer(int salesleadsId, String customerName, OnAPIResultListener<Void> callback) {
        String url = AppConst.RequestURLs.SalesleadsToCustomer;
        // Same guard as setStatus. A failed put means no request is sent and the callback is not
        // passed on.
        try{
        JSONObject paramObj = new JSONObject();
        paramObj.put("SalesLeadsId", salesleadsId);
        paramObj.put("CustomerName", customerName);
        mToCustomerTask = new BaseAPIPostAsyncTask<JSONObject, Void>(mContext, paramObj, url, new TypeToken<BaseAPIResponse<Void>>() {
        }.getType(), callback);
        mToCustomerTask.setProgressNeeded(true);
        mToCustomerTask.execute();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 转让给其他人的方法
     *
     * @param salesleadsId
     * @param responseUid
     * @param callback
     */
    public void transferToOther(int salesleadsId, int responseUid, OnAPIResultListener<Void> callback) {
        String url = AppConst.RequestURLs.CRMCustomerTransferToOther;
        // Only the put calls are guarded here. If one fails, the task still runs with whatever
        // keys were already added.
        JSONObject paraObj = new JSONObject();
        try {
            paraObj.put("CustomerId", salesleadsId);
            paraObj.put("ResponseUid", responseUid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mToOtherTask = new BaseAPIPostAsyncTask<JSONObject, Void>(mContext, paraObj, url, new TypeToken<BaseAPIResponse<Void>>() {
        }.getType(), callback);
        mToOtherTask.setProgressNeeded(true);
        mToOtherTask.execute();
    }

    @Override
    public void release() {
        // Cancels whichever of the eight tasks were started. The references are kept, so a second
        // release() skips them through isCancelled().
        if (mDetailTask != null && !mDetailTask.isCancelled()) {
            mDetailTask.cancel(true);
        }

        if (mSearchTask != null && !mSearchTask.isCancelled()) {
            mSearchTask.cancel(true);
        }

        if (mCreateTask != null && !mCreateTask.isCancelled()) {
            mCreateTask.cancel(true);
        }

        if (mDeleteTask != null && !mDeleteTask.isCancelled()) {
            mDeleteTask.cancel(true);
        }

        if (mUpdateTask != null && !mUpdateTask.isCancelled()) {
            mUpdateTask.cancel(true);
        }

        if (mStatusTask != null && !mStatusTask.isCancelled()) {
            mStatusTask.cancel(true);
        }

        if (mToCustomerTask != null && !mToCustomerTask.isCancelled()) {
            mToCustomerTask.cancel(true);
        }

        if (mToOtherTask != null && !mToOtherTask.isCancelled()) {
            mToOtherTask.cancel(true);
        }
    }
}
