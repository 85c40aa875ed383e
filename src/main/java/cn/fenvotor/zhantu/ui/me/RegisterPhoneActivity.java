/*
 * First registration step. It checks that the typed number is present and passes Tools.isMobile,
 * then asks AuthService to send a code to it. Only on success does it record the number in the
 * static PhoneNumber and open RegisterCodeActivity. The code screen and the registration form read
 * that static, so once set it holds a number the server accepted for a code. Back and the
 * already-registered link both just close this screen, and the terms link opens
 * RegisterTermsActivity.
 */
package cn.fenvotor.zhantu.ui.me;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.fenvotor.utils.Tools;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.api.AuthService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.ui.BaseActivity;

public class RegisterPhoneActivity extends BaseActivity {

    EditText mPhoneEdit;

    AuthService mAuthService;

    /**
     * Empty until a code request succeeds. Being static, it is shared by the later screens but is
     * not part of any activity's saved state.
     */
    public static String PhoneNumber = "";

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mAuthService != null)
            mAuthService.release();
    }

    @Override
    public void initViews() {

        setContentView(R.layout.activity_user_register_phone);

        mPhoneEdit = (EditText) findViewById(R.id.user_register_phone);

        findViewById(R.id.user_register_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSecurityCode();
            }
        });

        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterPhoneActivity.this.finish();

                RegisterPhoneActivity.this.overridePendingTransition(R.anim.activity_in_from_left,
                        R.anim.activity_out_to_right);
            }
        });

        // Behaves like back: it closes this screen and returns to whatever opened it.
        findViewById(R.id.user_register_exists).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterPhoneActivity.this.finish();

                RegisterPhoneActivity.this.overridePendingTransition(R.anim.activity_in_from_left,
                        R.anim.activity_out_to_right);
            }
        });

        findViewById(R.id.user_register_term).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RegisterTermsActivity.class);
                startActivity(intent);
            }
        });

        mAuthService = new AuthService(this);
    }

    private void getSecurityCode() {
        // Read once into a final local, so the callback stores exactly the number that was sent
        // even if the field changes meanwhile.
        final String phoneNumber = mPhoneEdit.getText().toString();
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            alert("请输入手机号");
            return;
        }
        if (!Tools.isMobile(phoneNumber)) {
            alert("您输入的手机号不正确");
            return;
        }

        // On failure nothing happens here, and the user stays on this screen to try again.
        mAuthService.getSecurityCode(phoneNumber, 0,
                new OnAPIResultListener<Void>() {
                    @Override
                    public void onResult(boolean success, Void result) {
                        if (success) {
                            PhoneNumber = phoneNumber;

                            Intent intent = new Intent(mContext, RegisterCodeActivity.class);
                            startActivity(intent);

                            overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
                        }
                    }
                });
    }
}
