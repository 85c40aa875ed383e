/*
 * Third registration step. It takes a company name, a person's name and a password, and checks
 * them locally. It then registers with the phone number and verified code held in the statics of
 * RegisterPhoneActivity and RegisterCodeActivity. On success the returned MobileUser is written to
 * the "zhantu" preferences file, where SelectCompanyActivity later reads the user id, and
 * RegisterCompleteActivity opens. This screen is not finished, so it stays beneath the completion
 * screen.
 */
package cn.fenvotor.zhantu.ui.me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.api.AuthService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.models.MobileUser;
import cn.fenvotor.zhantu.ui.BaseActivity;

public class RegisterInitActivity extends BaseActivity {

    protected TextView mPhoneShowText;
    protected EditText mCompanyText;
    protected EditText mNameText;
    protected EditText mPasswordText;
    protected TextView mActinbarTitle;
    protected Button mConfirmButton;

    protected AuthService mAuthService;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mAuthService != null)
            mAuthService.release();
    }

    @Override
    public void initViews() {

        setContentView(R.layout.activity_user_register_init);

        mActinbarTitle = (TextView) findViewById(R.id.actionbar_title);
        mConfirmButton = (Button) findViewById(R.id.user_register_login);
        mPhoneShowText = (TextView) findViewById(R.id.user_register_phone);
        mCompanyText = (EditText) findViewById(R.id.user_register_company);
        mNameText = (EditText) findViewById(R.id.user_register_name);
        mPasswordText = (EditText) findViewById(R.id.user_register_password);

        // Shows the number from the first step; it cannot be changed on this screen.
        mPhoneShowText.setText(String.format(getString(R.string.user_register_pwd_phone),
                RegisterPhoneActivity.PhoneNumber));

        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterInitActivity.this.finish();

                RegisterInitActivity.this.overridePendingTransition(R.anim.activity_in_from_left,
                        R.anim.activity_out_to_right);
            }
        });

        findViewById(R.id.user_register_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonConfirm();
            }
        });

        // Focus starts on the company field, the first one that register() validates.
        mCompanyText.requestFocus();
        mAuthService = new AuthService(this);
    }

    protected void onButtonConfirm() {
        register();
    }

    private void register() {
        String company = mCompanyText.getText().toString();
        String name = mNameText.getText().toString();
        String password = mPasswordText.getText().toString();

        // The checks run in order: company present, password present, then password length. The
        // name field is sent as typed, even when empty.
        if (company == null || company.isEmpty()) {
            alert("请输入公司名称");
            return;
        }

        if (password == null || password.isEmpty()) {
            alert("请输入密码");
            return;
        }

        // Length counts characters: "12345" is refused and "123456" passes.
        if (password.length() < 6) {
            alert("为了您的安全，密码长度至少为6位");
            return;
        }

        // SecurityCode is the code accepted on the previous screen, set only after a successful
        // verify.
        mAuthService.register(
                RegisterPhoneActivity.PhoneNumber,
                RegisterCodeActivity.SecurityCode,
                company, name, password,
                new OnAPIResultListener<MobileUser>() {
                    @Override
                    public void onResult(boolean success, MobileUser result) {
                        if (success) {
                            alert("注册成功！");

                            // Saved before navigating. A null result saves nothing, but the flow
                            // still moves on to the completion screen.
                            saveUserInfo(result);

                            Intent intent = new Intent(RegisterInitActivity.this, RegisterCompleteActivity.class);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Copies the user's fields into the "zhantu" preferences under AppConst keys. The login name
     * is the typed phone number, not a field of the user. commit() writes synchronously, and any
     * exception is printed and swallowed, so registration still proceeds.
     */
    private void saveUserInfo(MobileUser user) {
        if (user == null)
            return;

        try {
            SharedPreferences mSettings = getSharedPreferences(
                    "zhantu", MODE_PRIVATE);
            SharedPreferences.Editor editor = mSettings.edit();

            editor.putString(AppConst.USERID_KEY, user.Id);
            editor.putInt(AppConst.COMPNAYID_KEY, user.CurrentCompnayId);
            editor.putString(AppConst.COMPNAYNAME_KEY, user.CompanyName);
            editor.putInt(AppConst.COMPANYUSERID_KEY, user.CurrentComanyUid);
            editor.putString(AppConst.LOGINNAME_KEY, RegisterPhoneActivity.PhoneNumber);
            editor.putString(AppConst.USERTRUENAME_KEY, user.TrueName);
            editor.putString(AppConst.TITLE_KEY, user.Title);
            editor.putString(AppConst.AVATARID_KEY, user.AvatarId);
            editor.putString(AppConst.AVATARURL_KEY, user.AvatarUrl);
            editor.putString(AppConst.EMAIL_KEY, user.Email);
            editor.putString(AppConst.PHONE_KEY, user.Phone);
            editor.putString(AppConst.MEMO_KEY, user.Memo);
            editor.commit();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
