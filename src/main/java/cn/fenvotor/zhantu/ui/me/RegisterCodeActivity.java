/*
 * Second registration step. It shows the number saved by RegisterPhoneActivity, takes a numeric
 * code in a grid input and asks AuthService to verify it for that number. On success it stores the
 * code in the static SecurityCode and opens RegisterInitActivity. A java.util.Timer ticks once a
 * second on its own thread and posts messages to timerHandler, which runs a 60-second countdown on
 * the UI thread and keeps the resend link inert until the countdown ends. A successful resend
 * restarts the countdown, and onDestroy stops the timer and releases the service.
 */
package cn.fenvotor.zhantu.ui.me;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.api.AuthService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.ui.BaseActivity;

import com.jungly.gridpasswordview.GridPasswordView;
import com.jungly.gridpasswordview.PasswordType;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterCodeActivity extends BaseActivity {

    protected GridPasswordView mGridEdit;
    protected TextView mCodeDescText;
    protected TextView mResendText;

    protected AuthService mAuthService;

    /**
     * Written only after the server accepts the code, and read by RegisterInitActivity when it
     * registers. Being static, it keeps its value across screens for the life of the process.
     */
    public static String SecurityCode = "";

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling here stops ticks from posting to timerHandler after the screen is gone. The
        // handler also nulls timer when the countdown ends, so timer can already be null here.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (mAuthService != null)
            mAuthService.release();
    }

    @Override
    public void initViews() {

        setContentView(R.layout.activity_user_register_code);

        mGridEdit = (GridPasswordView) findViewById(R.id.user_register_grid_pwd);
        mCodeDescText = (TextView) findViewById(R.id.user_register_code_desc);
        mResendText = (TextView) findViewById(R.id.user_register_resend);

        // Fills the description's placeholder with the number entered on the previous screen.
        mCodeDescText.setText(String.format(getString(R.string.user_register_code_desc), RegisterPhoneActivity.PhoneNumber));
        mGridEdit.setPasswordType(PasswordType.NUMBER);
        mGridEdit.setPasswordVisibility(true);

        findViewById(R.id.user_register_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifySecurityCode();
            }
        });

        // timering() below clears this listener straight away, so the link only responds once the
        // countdown handler attaches its own.
        mResendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendSecurityCode();
            }
        });

        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterCodeActivity.this.finish();

                RegisterCodeActivity.this.overridePendingTransition(R.anim.activity_in_from_left,
                        R.anim.activity_out_to_right);
            }
        });

        mAuthService = new AuthService(this);

        timering();
    }

    /**
     * Seconds still to show, set to 60 by timering() and counted down by timerHandler.
     */
    protected int mTimerLeftSeconds = 0;
    protected Timer timer = null;

    /**
     * Starts or restarts the countdown. It resets the seconds, shows the link in black with no
     * click listener, then schedules a tick every 1000 ms starting now.
     */
    protected void timering() {
        mTimerLeftSeconds = 60;

        mResendText.setText(R.string.user_register_code_resend_code);
        mResendText.setTextColor(getResources().getColor(R.color.black));
        // With no listener, taps on the link do nothing until the countdown ends.
        mResendText.setOnClickListener(null);

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                // The tick runs on the Timer's thread, which may not touch views, so it only hands
                // a message to the UI-thread handler.
                timerHandler.sendMessage(message);
            }
        };

        // A countdown still running (two resends answered) stops, so that one timer ticks.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        // The first run is at the current time, so 60 appears at once rather than after a second.
        timer.schedule(task, new Date(System.currentTimeMillis()), 1000);
    }

    /**
     * Created while the activity is built on the main thread, so its messages are handled there.
     * Trace: ticks 1 to 60 show 60 down to 1 and leave 0, and tick 61, about a minute in, takes
     * the else branch.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mTimerLeftSeconds > 0) {
                        mResendText.setText(
                                String.format(
                                        getString(R.string.user_register_code_resend_code_2),
                                        mTimerLeftSeconds));
                        mTimerLeftSeconds--;
                    } else {
                        // The countdown is over: the timer stops and the link turns orange and
                        // tappable again.
                        timer.cancel();
                        timer.purge();
                        timer = null;

                        mResendText.setText(R.string.user_register_code_resend_code);
                        mResendText.setTextColor(getResources().getColor(R.color.orange));
                        mResendText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resendSecurityCode();
                            }
                        });
                    }
                    break;
            }
        }
    };

    protected void verifySecurityCode() {
        final String code = mGridEdit.getPassWord();
        // An empty grid is refused locally, without a request.
        if (code == null || code.isEmpty()) {
            alert("请输入验证码！");
            return;
        }

        // The 0 matches what the resend and RegisterPhoneActivity pass for the same number. On
        // failure nothing happens here and the user stays on this screen.
        mAuthService.verifySecurityCode(
                RegisterPhoneActivity.PhoneNumber,
                0,
                code, new OnAPIResultListener<Void>() {
                    @Override
                    public void onResult(boolean success, Void result) {
                        if (success) {
                            SecurityCode = code;

                            Intent intent = new Intent(mContext, RegisterInitActivity.class);
                            startActivity(intent);

                            overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
                        }
                    }
                });
    }

    /**
     * Reachable only once the countdown has attached a listener. A failed request leaves that
     * listener in place, so the user can tap again.
     */
    protected void resendSecurityCode() {
        mAuthService.getSecurityCode(
                RegisterPhoneActivity.PhoneNumber,
                0,
                new OnAPIResultListener<Void>() {
                    @Override
                    public void onResult(boolean success, Void result) {
                        if (success) {
                            alert("验证码已重新发送!");
                            timering();
                        }
                    }
                });
    }

}
