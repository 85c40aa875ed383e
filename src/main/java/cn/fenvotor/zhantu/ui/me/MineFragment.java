/*
 * Shows the "me" tab. initiViews finds the name, company and avatar views, opens the "zhantu"
 * preferences and sets click handlers that open the personal, settings, address book and invite
 * screens. onResume refills the labels and avatar from stored values each time the tab returns, so
 * changes made on other screens appear. The address book and invite screens open only when a
 * nonzero company id is stored; otherwise a long toast asks the user to create a company on the
 * web. The getters read mSettings, so they depend on initiViews having run first.
 */
package cn.fenvotor.zhantu.ui.me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.ui.BaseFragment;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class MineFragment extends BaseFragment {

    public SharedPreferences mSettings = null;
    private TextView name_tv,compnay_tv;
    private CircleImageView cover_iv;
    private Context context;
    public RelativeLayout p_ly,setting_ly,address_ly;

    public MineFragment() {
        super(R.layout.fragment_mine);
    }
    @Override
    protected void initiViews(View layout) {
        // The base context is kept for the preferences lookup and the toasts in the click
        // handlers.
        context = getActivity().getBaseContext();
        name_tv= (TextView) layout.findViewById(R.id.name_tv);
        compnay_tv= (TextView) layout.findViewById(R.id.compnay_tv);
        cover_iv= (CircleImageView) layout.findViewById(R.id.cover_iv);
        // The same "zhantu" file is read by PersonalActivity, so both screens show the same stored
        // profile values.
        mSettings = context.getSharedPreferences("zhantu", Context.MODE_PRIVATE);
        p_ly=(RelativeLayout) layout.findViewById(R.id.p_ly);
        p_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), PersonalActivity.class);
                startActivity(intent);
            }
        });
        layout.findViewById(R.id.mine_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });

        layout.findViewById(R.id.mine_addressbook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 is the getter's default, so a missing company id key counts the same as no
                // company.
                if (getCompnayId()!=0) {
                    Intent intent = new Intent(getActivity(), ActivityAddFriends.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, "没有公司信息，请到web端创建公司。", Toast.LENGTH_LONG).show();
                }
            }
        });

        layout.findViewById(R.id.mine_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCompnayId()!=0) {
                    Intent intent = new Intent(getActivity(), InviteActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, "没有公司信息，请到web端创建公司。", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Returns a BitmapDrawable's own bitmap directly. A NinePatchDrawable is drawn into a new
     * bitmap of its intrinsic size: ARGB_8888 when it may be translucent, RGB_565 when opaque. Any
     * other drawable type, or null, returns null.
     */
    Bitmap drawable2Bitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            bitmap = Bitmap
                    .createBitmap(
                            drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(),
                            drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                    : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // draw paints into the drawable's bounds, so the bounds are set to the full bitmap
            // first; without this the drawing could land at zero size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    @Override
    public void onDestroy() {
        // Clearing the image releases the view's reference to the avatar when the fragment goes
        // away.
        if (cover_iv != null) {
            if (cover_iv.getDrawable() != null) {
                // Not recycled: Picasso keeps the bitmap in its memory cache for the next load.
                cover_iv.setImageDrawable(null);
            }
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty stored name, including the "" default for a missing key, shows the "not set"
        // placeholder instead.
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

        // Only a non-empty stored URL starts a load; Picasso fetches it asynchronously and fills
        // cover_iv when done.
        String relurl = new PreferencesUtil().getUserAvatarUrl(mActivity);
        if(!"".equals(relurl))
        {
            Picasso.with(mActivity).load(relurl).into(cover_iv);
            // The shared flag is reset once the avatar load has been started.
            AppConst.isChangeBitmap=false;
        }

    }

    public String getUserName() {
        // The "" default means callers can call isEmpty without a null check.
        return mSettings.getString(AppConst.USERTRUENAME_KEY, "");
    }

    public String getCompnayName() {
        return mSettings.getString(AppConst.COMPNAYNAME_KEY, "");
    }

    public int getCompnayId() {
        return mSettings.getInt(AppConst.COMPNAYID_KEY, 0);
    }

}
