/*
 * Lets an activity obtain a local image file path, either from the gallery or from the camera,
 * optionally through a two-item chooser dialog first. Each start method stores the listener and
 * launches an activity for result. The owning activity must forward its onActivityResult here. A
 * camera result is reported as the file path chosen before launch, and a gallery result is
 * resolved to a path through the media content provider.
 */
package cn.fenvotor.zhantu.common;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.fenvotor.zhantu.models.ui.CRMSelectItemModel;
import cn.fenvotor.zhantu.ui.CRMSelectDialogFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageSelectTool {

	public interface OnUploadCompleteListener {
		/***
		 * 图片选择完成事件
		 * 
		 * @param filePath
		 *            选择的图片文件路径
		 */
		public void onComplete(String filePath);
	}

	FragmentActivity mActivity;
	OnUploadCompleteListener mCompleteListener;
	/**
	 * Set by openCamera before the camera launches and read back in onActivityResult; it lives
	 * only in this instance.
	 */
	String cameraPath;
	
	/**
	 * 31 and 32 differ from the codes in AppConst.RequestCode, so one onActivityResult can route
	 * both kinds of result; these fields are non-final, and reassigning one after a launch would
	 * stop that result from matching.
	 */
	public static int RequestCode_Camera = 31;
	public static int RequestCode_Picker = 32;

	public ImageSelectTool(FragmentActivity act) {
		this.mActivity = act;
	}

	/***
	 * 选择图片对话框并打开
	 * @param listener 选择完成事件
	 */
	public void startSelect(OnUploadCompleteListener listener){
		mCompleteListener =  listener;
		
		openSelectDialog();
	}

	/**
	 * 调用相机拍照
	 * @param listener
	 */
	public void startCamera(OnUploadCompleteListener listener) {
		mCompleteListener = listener;

		openCamera();
	}
	
	/**
	 * 调用相册选择照片
	 * @param listener
	 */
	public void startPicker(OnUploadCompleteListener listener) {
		mCompleteListener = listener;

		openPicker();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 界面重建后的新实例没有拍照路径和监听，照片无从交付
		if(requestCode == RequestCode_Camera && resultCode == Activity.RESULT_OK && cameraPath != null) {
			File file = new File(cameraPath);	
	    	// The listener is called only when a file exists at the saved path, so an OK result
	    	// with no photo written reports nothing.
	    	if(file.exists()){
	    		mCompleteListener.onComplete(cameraPath);
	    	}
	    	
	    }else if(requestCode == RequestCode_Picker && resultCode == Activity.RESULT_OK) {
	      try {
				//处理图像展示和信息
				final String selectedImage = data.getDataString();
				if (selectedImage == null || selectedImage.isEmpty()) {
					Toast.makeText(mActivity, "选择照片出错 ", Toast.LENGTH_SHORT).show();
				} else {
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = mActivity.getContentResolver().query(Uri.parse(selectedImage),
							filePathColumn, null, null, null);
					// Any exception in this block, such as a null or empty cursor, ends in the
					// same toast as an empty result.
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					// The DATA column holds the image's file path on the device, and that path is
					// what the listener receives.
					String filePath = cursor.getString(columnIndex);
					cursor.close();
					
					if(mCompleteListener != null){
						mCompleteListener.onComplete(filePath);
					}
				}
			} catch (Exception e) {
				Toast.makeText(mActivity, "选择照片出错 ", Toast.LENGTH_SHORT).show();
			}
	    }
	}

	private void openSelectDialog(){
		List<CRMSelectItemModel> list = new ArrayList<CRMSelectItemModel>();
		CRMSelectItemModel item = new CRMSelectItemModel("手机相册","0",false); 
		list.add(item);
		item = new CRMSelectItemModel("手机拍照","1",false); 
		list.add(item);
		
		CRMSelectDialogFragment dialog = new CRMSelectDialogFragment(mActivity, "选择图片" , list, new CRMSelectDialogFragment.OnItemSelectListener() {
			@Override
			public void onSelect(CRMSelectItemModel data) {
				// Value "0" opens the gallery and "1" the camera; a null selection or any other
				// value does nothing.
				if(data != null && "0".equals(data.Value)){
					openPicker();
				}else if(data != null && "1".equals(data.Value)){
					openCamera();
				}
			}
		});
		
		dialog.show(mActivity.getSupportFragmentManager(), "photo");
	}
	
	private void openPicker(){
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");

		mActivity.startActivityForResult(photoPickerIntent, RequestCode_Picker);
	}
	
	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		Date date = new Date();   
		// SS prints milliseconds with at least two digits, so 7 ms gives 07 and 123 ms gives 123,
		// and file names can differ in length.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSS");
		
		//设置将要写入的照片名称
		String tempKey = format.format(date) + ".jpg";
		
		File file = new File(StorageUtils.getFolderPath(mActivity, AppConst.StorageKeys.STORAGE_IMAGE_CAMERA)+ File.separator + tempKey);
		
		Uri fileUri = Uri.fromFile(file);
		
		// Stored before launch because onActivityResult does not read the returned intent for a
		// camera result and opens this path instead.
		cameraPath = file.getAbsolutePath();
		
		intent.putExtra("orientation", 0);
	    // EXTRA_OUTPUT asks the camera app to write the full image to this file Uri.
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		// 启动相机程序
	    mActivity.startActivityForResult(intent, RequestCode_Camera);
	}
}
