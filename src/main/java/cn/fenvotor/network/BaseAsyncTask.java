/*
 * Base for AsyncTasks run from an Activity. onPreExecute shows a non-cancelable, indeterminate
 * progress dialog, and completion or cancellation dismisses it. After completion, a BaseResponse
 * result whose Code is NotAuthed starts LoginActivity from mActivity.
 */
package cn.fenvotor.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import cn.fenvotor.zhantu.ui.me.LoginActivity;

public abstract class BaseAsyncTask<Params, Progress, Result> extends  AsyncTask<Params, Progress, Result> {
	private ProgressDialog progressDialog;
	protected Activity mActivity;
	protected boolean isProgressNeeded = true;
	
	public BaseAsyncTask(Activity activity){
		mActivity = activity;
	}
	
	/**
	 * The dialog is created once and then reused. Dismissing happens only if a dialog was ever
	 * created. When isProgressNeeded is false, a show request falls into the dismiss branch, so no
	 * dialog appears.
	 */
	protected void showProgress(boolean isShow){
		if(isShow && isProgressNeeded){
			if(progressDialog==null) 
				progressDialog = ProgressDialog.show(mActivity, "", "处理中...", true, false);
			progressDialog.show();
		}
		else{
			if(progressDialog!=null)
				progressDialog.dismiss();
		}
	}
	
	public boolean CanContinue(){
		return isCancelled() || this.getStatus()==Status.FINISHED;
	}
	
	@Override
	protected void onCancelled(){
		super.onCancelled();
		showProgress(false);
	}
	
	@Override
	protected void onCancelled(Result result){
		super.onCancelled(result);
		showProgress(false);
	}
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		showProgress(true);
	}
	
	@Override
	protected void onProgressUpdate(Progress... values){
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Result result){
		super.onPostExecute(result);
		showProgress(false);
		// Result must be a BaseResponse or null, or this cast throws. A null result skips the
		// login redirect.
		BaseResponse resp = (BaseResponse) result;
		if(resp!=null && resp.Code==BaseResponse.NotAuthed){
			Intent i = new Intent(mActivity, LoginActivity.class);
			mActivity.startActivity(i);
		}
	}
	
	@Override
	protected Result doInBackground(Params... params){
		return null;
	}
	
	public void setProgressNeeded(boolean isProgressNeeded){
		this.isProgressNeeded = isProgressNeeded;
	}
}
