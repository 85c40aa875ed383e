package cn.fenvotor.network;

import android.app.Activity;
import android.os.AsyncTask;

import cn.fenvotor.utils.HttpRestfulClient;
import cn.fenvotor.utils.JsonSerializeHelper;
import cn.fenvotor.zhantu.common.AppConst;

/**
 * Uploads each given file (multipart part "picture") to file/Upload/ and returns the server's
 * per-file results. Never returns null: a failed upload gives an empty list with Success false.
 * Not a BaseAsyncTask, whose onPostExecute expects a BaseResponse; the caller shows its own
 * progress.
 */
public class BaseUploadFileAsyncTask extends AsyncTask<UploadFileModel, Void, UploadFileResponse> {
	/**
	 * Kept for subclasses; doInBackground itself never touches it, so it does no UI work.
	 */
	protected Activity mActivity;

	public BaseUploadFileAsyncTask(Activity activity) {
		mActivity = activity;
	}

	@Override
	protected UploadFileResponse doInBackground(UploadFileModel... params) {
		UploadFileResponse result = new UploadFileResponse();
		if (params != null) {
			for (UploadFileModel model : params) {
				// One request per file, in the given order; a failed file does not stop the files
				// after it.
				String json = HttpRestfulClient.uploadFile(AppConst.RequestURLs.UploadFile, model.FullName, null);
				UploadFileResponse resp = (UploadFileResponse) JsonSerializeHelper.JsonDeserialize(json, UploadFileResponse.class);
				// No parsed reply marks the whole result failed and adds the file's Name to
				// Message, keeping earlier failures.
				if (resp == null) {
					result.Success = false;
					result.Message += "上传失败：" + model.Name + ";";
				} else {
					result.addAll(resp);
				}
			}
		}
		// Runs on every path, even for null or no params.
		result.Sum();
		return result;
	}
}
