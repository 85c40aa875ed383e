/*
 * Displays the signed-in user's stored profile. initViews inflates the layout, opens the "zhantu"
 * preferences and finds the text and avatar views, and the edit label opens PersonalSetActivity.
 * onResume rereads every value each time the screen returns, so edits made on the set screen show
 * up on return. An empty value, including a missing key since every getter defaults to "", gets a
 * "not set" placeholder.
 */
package cn.fenvotor.zhantu.ui.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.ui.BaseActivity;

import com.squareup.picasso.Picasso;

@SuppressLint("SdCardPath")
public class PersonalActivity extends BaseActivity {

    TextView edit_tv;
    TextView name_tv, compnay_tv,phone_tv,email_tv,memo_tv;
    ImageView cover_iv;

    public SharedPreferences mSettings = null;
    @Override
    public void initViews() {
        setContentView(R.layout.activity_personal);
        // mSettings must be set here before onResume calls the getters, which read it without a
        // null check.
        mSettings = getSharedPreferences("zhantu", MODE_PRIVATE);
        edit_tv=(TextView) findViewById(R.id.edit_tv);
        edit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到个人资料设置
                Intent intent = new Intent(PersonalActivity.this, PersonalSetActivity.class);
                startActivity(intent);
            }
        });
        name_tv = (TextView) findViewById(R.id.name_tv);
        compnay_tv = (TextView) findViewById(R.id.compnay_tv);
        phone_tv= (TextView) findViewById(R.id.phone_tv);
        email_tv= (TextView) findViewById(R.id.email_tv);
        memo_tv= (TextView) findViewById(R.id.memo_tv);

        cover_iv = (ImageView) findViewById(R.id.cover_iv);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getUserName().isEmpty()) {
            name_tv.setText("用户名（未设置）");
        } else {
            name_tv.setText(getUserName());
        }

        if (getCompnayName().isEmpty()) {
            compnay_tv.setText("公司名称（未设置）");
        } else {
            compnay_tv.setText(getCompnayName());
        }

        if(getPhone().isEmpty())
        {
            phone_tv.setText("电话（未设置）");
        }
        else {
            phone_tv.setText(getPhone());
        }

        if(getEmail().isEmpty())
        {
            email_tv.setText("邮箱（未设置）");
        }
        else {
            email_tv.setText(getEmail());
        }

        if(getMemo().isEmpty())
        {
            memo_tv.setText("备注（未设置）");
        }
        else {
            memo_tv.setText(getMemo());
        }

        String relurl = new PreferencesUtil().getUserAvatarUrl(this);

        // Only null is skipped here, so an empty URL still reaches Picasso. If a load fails, the
        // bundled hugh drawable is shown instead.
        if(relurl!=null)
        {
            Picasso.with(this).load(relurl).error(R.drawable.hugh).into(cover_iv);
        }
    }

    public String getUserName() {
        return mSettings.getString(AppConst.USERTRUENAME_KEY, "");
    }

    public String getCompnayName() {
        return mSettings.getString(AppConst.COMPNAYNAME_KEY, "");
    }

    /**
     * The View parameter gives this the shape of a click callback; it closes the screen and
     * returns to the previous one.
     */
    public void goback(View v) {
        finish();
    }

    public String getPhone() {
        // Like the other getters, returns "" when the key is absent, so onResume shows the
        // placeholder.
        return mSettings.getString(AppConst.PHONE_KEY, "");
    }

    public String getEmail() {
        return mSettings.getString(AppConst.EMAIL_KEY, "");
    }

    public String getMemo() {
        return mSettings.getString(AppConst.MEMO_KEY, "");
    }

}
