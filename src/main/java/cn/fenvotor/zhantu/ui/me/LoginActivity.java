/*
 * Logs the user in and picks the company they work under before opening the app. The saved login
 * name and password prefill the fields. When the intent carries no "from" extra and both are
 * non-empty, the activity logs in at once. A successful login, automatic or through login, stores
 * the user in the "zhantu" preferences and asks CompanyService for the user's companies. Several
 * companies show a picker whose choice saveCompany confirms, one is applied and stored directly,
 * and none goes straight on. jump2Main then opens the main tabs or the initial password screen,
 * depending on whether the phone was confirmed.
 */
package cn.fenvotor.zhantu.ui.me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvotor.network.LoginRequest;
import cn.fenvotor.utils.SoftInputHelper;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.adapter.CompanyAdapter;
import cn.fenvotor.zhantu.api.AuthService;
import cn.fenvotor.zhantu.api.CompanyService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.api.UserService;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.models.CompanyViewModel;
import cn.fenvotor.zhantu.models.MobileUser;
import cn.fenvotor.zhantu.ui.BaseActivity;
import cn.fenvotor.zhantu.ui.MainTabActivity;

import java.util.List;

/**
 * 用户登录
 */
public class LoginActivity extends BaseActivity {

	// Layout views
	private EditText username_et, password_et;
	private ListView list_lv;
	private LinearLayout select_ly,login_ly;
	/**
	 * Companies shown in the picker; set only when the server returns more than one.
	 */
	private List<CompanyViewModel> list;
	public SharedPreferences mSettings = null;
	/**
	 * Set from the login result and null until a login succeeds; the picker handlers and
	 * saveCompany read it.
	 */
	private MobileUser user;
	private String userId;

	CompanyService mCompanyService;

	// 两次返回退出
	private long lastBackPressedTime = 0;
	// 判断是否已被认证
	private boolean isUserActivated = false;

	AuthService mAuthService = null;
	PreferencesUtil mPreferencesUtil = new PreferencesUtil();

	@Override
	public void initViews() {
		setContentView(R.layout.activity_user_login);

		mSettings = this.getSharedPreferences("zhantu", MODE_PRIVATE);

		username_et = (EditText) findViewById(R.id.username_et);
		password_et = (EditText) findViewById(R.id.password_et);
		list_lv = (ListView) findViewById(R.id.list_lv);
		select_ly = (LinearLayout) findViewById(R.id.select_ly);
		login_ly = (LinearLayout) findViewById(R.id.login_ly);

		String uname = mPreferencesUtil.getLoginName(mContext);
		String password = mPreferencesUtil.getPassword(mContext);

		username_et.setText(uname);
		// Puts the cursor after the restored name; a null name puts it at 0.
		username_et.setSelection(uname == null ? 0 : uname.length());

		password_et.setText(password);

		TextView forgetPWD = (TextView) this.findViewById(R.id.login_forget_pwd);
		forgetPWD.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
		// The typed login name is handed over through the static
		// ForgetPWDPhoneActivity.PhoneNumber field, not through an intent extra.
		findViewById(R.id.login_forget_pwd).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 将登录界面已录的用户名手机号传递到找回密码
						ForgetPWDPhoneActivity.PhoneNumber = username_et.getText().toString();

						Intent intent = new Intent(LoginActivity.this,
								ForgetPWDPhoneActivity.class);
						startActivity(intent);
					}
				});

		// Tapping a row copies that company's id, name, company uid and IsUserActive into user and
		// moves the check mark to the tapped row.
		list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 只遍历当前可见的子项
				for (int i = 0; i < list_lv.getChildCount(); i++) {
					// Only rows on screen exist as children, so only their marks are cleared here;
					// the chosen id is also stored on the adapter as currentCompanyId.
					ImageView v = (ImageView) list_lv.getChildAt(i).findViewById(
							R.id.check_iv);
					v.setImageDrawable(getResources().getDrawable(
							R.drawable.c_uncheck));
				}
				user.CurrentCompnayId = list
						.get(position).CompanyId;
				((CompanyAdapter) list_lv.getAdapter()).currentCompanyId = user.CurrentCompnayId;
				user.CompanyName = list.get(position).Name;
				user.CurrentComanyUid = list
						.get(position).ComanyUid;
				user.IsUserActive = list.get(position).IsUserActive;
				ImageView check = (ImageView) view
						.findViewById(R.id.check_iv);
				check.setImageDrawable(getResources().getDrawable(
						R.drawable.c_check));
			}
		});

		mAuthService = new AuthService(this);
		mCompanyService = new CompanyService(this);

		String from = getIntent().getStringExtra("from");
		// from 为空时使用已保存的账号自动登录
		if (from == null && uname != null && !uname.isEmpty() && password != null && !password.isEmpty()) {

			// Auto-login sends the credentials just restored into the fields and follows the same
			// success path as login.
			final LoginRequest loginRequest = new LoginRequest();
			loginRequest.UserName = username_et.getText().toString();
			loginRequest.Password = password_et.getText().toString();
			mAuthService.login(loginRequest, new OnAPIResultListener<MobileUser>() {

				@Override
				public void onResult(boolean result, MobileUser data) {
					if (result) {
						if (data == null) {
							alert("登录失败！");
						} else {
							user = data;
							// 存储用户信息
							saveUser(user);
							userId = user.Id;
							// isUserActivated comes from IsPhoneConfirmed, and jump2Main uses it
							// to choose between the main tabs and the initial password screen.
							isUserActivated = user.IsPhoneConfirmed;
							Toast toast = Toast.makeText(getBaseContext(), "登录成功！", Toast.LENGTH_LONG);
							toast.show();
							// 获取公司列表
							listCompanies();
						}
					} else {
						// 隐藏输入法
						SoftInputHelper.hideTemporarily(LoginActivity.this);
					}
				}
			});
		}

	}

	// / 进入界面选择公司
	public void saveCompany(View v) {
		// 存储用户信息
		saveUser(user);

		// 若未被激活则给激活
		if (!user.IsUserActive) {
			// Activation is requested with the chosen company uid and no result listener, and
			// jump2Main runs without waiting for it.
			new UserService(this).active(user.CurrentComanyUid, null);
		}

		// 跳转到主界面
		jump2Main();
	}

	// 注册
	public void regist(View v) {
		// 跳转到注册界面
		Intent intent = new Intent(LoginActivity.this, RegisterPhoneActivity.class);
		// Registration opens first; setUser then blanks the saved password and keeps the stored
		// login name.
		startActivity(intent);

		// 清空密码
		setUser();
	}

	// 登陆
	public void login(View v) {
		// An empty name is reported before an empty password, so only one toast shows; neither
		// check trims spaces.
		if (username_et.getText().toString().isEmpty()) {
			Toast toast = Toast.makeText(getBaseContext(), "用户名不能为空！", Toast.LENGTH_SHORT);
			toast.show();
		} else if (password_et.getText().toString().isEmpty()) {
			Toast toast = Toast.makeText(getBaseContext(), "密码不能为空！", Toast.LENGTH_SHORT);
			toast.show();
		} else {
			final LoginRequest loginRequest = new LoginRequest();
			loginRequest.UserName = username_et.getText().toString();
			loginRequest.Password = password_et.getText().toString();
			mAuthService.login(loginRequest, new OnAPIResultListener<MobileUser>() {
				@Override
				public void onResult(boolean result, MobileUser data) {
					// On failure only the keyboard is hidden; a success flag with no user shows a
					// failure alert.
					if (result) {
						if (data == null) {
							alert("登录失败！");
						} else {
							user = data;
							// 存储用户信息
							saveUser(user);
							userId = user.Id;
							isUserActivated = user.IsPhoneConfirmed;
							Toast toast = Toast.makeText(getBaseContext(), "登录成功！", Toast.LENGTH_LONG);
							toast.show();
							// 获取公司列表
							listCompanies();
						}
					} else {
						// 隐藏输入法
						SoftInputHelper.hideTemporarily(LoginActivity.this);
					}
				}
			});
		}
	}

	// / 跳到公司身份选择界面
	private void listCompanies() {
		// Nothing happens when result is false; a null list with a true result shows a network
		// error toast.
		mCompanyService.searchCompanies(userId, new OnAPIResultListener<List<CompanyViewModel>>() {
			@Override
			public void onResult(boolean result, List<CompanyViewModel> data) {
				if (result) {
					if (data != null) {
						if (data.size() > 1) {
							AppConst.haveCompany = 1;
							select_ly.setVisibility(View.VISIBLE);
							login_ly.setVisibility(View.GONE);
							list = data;
							list_lv.setAdapter(new CompanyAdapter(LoginActivity.this, list, list_lv));
							// 预选列表中打勾的公司：当前公司，没有则第一个
							int selected = ((CompanyAdapter) list_lv.getAdapter()).getCheckedPosition();
							user.CurrentCompnayId = list
									.get(selected).CompanyId;
							user.CurrentComanyUid = list
									.get(selected).ComanyUid;
							user.CompanyName = list.get(selected).Name;
							user.IsUserActive = list.get(selected).IsUserActive;
						} else if (data.size() == 1) {
 							// With one company, its id, name and uid are stored; IsUserActive from
 							// the login result decides activation.
 							user.CurrentCompnayId = data.get(0).CompanyId;
							user.CompanyName = data.get(0).Name;
							user.CurrentComanyUid = data.get(0).ComanyUid;
							// 存储用户信息
							saveUser(user);
							// 若未被激活则给激活
							if (!user.IsUserActive) {
								new UserService(LoginActivity.this).active(user.CurrentComanyUid, null);
							}
							jump2Main();
						} else {
							// With no companies, the user goes on without any company field being
							// changed.
							jump2Main();
						}
					} else {
						Toast.makeText(getBaseContext(), "连接服务器失败，请检查你的网络稍后再试！", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	// 存储用户信息
	public void saveUser(MobileUser user) {
		// commit writes synchronously before returning. The login name and password come from the
		// edit texts, not from user, so they match what was typed.
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(AppConst.USERID_KEY, user.Id);
		editor.putInt(AppConst.COMPNAYID_KEY, user.CurrentCompnayId);
		editor.putInt(AppConst.COMPANYUSERID_KEY, user.CurrentComanyUid);
		editor.putString(AppConst.COMPNAYNAME_KEY, user.CompanyName);
		editor.putString(AppConst.LOGINNAME_KEY, username_et.getText().toString());
		editor.putString(AppConst.PASSWORD_KEY, password_et.getText().toString());
		editor.putString(AppConst.USERTRUENAME_KEY, user.TrueName);
		editor.putString(AppConst.TITLE_KEY, user.Title);
		editor.putString(AppConst.AVATARID_KEY, user.AvatarId);
		editor.putString(AppConst.AVATARURL_KEY, user.AvatarUrl);
		editor.putString(AppConst.EMAIL_KEY, user.Email);
		editor.putString(AppConst.PHONE_KEY, user.Phone);
		editor.putString(AppConst.MEMO_KEY, user.Memo);
		editor.commit();
	}

	// 清空已保存的密码
	public void setUser() {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(AppConst.PASSWORD_KEY, "");
		editor.commit();
	}

	/**
	 * 跳转到主界面
	 */
	private void jump2Main() {
		if (isUserActivated) {
			Intent intent_main = new Intent(this, MainTabActivity.class);
			startActivity(intent_main);
		} else {
			Intent intent_pwd = new Intent(this, LoginInitPWDActivity.class);
			startActivity(intent_pwd);
		}

		// Finishing keeps the login screen off the back stack whichever screen opens.
		finish();
	}

	/**
	 * 重写返回按钮 ，两次返回退出应用
	 */
	@Override
	public void onBackPressed() {
		// A press more than 1000 ms after the last one only alerts and records the time. For
		// example, presses at 5000 and 5600 ms differ by 600, so the second press calls
		// onTerminate on the application.
		if (System.currentTimeMillis() - lastBackPressedTime > 1000) {
			alert("再按一次退出");
			lastBackPressedTime = System.currentTimeMillis();
		} else {
			getApplication().onTerminate();
		}
	}
}
