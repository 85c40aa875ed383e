/*
 * Shows a colleague's card built from string extras of the starting Intent, each extra filling one
 * TextView, and loads an avatar with Picasso when an id is present.
 */
package cn.fenvotor.zhantu.ui.me;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.ui.BaseActivity;

import com.squareup.picasso.Picasso;

/**
 * 同事名片：显示通讯录（ActivityAddFriends）传来的姓名、公司、职位、手机、邮箱、头像和备注
 */
public class AddressDetailActivity extends BaseActivity {

	@Override
	public void initViews() {
		setContentView(R.layout.activity_mine_address_detail);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.name_tv)).setText(intent.getStringExtra("name"));
		((TextView) findViewById(R.id.compnay_tv)).setText(intent.getStringExtra("compnay"));
		((TextView) findViewById(R.id.position_tv)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.phone_tv)).setText(intent.getStringExtra("phone"));
		((TextView) findViewById(R.id.email_tv)).setText(intent.getStringExtra("email"));
		((TextView) findViewById(R.id.memo_tv)).setText(intent.getStringExtra("memo"));

		// The key is capitalised, unlike the other extras, and the sender must use the same
		// spelling.
		String avatarId = intent.getStringExtra("AvatarId");
		// Without an id the layout's default image stays; a failed download shows the hugh
		// drawable instead.
		if (avatarId != null && !avatarId.isEmpty()) {
			Picasso.with(this).load(AppConst.RequestURLs.DOWNLOAD + avatarId).error(R.drawable.hugh)
					.into((ImageView) findViewById(R.id.cover_iv));
		}

		findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The screen sets no result, so the caller receives RESULT_CANCELED.
				finish();
			}
		});
	}
}
