/*
 * Screen where a user sets an initial password or skips it, leading to the main tab screen either
 * way. initViews must run before the click handlers, because it binds mPasswordText and creates
 * mUserService. A reset sends the typed password to UserService and acts only when the
 * asynchronous result arrives.
 */
package cn.fenvotor.zhantu.ui.me;

import android.content.Intent;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.api.UserService;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.ui.BaseActivity;
import cn.fenvotor.zhantu.ui.MainTabActivity;

public class LoginInitPWDActivity extends BaseActivity {

    @Bind(R.id.user_login_initpwd_password)
    EditText mPasswordText;

    UserService mUserService;

    @Override
    public void onBackPressed() {
        //禁用系统back键
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_user_login_initpwd);
        // Binding must follow setContentView, since the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        mUserService = new UserService(this);
    }

    @OnClick(R.id.user_login_initpwd_reset)
    public void onReset() {
        String password = mPasswordText.getText().toString();
        if (password == null || password.isEmpty()) {
            alert("请输入您的密码");
            return;
        }
        // The callback runs later; password is captured from the enclosing method, so it is the
        // text as typed at the moment of the tap.
        mUserService.setPassword(password, new OnAPIResultListener<Void>() {
            @Override
            public void onResult(boolean result, Void data) {
                if (result) {
                    // The password is saved locally only after the server reports success, so a
                    // failure leaves the stored value unchanged.
                    new PreferencesUtil().setPassword(mContext, password);

                    // finish before startActivity removes this screen from the back stack, so back
                    // from the main screen does not return here.
                    finish();
                    startActivity(new Intent(LoginInitPWDActivity.this, MainTabActivity.class));

                    alert("密码设置成功！");
                } else {
                    alert("密码设置失败，请稍后重试！");
                }
            }
        });
    }

    @OnClick(R.id.user_login_initpwd_skip)
    public void onSkipe() {
        // Skipping reaches the same main screen without calling UserService or storing anything.
        finish();
        startActivity(new Intent(this, MainTabActivity.class));
    }
}
