package cn.fenvotor.zhantu.ui.me;

import android.view.View;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.ui.BaseActivity;

/**
 * The terms of use, opened from the registration screen's terms link.
 */
public class RegisterTermsActivity extends BaseActivity {

    @Override
    public void initViews() {
        // The screen only shows the terms layout, and its one action is the back button.
        setContentView(R.layout.activity_user_register_terms);

        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
