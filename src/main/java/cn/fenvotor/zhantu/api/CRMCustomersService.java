/*
 * Wraps the CRM customer endpoints as asynchronous tasks that report through the caller's
 * listener. Every request method builds a URL or body and starts a task stored in a per-operation
 * field. listAround makes no request: it returns a locally built two-customer list after a
 * one-second pause. Create and update stamp the current company id and company user id from
 * PreferencesUtil onto the customer, and search and around send the current company user id.
 * release cancels the newest task of each kind and then clears most of the fields.
 */
package cn.fenvotor.zhantu.api;

import android.app.Activity;

import cn.fenvotor.utils.ListData;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.models.BaseAPIResponse;
import cn.fenvotor.zhantu.models.crm.CRMCustomer;
import cn.fenvotor.zhantu.models.crm.CRMCustomerSearchCondition;
import cn.fenvotor.zhantu.models.crm.SalesLeadsAddress;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CRMCustomersService extends BaseAPIService {

    BaseAPIGetAsyncTask<List<CRMCustomer>> mSearchTask;
    BaseAPIGetAsyncTask<CRMCustomer> mDetailTask;
    BaseAPIPostAsyncTask<CRMCustomer, Void> mCreateTask;
    BaseAPIPostAsyncTask<CRMCustomer, Void> mUpdateTask;
    BaseAPIDeleteAsyncTask mDeleteTask;
    BaseAPIPostAsyncTask<JSONObject, Void> mStatusTask;
    /**
     * The nearby query is parsed into a ListData wrapper rather than a plain list, unlike search.
     */
    BaseAPIGetAsyncTask<ListData<CRMCustomer>> mAroundTask;

    PreferencesUtil mPreferencesUtil = new PreferencesUtil();

    public CRMCustomersService(Activity context) {
        super(context);
    }

    @Override
    public void release() {
        // The local list task is cancelled together with the request tasks, using the same null
        // and already-cancelled checks.
        if (mTestTask != null && !mTestTask.isCancelled())
            mTestTask.cancel(true);
        if (mSearchTask != null && !mSearchTask.isCancelled())
            mSearchTask.cancel(true);
        if (mDetailTask != null && !mDetailTask.isCancelled())
            mDetailTask.cancel(true);
        if (mCreateTask != null && !mCreateTask.isCancelled())
            mCreateTask.cancel(true);
        if (mUpdateTask != null && !mUpdateTask.isCancelled())
            mUpdateTask.cancel(true);
        if (mDeleteTask != null && !mDeleteTask.isCancelled())
            mDeleteTask.cancel(true);
        if (mStatusTask != null && !mStatusTask.isCancelled())
            mStatusTask.cancel(true);
        if (mAroundTask != null && !mAroundTask.isCancelled())
            mAroundTask.cancel(true);

        // After cancelling, the references are cleared, so a second release finds nothing to
        // cancel for these fields.
        mSearchTask = null;
        mDetailTask = null;
        mCreateTask = null;
        mUpdateTask = null;
        mDeleteTask = null;
        mStatusTask = null;
        mAroundTask = null;
    }

    /**
     * Task behind listAround. It is declared after release, but release already refers to it.
     */
    TestCustomersListTask mTestTask;

    /**
     * No URL is built: the task produces its list itself, and the result reaches callback in the
     * same way as a server reply.
     */
    public void listAround(OnAPIResultListener<List<CRMCustomer>> callback) {
        mTestTask = new TestCustomersListTask(mContext, callback);
        mTestTask.execute();
    }

    /**
     * Example: with company user id 7, lat 31.0, lng 121.4 and distance 2.0, the query becomes
     * "?uid=7&latitude=31.0&longtitude=121.4&distance=2.0". The doubles are written with Java's
     * default string form.
     */
    public void around(double lat, double lng, double distance, OnAPIResultListener<ListData<CRMCustomer>> callback) {
        int cUid = mPreferencesUtil.getCurCompanyUserId(mContext);
        //Create request url
        String url = AppConst.RequestURLs.CRMCustomerAround +
                "?uid=" + cUid +
                "&latitude=" + lat +
                "&longtitude=" + lng +
                "&distance=" + distance;
        //Call task
        mAroundTask = new BaseAPIGetAsyncTask<ListData<CRMCustomer>>(
                mContext, url,
                new TypeToken<BaseAPIResponse<ListData<CRMCustomer>>>() {
                }.getType(), callback);
        mAroundTask.execute();
    }

    public void search(CRMCustomerSearchCondition condition, OnAPIResultListener<List<CRMCustomer>> callback) {
        // Mutates the caller's condition, forcing SearchUid to the current company user before the
        // query string is built from it.
        condition.SearchUid = mPreferencesUtil.getCurCompanyUserId(mContext);
        //Create request url
        String url = AppConst.RequestURLs.CRMCustomerSearch + "?" + condition.toUrlQueryString();
        //Call task
        mSearchTask = new BaseAPIGetAsyncTask<List<CRMCustomer>>(
                mContext, url,
                new TypeToken<BaseAPIResponse<List<CRMCustomer>>>() {
                }.getType(), callback);
        mSearchTask.execute();
    }

    public void detail(int id, OnAPIResultListener<CRMCustomer> callback) {
        //Create request url
        String url = AppConst.RequestURLs.CRMCustomerDetail + "?id=" + id;
        //Call task
        mDetailTask = new BaseAPIGetAsyncTask<CRMCustomer>(
                mContext, url,
                new TypeToken<BaseAPIResponse<CRMCustomer>>() {
                }.getType(), callback);
        mDetailTask.execute();
    }

    public void create(CRMCustomer customer, OnAPIResultListener<Void> callback) {
        //Create request url
        customer.ECompanyId = mPreferencesUtil.getCurCompanyId(mContext);
        // Both ids are written onto the caller's customer object before it is serialized as the
        // POST body.
        customer.ECompanyUserId = mPreferencesUtil.getCurCompanyUserId(mContext);
        String url = AppConst.RequestURLs.CRMCustomerCreate;
        //Call task
        mCreateTask = new BaseAPIPostAsyncTask<CRMCustomer, Void>(
                mContext, customer, url,
                new TypeToken<BaseAPIResponse<Void>>() {
                }.getType(), callback);
        mCreateTask.setProgressNeeded(true);
        mCreateTask.execute();
    }

    public void update(CRMCustomer customer, OnAPIResultListener<Void> callback) {
        //Create request url
        customer.ECompanyId = mPreferencesUtil.getCurCompanyId(mContext);
        // Update stamps both ids, the same as create, replacing whatever the customer object
        // carried.
        customer.ECompanyUserId = mPreferencesUtil.getCurCompanyUserId(mContext);
        String url = AppConst.RequestURLs.CRMCustomerUpdate;
        //Call task
        mUpdateTask = new BaseAPIPostAsyncTask<CRMCustomer, Void>(
                mContext, customer, url,
                new TypeToken<BaseAPIResponse<Void>>() {
                }.getType(), callback);
        mUpdateTask.setProgressNeeded(true);
        mUpdateTask.execute();
    }

    public void delete(int id, OnAPIResultListener<Void> callback) {
        //Create request url
        String url = AppConst.RequestURLs.CRMCustomerDelete + "?id=" + id;
        //Call task
        mDeleteTask = new BaseAPIDeleteAsyncTask(
                mContext, url,
                new TypeToken<BaseAPIResponse<Void>>() {
                }.getType(), callback);
        mDeleteTask.setProgressNeeded(true);
        mDeleteTask.execute();
    }

    /**
     * A status change posts a small JSON object holding only CustomerId and Status, not a full
     * customer.
     */
    public void setStatus(int id, int status, OnAPIResultListener<Void> callback) {
        //Create request url
        String url = AppConst.RequestURLs.CRMCustomerStatus;
        //Create call parameter
        JSONObject jsonP = new JSONObject();
        // JSONObject.put declares JSONException, which is why this block is wrapped. On any
        // exception the stack trace is printed, no task is started, and this method does not
        // notify callback.
        try {
            jsonP.put("CustomerId", id);
            jsonP.put("Status", status);
            //Call task
            mStatusTask = new BaseAPIPostAsyncTask<JSONObject, Void>(
                    mContext, jsonP, url,
                    new TypeToken<BaseAPIResponse<Void>>() {
                    }.getType(), callback);
            mStatusTask.setProgressNeeded(true);
            mStatusTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a successful response holding two hard-coded customers. It passes a null request to
     * the base task because invokeAPI needs no input.
     */
    class TestCustomersListTask extends BaseAPIAsyncTask<Void, List<CRMCustomer>> {
        public TestCustomersListTask(Activity activity, OnAPIResultListener<List<CRMCustomer>> listener) {
            super(activity, null, listener);
        }

        @Override
        protected BaseAPIResponse<List<CRMCustomer>> invokeAPI(Void request) {
            // Code is set to SUCCESS directly, so the listener receives this list as a successful
            // result.
            BaseAPIResponse<List<CRMCustomer>> response = new BaseAPIResponse<List<CRMCustomer>>();
            response.Code = BaseAPIResponse.SUCCESS;
            response.Data = new ArrayList<CRMCustomer>();

            CRMCustomer sales = new CRMCustomer();
            sales.Name = "王经理";
            sales.CompnayName = "示例科技有限公司";
            sales.CreateTime = new Date(System.currentTimeMillis());
            sales.TStatus = 0;
            sales.SaleAddress = new SalesLeadsAddress(1, "上海市", "上海市",
                    "北桥地铁站",
                    Double.valueOf(121.405576),
                    Double.valueOf(31.043564));

            response.Data.add(sales);

            CRMCustomer sales1 = new CRMCustomer();
            sales1.Name = "刘二哥";
            sales1.CompnayName = "刘二哥农贸市场";
            sales1.CreateTime = new Date(System.currentTimeMillis());
            // The two entries carry different TStatus values (0 and 2), so the list contains
            // customers in more than one status.
            sales1.TStatus = 2;
            sales1.SaleAddress = new SalesLeadsAddress(1, "上海市", "上海市",
                    "永德路步行街",
                    Double.valueOf(121.473614),
                    Double.valueOf(31.048359));

            response.Data.add(sales1);

            try {
                // The pause runs inside invokeAPI. An interrupt, such as one that cancel(true)
                // from release may cause, is caught and printed, and the response is still
                // returned.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return response;
        }
    }
}
