/*
 * Wraps the follow-up record endpoints: list the records of a sales lead, fetch one record, create
 * a record, delete a record and add a comment to a record. Each public method builds a URL from
 * AppConst, captures the full generic response type with a Gson TypeToken, stores a new task in
 * its field and executes it, and the callback gets the outcome. release() cancels any task still
 * held and clears every field, so it can be called again without effect.
 */
package cn.fenvotor.zhantu.api;

import android.app.Activity;

import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.models.BaseAPIResponse;
import cn.fenvotor.zhantu.models.crm.CommentForFollowup;
import cn.fenvotor.zhantu.models.crm.FollowupRecord;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class FollowupRecordService extends BaseAPIService {

    /**
     * Each field holds only the latest task started by its method. A new call replaces the
     * reference, so release() can cancel only that most recent task.
     */
    BaseAPIGetAsyncTask<List<FollowupRecord>> mListTask;                                      //列表查询任务
    BaseAPIGetAsyncTask<FollowupRecord> mDetailTask;                                         //详细查询
    BaseAPIPostAsyncTask<FollowupRecord, FollowupRecord> mCreateTask;         //创建
    BaseAPIPostAsyncTask<CommentForFollowup, Void> mCreateCommentTask;                   //创建评论
    BaseAPIPostAsyncTask<Integer, Void> mDeleteTask;                                        //删除

    public FollowupRecordService(Activity context) {
        super(context);
    }

    @Override
    public void release() {
        // A null field means the method was never called. An already cancelled task is skipped.
        // cancel(true) passes the interrupt flag to the task.
        if (mListTask != null && !mListTask.isCancelled()) {
            mListTask.cancel(true);
        }
        if (mDetailTask != null && !mDetailTask.isCancelled()) {
            mDetailTask.cancel(true);
        }
        if (mCreateTask != null && !mCreateTask.isCancelled()) {
            mCreateTask.cancel(true);
        }
        if (mCreateCommentTask != null && !mCreateCommentTask.isCancelled()) {
            mCreateCommentTask.cancel(true);
        }
        if (mDeleteTask != null && !mDeleteTask.isCancelled()) {
            mDeleteTask.cancel(true);
        }
        // Clearing the references makes a second release() find only nulls and do nothing. The
        // service stays usable, because every method creates a fresh task.
        mListTask = null;
        mDetailTask = null;
        mCreateTask = null;
        mCreateCommentTask = null;
        mDeleteTask = null;
    }

    /**
     * 查询列表
     *
     * @param salesleadsId
     * @param callback
     */
    public void list(int salesleadsId, OnAPIResultListener<List<FollowupRecord>> callback) {
        // The id is appended as plain decimal text. For example, salesleadsId 42 gives
        // FollowupList + "?SalesId=42".
        String url = AppConst.RequestURLs.FollowupList + "?SalesId=" + salesleadsId;
        // The anonymous TypeToken subclass keeps the generic type
        // BaseAPIResponse<List<FollowupRecord>> at runtime. Gson needs that type to build the
        // wrapped list instead of raw maps.
        mListTask = new BaseAPIGetAsyncTask<List<FollowupRecord>>(mContext, url, new TypeToken<BaseAPIResponse<List<FollowupRecord>>>() {
        }.getType(), callback);
        mListTask.execute();
    }

    /**
     * 获取记录详细信息
     *
     * @param id
     * @param callback
     */
    public void detail(int id, OnAPIResultListener<FollowupRecord> callback) {
        String url = AppConst.RequestURLs.FollowupDetail + "?id=" + id;
        mDetailTask = new BaseAPIGetAsyncTask<FollowupRecord>(mContext, url, new TypeToken<BaseAPIResponse<FollowupRecord>>() {
        }.getType(), callback);
        mDetailTask.execute();
    }

    /**
     * 创建新的跟进记录
     *
     * @param record
     * @param callback
     */
    public void create(FollowupRecord record, OnAPIResultListener<FollowupRecord> callback) {
        String url = AppConst.RequestURLs.FollowupCreate;
        mCreateTask = new BaseAPIPostAsyncTask<FollowupRecord, FollowupRecord>(mContext, record, url, new TypeToken<BaseAPIResponse<FollowupRecord>>() {
        }.getType(), callback);
        // Only create and delete turn on the progress flag. list, detail and createComment leave
        // it unset.
        mCreateTask.setProgressNeeded(true);
        mCreateTask.execute();
    }


    /**
     * 删除某件跟进记录
     *
     * @param id
     * @param callback
     */
    public void delte(int id, OnAPIResultListener<Void> callback) {
        String url = AppConst.RequestURLs.FollowupDelete + "?id=" + id;
        // The id is sent twice: once in the query string and once as the POST body, as a boxed
        // Integer.
        mDeleteTask = new BaseAPIPostAsyncTask<Integer, Void>(mContext, id, url, new TypeToken<BaseAPIResponse<Void>>() {
        }.getType(), callback);
        mDeleteTask.setProgressNeeded(true);
        mDeleteTask.execute();
    }

    /**
     * 创建跟进评论
     *
     * @param callback
     */
    public void createComment(CommentForFollowup comment, OnAPIResultListener<Void> callback) {
        String url = AppConst.RequestURLs.FollowupCommentCreate;
        // With Void as the response type, the response argument can only be null. The caller
        // learns just success or failure from the boolean.
        mCreateCommentTask = new BaseAPIPostAsyncTask<CommentForFollowup, Void>(mContext, comment, url, new TypeToken<BaseAPIResponse<Void>>() {
        }.getType(), callback);
        mCreateCommentTask.execute();
    }
}
