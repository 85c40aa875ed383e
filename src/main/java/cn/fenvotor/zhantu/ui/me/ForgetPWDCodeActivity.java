/*
 * Second step of password recovery. It reuses the inherited code-entry screen but shows and
 * verifies against the number in ForgetPWDPhoneActivity.PhoneNumber. A verified code is kept in
 * SecurityCode, and the reset screen opens next.
 */
package cn.fenvotor.zhantu.ui.me;

import android.content.Intent;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.common.AppSession;

/**
 * 验证码
 */
public class ForgetPWDCodeActivity extends RegisterCodeActivity {


    @Override
    public void initViews() {
        super.initViews();
        mCodeDescText.setText(String.format(
                getString(R.string.user_register_code_desc),
                ForgetPWDPhoneActivity.PhoneNumber));
        // Registered as a temporary activity so the reset step can clear it after a successful
        // reset.
        AppSession.Instance().addTEMPActivity(this);
    }

    /**
     * 验证验证码
     */
    @Override
    protected void verifySecurityCode() {
        final String code = mGridEdit.getPassWord();
        if (code == null || code.isEmpty()) {
            alert("请输入验证码！");
            return;
        }
        // Uses the same type value 1 that the phone step passed when requesting the code.
        mAuthService.verifySecurityCode(ForgetPWDPhoneActivity.PhoneNumber, 1, code, new OnAPIResultListener<Void>() {
            @Override
            public void onResult(boolean result, Void data) {
                if (result) {
                    // Stored before the reset screen opens, because that screen reads
                    // ForgetPWDCodeActivity.SecurityCode when it submits.
                    SecurityCode = code;
                    Intent intent = new Intent(mContext, ForgetPWDResetActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
                }
            }
        });
    }

    /**
     * 重新发送验证码
     */
    @Override
    protected void resendSecurityCode() {
        mAuthService.getSecurityCode(ForgetPWDPhoneActivity.PhoneNumber, 1, new OnAPIResultListener<Void>() {
            @Override
            public void onResult(boolean result, Void data) {
                if (result) {
                    alert("验证码已重新发送!");
                    // The inherited timering is called only after the server accepts the resend.
                    timering();
                }
            }
        });
    }
}
