/*
 * Wraps company-level endpoints as asynchronous tasks whose results go to the caller's listener:
 * companies for a user, a company's contacts, the user's departments, and friend invitations. Each
 * call stores its task in a field that release cancels if it is not already cancelled. No ids are
 * read from preferences here; callers pass every id in.
 */
package cn.fenvotor.zhantu.api;

import android.app.Activity;

import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.models.BaseAPIResponse;
import cn.fenvotor.zhantu.models.CompanyViewModel;
import cn.fenvotor.zhantu.models.Department;
import cn.fenvotor.zhantu.models.InviteFriendsRequest;
import cn.fenvotor.zhantu.models.MobileUser;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CompanyService extends BaseAPIService {

    /**
     * One field per operation; each call replaces the previous task, so release reaches only the
     * newest one.
     */
    BaseAPIGetAsyncTask<List<CompanyViewModel>> mCompaniesTask;
    BaseAPIGetAsyncTask<Department> mMyDepartmentsTask;
    BaseAPIPostAsyncTask<InviteFriendsRequest, Void> mInviteTask;
    BaseAPIGetAsyncTask<List<MobileUser>> mContactsTask;


    public CompanyService(Activity context) {
        super(context);
    }

    @Override
    public void release() {
        if (mContactsTask != null && !mContactsTask.isCancelled())
            mContactsTask.cancel(true);
        if (mInviteTask != null && !mInviteTask.isCancelled())
            mInviteTask.cancel(true);
        if (mMyDepartmentsTask != null && !mMyDepartmentsTask.isCancelled())
            mMyDepartmentsTask.cancel(true);
        if (mCompaniesTask != null && !mCompaniesTask.isCancelled())
            mCompaniesTask.cancel(true);
    }

    /**
     * userId is a String appended as given, with no encoding step in this method.
     */
    public void searchCompanies(String userId, OnAPIResultListener<List<CompanyViewModel>> callback) {
        //Create request url
        String url = AppConst.RequestURLs.CompanyGetByUid + "?userId=" + userId;
        //Call task
        mCompaniesTask = new BaseAPIGetAsyncTask<List<CompanyViewModel>>(
                mContext, url,
                new TypeToken<BaseAPIResponse<List<CompanyViewModel>>>() {
                }.getType(), callback);
        mCompaniesTask.execute();
    }

    /**
     * The page is fixed at index 1 with size 50, so every call asks for the same first page of
     * contacts.
     */
    public void getCompanyContacts(int companyId, OnAPIResultListener<List<MobileUser>> callback) {
        //Create request url
        String url = AppConst.RequestURLs.CompanyContactsList +
                "?companyId=" + companyId + "&pageIndex=1&pageSize=50";
        //Call task
        mContactsTask = new BaseAPIGetAsyncTask<List<MobileUser>>(
                mContext, url,
                new TypeToken<BaseAPIResponse<List<MobileUser>>>() {
                }.getType(), callback);
        mContactsTask.execute();
    }

    /**
     * The reply is parsed as a single Department, not a list. The id is sent under the lowercase
     * query name companyuid.
     */
    public void getMyDepartments(int companyUid, OnAPIResultListener<Department> callback) {
        //Create request url
        String url = AppConst.RequestURLs.CompanyMyDepartments + "?companyuid=" + companyUid;
        //Call task
        mMyDepartmentsTask = new BaseAPIGetAsyncTask<Department>(
                mContext, url,
                new TypeToken<BaseAPIResponse<Department>>() {
                }.getType(), callback);
        mMyDepartmentsTask.execute();
    }

    public void inviteFriends(InviteFriendsRequest request, OnAPIResultListener<Void> callback) {
        //Create request url
        String url = AppConst.RequestURLs.CompanyInviteFriends;
        //Call task
        mInviteTask = new BaseAPIPostAsyncTask<InviteFriendsRequest, Void>(
                mContext, request, url,
                new TypeToken<BaseAPIResponse<Void>>() {
                }.getType(), callback);
        // Only the invitation shows a progress indicator; the three read calls run without one.
        mInviteTask.setProgressNeeded(true);
        mInviteTask.execute();
    }

}
