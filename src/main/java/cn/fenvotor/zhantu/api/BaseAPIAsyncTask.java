/*
 * Runs one API call off the UI thread and turns its outcome into a single onResult callback.
 * doInBackground calls the subclass's invokeAPI with the stored request, and any exception there
 * becomes a null response. onPostExecute then sorts the response into connection failure, success
 * or server error, shows a toast where allowed, and passes the data on. The isSilent flag is read
 * by showProgress, onPostExecute and showMessage, so it has to be set before the task runs to take
 * effect.
 */
package cn.fenvotor.zhantu.api;

import android.app.Activity;
import android.widget.Toast;

import cn.fenvotor.network.BaseAsyncTask;
import cn.fenvotor.network.BaseResponse;
import cn.fenvotor.zhantu.models.BaseAPIResponse;

/**
 * API调用任务基类：后台执行invokeAPI，结果交给OnAPIResultListener。
 * Code 0：onResult(true, Data)；Code 100（未登录）：打开登录页；其他Code：提示Message，onResult(false, Data)；
 * 无返回（网络或解析失败）：提示连接失败，onResult(false, null)。
 * 静默任务（setIsSilent(true)）不显示进度框、提示，也不打开登录页。默认不显示进度框。
 */
public abstract class BaseAPIAsyncTask<TRequest, TResponse> extends BaseAsyncTask<Void, Void, BaseAPIResponse<TResponse>> {
    protected TRequest mRequest;
    protected OnAPIResultListener<TResponse> mListener;
    protected String mUrl;
    protected boolean isSilent = false;

    public BaseAPIAsyncTask(Activity activity, TRequest request, OnAPIResultListener<TResponse> listener) {
        super(activity);
        mRequest = request;
        mListener = listener;
        // Set after the base constructor has run, so API tasks start without a progress indicator
        // unless a caller turns it back on.
        isProgressNeeded = false;
    }

    public void setIsSilent(boolean isSilent) {
        this.isSilent = isSilent;
    }

    protected abstract BaseAPIResponse<TResponse> invokeAPI(TRequest request);

    @Override
    protected BaseAPIResponse<TResponse> doInBackground(Void... params) {
        try {
            return invokeAPI(mRequest);
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null sends any exception from invokeAPI to the connection-failed branch of
            // onPostExecute.
            return null;
        }
    }

    @Override
    protected void showProgress(boolean isShow) {
        super.showProgress(isShow && !isSilent);
    }

    @Override
    protected void onPostExecute(BaseAPIResponse<TResponse> response) {
        // A silent task skips the base post-execute handling and only hides the progress
        // indicator.
        if (isSilent)
            showProgress(false);
        else
            super.onPostExecute(response);

        if (response == null) {
            showMessage("连接服务器失败，请检查你的网络稍后再试！");
            if (mListener != null)
                mListener.onResult(false, null);
        } else if (response.Code == BaseResponse.SUCCESS) {
            if (mListener != null)
                mListener.onResult(true, response.Data);
        } else {
            // A not-authenticated response gets no toast, but the listener is still told false and
            // given the returned Data.
            if (response.Code != BaseResponse.NotAuthed)
                showMessage(response.Message);
            if (mListener != null)
                mListener.onResult(false, response.Data);
        }
    }

    private void showMessage(String message) {
        if (isSilent || message == null || message.isEmpty())
            return;
        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
    }
}
