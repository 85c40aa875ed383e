/*
 * Wraps the CRM contact endpoints as asynchronous calls. Each public method builds a request URL
 * or body, starts one task that reports to the caller's listener, and keeps that task in a field
 * for release to cancel. Search and create read the current company user id from PreferencesUtil
 * before sending. Create and update also read the current company id. Calling the same method
 * again replaces its field, so release can reach only the newest task of each kind.
 */
package cn.fenvotor.zhantu.api;

import android.app.Activity;

import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.models.BaseAPIResponse;
import cn.fenvotor.zhantu.models.crm.CRMContact;
import cn.fenvotor.zhantu.models.crm.CRMContactSearchCondition;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CRMContactsService extends BaseAPIService {

    /**
     * Each field holds the latest task for one operation and is overwritten by every call of that
     * operation, so an earlier task still running is no longer reachable from here.
     */
    BaseAPIGetAsyncTask<List<CRMContact>> mSearchTask;
    BaseAPIGetAsyncTask<List<CRMContact>> mListTask;
    BaseAPIGetAsyncTask<CRMContact> mDetailTask;
    BaseAPIPostAsyncTask<CRMContact, Void> mCreateTask;
    BaseAPIPostAsyncTask<CRMContact, Void> mUpdateTask;
    BaseAPIDeleteAsyncTask mDeleteTask;

    /**
     * Source of the current company id and company user id that are written onto outgoing
     * requests.
     */
    PreferencesUtil mPreferencesUtil = new PreferencesUtil();

    public CRMContactsService(Activity context) {
        super(context);
    }

    @Override
    public void release() {
        // A task is cancelled, with interruption allowed, only if it exists and is not already
        // cancelled. The fields keep their references afterwards.
        if (mSearchTask != null && !mSearchTask.isCancelled())
            mSearchTask.cancel(true);
        if (mListTask != null && !mListTask.isCancelled())
            mListTask.cancel(true);
        if (mDetailTask != null && !mDetailTask.isCancelled())
            mDetailTask.cancel(true);
        if (mCreateTask != null && !mCreateTask.isCancelled())
            mCreateTask.cancel(true);
        if (mUpdateTask != null && !mUpdateTask.isCancelled())
            mUpdateTask.cancel(true);
        if (mDeleteTask != null && !mDeleteTask.isCancelled())
            mDeleteTask.cancel(true);
    }

    public void search(CRMContactSearchCondition condition, OnAPIResultListener<List<CRMContact>> callback) {
        // Overwrites any SearchUid the caller set on the condition object itself, so every search
        // runs as the current company user.
        condition.SearchUid = mPreferencesUtil.getCurCompanyUserId(mContext);
        //Create request url
        String url = AppConst.RequestURLs.CRMContactSearch + "?" + condition.toUrlQueryString();
        //Call task
        mSearchTask = new BaseAPIGetAsyncTask<List<CRMContact>>(
                mContext, url,
                new TypeToken<BaseAPIResponse<List<CRMContact>>>() {
                }.getType(), callback);
        // execute returns at once and the parsed result reaches callback later. The anonymous
        // TypeToken subclass keeps the full generic type List<CRMContact> inside the envelope,
        // which erasure would otherwise lose.
        mSearchTask.execute();
    }

    /**
     * customerId goes into the query unchecked, so zero or negative values are sent as they are.
     */
    public void list(int customerId, OnAPIResultListener<List<CRMContact>> callback) {
        //Create request url
        String url = AppConst.RequestURLs.CRMContactByCustomer + "?customerId=" + customerId;
        //Call task
        mListTask = new BaseAPIGetAsyncTask<List<CRMContact>>(
                mContext, url,
                new TypeToken<BaseAPIResponse<List<CRMContact>>>() {
                }.getType(), callback);
        mListTask.execute();
    }

    public void detail(int id, OnAPIResultListener<CRMContact> callback) {
        //Create request url
        String url = AppConst.RequestURLs.CRMContactDetail + "?id=" + id;
        //Call task
        mDetailTask = new BaseAPIGetAsyncTask<CRMContact>(
                mContext, url,
                new TypeToken<BaseAPIResponse<CRMContact>>() {
                }.getType(), callback);
        mDetailTask.execute();
    }

    public void create(CRMContact contact, OnAPIResultListener<Void> callback) {
        //Create request url
        contact.ECompanyId = mPreferencesUtil.getCurCompanyId(mContext);
        // Create mutates the caller's contact in place, stamping both the company and the creating
        // company user onto it before it is posted.
        contact.ECompanyUserId = mPreferencesUtil.getCurCompanyUserId(mContext);
        String url = AppConst.RequestURLs.CRMContactCreate;
        //Call task
        mCreateTask = new BaseAPIPostAsyncTask<CRMContact, Void>(
                mContext, contact, url,
                new TypeToken<BaseAPIResponse<Void>>() {
                }.getType(), callback);
        // The write calls (create, update and delete) ask their tasks to show progress; the read
        // calls do not.
        mCreateTask.setProgressNeeded(true);
        mCreateTask.execute();
    }

    public void update(CRMContact contact, OnAPIResultListener<Void> callback) {
        //Create request url
        contact.ECompanyId = mPreferencesUtil.getCurCompanyId(mContext);
        // Update stamps only ECompanyId, so ECompanyUserId is sent with whatever value the contact
        // already holds.
        String url = AppConst.RequestURLs.CRMContactUpdate;
        //Call task
        mUpdateTask = new BaseAPIPostAsyncTask<CRMContact, Void>(
                mContext, contact, url,
                new TypeToken<BaseAPIResponse<Void>>() {
                }.getType(), callback);
        mUpdateTask.setProgressNeeded(true);
        mUpdateTask.execute();
    }

    /**
     * The id travels in the query string, and the expected envelope carries no data, only a result
     * code.
     */
    public void delete(int id, OnAPIResultListener<Void> callback) {
        //Create request url
        String url = AppConst.RequestURLs.CRMContactDelete + "?id=" + id;
        //Call task
        mDeleteTask = new BaseAPIDeleteAsyncTask(
                mContext, url,
                new TypeToken<BaseAPIResponse<Void>>() {
                }.getType(), callback);
        mDeleteTask.setProgressNeeded(true);
        mDeleteTask.execute();
    }
}
