/*
 * First step of password recovery. It reads a phone number and rejects it if it is empty or fails
 * Tools.isMobile, asks AuthService to send a code, and on success opens ForgetPWDCodeActivity. The
 * number is kept in the static PhoneNumber, which the later steps read. Because it is static, it
 * outlives this screen and refills the field when the screen is opened again.
 */
package cn.fenvotor.zhantu.ui.me;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.fenvotor.utils.Tools;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.api.AuthService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.common.AppSession;
import cn.fenvotor.zhantu.ui.BaseActivity;

/**
 * 输入电话
 */
public class ForgetPWDPhoneActivity extends BaseActivity implements View.OnClickListener {
    EditText mPhoneEdit = null;
    /**
     * Written only after the server accepts the send request, so a rejected number never replaces
     * the stored one.
     */
    public static String PhoneNumber = "";

    AuthService mAuthService;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers a destroy that happens before initViews created the service.
        if (mAuthService != null)
            mAuthService.release();
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_user_forgetpwd_phone);
        mPhoneEdit = (EditText) findViewById(R.id.user_register_phone);

        findViewById(R.id.actionbar_back).setOnClickListener(this);
        findViewById(R.id.user_register_next).setOnClickListener(this);

        // The stored number is refilled with the cursor placed after its last digit.
        if (PhoneNumber != null && !PhoneNumber.isEmpty()) {
            mPhoneEdit.setText(PhoneNumber);
            mPhoneEdit.setSelection(PhoneNumber.length());
        }
        mAuthService = new AuthService(this);
        AppSession.Instance().addTEMPActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.user_register_next:
                getSecurityCode();
                break;
            default:
                break;
        }
    }

    private void getSecurityCode() {
        final String phoneNumber = mPhoneEdit.getText().toString();
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            alert("请输入手机号");
            return;
        }
        // The format check runs after the empty check, so each failure gets its own message.
        if (!Tools.isMobile(phoneNumber)) {
            alert("您输入的手机号不正确");
            return;
        }
        mAuthService.getSecurityCode(phoneNumber, 1, new OnAPIResultListener<Void>() {
            @Override
            public void onResult(boolean result, Void data) {
                if (result) {
                    PhoneNumber = phoneNumber;
                    // mContext is used because inside the listener, this refers to the anonymous
                    // class.
                    Intent intent = new Intent(mContext, ForgetPWDCodeActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
                }
            }
        });
    }
}
