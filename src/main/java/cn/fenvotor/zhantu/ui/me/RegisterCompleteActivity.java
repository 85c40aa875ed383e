/*
 * Last registration screen: back does nothing, skip opens MainTabActivity and closes this screen,
 * and invite opens MainTabActivity with InviteActivity on top of it.
 */
package cn.fenvotor.zhantu.ui.me;

import android.content.Intent;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.ui.BaseActivity;
import cn.fenvotor.zhantu.ui.MainTabActivity;

public class RegisterCompleteActivity extends BaseActivity {

    /**
     * Left empty, so the back key cannot return to the registration forms.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_user_register_complete);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.user_register_invite)
    public void onInvite() {
        // Started first so it lies beneath InviteActivity. This screen is not finished and stays
        // in the stack.
        startActivity(new Intent(this, MainTabActivity.class));
        startActivity(new Intent(this, InviteActivity.class));
    }

    @OnClick(R.id.user_register_skip)
    public void onSkip() {
        Intent intent = new Intent(this, MainTabActivity.class);
        startActivity(intent);
        this.finish();
    }
}
