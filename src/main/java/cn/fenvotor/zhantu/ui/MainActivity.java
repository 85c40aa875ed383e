/*
 * Works as a splash screen. It gives the HTTP client the application object and starts the
 * settings service. If preferences say the welcome screen has not been shown, it opens that
 * screen; otherwise it waits one second and then routes on. A Runnable posts message 1 to the
 * handler, which opens the tab screen when a login name and password are stored and the login
 * screen when they are not.
 */
package cn.fenvotor.zhantu.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.fenvotor.utils.HttpRestfulClient;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.api.SettingService;
import cn.fenvotor.zhantu.common.App;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.ui.me.LoginActivity;

public class MainActivity extends BaseActivity {

    PreferencesUtil mPreferencesUtil = new PreferencesUtil();

    @Override
    public void initViews() {
        setContentView(R.layout.activity_main);

        HttpRestfulClient.app = (App) getApplication();
        new SettingService(this).init();

        if (mPreferencesUtil.getIsWelcomeLoaded(mContext)) {
            // Example: the welcome screen was already seen, so 1000 ms later the handler checks
            // the stored credentials.
            mHandler.postDelayed(mRunnable, 1000);
        } else {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        }
    }

    private String getUserName() {
        return mPreferencesUtil.getLoginName(mContext);
    }

    private String getPass() {
        return mPreferencesUtil.getPassword(mContext);
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(1);
        }
    };

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Both the name and the password must be non-empty to skip login. If either is empty,
            // the user goes to LoginActivity.
            if (!getUserName().isEmpty() && !getPass().isEmpty()) {
                Intent intent = new Intent(MainActivity.this, MainTabActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
            }	
            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not return here.
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left during the splash delay (Back): nothing more is started.
        mHandler.removeCallbacksAndMessages(null);
    }
}
