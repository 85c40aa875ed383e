/*
 * Fetches the home statistics for one company as a single StatisticsMobileViewModel, using one
 * background GET task that release() can cancel.
 */
package cn.fenvotor.zhantu.api;

import android.app.Activity;

import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.models.BaseAPIResponse;
import cn.fenvotor.zhantu.models.StatisticsMobileViewModel;

import com.google.gson.reflect.TypeToken;

public class NotificationService extends BaseAPIService {
    BaseAPIGetAsyncTask<StatisticsMobileViewModel> mStatisticTask;

    public NotificationService(Activity context) {
        super(context);
    }

    @Override
    public void release() {
        // Unlike FollowupRecordService, the field is not cleared here. A repeated release() finds
        // the same task already cancelled and skips it.
        if (mStatisticTask != null && !mStatisticTask.isCancelled()) {
            mStatisticTask.cancel(true);
        }
    }

    /**
     * 获取系统消息
     *
     * @param companyId 公司标识
     * @param callback
     */
    public void getStatisticsNotifications(int companyId, OnAPIResultListener<StatisticsMobileViewModel> callback) {
        String url = AppConst.RequestURLs.HomeStatistics + "?companyId=" + companyId;
        mStatisticTask = new BaseAPIGetAsyncTask<StatisticsMobileViewModel>(mContext, url, new TypeToken<BaseAPIResponse<StatisticsMobileViewModel>>() {
        }.getType(), callback);
        // The request is marked silent, as the settings fetch in SettingService is.
        mStatisticTask.setIsSilent(true);
        mStatisticTask.execute();
    }
}
