/*
 * Shows a dialog with a name field and cancel and confirm buttons for converting a record into a
 * customer. Confirm accepts only a non-empty name, closes the dialog and passes the name to the
 * listener. An empty name shows an alert and the dialog stays open. onStart reuses the confirm
 * listener stored by initViews, so initViews must have run first.
 */
package cn.fenvotor.zhantu.ui.crm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.ui.BaseDialogFragment;

/**
 * Description: 转客户弹出提示对话框
 */
public class CRMCustomerConvertDialogFragment extends BaseDialogFragment {
	
	EditText mNameInput;
	/**
	 * May be null, in which case a valid confirm only closes the dialog.
	 */
	OnConvertListener mListener;
	DialogInterface.OnClickListener mConfirmListener;
	
	public CRMCustomerConvertDialogFragment(Activity activity,OnConvertListener listener){
		super(activity,R.layout.dialog_crm_convert_customer);
		this.mListener = listener;
	}
	
	@Override
	protected void initViews(View layout){
		mNameInput = (EditText)layout.findViewById(R.id.dialog_crm_convert_input);
		
		mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {}
		}).setPositiveButton("确定", mConfirmListener = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				String name = mNameInput.getText().toString();
				if(name == null || name.isEmpty()){ 
					alert("名称不能为空！");
					return ; 
				}
				// Only a non-empty name reaches here, and it is passed untrimmed: input " a "
				// arrives as " a ".
				dismiss();
				if(mListener != null){ mListener.onConvert(name); }				
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// An AlertDialog closes itself after its button's listener, so the shown button runs the
		// listener alone and an empty name keeps the dialog open.
		final AlertDialog dialog = (AlertDialog) getDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { mConfirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE); }
		});
	}
	
	/**
	 * Receives the name that was entered once the confirm check passes.
	 */
	public interface OnConvertListener{
		void onConvert(String name);
	}
}
