/*
 * Uploads files or compressed images and downloads files, using three private task types. Each is
 * started by a public method and kept in a field that release cancels. Uploads send a local path
 * to the resize-upload URL and parse the JSON reply into a FileInfo list. Downloads save to a
 * key-named file inside a storage folder and return the saved path. Each task builds its own
 * BaseAPIResponse in invokeAPI instead of using the generic GET or POST tasks.
 */
package cn.fenvotor.zhantu.api;

import android.app.Activity;

import cn.fenvotor.utils.JsonSerializeHelper;
import cn.fenvotor.utils.HttpFileDownload;
import cn.fenvotor.utils.HttpRestfulClient;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.common.KeyGenerator;
import cn.fenvotor.zhantu.common.StorageUtils;
import cn.fenvotor.zhantu.models.BaseAPIResponse;
import cn.fenvotor.zhantu.models.FileInfo;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

public class FileManageService extends BaseAPIService {

    private UploadFileTask mUploadTask;
    private UploadImageTask mUploadImageTask;
    private DownloadFileTask mDownloadTask;

    public FileManageService(Activity activity) {
        super(activity);
    }

    @Override
    public void release() {
        if (mUploadTask != null && !mUploadTask.isCancelled())
            mUploadTask.cancel(true);
        if (mDownloadTask != null && !mDownloadTask.isCancelled())
            mDownloadTask.cancel(true);
        if (mUploadImageTask != null && !mUploadImageTask.isCancelled())
            mUploadImageTask.cancel(true);
    }

    /**
     * localFile is a path on the device. It becomes the task's request and is handed to invokeAPI.
     */
    public void UploadFile(String localFile, OnAPIResultListener<List<FileInfo>> callback) {

        mUploadTask = new UploadFileTask(mContext, localFile, callback);
        mUploadTask.execute();
    }

    public void UploadImage(String localFile, OnAPIResultListener<List<FileInfo>> callback) {

        mUploadImageTask = new UploadImageTask(mContext, localFile, callback);
        mUploadImageTask.execute();
    }

    public void DownloadFile(String fileUrl, String folder, OnAPIResultListener<String> callback) {

        mDownloadTask = new DownloadFileTask(mContext, fileUrl, folder, callback);
        mDownloadTask.execute();
    }

    private class UploadFileTask extends BaseAPIAsyncTask<String, List<FileInfo>> {
        /**
         * Both upload tasks target the same UploadResizeFile endpoint. They differ only in whether
         * the client compresses the image first.
         */
        private final String _uploadUrl = AppConst.RequestURLs.UploadResizeFile;

        public UploadFileTask(Activity activity, String request, OnAPIResultListener<List<FileInfo>> listener) {
            super(activity, request, listener);
        }

        @Override
        protected BaseAPIResponse<List<FileInfo>> invokeAPI(String request) {

            BaseAPIResponse<List<FileInfo>> response = new BaseAPIResponse<List<FileInfo>>();

            try {
                String jsonString = HttpRestfulClient.uploadFile(_uploadUrl, request, null);
                response.Code = BaseAPIResponse.SUCCESS;
                // The server reply is deserialized straight into a FileInfo list, not into an
                // envelope. The SUCCESS envelope is therefore built here around it.
                response.Data = (List<FileInfo>) JsonSerializeHelper.JsonDeserialize(jsonString, new TypeToken<List<FileInfo>>() {
                }.getType());
            } catch (Exception e) {
                // On any exception the method returns null rather than an error envelope, so the
                // Code and Message set just before are discarded.
                response.Code = BaseAPIResponse.NotAuthed;
                response.Message = e.getMessage();
                response = null;
            }
            return response;
        }
    }

    private class UploadImageTask extends BaseAPIAsyncTask<String, List<FileInfo>> {
        private final String _uploadUrl = AppConst.RequestURLs.UploadResizeFile;

        public UploadImageTask(Activity activity, String request, OnAPIResultListener<List<FileInfo>> listener) {
            super(activity, request, listener);
        }

        @Override
        protected BaseAPIResponse<List<FileInfo>> invokeAPI(String request) {

            BaseAPIResponse<List<FileInfo>> response = new BaseAPIResponse<List<FileInfo>>();

            try {
                // Compression is bounded by the screen width and height in the global configs and
                // by AppConst.MaxImageSizeKB, all read when the task runs.
                String jsonString = HttpRestfulClient.uploadCompressImage(
                        _uploadUrl, request,
                        AppConst.GlobalConfigs.ScreenWidth,
                        AppConst.GlobalConfigs.ScreenHeight, AppConst.MaxImageSizeKB, null);
                response.Code = BaseAPIResponse.SUCCESS;
                response.Data = (List<FileInfo>) JsonSerializeHelper.JsonDeserialize(jsonString, new TypeToken<List<FileInfo>>() {
                }.getType());
            } catch (Exception e) {
                // As in the file upload, any failure ends with a null return, and the code and
                // message assigned here do not reach the listener.
                response.Code = BaseAPIResponse.NotAuthed;
                response.Message = e.getMessage();
                response = null;
            }
            return response;
        }
    }

    private class DownloadFileTask extends BaseAPIAsyncTask<String, String> {
        /**
         * Folder name, resolved through StorageUtils only when the download runs.
         */
        String mFolder;

        public DownloadFileTask(Activity activity, String request, String folder, OnAPIResultListener<String> listener) {
            super(activity, request, listener);
            mFolder = folder;
        }

        @Override
        protected BaseAPIResponse<String> invokeAPI(String request) {

            // The saved file name is derived from the URL, so within one folder the same URL
            // always maps to the same path.
            String key = KeyGenerator.getKeyFromURL(request);
            HttpFileDownload download = new HttpFileDownload(request);
            BaseAPIResponse<String> response = new BaseAPIResponse<String>();
            // The outer service's context resolves the folder. Example: folder path /data/cache
            // and key abc give /data/cache/abc, joined with the platform's File.separator.
            String saveFilePath = StorageUtils.getFolderPath(FileManageService.this.mContext, mFolder) + File.separator + key;

            // Save's boolean alone decides the outcome. True returns the saved path as Data; false
            // returns ERROR with a fixed message and no path.
            if (download.Save(saveFilePath)) {
                response.Code = BaseAPIResponse.SUCCESS;
                response.Data = saveFilePath;
            } else {
                response.Code = BaseAPIResponse.ERROR;
                response.Message = "下载失败";
            }
            return response;
        }
    }
}
