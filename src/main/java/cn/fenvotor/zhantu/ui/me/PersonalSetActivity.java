/*
 * Shows the signed-in user's profile from the "zhantu" shared preferences, lets the user edit
 * name, phone, email and memo through EditTextActivity, and lets them replace the avatar with a
 * camera or gallery image cropped in CropperActivity. One EditUserInfoRequest, req, is filled from
 * preferences in initViews and then changed by each edit result and by the avatar upload's file
 * id. Save posts req through EditTask. The avatar takes this path: dialog() opens the camera or
 * gallery, onActivityResult passes the picked bitmap to CropperActivity through AppConst, and
 * onResume reads the cropped bitmap back, writes it as a JPEG and uploads it with UploadTask. When
 * a save succeeds, the user returned by the server overwrites the preferences and the cropped
 * bitmap is also written as userhead.jpg.
 */
package cn.fenvotor.zhantu.ui.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvotor.network.BaseAsyncTask;
import cn.fenvotor.network.BaseUploadFileAsyncTask;
import cn.fenvotor.network.EditUserInfoRequest;
import cn.fenvotor.network.EditUserInfoResponse;
import cn.fenvotor.network.LoginResponse;
import cn.fenvotor.network.UploadFileModel;
import cn.fenvotor.network.UploadFileRespItem;
import cn.fenvotor.network.UploadFileResponse;
import cn.fenvotor.utils.HttpRestfulClient;
import cn.fenvotor.widget.dialog.PhotoDialog;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.models.MobileUser;
import cn.fenvotor.zhantu.ui.BaseActivity;
import cn.fenvotor.zhantu.ui.CropperActivity;
import cn.fenvotor.zhantu.ui.EditTextActivity;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

/**
 * Turns off lint's SdCardPath check for the whole class.
 */
@SuppressLint("SdCardPath")
public class PersonalSetActivity extends BaseActivity {
	
	
	/**
	 * Each row except head_ly opens EditTextActivity for one field; head_ly opens the photo source
	 * dialog.
	 */
	private RelativeLayout head_ly,p_ly,name_ly,email_ly,memo_ly;
	private TextView cancel_tv,save_tv;
	private ImageView image_iv;
	public SharedPreferences mSettings = null;
	ProgressDialog uploaddialog = null;
	/**
	 * Pending edit sent by Save: seeded from preferences in initViews, then changed by
	 * onActivityResult and UploadTask without touching preferences.
	 */
	private EditUserInfoRequest req;//修改个人资料
	EditTask task = null;
	private TextView name_tv,phone_tv,email_tv,compnay_tv,memo_tv;
	/**
	 * Both onResume and SaveBitmap overwrite these, so they hold whichever file was written last.
	 */
	private String name,fileName;
	
	private PhotoDialog dialog;
	
	@Override
	public void initViews() {
		setContentView(R.layout.activity_personal_edit);
		
		// Every getter below reads mSettings, so it must be assigned before any of them is called.
		mSettings = this.getSharedPreferences("zhantu", Context.MODE_PRIVATE);
		req=new EditUserInfoRequest();
		
		head_ly=(RelativeLayout)findViewById(R.id.head_ly);
		image_iv=(ImageView)findViewById(R.id.image_iv);
		head_ly.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog();
				
			}
		});
		
		cancel_tv=(TextView)findViewById(R.id.cancel_tv);
		cancel_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		name_tv=(TextView)findViewById(R.id.name_tv);
		name_ly=(RelativeLayout)findViewById(R.id.name_ly);
		name_ly.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent= new Intent();
				// The editor is given the stored value, not req's value, so reopening it after an
				// unsaved edit shows the saved text again.
				intent.putExtra("message", getUserName());
				intent.putExtra("title", "编辑姓名");
				// All four rows use request code 1000; onActivityResult tells the field apart by
				// the editor's resultCode, not by this extra.
				intent.putExtra("code", "mc_name");
				intent.setClass(PersonalSetActivity.this, EditTextActivity.class);
				startActivityForResult(intent, 1000);
			}
		});
		
		phone_tv=(TextView)findViewById(R.id.phone_tv);
		p_ly=(RelativeLayout)findViewById(R.id.p_ly);
		p_ly.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent= new Intent();
				intent.putExtra("message", getPhone());
				intent.putExtra("title", "编辑手机");
				intent.putExtra("code", "mc_phone");
				intent.setClass(PersonalSetActivity.this, EditTextActivity.class);
				startActivityForResult(intent, 1000);
			}
		});
		
		email_tv=(TextView)findViewById(R.id.email_tv);
		email_ly=(RelativeLayout)findViewById(R.id.email_ly);
		email_ly.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent= new Intent();
				intent.putExtra("message", getEmail());
				intent.putExtra("title", "编辑邮箱");
				intent.putExtra("code", "mc_email");
				intent.setClass(PersonalSetActivity.this, EditTextActivity.class);
				startActivityForResult(intent, 1000);
			}
		});
		
		memo_tv=(TextView)findViewById(R.id.memo_tv);
		memo_ly=(RelativeLayout)findViewById(R.id.memo_ly);
		memo_ly.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent= new Intent();
				intent.putExtra("message", getMemo());
				intent.putExtra("title", "编辑备注");
				intent.putExtra("code", "mc_des");
				intent.setClass(PersonalSetActivity.this, EditTextActivity.class);
				startActivityForResult(intent, 1000);
				
			}
		});
		
		compnay_tv=(TextView)findViewById(R.id.compnay_tv);
		
		save_tv=(TextView)findViewById(R.id.save_tv);
		save_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Posts req as it stands, including unsaved field edits and any AvatarId set by a
				// finished upload; a new task is built on each click.
				task = new EditTask(PersonalSetActivity.this);
				task.execute(req);
			}
		});
		
		
			// An empty stored value shows a placeholder label instead of blank text.
			if (getUserName().isEmpty()) {
				name_tv.setText("用户名（未设置）");
			} else {
				name_tv.setText(getUserName());
			}
			if (getCompnayName().isEmpty()) {
				compnay_tv.setText("公司名称（未设置）");
			} else {
				compnay_tv.setText(getCompnayName());
			}
			if (getPhone().isEmpty()) {
				phone_tv.setText("电话（未设置）");
			} else {
				phone_tv.setText(getPhone());
			}
			if (getEmail().isEmpty()) {
				email_tv.setText("邮箱（未设置）");
			} else {
				email_tv.setText(getEmail());
			}
			if (getMemo().isEmpty()) {
				memo_tv.setText("备注（未设置）");
			} else {
				memo_tv.setText(getMemo());
			}
			
			// Every stored field is copied into req so fields the user never edits go back to the
			// server unchanged; for example, editing only the email still sends the stored
			// TrueName, Phone and Memo.
			req.Id=getSavedUserId();
			req.TrueName=getUserName();
			req.CurrentCompnayId=getCompnayId();
			req.CompanyName=getCompnayName();
			req.Title=getUserTitle();
			req.AvatarId=getAvatarId();
			req.AvatarUrl=getAvatarUrl();
			req.Phone=getPhone();
			req.Email=getEmail();
			req.Memo=getMemo();
			
			// The avatar URL comes from PreferencesUtil rather than mSettings; R.drawable.hugh is
			// shown if loading fails, and with no URL image_iv keeps its layout default.
			PreferencesUtil util = new PreferencesUtil();
			String headImage_url = util.getUserAvatarUrl(this);
			if(headImage_url != null && !headImage_url.isEmpty()){
			Picasso.with(this).load(headImage_url).error(R.drawable.hugh).into(image_iv); }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// CropperActivity is started without a result request, so the cropped image returns
		// through the static AppConst flag and bitmap, checked on every resume.
		if (AppConst.isCropperBitmap) {

		     uploaddialog = ProgressDialog.show(PersonalSetActivity.this, null, "图片上传中...");
			FileOutputStream b = null;
			DateFormat df = new DateFormat();
			// The name follows the pattern yyyyMMdd_hhmmss plus ".jpg", so uploads at different
			// seconds get different files.
			name =df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))+".jpg";
			File path = new File(Environment.getExternalStorageDirectory() + "/sportImage/");
			path.mkdirs();
			fileName = Environment.getExternalStorageDirectory() + "/sportImage/" + name;
			Bitmap getBitmap=AppConst.returnCropperBitmap;

			// If the file cannot be opened, the exception is only printed and the upload below
			// still runs with this path.
			try {
				b = new FileOutputStream(fileName);
				getBitmap.compress(Bitmap.CompressFormat.JPEG, 2, b);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (b != null) {
						b.flush();
						b.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The model is given the bare file name and the full path.
			UploadFileModel param = new UploadFileModel(name,fileName);
			UploadTask uploadtask = new UploadTask(PersonalSetActivity.this);
			uploadtask.execute(param);
			
            image_iv.setImageBitmap(AppConst.returnCropperBitmap);
			
			// Clearing the flag keeps later resumes from uploading again; setBitmap is kept so
			// that a successful save also writes it as userhead.jpg.
			AppConst.isCropperBitmap=false;
			setBitmap = getBitmap;
			
		}
		
	
	}
	
	/**
	 * Shows PhotoDialog at the bottom of the screen; the camera choice uses request code 1 and the
	 * gallery choice uses request code 0, which onActivityResult branches on.
	 */
	private void dialog() {
		dialog=new PhotoDialog(PersonalSetActivity.this);
		dialog.setOnCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		dialog.setOnPhotoListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
	            // 下面这句指定调用相机拍照后的照片存储的路径  
	            Uri imageUri = Uri.fromFile(new File(Environment  
	                    .getExternalStorageDirectory(), "image.jpg"));  
	            // The camera writes the full image to image.jpg at the storage root, and the code
	            // 1 branch reads that file back instead of using the result intent.
	            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  
	            startActivityForResult(intent,1);  
	            
				dialog.dismiss();
			}
		});
		
		dialog.setOnLocalListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
				               intent.addCategory(Intent.CATEGORY_OPENABLE);  
				               // Only JPEG documents are offered by the picker.
				               intent.setType("image/jpeg");  
				               startActivityForResult(intent,0);  
				dialog.dismiss();

			}
		});
		
		Window dialogWindow = dialog.getWindow();  
		dialogWindow.setGravity(Gravity.BOTTOM);  
		dialogWindow.setBackgroundDrawableResource(R.drawable.dialog_bg);
		dialogWindow.setWindowAnimations(R.style.downshowstyle);
		dialog.show();
	}
	
	public String getSavedUserId(){
		return mSettings.getString(AppConst.USERID_KEY, "");
	}
	
	public String getUserName(){
		return mSettings.getString(AppConst.USERTRUENAME_KEY, "");
	}
	
	public int getCompnayId(){
		// The company id is an int that defaults to 0 when not stored.
		return mSettings.getInt(AppConst.COMPNAYID_KEY, 0);
	}
	
	public String getCompnayName(){
		return mSettings.getString(AppConst.COMPNAYNAME_KEY, "");
	}
	
	public String getUserTitle(){
		return mSettings.getString(AppConst.TITLE_KEY, "");
	}
	
    public String getAvatarId()
    {
        return mSettings.getString(AppConst.AVATARID_KEY, "");
    }
    
    public String getAvatarUrl()
    {
        return mSettings.getString(AppConst.AVATARURL_KEY, "");
    }
	
	public void goback(View v) {
		finish();
	}
	
	public String getPhone(){
		return mSettings.getString(AppConst.PHONE_KEY, "");
	}
	
	public String getEmail(){
		return mSettings.getString(AppConst.EMAIL_KEY, "");
	}
	
	public String getMemo(){
		return mSettings.getString(AppConst.MEMO_KEY, "");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the text editor change only req and the labels: 4001 sets the name, 4003
		// the phone, 5001 the email and 1004 the memo. Nothing reaches preferences until EditTask
		// succeeds.
		super.onActivityResult(requestCode, resultCode, data);
		//修改姓名的结果回调
		if (requestCode == 1000&&resultCode==4001) {
			String result_value = data.getStringExtra("result");
			req.TrueName=result_value;
			name_tv.setText(result_value);
		}
		//修改电话的结果回调
		if (requestCode == 1000&&resultCode==4003) {
			String result_value = data.getStringExtra("result");
			req.Phone=result_value;
			phone_tv.setText(result_value);
		}
		//修改邮箱的结果回调
		if (requestCode == 1000&&resultCode==5001) {
			String result_value = data.getStringExtra("result");
			req.Email=result_value;
			email_tv.setText(result_value);
		}
		//修改备注的结果回调
		if (requestCode == 1000&&resultCode==1004) {
			String result_value = data.getStringExtra("result");
			req.Memo=result_value;
			memo_tv.setText(result_value);
		}
		//拍照的结果回调
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// The photo is read from the EXTRA_OUTPUT file, so the branch stops unless external
			// storage is mounted.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
			{
					Log.i("TestFile","SD card is not avaiable/writeable right now.");  
			            return;  
			        } 
	            Bitmap bitmap;  
	            bitmap = BitmapFactory.decodeFile(Environment  
	                    .getExternalStorageDirectory() + "/image.jpg");  

	            // The bitmap is handed to CropperActivity through the static
	            // AppConst.cropperBitmap; the preview shows the uncropped image until onResume
	            // swaps in the cropped one.
	            AppConst.cropperBitmap = bitmap;  
	          	Intent intent= new Intent();
			    intent.putExtra("style","square");
			    intent.setClass(PersonalSetActivity.this, CropperActivity.class);
			    startActivity(intent);		
				image_iv.setImageBitmap(bitmap);
			}
		//相册的结果回调
		   if(requestCode == 0)  
		        {  
		            // This branch does not check resultCode; any exception while reading the Uri,
		            // including a missing data intent, is caught and printed, leaving the screen
		            // unchanged.
		            try  
		            {  
		                Uri originalUri = data.getData();  
		                Log.e("uri", originalUri.toString());
		                ContentResolver resolver = getContentResolver();  
		                try  
		                {  
		                    //使用ContentProvider通过URI获取原始图片  
		                    InputStream in = resolver.openInputStream(originalUri);
		                    Bitmap bit_map = BitmapFactory.decodeStream(in);  
		                    in.close();
		                    
		                    AppConst.cropperBitmap = bit_map;
		                    Intent intent= new Intent();
		     		        intent.putExtra("style","square");
		     		        intent.setClass(PersonalSetActivity.this, CropperActivity.class);
		     		        startActivity(intent);
		                    
		                    image_iv.setImageBitmap(bit_map);
		                } catch (FileNotFoundException e)  
		                {  
		                    Log.e("Exception", e.getMessage(),e);  
		                }  
		            } catch (Exception e)  
		            {   
		                e.printStackTrace();  
		            }  
		  
		        }
		
	}
	
	private Bitmap setBitmap;
	/**
	 * Writes the bitmap at JPEG quality 10 to the fixed sportImage/userhead.jpg, replacing any
	 * earlier file, and then recycles setBitmap. EditTask calls it only after a successful save
	 * and only when setBitmap is non-null, passing setBitmap itself.
	 */
	public void SaveBitmap(Bitmap bitmap) {
		FileOutputStream b = null;
		name="userhead.jpg";
		File path = new File(Environment.getExternalStorageDirectory() + "/sportImage/");
		path.mkdirs();
		fileName = Environment.getExternalStorageDirectory() + "/sportImage/" + name;
		try {
			b = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 10, b);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (b != null) {
					b.flush();
					b.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setBitmap.recycle();
	}
	
	/**
	 * Stores the server's copy of the user; company id and company name are not written here, so
	 * they keep their earlier stored values. commit writes the values synchronously.
	 */
	public void saveUser(MobileUser mu) {
		SharedPreferences.Editor ed = mSettings.edit();
		ed.putString(AppConst.USERID_KEY, mu.Id);
		ed.putString(AppConst.USERTRUENAME_KEY, mu.TrueName);
		ed.putString(AppConst.TITLE_KEY, mu.Title);
		ed.putString(AppConst.AVATARID_KEY, mu.AvatarId);
		ed.putString(AppConst.AVATARURL_KEY, mu.AvatarUrl);
		ed.putString(AppConst.EMAIL_KEY, mu.Email);
		ed.putString(AppConst.PHONE_KEY, mu.Phone);
		ed.putString(AppConst.MEMO_KEY, mu.Memo);
		ed.commit();
	}
	
	/**
	 * Posts req to AppConst.RequestURLs.UserEdit through HttpRestfulClient and handles the reply
	 * on completion.
	 */
	public class EditTask extends BaseAsyncTask<EditUserInfoRequest, Void,EditUserInfoResponse> 
	{
		public EditTask(Activity context)
		{ 
			super(context); 
		}
		@Override
		protected EditUserInfoResponse doInBackground(EditUserInfoRequest... params)
		{
			super.doInBackground(params);
			String url = AppConst.RequestURLs.UserEdit;
			EditUserInfoResponse result = null;
			// With no request passed, the result stays null, which onPostExecute reports as a
			// connection failure.
			if(params != null && params.length > 0)
			{
				EditUserInfoRequest req = params[0];
				result = (EditUserInfoResponse) HttpRestfulClient.Post(url,req, EditUserInfoResponse.class);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(EditUserInfoResponse result) {
			
			// Four outcomes: on success the prefs are saved, the head image is written and the
			// screen closes; NotAuthed opens LoginActivity; any other code shows the server's
			// message and keeps the screen; a null reply shows a network error.
			if (result != null) {
				if (result.Code == LoginResponse.SUCCESS) {
					MobileUser mu = result.Data;
					saveUser(mu);
					Toast.makeText(getBaseContext(), "修改成功！", Toast.LENGTH_LONG).show();
					if (setBitmap!=null) {
						SaveBitmap(setBitmap);
					}
					finish();
				} else if(result.Code == LoginResponse.NotAuthed) {
					Intent intent = new Intent(PersonalSetActivity.this,LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					String msg = result.Message;
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
				}
			} else {
				String msg ="连接服务器失败，请检查你的网络稍后再试！";
				Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Uploads the cropped avatar; on success only req.AvatarId changes, so the server profile
	 * keeps the old avatar until Save posts req.
	 */
	public class UploadTask extends BaseUploadFileAsyncTask
	{
		public UploadTask(Activity cxt) {
			super(cxt);
		}
		@Override
		protected void onPostExecute(UploadFileResponse result)
		{
			super.onPostExecute(result);
			// 上传失败时没有文件项
			if (result.isEmpty()) {
				uploaddialog.dismiss();
				Toast.makeText(getBaseContext(), result.Message, Toast.LENGTH_LONG).show();
				return;
			}
			// Only the first returned item's FileID is used.
			UploadFileRespItem item = result.get(0);
			String fileId = item.FileID;
			req.AvatarId=fileId;
			
			// 延迟一秒后关闭上传进度框
			new Thread(new Runnable() {   
		         public void run() {
		             try {
		                     Thread.sleep(1000);
		                     uploaddialog.dismiss();
		                     
		             } catch (InterruptedException e) {
		                     e.printStackTrace();
		             }
		
		         }}).start();
		}
	}
}
