/*
 * Settings screen of the "me" section. initViews inflates the layout, opens the "zhantu"
 * preferences and binds views. Selecting a company opens SelectCompanyActivity only when a
 * non-zero company id is stored; otherwise a toast explains there is none. Logout opens the login
 * screen tagged as coming from settings, clears persistent cookies when the HTTP client's app
 * exists, blanks the saved password and closes this screen.
 */
package cn.fenvotor.zhantu.ui.me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.fenvotor.utils.HttpRestfulClient;
import cn.fenvotor.widget.EditItemLayout;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.ui.BaseActivity;

public class SettingActivity extends BaseActivity {

	@Bind(R.id.setting_version)
	EditItemLayout mVersionItem;

	@Bind(R.id.setting_phone)
	EditItemLayout mPhoneItem;

	@Bind(R.id.setting_qq)
	EditItemLayout mQQItem;

	public SharedPreferences mSettings = null;

	@Override
	public void initViews() {
		setContentView(R.layout.activity_mine_setting);
		// mSettings must be set here, since selectCompany and saveUser dereference it without a
		// null check.
		mSettings = getSharedPreferences("zhantu",
				MODE_PRIVATE);
		// Binding must follow setContentView, because views are looked up in the content just set,
		// and must precede the three calls below, which use the bound fields.
		ButterKnife.bind(this);
		mVersionItem.showSelectImage(false);
		mPhoneItem.showSelectImage(false);
		mQQItem.showSelectImage(false);
	}

	@OnClick(R.id.goback_iv)
	public void goBack() {
		finish();
	}

    @OnClick(R.id.setting_select_company)
    public void selectCompany(){
        int companyId=getCompnayId();
        if(companyId!=0) {
            Intent intent = new Intent(SettingActivity.this,SelectCompanyActivity.class);
            startActivity(intent);
        }else{
            Toast.makeText(SettingActivity.this,"没有公司信息，请到web端创建公司。",Toast.LENGTH_LONG).show();
        }
    }

	@OnClick(R.id.exit_ly)
	public void logout() {
		Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
		intent.putExtra("from", "setting");
		startActivity(intent);
        if(HttpRestfulClient.app!=null)
		    HttpRestfulClient.app.getPersistentCookieStore().clear();
		saveUser();
		
		finish();
	}
	
	/**
	 * Stores an empty password instead of removing the key; commit writes synchronously.
	 */
	public void saveUser() {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(AppConst.PASSWORD_KEY, "");
		editor.commit();
	}

    /**
     * Returns 0 when the key is absent, which selectCompany treats as having no company.
     */
    public int getCompnayId(){
        return mSettings.getInt(AppConst.COMPNAYID_KEY, 0);
    }
}
