/*
 * Last step of password recovery. It takes a new password and submits it together with the phone
 * number from ForgetPWDPhoneActivity and the code kept by ForgetPWDCodeActivity. On success it
 * clears the recovery screens registered in AppSession and finishes itself, which ends the flow.
 */
package cn.fenvotor.zhantu.ui.me;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.api.AuthService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.common.AppSession;
import cn.fenvotor.zhantu.ui.BaseActivity;

/**
 * 输入密码
 */
public class ForgetPWDResetActivity extends BaseActivity {
    protected TextView mActinbarTitle;
    protected Button mConfirmButton;
    protected TextView mPhoneShowText;
    protected EditText mPasswordText;
    protected AuthService mAuthService;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the service created in initViews.
        if (null != mAuthService) mAuthService.release();
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_user_forgetpwd_reset);
        mActinbarTitle = (TextView) findViewById(R.id.actionbar_title);
        mConfirmButton = (Button) findViewById(R.id.user_register_login);
        mPhoneShowText = (TextView) findViewById(R.id.user_register_phone);
        mPasswordText = (EditText) findViewById(R.id.user_register_password);
        // This text is replaced at the end of initViews, so the number shown is
        // ForgetPWDPhoneActivity.PhoneNumber rather than RegisterPhoneActivity.PhoneNumber.
        mPhoneShowText.setText(String.format(getString(R.string.user_register_pwd_phone), RegisterPhoneActivity.PhoneNumber));

        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Going back slides left to right, the reverse of the forward transitions used by
                // the earlier steps.
                overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);
            }
        });
        findViewById(R.id.user_register_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonConfirm();
            }
        });
        mAuthService = new AuthService(this);
        mPhoneShowText.setText(String.format(
                getString(R.string.user_register_pwd_phone),
                ForgetPWDPhoneActivity.PhoneNumber));
    }

    void onButtonConfirm() {
        final String password = mPasswordText.getText().toString();
        // Any non-empty password is sent, since no length or format rule is checked here. An empty
        // one only shows an alert.
        if (password != null && !password.isEmpty()) {
            mAuthService.resetPWD(ForgetPWDPhoneActivity.PhoneNumber, password, ForgetPWDCodeActivity.SecurityCode, new OnAPIResultListener<Void>() {
                @Override
                public void onResult(boolean result, Void data) {
                    if (result) {
                        alert("重置密码成功！");
                        // Clears the temporary activities that the phone and code steps
                        // registered, then this screen finishes as well.
                        AppSession.Instance().cleanTEMPActivities();
                        finish();
                    }
                }
            });
        } else {
            alert("请输入密码!");
        }
    }
}
